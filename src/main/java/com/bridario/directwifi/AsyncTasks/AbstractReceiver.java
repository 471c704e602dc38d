/*
 * Turns an incoming Message into a system notification that reopens MainActivity, but only while
 * the isForeground preference is false. It also releases a ServerSocket without letting an
 * IOException escape.
 */
package com.bridario.directwifi.AsyncTasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.bridario.directwifi.Entities.Message;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.R;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Does no background work itself. playNotification and close are the usable parts.
 */
public class AbstractReceiver extends AsyncTask<Void,Message,Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    protected void playNotification(Context context,Message message) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification noti;
        Intent intent = new Intent(context, MainActivity.class);


        // ACTION_MAIN with CATEGORY_LAUNCHER makes the intent match a launcher tap on
        // MainActivity.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);


        // Request code 0 and flags 0 mean every notification reuses the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Only the part before the "!$!" marker is shown in the notification
        String messageToSet = message.getmText();
        if(messageToSet.contains("!$!"))
        {
            // For example, "Hi there!$!42" becomes "Hi there"; text without the marker is shown in
            // full.
            messageToSet = messageToSet.substring(0, messageToSet.indexOf("!$!"));
        }
        noti = new Notification.Builder(context)
                .setContentTitle(message.getChatName())
                .setContentText(messageToSet)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentIntent(pendingIntent).setSound(sound).build();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once it is tapped, and vibration is added to the
        // sound set above.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        noti.defaults |= Notification.DEFAULT_VIBRATE;


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as background, so the notification is shown.
        boolean isForeGround = sharedPreferences.getBoolean("isForeground", false);


        if (!isForeGround) {
            // Id 0 is reused, so a newer message replaces the previous notification instead of
            // stacking.
            notificationManager.notify(0, noti);
        }
    }

    /** Lets the listening socket go, if one was opened. */
    protected static void close(ServerSocket serverSocket) {
        try {
            // A null socket is skipped, and a failing close is only printed, never rethrown.
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
