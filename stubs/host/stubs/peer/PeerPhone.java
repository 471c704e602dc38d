/*
 * Stand-in for the other phone of a Wi-Fi Direct chat, over loopback, with the app's own Message
 * class. As group owner it listens on 4444 (a client joins) and 4445 (messages) and sends to the
 * joined client's 4446; as client it listens on 4446, joins the owner's 4444 and sends to the
 * owner's 4445. It prints what it receives and acknowledges each text the way the app does: the
 * owner answers "$C$M$R", the client "$S$M$R".
 * Alone, after mvn test-compile (Message needs the android-all jar that Robolectric fetched):
 * java -cp "target/classes:target/test-classes:$(find ~/.m2/repository/org/robolectric/android-all -name '*.jar')"
 * stubs.peer.PeerPhone owner|client [NAME [TEXT...]] -- it sends the texts, then each line typed on
 * its input, and runs until stopped.
 */
package stubs.peer;

import com.bridario.directwifi.Entities.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PeerPhone {
    private final boolean owner;
    private final String name;
    private final String host;
    private final List<Message> received = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private volatile InetAddress client;

    /** host: the app's address (loopback here). */
    public PeerPhone(boolean owner, String name, String host) {
        this.owner = owner;
        this.name = name;
        this.host = host;
    }

    /** Opens the role's ports; a client also joins the owner (the app's ServerInit must be up). */
    public PeerPhone start() throws IOException {
        if (owner) {
            listen(4444, false);
            listen(4445, true);
        } else {
            listen(4446, true);
            connect(InetAddress.getByName(host), 4444).close();
        }
        return this;
    }

    /** Connects, trying again for up to five seconds while the app's side is not listening yet. */
    private static Socket connect(InetAddress to, int port) throws IOException {
        for (int tries = 1; ; tries++) {
            try {
                return new Socket(to, port);
            } catch (ConnectException e) {
                if (tries == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    private void listen(int port, boolean messages) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        servers.add(server);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    if (messages) {
                        receive((Message) new ObjectInputStream(socket.getInputStream()).readObject());
                    } else {
                        client = socket.getInetAddress();
                        System.out.println(name + ": " + client.getHostAddress() + " joined");
                    }
                } catch (IOException | ClassNotFoundException e) {
                    if (!server.isClosed()) {
                        System.out.println(name + ": receive failed: " + e);
                    }
                }
            }
        }, "peer-" + port);
        thread.start();
        threads.add(thread);
    }

    private void receive(Message message) throws IOException {
        received.add(message);
        String text = message.getmText();
        System.out.println(name + " received type " + message.getmType() + " from " + message.getChatName() + ": " + text
                + (message.getFileName() == null ? "" : " (" + message.getFileName() + ", "
                + message.getByteArray().length + " bytes)"));
        if (message.getmType() == 1 && !text.contains("$C$M$R") && !text.contains("$S$M$R")) {
            send(new Message(1, text + (owner ? "$C$M$R" : "$S$M$R"), null, name));
        }
    }

    /** Sends a text to the app. */
    public void send(String text) throws IOException {
        send(new Message(1, text, null, name));
    }

    /** Sends a file as type 2 image, 3 video, 4 audio or 5 file, its name as the text. */
    public void sendFile(int type, String fileName, byte[] bytes) throws IOException {
        Message message = new Message(type, fileName, null, name);
        message.setFileName(fileName);
        message.setByteArray(bytes);
        send(message);
    }

    private void send(Message message) throws IOException {
        InetAddress to = client != null ? client : InetAddress.getByName(host);
        try (Socket socket = connect(to, owner ? 4446 : 4445)) {
            new ObjectOutputStream(socket.getOutputStream()).writeObject(message);
        }
        System.out.println(name + " sent: " + message.getmText());
    }

    /** The message with this text that came in, or null (an acknowledgement carries its marker). */
    public Message received(String text) {
        for (Message message : received) {
            if (text.equals(message.getmText())) {
                return message;
            }
        }
        return null;
    }

    public boolean joined() {
        return client != null;
    }

    /** Closes the ports and ends the threads. */
    public void close() throws IOException, InterruptedException {
        for (ServerSocket server : servers) {
            server.close();
        }
        for (Thread thread : threads) {
            thread.join(5000);
        }
    }

    public static void main(String[] args) throws Exception {
        boolean owner = args.length > 0 && args[0].equals("owner");
        PeerPhone peer = new PeerPhone(owner, args.length > 1 ? args[1] : "Peer", "127.0.0.1").start();
        System.out.println("Peer phone as " + (owner ? "group owner" : "client") + " on 127.0.0.1");
        while (owner && !peer.joined()) {
            Thread.sleep(200);
        }
        for (int i = 2; i < args.length; i++) {
            peer.send(args[i]);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            peer.send(line);
        }
        Thread.currentThread().join();
    }
}
