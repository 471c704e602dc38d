/*
 * Checks the subscription page against the back end's count of chats and against Google Play
 * billing, which is supplied through the static InAppBillingService.service. Chats are counted by
 * PUT Connect calls on a contact link made directly on the back end. The app sees a new count only
 * after the Contacts page syncs, so each check syncs before opening the page. The field main holds
 * the current main screen, and it is replaced after signing in again. text, buy and
 * tapChangesNothing all read it.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.bridario.directwifi.start.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the subscription page for 0, 4 and 10 counted chats and a paid-up account; purchases. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * The main screen the helpers act on; it changes when the test signs in again.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    @After
    public void unpaid() {
        // The billing service is a static field, so resetting it after each test keeps PaidPlay
        // from reaching other tests.
        InAppBillingService.service = new InAppBillingService();
    }

    @Test
    public void pageCountsTheFreeChatsAndTheUnpaidStoreSellsNothing() throws Exception {
        String email = AppRun.newEmail("Ann");
        main = AppRun.signUp("Ann", email, "secret1");
        openPage(R.id.nav_subscription);
        // No chats are counted yet, so all ten free ones remain.
        assertEquals("You have remaining 10 chats", text(R.id.messagecontent));
        // The unpaid store sells nothing, so the tap neither changes the screen nor starts an
        // activity.
        tapChangesNothing(R.id.alltimesubscription);

        String link = contactWithChats(4);
        syncContacts();
        openPage(R.id.nav_subscription);
        // 10 free minus 4 counted leaves 6.
        assertEquals("You have remaining 6 chats", text(R.id.messagecontent));

        // Six more on the same link make 10, none left, so the page swaps the count for the buy
        // buttons.
        connect(link, 6);
        syncContacts();
        openPage(R.id.nav_subscription);
        assertTrue(main.findViewById(R.id.subscription).isShown());
        assertTrue(!main.findViewById(R.id.messagecontent).isShown());
        tapChangesNothing(R.id.subscriptionbutton);
        tapChangesNothing(R.id.bundlebutton);

        // The account was paid up elsewhere: the back end holds a future validUpto.
        backend("PUT", "0/Employee/EmployeeDetails/?accountId=" + Global.getInstance().accountId,
                "{\"employeeDetails\":[{\"validUpto\":\"2099-06-30 12:00:00\"}]}");
        // Logging out and in again loads the account with the new validUpto.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        Activity login = AppRun.next();
        AppRun.type(login, R.id.email, email);
        AppRun.type(login, R.id.password, "secret1");
        AppRun.click(login, R.id.sign_in);
        AppRun.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        main = (MainActivity) AppRun.next();
        openPage(R.id.nav_subscription);
        assertEquals("Thank you for your Subscription!", text(R.id.subscribesuccess));
        // Only the date part of validUpto is shown.
        assertEquals("Your Subscription Period Expires on 2099-06-30", text(R.id.content));
        assertTrue(!main.findViewById(R.id.alltimesubscription).isShown());
    }

    @Test
    public void paidPurchasesResetTheChatsAndExtendTheAccountOnTheBackEnd() throws Exception {
        InAppBillingService.service = new PaidPlay();
        String email = AppRun.newEmail("Ann");
        main = AppRun.signUp("Ann", email, "secret1");
        contactWithChats(10);
        syncContacts();
        openPage(R.id.nav_subscription);
        buy(R.id.bundlebutton);
        // The bundle's reply is shown in the content view.
        AppRun.waitFor("the bundle", () -> "You subscribed successfully for 10 chats".equals(text(R.id.content)));

        syncContacts();
        openPage(R.id.nav_subscription);
        // After the bundle and a sync, the count is back to ten.
        assertEquals("You have remaining 10 chats", text(R.id.messagecontent));
        buy(R.id.alltimesubscription);
        AppRun.waitFor("the subscription", () -> "You subscribed successfully!".equals(text(R.id.subscribesuccess)));
        // Today's date one year on: next year's number followed by today's "-MM-dd".
        String end = (Calendar.getInstance().get(Calendar.YEAR) + 1) + new SimpleDateFormat("-MM-dd").format(new Date());
        assertEquals("Your Subscription Period Expires on " + end, text(R.id.content));
        // Signs in directly on the back end, with the password hashed by getMd5Token, to read the
        // stored account.
        JSONObject account = backend("POST", "0/Employee/EmployeeLogin", "{\"employeeDetails\":[{\"emailId\":\""
                + email + "\",\"password\":\"" + Global.getInstance().getMd5Token("secret1") + "\"}]}")
                .getJSONArray("employeeDetails").getJSONObject(0);
        assertTrue(account.getString("validUpto").startsWith(end));
    }

    /** Google Play for an account that pays: its purchase screen buys the item, owned until consumed. */
    static class PaidPlay extends InAppBillingService {
        /**
         * Purchase JSON keyed by its token, "token-" plus the sku, so buying the same sku twice
         * keeps one entry.
         */
        final Map<String, String> owned = new HashMap<>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            String purchase = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
            owned.put("token-" + sku, purchase);
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            // The purchase JSON rides in the intent's extras, which buy hands back as the screen's
            // result.
            reply.putParcelable("BUY_INTENT", new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("INAPP_PURCHASE_DATA", purchase));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            // Lists every purchase that has not been consumed.
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // A token can be consumed once; a second try gets RESULT_ITEM_NOT_OWNED.
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }

    /** Taps a buy button; Play's purchase screen answers with the purchase it holds. */
    private void buy(int button) {
        AppRun.click(main, button);
        Intent screen = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result copies every extra of the started intent, so INAPP_PURCHASE_DATA comes back
        // as if Play had returned it.
        shadowOf(main).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtras(screen));
    }

    private void tapChangesNothing(int button) {
        // AppStart.screen takes a snapshot of the screen before and after the tap.
        String before = AppStart.screen(main);
        AppRun.click(main, button);
        assertEquals(before, AppStart.screen(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the drawer with the toolbar's menu button and taps one of its items. */
    private void openPage(int item) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // Clicks each ImageButton in the toolbar, which includes the navigation button that opens
        // the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Slides the drawer open before tapping the item and again afterwards so that it settles
        // closed.
        slideDrawer();
        AppRun.click(main, item);
        slideDrawer();
    }

    /** The drawer slides on drawn frames, and Robolectric draws none: 40 frames of 16 ms. */
    private void slideDrawer() {
        for (int frame = 0; frame < 40; frame++) {
            // Each step moves the main looper 16 ms forward and calls computeScroll, so 40 steps
            // give 640 ms of sliding.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    /** Opens Contacts, which syncs the contacts from the back end, and waits for the sync. */
    private void syncContacts() {
        openPage(R.id.nav_contacts);
        // The sync shows a dialog; the wait ends once the latest dialog is no longer showing.
        AppRun.waitFor("the contact sync", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Bob, a contact of Ann's on the back end, with chats counted as the app's Connect call counts them. */
    private String contactWithChats(int chats) throws Exception {
        String bob = AppRun.newEmail("Bob");
        // Bob's password is sent already hashed, as the sign-in call expects.
        backend("POST", "0/Employee/SignUp", "{\"employeeDetails\":[{\"firstName\":\"Bob\",\"emailId\":\"" + bob
                + "\",\"password\":\"" + Global.getInstance().getMd5Token("secret2") + "\"}]}");
        // The id of the first connection in the NewRequest reply names the link that Connect
        // counts on.
        String link = backend("POST", "0/WifiConnection/WifiConnections/NewRequest",
                "{\"connectionRequestDetails\":[{\"empId\":" + Global.getInstance().empId + ",\"userEmailId\":\"" + bob + "\"}]}")
                .getJSONArray("wifiConnection").getJSONObject(0).getString("wifiConnectionId");
        connect(link, chats);
        return link;
    }

    private static void connect(String link, int chats) throws Exception {
        // One PUT per chat; zero chats makes no call.
        for (int i = 0; i < chats; i++) {
            backend("PUT", "0/WifiConnection/WifiConnections/Connect", "{\"wifiConnection\":[{\"wifiConnectionId\":\"" + link + "\"}]}");
        }
    }

    /**
     * Sends the body as JSON to the REST root plus call and parses the reply as one JSON object.
     * An error status makes getInputStream throw, which fails the test.
     */
    private static JSONObject backend(String method, String call, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.backend.example/app/app/V1/ALEALA/" + call).openConnection();
        http.setRequestMethod(method);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
