package com.bridario.directwifi.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridario.directwifi.ChatActivity;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Entities.Message;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.models.ChatDetails;
import com.bridario.directwifi.models.ContactDetails;
import com.j256.ormlite.stmt.SelectArg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.sql.SQLException;
import java.util.List;

/**
 * The client's receiver on port 4446, beside ReceiveMessageServer: the same work with the two
 * acknowledgement markers swapped. "$C$M$R" acknowledges a text this device sent to the group
 * owner; each text received is acknowledged back with "$S$M$R" through SendMessageClient.
 */
public class ReceiveMessageClient extends AbstractReceiver {

    private static final int SERVER_PORT = 4446;
    private ServerSocket serverSocket;
    private Context mContext;
    private InetAddress ownerAddress;
    private String TAG = this.getClass().getSimpleName();

    public ReceiveMessageClient(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A channel's socket: cancel(true) interrupts the blocked accept, closing the socket.
            serverSocket = ServerSocketChannel.open().socket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(SERVER_PORT));
            while (true) {
                Socket owner = serverSocket.accept();
                ObjectInputStream ois = ReceiveMessageServer.messageStream(owner.getInputStream());
                Message message = (Message) ois.readObject();
                Global.getInstance().originmessage = message.getmText();
                Log.v(TAG, "Message Content: " + message.getmText());
                ownerAddress = owner.getInetAddress();
                message.setSenderAddress(ownerAddress);
                owner.close();

                publishProgress(message);
            }
        } catch (IOException | ClassNotFoundException e) {
            // Nothing accepts any more (or the bind failed): the socket is let go.
            close(serverSocket);
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        close(serverSocket);
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Message... values) {
        super.onProgressUpdate(values);
        Message message = values[0];
        String text = message.getmText();
        int type = message.getmType();
        playNotification(mContext, message);

        List<ContactDetails> listcontact = null;
        try {
            listcontact = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", new SelectArg(Global.getInstance().device_address_id)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean isContact = listcontact != null && listcontact.size() > 0;

        if (type == 1 && text.contains("$C$M$R")) {
            // acknowledgement for a message sent earlier: update its status
            String newText = text.substring(0, text.indexOf("$C$M$R"));
            try {
                List<ChatDetails> listchat = DatabaseManager.getInstance().getChatDetailsDao().queryBuilder().where().eq("originMessage", new SelectArg(newText)).query();
                for (ChatDetails chatdetail : listchat) {
                    chatdetail.setStatus(isContact ? "u" : "au");
                    DatabaseManager.getInstance().getChatDetailsDao().update(chatdetail);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ChatActivity.refreshList(message, false);
            return;
        }

        ChatDetails chatDetails = new ChatDetails();
        if (type == 1) {
            Global.getInstance().servermsgreceived = "success";
            Message ack = new Message(type, text + "$S$M$R", null, MainActivity.chatName);
            new SendMessageClient(mContext, ownerAddress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ack);
            chatDetails.setStatus(text.contains("~") ? "d" : "a");
        } else {
            Global.getInstance().type = type;
            Global.getInstance().page = "ReceiveMessageClient";
            if (type != 2) {
                try {
                    message.saveByteArrayToFile(mContext);
                } catch (NullPointerException e) {

                }
            }
            ChatActivity.setBytes(chatDetails, message);
            chatDetails.setFiletype(message.getFileName().substring(message.getFileName().lastIndexOf(".") + 1));
            chatDetails.setStatus("a");
        }

        chatDetails.setMessage(text);
        chatDetails.setDatetime(System.currentTimeMillis());
        if (Global.getInstance().contactId != 0) {
            chatDetails.setContactId(Global.getInstance().contactId);
        } else if (isContact) {
            chatDetails.setContactId(Integer.parseInt(listcontact.get(0).getWifiConnectionId()));
            Global.getInstance().contactId = Integer.parseInt(listcontact.get(0).getWifiConnectionId());
        }
        chatDetails.setChattype("to");
        chatDetails.setOriginMessage(text);
        chatDetails.setDevice_address(Global.getInstance().device_address_id);
        if (!isContact) {
            chatDetails.setStatus("aa");
        }
        try {
            DatabaseManager.getInstance().getChatDetailsDao().create(chatDetails);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ChatActivity.refreshList(message, false);
    }
}
