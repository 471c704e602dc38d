/*
 * Runs the app's Wi-Fi Direct screens under Robolectric against a stubbed radio and stubbed peer
 * phones. Each test sets the radio's peers, signs up through AppRun and clicks through Contacts or
 * Available Devices, idling the main looper after each click. It then checks the views, the
 * activities started, the shared Global fields and the tables behind DatabaseManager. setUp gives
 * every test the same local device, and tearDown interrupts any ServerInit threads left running.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.InitThreads.ServerInit;
import com.bridario.directwifi.Receivers.WifiDirectBroadcastReceiver;
import com.bridario.directwifi.models.PeertopeerDetails;
import com.bridario.directwifi.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.device.WifiDirectRadio;
import stubs.peer.PeerPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 9 and 10: the contact in range, the Available Devices page and the connection changes. */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectTest {
    /**
     * This phone's Wi-Fi Direct address; setUp gives it to the radio's own device, and the profile
     * row is expected to store it after Available Devices opens.
     */
    private static final String ANN_PHONE = "02:00:00:00:00:0a";
    /**
     * Bob's phone address; the first test also writes it to Bob's server profile, so discovery can
     * match his contact row to the radio's peer.
     */
    private static final String BOB_PHONE = "02:00:00:00:00:0b";
    /**
     * Background colour of an in-range contact row and of a peer listed as Invited; the
     * Unavailable peer's row stays white.
     */
    private static final int TEAL = Color.parseColor("#009688");

    @Before
    public void setUp() throws Exception {
        // The radio's own device is set after AppRun.start, so the name "Ann phone" is what the
        // app reads; the third test expects it shown with the "[DW]" prefix.
        AppRun.start();
        WifiDirectRadio.setThisDevice("Ann phone", ANN_PHONE);
    }

    /** The group owner's thread keeps port 4444; it ends with the test. */
    @After
    public void tearDown() {
        // getAllStackTraces covers every live thread, so a ServerInit started by any screen is
        // found even though the test holds no reference to it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ServerInit) {
                thread.interrupt();
            }
        }
    }

    @Test
    public void connectIconOfAContactInRangeCountsTheConnectionFormsTheGroupAndOpensTheChat() throws Exception {
        String bob = AppRun.newEmail("Bob");
        // Bob exists only on the server, with his device address, before Ann signs up, so the
        // contact she adds already carries that address.
        otherPhone(bob, BOB_PHONE);
        WifiDirectRadio.setPeers(WifiDirectRadio.device("[DW]Bob", BOB_PHONE, WifiP2pDevice.INVITED));
        MainActivity main = AppRun.signUp("Ann", AppRun.newEmail("Ann"), "pw");
        // Closes the dialog shown after sign-up so the following clicks reach the main screen.
        ShadowDialog.getLatestDialog().dismiss();
        AppRun.click(main, R.id.add_contact);
        Activity add = AppRun.next();
        AppRun.type(add, R.id.email, bob);
        shadowOf(add).clickMenuItem(R.id.action_add);
        // The add screen finishes once the contact is saved, so waiting on isFinishing orders the
        // Contacts checks after the save.
        AppRun.waitFor("the contact", add::isFinishing);
        // Back on Contacts (the Available Devices page never opened), Bob's row starts a discovery
        // that finds his phone; the next sync shows him in range.
        AppRun.waitFor("the contact row", () -> AppRun.contacts(main).getAdapter().getItemCount() == 1);
        page(main, R.id.nav_contacts);
        // Both conditions are polled together, because the row appears before the sync paints its
        // swipeItem background teal.
        AppRun.waitFor("Bob in range", () -> AppRun.contacts(main).getAdapter().getItemCount() == 1
                && TEAL == ((ColorDrawable) AppRun.contacts(main).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.swipeItem).getBackground()).getColor());
        View row = AppRun.contacts(main).getLayoutManager().findViewByPosition(0);

        row.findViewById(R.id.connect_img).performClick();
        // Idling runs the work the click posted, so the chat's start intent is queued before
        // started() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
        // This phone owns the group: its ServerInit keeps Bob's phone joining on 4444.
        assertEquals(WifiDirectBroadcastReceiver.IS_OWNER, Global.getInstance().grpowner);
        // A client phone connects to this owner on localhost and closes at once; the owner is
        // expected to store its address as one IP-details row.
        new PeerPhone(false, "Bob", "127.0.0.1").start().close();
        // rows gives -1 when the query throws, so waitFor keeps polling instead of failing on a
        // table that is not ready.
        AppRun.waitFor("Bob's phone's address", () -> rows(() -> DatabaseManager.getInstance().getIpDetailsDao().queryForAll()) == 1);
        page(main, R.id.nav_contacts);
        AppRun.waitFor("the counted connection", () -> rows(() -> DatabaseManager.getInstance().getContactDetailsDao()
                .queryBuilder().where().eq("noOfConnections", 1).query()) == 1);
    }

    @Test
    public void availableDevicesListThePeersAndWriteThisDeviceToTheProfileAndTheServer() throws Exception {
        // Printer lacks the "[DW]" prefix and is Unavailable, but it is still listed with the
        // app's peer.
        WifiDirectRadio.setPeers(WifiDirectRadio.device("[DW]Bob", BOB_PHONE, WifiP2pDevice.INVITED),
                WifiDirectRadio.device("Printer", "02:00:00:00:00:0c", WifiP2pDevice.UNAVAILABLE));
        String email = AppRun.newEmail("Ann");
        MainActivity main = AppRun.signUp("Ann", email, "pw");
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.nav_devices).performClick();
        // The latest dialog is the search progress shown by the click; it must be gone once the
        // looper has run the discovery result.
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(search.isShowing());
        assertEquals("Invited", text(peer(main, "[DW]Bob"), R.id.tv_deviceDetails));
        assertEquals(TEAL, ((ColorDrawable) peer(main, "[DW]Bob").getBackground()).getColor());
        assertEquals("Unavailable", text(peer(main, "Printer"), R.id.tv_deviceDetails));
        assertEquals(Color.WHITE, ((ColorDrawable) peer(main, "Printer").getBackground()).getColor());
        WifiDirectBroadcastReceiver receiver = WifiDirectBroadcastReceiver.createInstance();
        // A fresh receiver's listener is fed by a direct requestPeers, and it must hold both
        // peers, not only the "[DW]" one.
        main.getManager().requestPeers(main.getChannel(), receiver.peerListListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, receiver.getPeers().size());
        assertEquals("Available", text(main, R.id.tv_myStatus));
        assertEquals(ANN_PHONE, DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll().get(0).getDeviceAddress());

        // The availability tip, asked not to show again, stays away on the next visit.
        tip().findViewById(R.id.dontshowwindow).performClick();
        page(main, R.id.nav_contacts);
        page(main, R.id.nav_devices);
        assertNull(tip());

        // A click on a peer connects to it; with the group formed, a click on any peer opens the chat.
        clickPeer(main, "[DW]Bob");
        assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("Connected", text(peer(main, "[DW]Bob"), R.id.tv_deviceDetails));
        assertEquals("Connected", text(main, R.id.tv_myStatus));
        // The group is already formed, so even the Unavailable peer's row opens the chat instead
        // of connecting.
        clickPeer(main, "Printer");
        assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());

        // The server has the address: signing in again brings it back.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // The login screen opened by logout; signing in must restore ANN_PHONE from the server
        // into the local employee table.
        Activity login = AppRun.next();
        AppRun.type(login, R.id.email, email);
        AppRun.type(login, R.id.password, "pw");
        AppRun.click(login, R.id.sign_in);
        AppRun.waitFor("the account", () -> rows(() -> DatabaseManager.getInstance().getEmployeeDetailsDao()
                .queryBuilder().where().eq("deviceAddress", ANN_PHONE).query()) == 1);
    }

    @Test
    public void asClientThePhoneJoinsTheOwnerAndTheChatOpensOnceUntilAListClick() throws Exception {
        // This phone becomes a client, and the PeerPhone started next acts as the group owner on
        // localhost.
        WifiDirectRadio.setGroupOwner(false);
        WifiDirectRadio.setPeers(WifiDirectRadio.device("[DW]Bob", BOB_PHONE, WifiP2pDevice.INVITED));
        PeerPhone owner = new PeerPhone(true, "Bob", "127.0.0.1").start();
        // The owner phone is closed in finally, so its socket is released even when an assertion
        // fails.
        try {
            MainActivity main = AppRun.signUp("Ann", AppRun.newEmail("Ann"), "pw");
            page(main, R.id.nav_devices);
            assertEquals("[DW]Ann phone", text(main, R.id.tv_myName));
            assertEquals("[DW]Ann phone", Global.getInstance().my_device_name);

            clickPeer(main, "[DW]Bob");
            AppRun.waitFor("this phone joining the owner", owner::joined);
            assertEquals("127.0.0.1", Global.getInstance().serverip);
            assertEquals(WifiDirectBroadcastReceiver.IS_CLIENT, Global.getInstance().grpowner);
            assertEquals("Connected to the group owner 127.0.0.1", text(main, R.id.tv_group_status));
            assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
            // started() consumes each intent, so a second null shows the chat was opened only once
            // by the connection.
            assertNull(started());

            // The chat covers the main screen and is left with back, which marks the session "b".
            Instrumentation system = ShadowInstrumentation.getInstrumentation();
            // Pausing, marking every session "b" and resuming stands in for a chat left with back;
            // after the resume no chat may open by itself.
            system.callActivityOnPause(main);
            for (PeertopeerDetails session : sessions()) {
                session.setBackpressedStatus("b");
                DatabaseManager.getInstance().getPeertopeerDetailsDao().update(session);
            }
            system.callActivityOnResume(main);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(started());
            // A list click still opens the chat, and the session status is expected to go back to
            // "a".
            clickPeer(main, "[DW]Bob");
            assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
            assertEquals("a", sessions().get(0).getBackpressedStatus());

            // Bob's phone leaves: the sessions and the peers are cleared.
            WifiDirectRadio.outOfRange(BOB_PHONE);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(sessions().isEmpty());
            assertEquals(0, ((ListView) main.findViewById(android.R.id.list)).getCount());
            assertEquals("Not connected", text(main, R.id.tv_group_status));
        } finally {
            owner.close();
        }
    }

    @Test
    public void availablePeersAreConnectedAsTheyAreListedAndABusyRadioSaysSo() throws Exception {
        WifiDirectRadio.setPeers(WifiDirectRadio.device("[DW]Bob", BOB_PHONE, WifiP2pDevice.AVAILABLE),
                WifiDirectRadio.device("[DW]Cy", "02:00:00:00:00:0d", WifiP2pDevice.AVAILABLE));
        MainActivity main = AppRun.signUp("Ann", AppRun.newEmail("Ann"), "pw");
        page(main, R.id.nav_devices);
        // Both are tried; the group forms with one, the radio is busy for the other.
        String bob = text(peer(main, "[DW]Bob"), R.id.tv_deviceDetails);
        String cy = text(peer(main, "[DW]Cy"), R.id.tv_deviceDetails);
        // The two statuses are sorted first, because which peer wins the group is not fixed: bob
        // "Connected", cy "Available" gives "Available Connected", and so does the swap.
        assertEquals("Available Connected", bob.compareTo(cy) < 0 ? bob + " " + cy : cy + " " + bob);
        assertEquals("Connect failed. Retry.", ShadowToast.getTextOfLatestToast());
        // After the failed second connect, the shared progress dialog must have been dismissed.
        assertFalse(Global.getInstance().connectProgressDialog.isShowing());
        assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
        assertNull(started());
    }

    // ---- helpers ----

    private static int rows(Callable<List<?>> query) {
        // Any failure of the query, including a missing table, maps to -1, which never equals a
        // wanted count.
        try {
            return query.call().size();
        } catch (Exception e) {
            return -1;
        }
    }

    private static List<PeertopeerDetails> sessions() throws Exception {
        return DatabaseManager.getInstance().getPeertopeerDetailsDao().queryForAll();
    }

    private static void page(MainActivity main, int item) {
        // A navigation click followed by an idle, so the page's posted work has run before the
        // caller looks.
        main.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started() {
        // Each call removes the intent it returns from the queue; null means no further activity
        // was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Object in, int id) {
        // Looks inside an activity or a row view; the found view must be a TextView or the cast
        // throws.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The showing availability tip, or null. */
    private static Dialog tip() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog that has the "don't show" view counts, so dialogs that were
            // dismissed are skipped.
            if (dialog.isShowing() && dialog.findViewById(R.id.dontshowwindow) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The row of the peer list that shows the device name. */
    private static View peer(MainActivity main, String name) {
        ListView list = main.findViewById(android.R.id.list);
        // Only the rows attached to the list are searched; a name with no row ends the test with
        // an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_deviceName).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no peer " + name);
    }

    private static void clickPeer(MainActivity main, String name) {
        ListView list = main.findViewById(android.R.id.list);
        View row = peer(main, name);
        // The row's child index serves as its position, and the id passed is 0.
        list.performItemClick(row, list.indexOfChild(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another person signs up on a phone whose app writes its Wi-Fi Direct address to the profile. */
    private static void otherPhone(String email, String address) throws Exception {
        // Signs Bob up, takes accountId from the first employeeDetails entry of the reply and then
        // stores the address under that account.
        JSONObject other = send("POST", "/ALEALA/0/Employee/SignUp", "{\"employeeDetails\":[{\"emailId\":\""
                + email + "\",\"password\":\"x\",\"firstName\":\"Bob\"}]}").getJSONArray("employeeDetails").getJSONObject(0);
        send("PUT", "/ALEALA/0/Employee/EmployeeDetails/?accountId=" + other.getInt("accountId"),
                "{\"employeeDetails\":[{\"deviceAddress\":\"" + address + "\"}]}");
    }

    private static JSONObject send(String method, String path, String body) throws Exception {
        // The reply body is read whole and parsed as JSON; an HTTP error status makes
        // getInputStream throw, which fails the caller.
        HttpURLConnection call = (HttpURLConnection) new URL(Utils.appURL + path).openConnection();
        call.setRequestMethod(method);
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", "application/json");
        call.getOutputStream().write(body.getBytes("UTF-8"));
        return new JSONObject(new String(call.getInputStream().readAllBytes(), "UTF-8"));
    }
}
