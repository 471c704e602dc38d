/*
 * Listens on TCP port 4445 and reads one serialized Message from each accepted connection through
 * a filtered object stream. It stamps the message with the socket's peer address, closes the
 * connection and passes the message to onProgressUpdate on the UI thread. There the code plays a
 * notification and saves file payloads. It then either updates the status of earlier rows or
 * replies with an acknowledgement, and stores a ChatDetails row before refreshing the chat list.
 * The worker loop writes receivedText and originmessage, and onProgressUpdate reads its text from
 * these fields rather than from the passed Message. The loop runs until an IOException or
 * ClassNotFoundException, and that exception or onCancelled closes the listening socket.
 */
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

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Async task for incoming connections (Server)
 */
public class ReceiveMessageServer extends AbstractReceiver {

    /**
     * Must match the port SendMessageClient connects to, since that task sends to this listener.
     */
    private static final int SERVER_PORT = 4445;
    /**
     * Exact class names accepted outside the app package. Superclass descriptors are resolved as
     * well, so Number (behind Integer, Long and the others) and Enum (behind any enum) have to be
     * listed for those values to be read.
     */
    private static final List<String> ACCEPTED_JAVA_CLASSES = Arrays.asList(
            "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
            "java.lang.Short", "java.lang.Byte", "java.lang.Float", "java.lang.Double",
            "java.lang.Boolean", "java.lang.Character", "java.lang.Enum", "java.util.Date",
            "java.net.InetAddress", "java.net.Inet4Address", "java.net.Inet6Address");
    private ServerSocket serverSocket;
    private Context mContext;
    private String receivedText = "";
    private String TAG = this.getClass().getSimpleName();
    /**
     * Copy of the latest received text, also published to Global; it is compared against the
     * "$S$M$R" marker when the message is handled.
     */
    String originmessage = "";

    public ReceiveMessageServer(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A channel's socket: cancel(true) interrupts the blocked accept, closing the socket.
            serverSocket = ServerSocketChannel.open().socket();
            // Must be set before bind to take effect, so that a restarted task can rebind the port
            // while old connections are still closing.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(SERVER_PORT));
            // Each connection carries exactly one Message. The loop only ends through an
            // exception, which leaves the method through the catch.
            while (true) {
                Socket client = serverSocket.accept();
                InputStream inputstream = client.getInputStream();

                // A refused class throws InvalidClassException, an IOException, so one bad stream
                // ends the whole listening loop and not just that connection.
                ObjectInputStream ois = messageStream(inputstream);
                Message message = (Message) ois.readObject();
                receivedText = (message.getmText());
                originmessage = (message.getmText());
                Global.getInstance().originmessage = originmessage;
                Log.v(TAG, "Message Content: " + message.getmText());
                // The sender address comes from the socket, not from the deserialized object.
                message.setSenderAddress(client.getInetAddress());
                client.close();

                // Runs onProgressUpdate on the UI thread; the worker immediately returns to
                // accept.
                publishProgress(message);
            }
        } catch (IOException | ClassNotFoundException e) {
            // Nothing accepts any more (or the bind failed): the socket is let go.
            close(serverSocket);
            return null;
        }
    }

    /** Reads a sent Message, refusing any class but the app's own and plain Java values. */
    static ObjectInputStream messageStream(InputStream inputstream) throws IOException {
        return new ObjectInputStream(inputstream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Called once for every class descriptor in the stream, including array and
                // superclass descriptors, before the class is loaded.
                if (!isAcceptedClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in message stream");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Dynamic proxies are refused outright, whatever interfaces they name.
                throw new InvalidClassException("Proxy classes are not expected in message stream");
            }
        };
    }

    /**
     * Works on the JVM descriptor form of the name. "[Ljava.lang.String;" loses its brackets to
     * become "Ljava.lang.String;", then loses the L and ; to become "java.lang.String", which is
     * accepted. "[B" reduces to "B", which is one letter and differs from the input, so a
     * primitive array passes. A plain name of one letter does not take that shortcut.
     */
    private static boolean isAcceptedClass(String name) {
        String element = name;
        while (element.startsWith("[")) {
            element = element.substring(1);
        }
        if (element.length() == 1 && !element.equals(name)) {
            return true;
        }
        if (element.startsWith("L") && element.endsWith(";")) {
            element = element.substring(1, element.length() - 1);
        }
        // Global's package name plus its trailing dot. Classes in that package or any subpackage,
        // such as the Entities Message class, match, while a sibling package that merely shares
        // the prefix does not.
        String appPackage = Global.class.getName().substring(0, Global.class.getName().lastIndexOf('.') + 1);
        return element.startsWith(appPackage) || ACCEPTED_JAVA_CLASSES.contains(element);
    }

    @Override
    protected void onCancelled() {
        // Closing the socket also unblocks accept when the task was cancelled without
        // interruption.
        close(serverSocket);
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Message... values) {
        super.onProgressUpdate(values);
        playNotification(mContext, values[0]);

        ChatDetails chatDetails;
        chatDetails = new ChatDetails();
        int type = values[0].getmType();
        // These four types carry a payload that is written to a file; a NullPointerException from
        // saving is ignored, so the row is still built and stored below.
        if (type == 4 ||
                type == 3 ||
                type == 5 ||
                type == 6) {
            Global.getInstance().type = type;
            Global.getInstance().page = "ReceiveMessageServer";
            try {
                values[0].saveByteArrayToFile(mContext);
            } catch (NullPointerException e) {

            }
        } else if (type == 2) {
            Global.getInstance().type = type;
            Global.getInstance().page = "ReceiveMessageServer";
        } else if (type == 1) {

            // acknowledgement for a message sent earlier: update its status
            if (originmessage.contains("$S$M$R")) {
                String newText = (originmessage).substring(0, originmessage.indexOf("$S$M$R"));
                try {
                    List<ChatDetails> listchatcontact = DatabaseManager.getInstance().getChatDetailsDao().queryBuilder().where().eq("originMessage", newText).query();
                    if (listchatcontact.size() > 0) {
                        for (ChatDetails chatdetail : listchatcontact) {
                            List<ContactDetails> listcontact = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", Global.getInstance().device_address_id).query();
                            if (listcontact.size() > 0) {
                                chatdetail.setStatus("u");
                                DatabaseManager.getInstance().getChatDetailsDao().update(chatdetail);
                            } else {
                                chatdetail.setStatus("au");
                                DatabaseManager.getInstance().getChatDetailsDao().update(chatdetail);
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // A type 1 text without the marker is answered by sending it back with "$C$M$R"
                // appended. clientmsgreceived is set to "success" first so that a
                // SendMessageServer without its send flag still writes the reply.
                try {
                    List<ContactDetails> listcontact = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", Global.getInstance().device_address_id).query();
                    if (listcontact.size() > 0) {
                        Global.getInstance().clientmsgreceived = "success";
                        Message message = new Message(type, originmessage + "$C$M$R", null, MainActivity.chatName);
                        new SendMessageServer(mContext, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
                    }else{
                        Global.getInstance().clientmsgreceived = "success";
                        Message message = new Message(type, originmessage + "$C$M$R", null, MainActivity.chatName);
                        new SendMessageServer(mContext, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Puts the payload into the byte field for its type. The file type is whatever follows the
        // last dot: "clip.mp4" gives "mp4", and a name with no dot gives the whole name because -1
        // + 1 is 0. These types need a file name.
        if (type == 4) {
            chatDetails.setAudioBytes(values[0].getByteArray());
            String filetype = values[0].getFileName().substring(values[0].getFileName().lastIndexOf(".") + 1);
            chatDetails.setFiletype(filetype);
        } else if (type == 6) {
            chatDetails.setDrawingBytes(values[0].getByteArray());
            String filetype = values[0].getFileName().substring(values[0].getFileName().lastIndexOf(".") + 1);
            chatDetails.setFiletype(filetype);
        } else if (type == 3) {
            chatDetails.setVideoBytes(values[0].getByteArray());
            String filetype = values[0].getFileName().substring(values[0].getFileName().lastIndexOf(".") + 1);
            chatDetails.setFiletype(filetype);
        } else if (type == 5) {
            chatDetails.setFileBytes(values[0].getByteArray());
            String filetype = values[0].getFileName().substring(values[0].getFileName().lastIndexOf(".") + 1);
            chatDetails.setFiletype(filetype);
        } else if (type == 2) {
            chatDetails.setImageBytes(values[0].getByteArray());
            String filetype = values[0].getFileName().substring(values[0].getFileName().lastIndexOf(".") + 1);
            chatDetails.setFiletype(filetype);
        }

        // A message without a file name is stored as text, with status "d" if it contains "~" and
        // "a" otherwise.
        if (values[0].getFileName() == null) {

            if(!receivedText.contains("~")){
                chatDetails.setStatus("a");
            }else{
                chatDetails.setStatus("d");
            }
            chatDetails.setMessage(receivedText);
            chatDetails.setDatetime(System.currentTimeMillis());
            // A cached contactId is used when non-zero. Otherwise the first contact for the device
            // address supplies it, and it is cached in Global for later messages.
            if (Global.getInstance().contactId != 0)
                chatDetails.setContactId(Global.getInstance().contactId);
            else
            {
                try {
                    List<ContactDetails> listcontact = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", Global.getInstance().device_address_id).query();
                    if (listcontact.size() > 0) {
                        chatDetails.setContactId(Integer.parseInt(listcontact.get(0).getWifiConnectionId()));
                        Global.getInstance().contactId=Integer.parseInt(listcontact.get(0).getWifiConnectionId());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            chatDetails.setChattype("to");
            chatDetails.setOriginMessage(originmessage);
            chatDetails.setDevice_address(Global.getInstance().device_address_id);

            // Texts carrying the marker were acknowledgements and are not stored as a new row.
            if (originmessage.contains("$S$M$R")) {

            } else {
                try {
                    List<ContactDetails> listcontact = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", Global.getInstance().device_address_id).query();
                    if (listcontact.size() > 0) {
                        // A row with a known contact keeps its "a" or "d" status; without one it
                        // is stored as "aa".
                        DatabaseManager.getInstance().getChatDetailsDao().create(chatDetails);
                    } else {
                        chatDetails.setStatus("aa");
                        DatabaseManager.getInstance().getChatDetailsDao().create(chatDetails);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {

            if(!values[0].getFileName().contains("~")){
                chatDetails.setStatus("a");
            }else{
                chatDetails.setStatus("d");
            }

            chatDetails.setStatus("a");
            chatDetails.setMessage(receivedText);
            chatDetails.setDatetime(System.currentTimeMillis());
            if (Global.getInstance().contactId != 0)
                chatDetails.setContactId(Global.getInstance().contactId);
            else
            {
                try {
                    // Unlike the text path, the contactId found here is not cached in Global.
                    List<ContactDetails> listcontact = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", Global.getInstance().device_address_id).query();
                    if (listcontact.size() > 0) {
                        chatDetails.setContactId(Integer.parseInt(listcontact.get(0).getWifiConnectionId()));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            chatDetails.setChattype("to");
            chatDetails.setOriginMessage(originmessage);
            chatDetails.setDevice_address(Global.getInstance().device_address_id);
            if (originmessage.contains("$S$M$R")) {

            } else {
                try {
                    List<ContactDetails> listcontact = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", Global.getInstance().device_address_id).query();
                    if (listcontact.size() > 0) {
                        DatabaseManager.getInstance().getChatDetailsDao().create(chatDetails);
                    } else {
                        chatDetails.setStatus("aa");
                        DatabaseManager.getInstance().getChatDetailsDao().create(chatDetails);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // false marks the message as received rather than sent by this device.
        ChatActivity.refreshList(values[0], false);
    }
}
