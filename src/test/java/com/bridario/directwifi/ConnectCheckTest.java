/*
 * Checks the connect icon on the contacts page for the same contact in two states. With the
 * contact just added and no device linked, a click sets message_subscription to "dontshow" and
 * offers the chat by Internet in a dialog. Ten connection updates then go through the app's own
 * API client, and a contacts sync must bring the local count to 10, after which the same click
 * sets "show". The contact is added through the app's add screen beforehand.
 */
package com.bridario.directwifi;

import android.widget.TextView;

import com.bridario.directwifi.API.POJO.WiFiConnections;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.models.ContactDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the connect icon's subscription check and its branch for a contact with no device. */
@RunWith(RobolectricTestRunner.class)
public class ConnectCheckTest {

    /**
     * findViewByPosition returns only laid-out rows, so the first contact must be shown on screen
     * when this is called.
     */
    private static void connect(MainActivity main) {
        AppRun.contacts(main).getLayoutManager().findViewByPosition(0).findViewById(R.id.connect_img).performClick();
    }

    @Test
    public void unavailableContactIsOfferedTheInternetAndTenConnectionsNeedASubscription() throws Exception {
        AppRun.start();
        String bob = AppRun.newEmail("Bob");
        AppRun.registerOther("Bob", bob);
        MainActivity main = AppRun.signUp("Gus", AppRun.newEmail("Gus"), "pw");
        // The dialog left open by sign-up is closed first, so the latest dialog after the click is
        // the connect one.
        ShadowDialog.getLatestDialog().dismiss();
        AppRun.click(main, R.id.add_contact);
        android.app.Activity add = AppRun.next();
        AppRun.type(add, R.id.email, bob);
        shadowOf(add).clickMenuItem(R.id.action_add);
        AppRun.waitFor("the contact", add::isFinishing);
        main.findViewById(R.id.nav_contacts).performClick();
        AppRun.waitFor("the contact row", () -> AppRun.contacts(main).getAdapter().getItemCount() == 1);

        connect(main);
        assertEquals("dontshow", Global.getInstance().message_subscription);
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("User is unavailable, please go to chat by Internet",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.dismiss();

        ContactDetails contact = DatabaseManager.getInstance().getContactDetailsDao().queryForAll().get(0);
        // Counts only successful callbacks, and in an AtomicInteger; a failure is ignored, so any
        // failed update keeps the ten-count wait from being met.
        AtomicInteger counted = new AtomicInteger();
        for (int i = 0; i < 10; i++) {
            Global.getInstance().API.updateWifiConnectDetails(new WiFiConnections(contact), new Callback<Response>() {
                public void success(Response response, Response response2) {
                    counted.incrementAndGet();
                }

                public void failure(RetrofitError error) {
                }
            });
        }
        AppRun.waitFor("ten connections", () -> counted.get() == 10);
        // Clicking the contacts tab syncs again; a failing query inside the wait counts as not yet
        // synced.
        main.findViewById(R.id.nav_contacts).performClick();
        AppRun.waitFor("the synced count", () -> {
            try {
                return DatabaseManager.getInstance().getContactDetailsDao().queryForAll().get(0).getNoOfConnections() == 10;
            } catch (Exception e) {
                return false;
            }
        });
        connect(main);
        assertEquals("show", Global.getInstance().message_subscription);
    }
}
