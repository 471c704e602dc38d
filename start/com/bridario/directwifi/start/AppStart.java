package com.bridario.directwifi.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.device.RunningTasks;
import stubs.device.WifiDirectRadio;
import stubs.push.PushDelivery;
import stubs.realtime.RealtimeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the stubs it needs, then the manifest's launcher activity under
 * Robolectric from its MAIN/LAUNCHER intent, following the screens it opens as Android runs them
 * (the screen below paused and stopped, restarted when the one in front finishes), and prints
 * what each shows; then does the steps given in -Dsteps, printing the screen after each. Run by the
 * README's start command (mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        RealtimeServer.start();
        Application app = RuntimeEnvironment.getApplication();
        RunningTasks.track(app);
        // The person allows what the app asks for when it first asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Phones in Wi-Fi Direct range, from -Dpeers="[DW]Bob=02:00:00:00:00:0b,...", and this
        // phone's role in a group, from -Dp2prole=client (else the group owner).
        String peers = System.getProperty("peers", "");
        for (String peer : peers.isEmpty() ? new String[0] : peers.split(",")) {
            String[] nameAddress = peer.split("=", 2);
            WifiDirectRadio.addPeer(WifiDirectRadio.device(nameAddress[0], nameAddress[1], WifiP2pDevice.AVAILABLE));
        }
        WifiDirectRadio.setGroupOwner(!"client".equals(System.getProperty("p2prole")));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, found.get(0).activityInfo.name);
        Activity shown = follow(app, launch);
        // What a person does next, from -Dsteps="click:sign_in;type:email=a@b.cd;menu:action_save;...",
        // and what reaches the phone: push:<from>=<title>|<body>, action:<notification id>=<action>.
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            String[] parts = step.split(":", 2);
            String[] arg = parts.length > 1 ? parts[1].split("=", 2) : new String[]{""};
            int id = app.getResources().getIdentifier(arg[0], "id", app.getPackageName());
            System.out.println("--- " + step);
            if (parts[0].equals("type")) {
                ((TextView) find(shown, id)).setText(arg[1]);
            } else if (parts[0].equals("click")) {
                find(shown, id).performClick();
            } else if (parts[0].equals("item")) {
                tapItem(shown, arg[0]);
            } else if (parts[0].equals("menu")) {
                shadowOf(shown).clickMenuItem(id);
            } else if (parts[0].equals("back")) {
                shown.onBackPressed();
            } else if (parts[0].equals("push")) {
                String[] message = arg[1].split("\\|", 2);
                PushDelivery.deliver(arg[0], message[0], message[1]);
            } else if (parts[0].equals("action")) {
                NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification.Action action : shadowOf(notifications).getNotification(Integer.parseInt(arg[0])).actions) {
                    if (action.title.toString().equals(arg[1])) {
                        action.actionIntent.send();
                    }
                }
                // The system runs the service that the action started.
                Intent service = shadowOf(app).getNextStartedService();
                Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(IntentService.class), service).create().handleIntent();
            }
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                RunningTasks.settle();
            }
            Intent next = parts[0].equals("launch") ? launch : shadowOf(app).getNextStartedActivity();
            shown = next != null ? follow(app, next) : print(RunningTasks.top());
        }
    }

    /**
     * Shows the activity an intent starts over the screen in front, as Android does, and those it
     * starts in turn, printing each; then the screen in front once finished ones have left.
     */
    private static Activity follow(Application app, Intent next) {
        for (int screens = 0; next != null && screens < 5; screens++) {
            print(RunningTasks.start(next));
            next = shadowOf(app).getNextStartedActivity();
        }
        return RunningTasks.top();
    }

    /** The dialogs of the activity that are showing, the front one first. */
    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            showing.remove(dialog);
            if (dialog.isShowing() && owner == activity) {
                showing.add(0, dialog); // shown again: in front
            }
        }
        return showing;
    }

    /** The activity's window, then the windows of its dialogs showing, the front one first. */
    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : dialogs(activity)) {
            windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    /** The view with the id in the screen in front, else in its dialogs showing, the front one first. */
    private static View find(Activity activity, int id) {
        for (View window : windows(activity)) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + id + " on " + activity);
    }

    /** Taps the row that shows the text in a visible list, by its (flat) position. */
    private static void tapItem(Activity activity, String text) {
        for (View window : windows(activity)) {
            if (tapItem(window, text)) {
                return;
            }
        }
        throw new IllegalArgumentException("no row shows " + text);
    }

    private static boolean tapItem(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i), new StringBuilder(), "").toString().contains(": " + text + "\n")) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapItem(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static Activity print(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(screen(activity));
        ShadowToast.reset();
        return activity;
    }

    /** Each notification shown, with its id, title, text and actions. */
    private static String shownNotifications() {
        StringBuilder out = new StringBuilder();
        for (StatusBarNotification notification : ((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Notification content = notification.getNotification();
            out.append("  [notification ").append(notification.getId()).append("] ")
                    .append(content.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(content.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (Notification.Action action : content.actions != null ? content.actions : new Notification.Action[0]) {
                out.append(" [").append(action.title).append(']');
            }
            out.append('\n');
        }
        return out.toString();
    }

    /**
     * The title and the text of each visible view of the activity (a ticked one marked so), its
     * dialogs showing (the front one first), its toast and the notifications shown; with no
     * activity, the last two.
     */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("=== (no screen)\n");
        if (activity != null) {
            CharSequence title = activity.getTitle();
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
            }
            out = new StringBuilder("=== " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finished)" : "") + ": " + title + "\n");
            texts(activity.getWindow().getDecorView(), out, "  ");
            for (Dialog dialog : dialogs(activity)) {
                out.append("  [dialog]\n");
                texts(dialog.getWindow().getDecorView(), out, "    ");
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.append(shownNotifications()).toString();
    }

    private static StringBuilder texts(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(shown)
                        .append(view instanceof Checkable && ((Checkable) view).isChecked() ? " (ticked)" : "").append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out, indent);
            }
        }
        return out;
    }
}
