/*
 * Runs chat over the internet and push notifications end to end under Robolectric, with the test
 * calling the back end's REST API and the chat database directly over HTTP. Each test signs Ann up
 * through AppRun and creates and links a second account straight on the back end. It then acts
 * through the app: tapping the connect icon, sending messages, or firing a notification's action
 * after PushDelivery hands in a push. The helpers share no fields. State passes through the Global
 * singleton, Robolectric's shadows and the two servers, so a test reads Global right after sign-up
 * and before it rewrites those values to play the other user. Checks that depend on server replies
 * poll through AppRun.waitFor instead of asserting at once.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bridario.directwifi.Firebase.Chat;
import com.bridario.directwifi.Receivers.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.push.PushDelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 12 and 13: the chat through the internet with a contact out of range, and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class InternetChatAndPushTest {
    /**
     * REST root of the back end; the helpers append call names such as Employee/SignUp to it.
     */
    private static final String API = "https://api.backend.example/app/app/V1/ALEALA/0/";
    /**
     * Root of the chat database, whose records are read and written at paths ending in .json, such
     * as users.json.
     */
    private static final String DB = "https://chat-db.example/";

    @Before
    public void setUp() throws Exception {
        // Runs before every test; each test then makes its own accounts from AppRun.newEmail.
        AppRun.start();
    }

    @Test
    public void connectIconOnAContactOutOfRangeRegistersBothUsersAndOpensTheChat() throws Exception {
        String bob = AppRun.newEmail("Bob");
        MainActivity main = signUpWithContact(bob);
        String me = Global.getInstance().my_email_id;
        // Clears earlier toasts so that the wait below counts only one raised after this tap.
        ShadowToast.reset();
        connect(main); // Ann is registered; Bob never opened the chat
        // my_email_id holds the e-mail with each '.' turned to '~', the form used as a key in the
        // database, so finding it quoted in the users JSON shows Ann's record was written.
        AppRun.waitFor("Ann's registration", () -> http("GET", DB + "users.json", null).contains("\"" + me + "\"")
                && ShadowToast.getLatestToast() != null);
        ShadowToast.reset();
        connect(main);
        // The exact text is compared, so any other toast keeps the wait polling.
        AppRun.waitFor("the toast", () -> "The Person is not available in our server".equals(ShadowToast.getTextOfLatestToast()));
        // Neither of the first two taps started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once Bob's record exists, the same tap that failed above goes through.
        register(bob); // Bob's connect icon registers him on his phone
        connect(main);
        Activity chat = nextStarted();
        assertEquals(Chat.class, chat.getClass());
        // The chat screen is titled with the contact's name.
        assertEquals("Bob", chat.getTitle().toString());
    }

    @Test
    public void twoUsersChattingSeeBothSidesInOrder() throws Exception {
        // Each side labels its own lines "You:" and the other side's lines with the peer's name,
        // and both lists must hold all three messages in sending order.
        String bob = AppRun.newEmail("Bob");
        MainActivity main = signUpWithContact(bob);
        String ann = Global.getInstance().my_email_id;
        register(bob);
        connect(main);
        Activity annChat = nextStarted();
        send(annChat, "Hello Bob");
        // Bob's phone, a second run of the app, opens the chat with Ann
        Global.getInstance().firebase_userName = bob.replace(".", "~");
        Global.getInstance().to_address = ann;
        Global.getInstance().to_address_NAME = "Ann";
        Activity bobChat = Robolectric.buildActivity(Chat.class).setup().get();
        AppRun.waitFor("Ann's message at Bob's", () -> lines(bobChat).equals(List.of("Ann: Hello Bob")));
        send(bobChat, "Hi Ann");
        send(annChat, "How are you?");
        // The condition needs both lists to match in full, so a message that is missing, doubled
        // or out of order keeps it false.
        AppRun.waitFor("both sides", () -> lines(annChat).equals(List.of("You: Hello Bob", "Bob: Hi Ann", "You: How are you?"))
                && lines(bobChat).equals(List.of("Ann: Hello Bob", "You: Hi Ann", "Ann: How are you?")));
    }

    @Test
    public void contactRequestNotificationAddLinksTheRequesterAndCancelClearsIt() throws Exception {
        String ann = AppRun.newEmail("Ann");
        MainActivity main = AppRun.signUp("Ann", ann, "secret1");
        String carl = AppRun.newEmail("Carl");
        // Carl exists only on the back end and is not yet linked to Ann.
        http("POST", API + "Employee/SignUp", "{\"employeeDetails\":[{\"firstName\":\"Carl\",\"emailId\":\"" + carl + "\",\"password\":\"x\"}]}");
        // The topic is "verfication" followed by Ann's e-mail with '@' removed. The body ends with
        // '?' and Carl's e-mail with '@' written as '~'.
        String from = "/topics/verfication" + ann.replace("@", "");
        String body = "Carl wants to add you as a contact?" + carl.replace("@", "~");
        PushDelivery.deliver(from, "verfication", body);
        // A contact request is posted with notification id 1 and two actions.
        Notification request = notifications().getNotification(1);
        assertEquals(Arrays.asList("Add", "Cancel"), Arrays.asList(request.actions[0].title, request.actions[1].title));
        // Cancel is the action at index 1.
        request.actions[1].actionIntent.send();
        AppRun.waitFor("the request cleared", () -> notifications().getNotification(1) == null);

        // Ann leaves the app, whose process ends; the next request starts it with no screen.
        AppRun.back(main);
        // From here the push finds no running activity.
        AppRun.newProcess();
        PushDelivery.deliver(from, "verfication", body);
        // Add, at index 0, starts a service rather than a screen, so the test must run that
        // service itself.
        notifications().getNotification(1).actions[0].actionIntent.send();
        runStartedService(MyFirebaseMessagingService.NotificationActionService.class);
        AppRun.waitFor("the toast", () -> "Contact Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The launched main screen lists Carl, which shows that Add linked him.
        contactRow(AppRun.launch(MainActivity.class), "Carl");
    }

    @Test
    public void contactsLogOutNoticeAndAChatMessageNotificationOpeningTheChat() throws Exception {
        String bob = AppRun.newEmail("Bob");
        MainActivity main = signUpWithContact(bob);
        // Back to the dotted e-mail, which the topic below rewrites with '@' as '~'.
        String ann = Global.getInstance().my_email_id.replace("~", ".");
        PushDelivery.deliver("/topics/" + Global.getInstance().empId, "Photo", "Bob has a new photo.");
        // A "Photo" push on the same topic posts nothing.
        assertEquals(0, notifications().size()); // only a log-out notice is shown
        PushDelivery.deliver("/topics/" + Global.getInstance().empId, "Log out", "Bob has logged out of Direct-WiFi app.");
        // The shown text differs from the pushed body, so the app builds the notice itself.
        assertEquals("Bob has logged out of Direct Wi-Fi",
                notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // As in the first test, the chat opens only once the contact has a record in the chat
        // database.
        register(bob);
        // This push goes to the "fcm" topic for Ann, and its body ends with '?' and Bob's e-mail
        // with '@' written as '~'; the notification gets id 2.
        PushDelivery.deliver("/topics/fcm" + ann.replace("@", "~"), "New message", "Bob sent you a message?" + bob.replace("@", "~"));
        notifications().getNotification(2).actions[0].actionIntent.send();
        // NotificationfcmActionService is the service that this action starts, and it is what
        // opens Chat.
        runStartedService(MyFirebaseMessagingService.NotificationfcmActionService.class);
        Activity chat = nextStarted();
        assertEquals(Chat.class, chat.getClass());
        assertEquals("Bob", chat.getTitle().toString());
    }

    @Test
    public void aRequestFromAKnownContactLeavesNoNotification() throws Exception {
        String bob = AppRun.newEmail("Bob");
        signUpWithContact(bob);
        String ann = Global.getInstance().my_email_id.replace("~", ".");
        // The e-mail is what follows the last '?'
        PushDelivery.deliver("/topics/verfication" + ann.replace("@", ""), "verfication",
                "Is it you? Bob wants to add you?" + bob.replace("@", "~"));
        // Bob is already Ann's contact, so no request notification with id 1 is posted, even
        // though the body holds more than one '?'.
        assertNull(notifications().getNotification(1));
    }

    /** Signs Ann up, links her on the back end with a new account Bob and shows him in her contacts. */
    private static MainActivity signUpWithContact(String bob) throws Exception {
        MainActivity main = AppRun.signUp("Ann", AppRun.newEmail("Ann"), "secret1");
        http("POST", API + "Employee/SignUp", "{\"employeeDetails\":[{\"firstName\":\"Bob\",\"emailId\":\"" + bob + "\",\"password\":\"x\"}]}");
        // Links Ann, by the empId that sign-up stored in Global, to Bob's e-mail.
        http("POST", API + "WifiConnection/WifiConnections/NewRequest", "{\"connectionRequestDetails\":[{\"empId\":"
                + Global.getInstance().empId + ",\"userEmailId\":\"" + bob + "\"}]}");
        main.findViewById(R.id.nav_contacts).performClick(); // the contacts page syncs
        contactRow(main, "Bob");
        return main;
    }

    /**
     * Returns the row whose title TextView reads name, polling until it appears. Robolectric lays
     * nothing out by itself, so each poll measures and lays out the list at 480 by 800 pixels to
     * bind the rows before reading them. If several rows match, the last one is kept.
     */
    private static View contactRow(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.contact_list);
        // A one-slot array lets the lambda hand the found row back.
        View[] row = new View[1];
        AppRun.waitFor(name + " in the contacts", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the connect icon of Bob's row and accepts the offer to chat through the internet. */
    private static void connect(MainActivity main) {
        contactRow(main, "Bob").findViewById(R.id.connect_img).performClick();
        // The tap must have raised an AlertDialog; any other dialog fails the cast.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("User is unavailable, please go to chat by Internet",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // The positive button accepts chatting through the internet.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What the contact's own connect icon writes for him. */
    private static void register(String email) throws Exception {
        // The key turns each '.' into '~', and the stored password value is that same key.
        String key = email.replace(".", "~");
        http("PUT", DB + "users/" + key + "/password.json", "\"" + key + "\"");
    }

    private static Activity nextStarted() {
        // peek leaves the intent in place so that AppRun.next can take it and build the screen.
        AppRun.waitFor("the chat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppRun.next();
    }

    private static void send(Activity chat, String text) {
        AppRun.type(chat, R.id.message, text);
        AppRun.click(chat, R.id.send);
    }

    private static List<String> lines(Activity chat) {
        // Each item is read through String.valueOf, giving lines such as "You: Hello Bob" to
        // compare.
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.messages)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add(String.valueOf(adapter.getItem(i)));
        }
        return lines;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE));
    }

    /** Runs the service that a notification's action started, as the system would. */
    private static void runStartedService(Class<? extends android.app.IntentService> type) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails the test unless the action started exactly this service class.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Builds the service with the recorded intent and runs its work on the test thread.
        Robolectric.buildIntentService(type, started).create().handleIntent();
    }

    /**
     * Sends one request and returns the reply body as text. A body is written only when json is
     * not null. For status 400 and above the error stream is read, so error replies come back as
     * text. Any exception becomes an AssertionError, which fails the test.
     */
    private static String http(String method, String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                in.transferTo(reply);
                return reply.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
