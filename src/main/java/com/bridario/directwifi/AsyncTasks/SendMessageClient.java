/*
 * Sends one Message to Global.serverip on port 4445, where ReceiveMessageServer listens. The
 * message is first shown in the chat list as the user's own, then written as a single serialized
 * object over a new socket. It is written if the "send" flag was captured at construction, or
 * otherwise only if Global.servermsgreceived is "success". After a try, each path resets its
 * Global flag. The task returns null on an IOException, and onPostExecute then shows a toast.
 */
package com.bridario.directwifi.AsyncTasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridario.directwifi.ChatActivity;
import com.bridario.directwifi.Entities.Message;
import com.bridario.directwifi.Global;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SendMessageClient extends AsyncTask<Message, Message, Message> {

    private static final String TAG = "SendMessageClient";
    private static final int SERVER_PORT = 4445;
    private InetAddress mServerAddr;
    private Context mContext;
    private boolean send;
    /**
     * Set by either send path on an IOException; when non-null the task result becomes null.
     */
    private IOException failure;

    public SendMessageClient(Context context, InetAddress serverAddr) {
        mContext = context;
        mServerAddr = serverAddr;
        // Read as the task is made: an earlier task may reset the flag before doInBackground runs.
        send = Global.getInstance().messageclienttoserver.equals("send");
    }

    @Override
    protected Message doInBackground(Message... messages) {

        Log.v(TAG, "Message Content: " + messages[0].getmText());
        // The message is shown before any network work, so it appears whether or not the send
        // succeeds.
        publishProgress(messages);

        if (send) {
            Socket socket = new Socket();
            try {
                socket.setReuseAddress(true);
                // Binds to an ephemeral local port and any local address before connecting.
                socket.bind(null);
                socket.connect((new InetSocketAddress(Global.getInstance().serverip, SERVER_PORT)));
                Log.v(TAG, "Connect to Server: " + Global.getInstance().serverip);
                OutputStream outputstream = socket.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(outputstream);
                oos.writeObject(messages[0]);

            } catch (IOException e) {
                failure = e;
                if (socket.isConnected())
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
            } finally {
                // Covers the successful path as well as a failure before the connection was made.
                if (!socket.isClosed())
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
            }
            // Reset even after a failure, so only tasks built before this point take the send
            // path.
            Global.getInstance().messageclienttoserver = "dontsend";

        } else {

            if (Global.getInstance().servermsgreceived.equals("success")) {
                Socket socket1 = new Socket();
                try {
                    socket1.setReuseAddress(true);
                    socket1.bind(null);
                    socket1.connect((new InetSocketAddress(Global.getInstance().serverip, SERVER_PORT)));
                    Log.v(TAG, "Connect to Server: " + Global.getInstance().serverip);
                    OutputStream outputstream = socket1.getOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(outputstream);
                    oos.writeObject(messages[0]);

                } catch (IOException e) {
                    failure = e;
                    if (socket1.isConnected())
                        try {
                            socket1.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                } finally {
                    if (!socket1.isClosed())
                        try {
                            socket1.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                }
            }
            // Set to "close" whether or not anything was written, so the next non-send task writes
            // nothing until the flag is set to "success" again.
            Global.getInstance().servermsgreceived = "close";
        }
        return failure == null ? messages[0] : null;
    }

    @Override
    protected void onProgressUpdate(Message... values) {
        super.onProgressUpdate(values);
        ChatActivity.refreshList(values[0], true);
    }

    @Override
    protected void onPostExecute(Message message) {
        super.onPostExecute(message);
        if (message == null)
            Global.getInstance().showToast("The message could not be sent");
    }

    /**
     * Matches the class's canonical name, ignoring case, against the base activity of each running
     * task. Returns true at the first match and false if there is none.
     */
    public Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        for (android.app.ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }
}
