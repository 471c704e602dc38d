/*
 * Sends one Message from this side to the client address held in the first IpDetails row, on port
 * 4446, as a single serialized object over a new socket. onProgressUpdate shows the message with
 * the given isMine flag and then resets Global.sendmessageserver to "dontsend". For that reason
 * the send flag is captured in the constructor. Without that flag the task writes only when
 * Global.clientmsgreceived is "success", as ReceiveMessageServer sets it before an
 * acknowledgement, and it resets that flag to "close" after writing. An IOException makes the
 * result null, which onPostExecute reports with a toast.
 */
package com.bridario.directwifi.AsyncTasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridario.directwifi.ChatActivity;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Entities.Message;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.InitThreads.ServerInit;
import com.bridario.directwifi.models.IpDetails;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SendMessageServer extends AsyncTask<Message, Message, Message> {

    private static final String TAG = "SendMessageServer";
    private static final int SERVER_PORT = 4446;
    private Context mContext;
    private boolean isMine;
    private boolean send;

    public SendMessageServer(Context context, boolean isMine) {
        this.mContext = context;
        this.isMine = isMine;
        // Read as the task is made: a progress update may reset the flag before doInBackground runs.
        this.send = Global.getInstance().sendmessageserver.equals("send");
    }

    @Override
    protected Message doInBackground(Message... messages) {

        Log.v(TAG, "Message Content: " + messages[0].getmText());
        publishProgress(messages);
        try{
        ArrayList<InetAddress> clients = ServerInit.clients;
        Log.d("SENDMESSAGESERVER click", Global.getInstance().sendmessageserver);
        if (send) {
            Socket socket = new Socket();
            socket.setReuseAddress(true);
            socket.bind(null);
            Log.v(TAG, "Connect to client: " + Global.getInstance().clientip);


            // Only the first stored IpDetails row is used; with no rows or an SQLException,
            // clientip stays empty.
            String clientip="";
            try {
                List<IpDetails> ips= DatabaseManager.getInstance().getIpDetailsDao().queryForAll();
                if(ips.size()>0){
                    clientip=ips.get(0).getClientIp();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.d("SendMessageServerIP",clientip);

            // A failed connect or write throws an IOException that the outer catch turns into a
            // null result.
            socket.connect(new InetSocketAddress(clientip, SERVER_PORT));
            Log.v(TAG, "doInBackground: connect to " + Global.getInstance().clientip + " succeeded");
            Log.v(TAG, "doInBackground: connect to " + clientip + " succeeded");

            OutputStream outputstream = socket.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outputstream);
            oos.writeObject(messages[0]);

            Log.d("SendMessageServermsg",""+messages[0]);

            Log.v(TAG, "doInBackground: write to "+clientip+" succeeded");
            socket.close();
        } else {

            if (Global.getInstance().clientmsgreceived.equals("success")) {
                Socket socket = new Socket();
                socket.setReuseAddress(true);
                socket.bind(null);
                String clientip="";
                try {
                    List<IpDetails> ips= DatabaseManager.getInstance().getIpDetailsDao().queryForAll();
                    if(ips.size()>0){
                        clientip=ips.get(0).getClientIp();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                socket.connect(new InetSocketAddress(clientip, SERVER_PORT));
                Log.v(TAG, "doInBackground: connect to " + clientip + " succeeded");

                OutputStream outputstream = socket.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(outputstream);
                oos.writeObject(messages[0]);

                Log.d("SendMessageServermsg",""+messages[0]);

                Log.v(TAG, "doInBackground: write to " + clientip + " succeeded");
                socket.close();
                // Reset only after a successful write; if the write throws, the flag stays
                // "success".
                Global.getInstance().clientmsgreceived = "close";
            }
            Log.d(TAG, "else condition");
            // Returns the message even when nothing was written because the flag was not
            // "success", so no toast is shown in that case.
            return messages[0];
        }
        }catch (IOException ex){
            return null;
        }
        return messages[0];
    }

    @Override
    protected void onProgressUpdate(Message... values) {
        super.onProgressUpdate(values);
        ChatActivity.refreshList(values[0], isMine);
        // Runs on the UI thread after the message is displayed; tasks created after this see the
        // flag as not "send".
        Global.getInstance().sendmessageserver = "dontsend";
    }

    @Override
    protected void onPostExecute(Message message) {
        Log.v(TAG, "onPostExecute");
        super.onPostExecute(message);
        if (message == null)
            Global.getInstance().showToast("The message could not be sent");
    }

    /**
     * Returns true if any running task's base activity has the given class's canonical name,
     * compared without regard to case.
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
