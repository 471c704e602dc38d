/*
 * Stand-in for push delivery (Firebase Cloud Messaging through Google Play services), which cannot
 * run here: hands a notification message to the app's service registered for
 * com.google.firebase.MESSAGING_EVENT, as a RemoteMessage built from the Bundle keys that the
 * delivery uses (from, gcm.n.e, gcm.notification.title, gcm.notification.body).
 */
package stubs.push;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public final class PushDelivery {

    private PushDelivery() {
    }

    /** Delivers a notification sent to the topic or sender "from" (e.g. /topics/fcm...). */
    public static void deliver(String from, String title, String body) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("no service is registered for " + event.getAction());
        }
        Class<? extends FirebaseMessagingService> type =
                Class.forName(services.get(0).serviceInfo.name).asSubclass(FirebaseMessagingService.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        FirebaseMessagingService service = Robolectric.buildService(type, event).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
    }
}
