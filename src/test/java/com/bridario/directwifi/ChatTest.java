/*
 * Drives the chat screen end to end under Robolectric against a PeerPhone on 127.0.0.1. Each test
 * signs the app user up through the UI and creates the other party with direct HTTP calls to the
 * back end. It then sets the Global fields and a session row so that ChatActivity sees a finished
 * Wi-Fi Direct connection, and starts either the app's server or client side. The helpers row,
 * text and bubble build each row through the list adapter rather than reading on-screen children,
 * so any position can be checked once the adapter has it. tearDown closes the peer, stops
 * ServerInit and closes the socket of each receiver that open() started.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridario.directwifi.AsyncTasks.AbstractReceiver;
import com.bridario.directwifi.AsyncTasks.SendMessageClient;
import com.bridario.directwifi.AsyncTasks.SendMessageServer;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Entities.Message;
import com.bridario.directwifi.InitThreads.ClientInit;
import com.bridario.directwifi.InitThreads.ServerInit;
import com.bridario.directwifi.Receivers.WifiDirectBroadcastReceiver;
import com.bridario.directwifi.models.PeertopeerDetails;
import com.bridario.directwifi.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.device.RunningTasks;
import stubs.peer.PeerPhone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the direct chat in both roles against the peer phone of stubs/, over loopback. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Stored as the peer's deviceAddress in the back end and set as Global.device_address_id;
     * stored chat rows are looked up by it under "device_address".
     */
    private static final String PEER_ADDRESS = "aa:bb:cc:00:11:22";
    /**
     * Every ChatActivity made by open(), so tearDown can reach each receiver; a test that reopens
     * the chat adds another entry.
     */
    private final List<ChatActivity> chats = new ArrayList<>();
    private PeerPhone peer;
    /**
     * Set only in the owner role, so it stays null in client tests and tearDown skips it.
     */
    private ServerInit serverInit;
    /**
     * Set by connect; open() starts each chat from it, and the back-press test uses it for the
     * settings page.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.close();
        }
        if (serverInit != null) {
            serverInit.interrupt();
            // The join is bounded: if the thread has not ended within 5000 ms, tearDown carries
            // on.
            serverInit.join(5000);
        }
        // The app's receiver stops only when its socket closes (ChatActivity leaves it running).
        for (ChatActivity chat : chats) {
            // Both fields are private, so they are read by reflection. getDeclaredField searches
            // only the named class, so serverSocket must be declared on the receiver's own runtime
            // class.
            Object receiver = field(ChatActivity.class, "receiver").get(chat);
            ServerSocket socket = (ServerSocket) field(receiver.getClass(), "serverSocket").get(receiver);
            // The socket is null if the receiver had not bound one yet.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Owner role: texts both ways with acknowledgements, four kinds of incoming file each opened
     * from its row, a notification while the app is in the background, the stored history on
     * reopening, and a separate history per device address.
     */
    @Test
    public void ownerChatsBothWaysOpensMediaNotifiesAndShowsHistoryAgain() throws Exception {
        ChatActivity chat = connect(WifiDirectBroadcastReceiver.IS_OWNER);
        AppRun.type(chat, R.id.editMessage, "Hello Bob");
        AppRun.click(chat, R.id.sendMessage);
        // The waited condition needs both the peer's receipt and the green bubble, so a row that
        // turned green without delivery, or a delivery still drawn grey, keeps it waiting.
        AppRun.waitFor("the delivery", () -> peer.received("Hello Bob") != null && bubble(chat, 0) == R.drawable.green_chat_bubble);
        peer.send("Hi Ann");
        // As owner, the app answers Bob's text with a message of the text plus "$C$M$R"; the
        // client test expects "$S$M$R" in the same place.
        AppRun.waitFor("Bob's text", () -> text(chat, 1).equals("Hi Ann") && peer.received("Hi Ann$C$M$R") != null);

        // Type 2 carries the bytes of the app's own icon, so the viewer has a real image to
        // decode; it lands at row 2, after the two texts.
        peer.sendFile(2, "photo.png", Files.readAllBytes(new File("src/main/res/drawable/app_icon.png").toPath()));
        row(chat, 2).findViewById(R.id.image).performClick();
        ViewImageActivity viewer = (ViewImageActivity) AppRun.next();
        assertEquals("photo.png", viewer.getSupportActionBar().getTitle());
        assertTrue(((ImageView) viewer.findViewById(R.id.viewImage)).getDrawable() != null);
        AppRun.back(viewer);

        String audio = Environment.getExternalStorageDirectory() + "/Directwifi/song.mp3";
        // ShadowMediaPlayer only prepares a data source that has registered media info, here a
        // 1000 ms clip with no preparation delay. The path must be the one the app saves to under
        // the "Directwifi" folder.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        peer.sendFile(4, "song.mp3", new byte[]{1, 2, 3});
        View play = row(chat, 3).findViewById(R.id.playAudio);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is registered before the click so it catches the player that the click
        // creates; players.get(0) is then that player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        play.performClick();
        // The play button stays disabled while the clip plays and is enabled again at its end,
        // when the player must be in END.
        assertFalse("the clip plays", play.isEnabled());
        AppRun.waitFor("the clip's end", play::isEnabled);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // Type 3 opens a separate player activity whose VideoView path must point at the saved
        // copy.
        peer.sendFile(3, "clip.mp4", new byte[]{4, 5, 6});
        row(chat, 4).findViewById(R.id.buttonPlayVideo).performClick();
        Activity player = AppRun.next();
        VideoView video = player.findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/Directwifi/clip.mp4"));
        AppRun.back(player);

        // Type 5 is a plain file. Its row shows the name, and the icon starts ACTION_VIEW on the
        // saved copy, whose contents must equal the bytes sent.
        peer.sendFile(5, "notes.txt", "shopping list".getBytes(StandardCharsets.UTF_8));
        View file = row(chat, 5);
        assertEquals("notes.txt", ((TextView) file.findViewById(R.id.fileSaved)).getText().toString());
        file.findViewById(R.id.file_attached_icon).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("shopping list", new String(Files.readAllBytes(new File(opened.getData().getPath()).toPath())));
        String tune = Environment.getExternalStorageDirectory() + "/Directwifi/tune.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tune), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A type 5 file with an .mp3 name does not start an activity from its icon: it makes a
        // second player, which must also reach END.
        peer.sendFile(5, "tune.mp3", new byte[]{7, 8});
        row(chat, 6).findViewById(R.id.file_attached_icon).performClick();
        AppRun.waitFor("the tune's end", () -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.END);

        // While the app is at home, an incoming text becomes one notification whose title is the
        // sender and whose text is the message; both are joined so one assertion checks them.
        RunningTasks.home();
        peer.send("Still there?");
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bob: Still there?", shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        RunningTasks.reopen();

        AppRun.back(chat);
        // A new ChatActivity reloads the history from the database. Row 0 keeps its green bubble,
        // and row 7 is the last text, after two texts and five files (rows 1 to 6).
        ChatActivity again = open();
        assertEquals("Hello Bob", text(again, 0));
        assertEquals(R.drawable.green_chat_bubble, bubble(again, 0));
        assertEquals("Still there?", text(again, 7));
        // The stored picture, drawn on the row of a picture that came in since, opens nothing else.
        peer.sendFile(2, "other.png", Files.readAllBytes(new File("src/main/res/drawable/app_icon.png").toPath()));
        ListView list = again.findViewById(R.id.messageList);
        // Row 8's view is passed as the convertView for position 2, so the adapter redraws the
        // stored picture onto the newer picture's row before its image is clicked.
        list.getAdapter().getView(2, row(again, 8), list).findViewById(R.id.image).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Cy's phone comes in range instead: his chat shows none of Bob's messages.
        AppRun.back(again);
        // Only the device address changes, and the chat opened next must have no rows, so history
        // is kept per address.
        Global.getInstance().device_address_id = "aa:bb:cc:00:11:33";
        assertEquals(0, ((ListView) open().findViewById(R.id.messageList)).getAdapter().getCount());
    }

    /**
     * Client role: acknowledgements in both directions, a picture picked from the attach menu that
     * reaches the peer as type 2 with its exact bytes, and the row count afterwards.
     */
    @Test
    public void asClientAcknowledgementsGoBothWaysAndAPickedFileGoesByItsType() throws Exception {
        ChatActivity chat = connect(WifiDirectBroadcastReceiver.IS_CLIENT);
        peer.send("Morning");
        // As client, the app's acknowledgement of an incoming text ends in "$S$M$R", not the
        // owner's "$C$M$R".
        AppRun.waitFor("the acknowledgement", () -> text(chat, 0).equals("Morning") && peer.received("Morning$S$M$R") != null);
        AppRun.type(chat, R.id.editMessage, "Hello Bob");
        AppRun.click(chat, R.id.sendMessage);
        AppRun.waitFor("the delivery", () -> peer.received("Hello Bob") != null && bubble(chat, 1) == R.drawable.green_chat_bubble);

        // The attach item must start an ACTION_GET_CONTENT picker for a result. The result is fed
        // back by hand as a file Uri of the icon.
        shadowOf(chat).clickMenuItem(R.id.action_attach);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File("src/main/res/drawable/app_icon.png").getAbsoluteFile();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppRun.waitFor("the picture", () -> peer.received("app_icon.png") != null);
        assertEquals(2, peer.received("app_icon.png").getmType());
        assertArrayEquals(Files.readAllBytes(png.toPath()), peer.received("app_icon.png").getByteArray());
        // Neither acknowledgement shows as a row of its own.
        assertEquals(3, ((ListView) chat.findViewById(R.id.messageList)).getAdapter().getCount());
    }

    /**
     * Back marks the session and keeps the chat unless autodelete is on. After autodelete is
     * saved, the reopened chat still shows the old text until back deletes it.
     */
    @Test
    public void backMarksTheSessionAndOnlyAutoDeleteDropsTheStoredChat() throws Exception {
        ChatActivity chat = connect(WifiDirectBroadcastReceiver.IS_OWNER);
        peer.send("One");
        AppRun.waitFor("Bob's text", () -> text(chat, 0).equals("One"));
        AppRun.back(chat);
        assertTrue(chat.isFinishing());
        // Leaving the chat turns the backpressed status of the single session row from connect's
        // "a" into "b", while the one stored chat row for the peer remains.
        assertEquals("b", DatabaseManager.getInstance().getPeertopeerDetailsDao().queryForAll().get(0).getBackpressedStatus());
        assertEquals(1, rows(() -> DatabaseManager.getInstance().getChatDetailsDao().queryForEq("device_address", PEER_ADDRESS)));

        // Turning autodelete on and saving changes only what the next back press does, as the
        // reopened chat still loads "One".
        main.showPage(R.id.nav_settings);
        main.findViewById(R.id.autodelete).performClick();
        shadowOf(main).clickMenuItem(R.id.action_save);
        ChatActivity again = open();
        assertEquals("One", text(again, 0));
        again.onBackPressed();
        assertEquals(0, rows(() -> DatabaseManager.getInstance().getChatDetailsDao().queryForEq("device_address", PEER_ADDRESS)));
    }

    /**
     * Owner role: two texts sent back to back both arrive. Cancelling the receiver task releases
     * port 4445, and after the peer has closed, a send ends in the failure toast.
     */
    @Test
    public void asOwnerBackToBackTextsAllGoACancelledReceiverLetsItsPortGoAndAFailedSendSaysSo() throws Exception {
        ChatActivity chat = connect(WifiDirectBroadcastReceiver.IS_OWNER);
        sendBackToBack(chat, true);
        AbstractReceiver receiver = (AbstractReceiver) field(ChatActivity.class, "receiver").get(chat);
        AppRun.waitFor("the acknowledgement", () -> bubble(chat, 1) == R.drawable.green_chat_bubble);
        // cancel(true) may interrupt the receiver's background work. The wait then tries to bind
        // 4445 itself and only succeeds once the receiver has let the port go.
        receiver.cancel(true);
        AppRun.waitFor("port 4445 let go", () -> {
            // try-with-resources closes the probe socket at once, so the check itself never keeps
            // the port.
            try (ServerSocket socket = new ServerSocket(4445)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // With the peer closed, the next send has no one to reach and must end in the failure
        // toast.
        peer.close();
        AppRun.type(chat, R.id.editMessage, "Still there?");
        AppRun.click(chat, R.id.sendMessage);
        AppRun.waitFor("the failure", () -> "The message could not be sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Client role version of the back-to-back and failed-send checks, with no receiver-port check.
     */
    @Test
    public void asClientBackToBackTextsAllGoAndAFailedSendSaysSo() throws Exception {
        ChatActivity chat = connect(WifiDirectBroadcastReceiver.IS_CLIENT);
        sendBackToBack(chat, false);
        peer.close();
        AppRun.type(chat, R.id.editMessage, "Still there?");
        AppRun.click(chat, R.id.sendMessage);
        AppRun.waitFor("the failure", () -> "The message could not be sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Two texts sent as ChatActivity sends them, the second task starting only after the first is done. */
    private void sendBackToBack(ChatActivity chat, boolean owner) {
        // executeOnExecutor is given pool::add as its Executor, so each task's work is stored, not
        // run. Index 0 holds "One" and index 1 holds "Two", and the test runs them itself on this
        // thread.
        List<Runnable> pool = new ArrayList<>();
        for (String text : new String[]{"One", "Two"}) {
            Message message = new Message(1, text, null, "Ann");
            if (owner) {
                // The role's send flag in Global is set again before each task is made.
                Global.getInstance().sendmessageserver = "send";
                new SendMessageServer(chat, true).executeOnExecutor(pool::add, message);
            } else {
                Global.getInstance().messageclienttoserver = "send";
                new SendMessageClient(chat, null).executeOnExecutor(pool::add, message);
            }
        }
        pool.get(0).run();
        // Idling the main looper runs what the first task posted there before the second task's
        // work begins.
        shadowOf(Looper.getMainLooper()).idle();
        pool.get(1).run();
        AppRun.waitFor("both texts", () -> peer.received("One") != null && peer.received("Two") != null);
    }

    /** The peer phone in the given role of the app's, with the app signed up and Bob its contact. */
    private ChatActivity connect(int role) throws Exception {
        // Ann is signed up through the app, while Bob exists only in the back end. His record gets
        // PEER_ADDRESS, and his connection request to Ann's email must appear as one local contact
        // once the contacts page syncs.
        String annEmail = AppRun.newEmail("Ann");
        main = AppRun.signUp("Ann", annEmail, "secret1");
        String bobEmail = AppRun.newEmail("Bob");
        // The response's first employeeDetails entry supplies Bob's accountId and empId for the
        // next two calls.
        JsonObject bob = backend("POST", "Employee/SignUp", "{\"employeeDetails\":[{\"firstName\":\"Bob\",\"emailId\":\""
                + bobEmail + "\",\"password\":\"x\"}]}").getAsJsonArray("employeeDetails").get(0).getAsJsonObject();
        backend("PUT", "Employee/EmployeeDetails/?accountId=" + bob.get("accountId").getAsInt(),
                "{\"employeeDetails\":[{\"deviceAddress\":\"" + PEER_ADDRESS + "\"}]}");
        backend("POST", "WifiConnection/WifiConnections/NewRequest", "{\"connectionRequestDetails\":[{\"empId\":"
                + bob.get("empId").getAsInt() + ",\"userEmailId\":\"" + annEmail + "\"}]}");
        main.showPage(R.id.nav_contacts);
        AppRun.waitFor("Bob as a contact", () -> rows(() -> DatabaseManager.getInstance().getContactDetailsDao()
                .queryForEq("requestedDeviceAddress", PEER_ADDRESS)) == 1);

        // Connected as WifiDirectBroadcastReceiver leaves it.
        Global.getInstance().grpowner = role;
        // Loopback address, so the app and the PeerPhone reach each other on the test machine.
        Global.getInstance().serverip = "127.0.0.1";
        Global.getInstance().device_address_id = PEER_ADDRESS;
        Global.getInstance().chatname = "Bob";
        // The one session row, with both statuses "a"; the back-press test reads it again as "b".
        PeertopeerDetails session = new PeertopeerDetails();
        session.setBackpressedStatus("a");
        session.setStatus("a");
        DatabaseManager.getInstance().getPeertopeerDetailsDao().create(session);
        // As owner, the app's ServerInit starts before the peer (made with false), and joining
        // counts once the app has stored one IP row. As client, the peer (made with true) starts
        // before ClientInit, and joining counts once the peer reports it.
        if (role == WifiDirectBroadcastReceiver.IS_OWNER) {
            serverInit = new ServerInit();
            serverInit.start();
            peer = new PeerPhone(false, "Bob", "127.0.0.1").start();
            AppRun.waitFor("Bob joined", () -> rows(() -> DatabaseManager.getInstance().getIpDetailsDao().queryForAll()) == 1);
        } else {
            peer = new PeerPhone(true, "Bob", "127.0.0.1").start();
            new ClientInit(null).start();
            AppRun.waitFor("Ann joined", peer::joined);
        }
        ChatActivity chat = open();
        // The title must match the chatname set above.
        assertEquals("Bob", chat.getSupportActionBar().getTitle());
        return chat;
    }

    /**
     * Every chat opened here is recorded in chats so that tearDown can close its receiver socket.
     */
    private ChatActivity open() {
        main.startActivity(new Intent(main, ChatActivity.class));
        ChatActivity chat = (ChatActivity) AppRun.next();
        chats.add(chat);
        return chat;
    }

    /** The chat's row at a position, built by its adapter, once the row is there. */
    private static View row(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.messageList);
        // The condition holds once the adapter has more than position rows. getView is then called
        // with a null convertView, so the adapter builds a fresh view for the row.
        AppRun.waitFor("row " + position, () -> list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ChatActivity chat, int position) {
        return ((TextView) row(chat, position).findViewById(R.id.text)).getText().toString();
    }

    private static int bubble(ChatActivity chat, int position) {
        // Reads the resource id the row's background was created from; the tests compare it with
        // green_chat_bubble.
        return shadowOf(row(chat, position).findViewById(R.id.relativeLayout).getBackground()).getCreatedFromResId();
    }

    /**
     * Wraps a DAO query that throws checked exceptions so it fits in lambdas; a failing query
     * becomes an AssertionError.
     */
    private static int rows(Callable<List<?>> query) {
        try {
            return query.call().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField finds private fields of this exact class only; setAccessible lets get read
     * them.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A call to the back end, as the peer's own app would make it. */
    private static JsonObject backend(String method, String call, String body) throws Exception {
        // The URL is Utils.appURL, a fixed path prefix and the call. The body goes as JSON, any
        // status other than 200 fails the test, and the whole response is parsed as one JSON
        // object.
        HttpURLConnection connection = (HttpURLConnection) new URL(Utils.appURL + "/ALEALA/0/" + call).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        // Closing the stream finishes the request body before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new JsonParser().parse(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
