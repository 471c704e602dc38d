/*
 * Walks through the contacts page after sign-up: adding a registered user, renaming them from the
 * swiped row, opening their board, a duplicate add and a delete confirmed by a fresh sync. A
 * second test covers the two email-format errors and the invitation offer for an address the back
 * end does not know. The helpers open the add screen with an email, read the first list row, sync
 * through the nav tab, and wait for a given toast text. setUp starts the app afresh for each test.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridario.directwifi.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-7: the contacts page, adding, editing and deleting a contact, and the welcome board. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    /**
     * Only the latest toast is compared, so an older toast with the same text does not end the
     * wait once a newer one has shown.
     */
    private static void toast(String text) {
        AppRun.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the add screen without waiting, as callers check the outcome differently: a toast,
     * an error on the field or a dialog.
     */
    private static Activity addContact(MainActivity main, String email) {
        AppRun.click(main, R.id.add_contact);
        Activity add = AppRun.next();
        AppRun.type(add, R.id.email, email);
        shadowOf(add).clickMenuItem(R.id.action_add);
        return add;
    }

    /**
     * findViewByPosition gives null when row 0 is not laid out, so callers use this only once the
     * list has a row.
     */
    private static View row(MainActivity main) {
        RecyclerView list = AppRun.contacts(main);
        return list.getLayoutManager().findViewByPosition(0);
    }

    /**
     * Clicking the contacts nav item syncs the list; the condition holds once the adapter has
     * exactly expected items.
     */
    private static void syncContacts(MainActivity main, int expected) {
        main.findViewById(R.id.nav_contacts).performClick();
        AppRun.waitFor(expected + " contacts", () -> AppRun.contacts(main).getAdapter().getItemCount() == expected);
    }

    @Test
    public void addEditOpenBoardAndDeleteARegisteredContact() throws Exception {
        String bob = AppRun.newEmail("Bob");
        AppRun.registerOther("Bob", bob);
        MainActivity main = AppRun.signUp("Ann", AppRun.newEmail("Ann"), "pw1");
        // Sign-up leaves the contact tip open; its gotit button closes it.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue("contact tip shown", tip != null && tip.isShowing());
        tip.findViewById(R.id.gotit).performClick();
        // Kept so the later assertSame shows that the same page instance is still in the container
        // after the add screen closes.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container);

        Activity add = addContact(main, bob);
        toast("Contact Added Successfully");
        assertTrue(add.isFinishing());
        // Back on the main screen, restarted: the same page syncs its contacts again.
        AppRun.waitFor("Bob in the list", () -> AppRun.contacts(main).getAdapter().getItemCount() == 1);
        assertSame(page, main.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals("Bob", ((TextView) row(main).findViewById(R.id.title)).getText().toString());

        ((SwipeLayout) row(main).findViewById(R.id.swipe)).open(false);
        // The swipe layout is opened first, since edit and delete sit inside it.
        row(main).findViewById(R.id.edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.name)).setText("Bobby");
        edit.findViewById(R.id.updatecontact).performClick();
        toast("Contact Details Updated Successfully");
        syncContacts(main, 1);
        assertEquals("Bobby", ((TextView) row(main).findViewById(R.id.title)).getText().toString());

        row(main).findViewById(R.id.board_img).performClick();
        Activity board = AppRun.next();
        assertEquals("Bobby", ((TextView) board.findViewById(R.id.contact_name)).getText().toString());
        AppRun.back(board);

        // A second add of the same email gives "User already exists". The wait then needs the
        // screen destroyed and the sync dialog closed.
        Activity again = addContact(main, bob);
        toast("User already exists");
        AppRun.waitFor("the sync back on the list", () -> again.isDestroyed() && !ShadowDialog.getLatestDialog().isShowing());

        ((SwipeLayout) row(main).findViewById(R.id.swipe)).open(false);
        row(main).findViewById(R.id.delete).performClick();
        toast("Contact Details deleted Successfully");
        // The row goes away locally first; the later sync from the back end keeps the count at
        // zero, so the delete reached the server.
        AppRun.waitFor("empty list", () -> AppRun.contacts(main).getAdapter().getItemCount() == 0);
        main.findViewById(R.id.nav_contacts).performClick();
        AppRun.waitFor("the sync", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, AppRun.contacts(main).getAdapter().getItemCount());
    }

    @Test
    public void unregisteredEmailOffersTheInvitationAndMalformedOnesAreRefused() throws Exception {
        MainActivity main = AppRun.signUp("Cid", AppRun.newEmail("Cid"), "pw1");
        Activity add = addContact(main, "cid@example");
        // A malformed address and then an empty one each leave their own error on the field, and
        // no dialog opens in between.
        assertEquals("Please enter the valid E-mail Id", ((EditText) add.findViewById(R.id.email)).getError().toString());
        AppRun.type(add, R.id.email, "");
        shadowOf(add).clickMenuItem(R.id.action_add);
        assertEquals("Please enter the Email Id", ((EditText) add.findViewById(R.id.email)).getError().toString());

        // A fresh address unknown to the back end brings an alert offering an invitation; its
        // positive button sends it and finishes the add screen.
        AppRun.type(add, R.id.email, AppRun.newEmail("Nobody"));
        shadowOf(add).clickMenuItem(R.id.action_add);
        AppRun.waitFor("the invitation offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the invitation mail", add::isFinishing);
    }
}
