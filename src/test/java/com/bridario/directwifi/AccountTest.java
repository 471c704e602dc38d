/*
 * Robolectric tests that drive the app's account screens the way a person would, through AppRun's
 * helpers for launching screens, typing, clicking and waiting. Each test starts from fresh stubs
 * and a forgotten database. Each test makes its own account with AppRun.newEmail. One test resets
 * a forgotten password from a code that is printed to standard output. The other changes settings
 * and profile, logs out and signs back in to check what was kept.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bridario.directwifi.Dao.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 14, 17 and 18: forgot password, settings, profile name and password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that no stub state or cached database instance from an earlier
        // test carries over.
        AppRun.start();
    }

    /**
     * Waits until the sign-in screen itself has started another activity, then brings that
     * activity up and casts it. A failed sign-in therefore fails on waitFor's timeout rather than
     * returning the wrong screen.
     */
    private static MainActivity signIn(String email, String password) {
        Activity login = AppRun.launch(LoginActivity.class);
        AppRun.type(login, R.id.email, email);
        AppRun.type(login, R.id.password, password);
        AppRun.click(login, R.id.sign_in);
        AppRun.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return (MainActivity) AppRun.next();
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String email = AppRun.newEmail("Dee");
        // The account is made directly on the back end with the password pw, so the reset below
        // works on an account this device never signed into.
        AppRun.registerOther("Dee", email);
        Activity login = AppRun.launch(LoginActivity.class);
        AppRun.click(login, R.id.forgot_password);
        Activity forgot = AppRun.next();
        EditText vfCode = forgot.findViewById(R.id.vfCode);
        AppRun.click(forgot, R.id.reset);
        // With the e-mail field empty, reset only sets an error on that field and goes no further.
        assertEquals("Please enter Email ID!", ((EditText) forgot.findViewById(R.id.email)).getError().toString());

        // Standard output is captured only while the code is requested, because the test reads the
        // code from what is printed there. The finally block restores it even when the wait times
        // out.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            AppRun.type(forgot, R.id.email, email);
            AppRun.click(forgot, R.id.reset);
            AppRun.waitFor("the code field", vfCode::isShown);
        } finally {
            System.setOut(out);
        }
        // group(1) is the run of digits after the printed phrase, typed back as the code.
        Matcher code = Pattern.compile("verification code (\\d+)").matcher(log.toString());
        assertTrue(code.find());
        AppRun.type(forgot, R.id.vfCode, code.group(1));
        AppRun.click(forgot, R.id.reset);
        EditText npassword = forgot.findViewById(R.id.npassword);
        AppRun.waitFor("the new password field", npassword::isShown);
        AppRun.type(forgot, R.id.npassword, "newpw");
        AppRun.click(forgot, R.id.reset);
        AppRun.waitFor("the reset", forgot::isFinishing);

        // Signing in with newpw proves that the reset took effect.
        signIn(email, "newpw");
    }

    @Test
    public void settingsProfileAndLogOut() throws Exception {
        String email = AppRun.newEmail("Eve");
        MainActivity main = AppRun.signUp("Eve", email, "pw1");

        // Opening settings first shows a dialog, which is dismissed before the options are
        // touched.
        main.findViewById(R.id.nav_settings).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((RadioButton) main.findViewById(R.id.autodelete)).performClick();
        shadowOf(main).clickMenuItem(R.id.action_save);
        // The saved choice is read from the first row of the message-settings table.
        assertEquals("auto", DatabaseManager.getInstance().getMessagesettingDetailsDao().queryForAll().get(0).getMessagestatus());
        // Save Message chosen but not saved: the page opened again starts from the stored choice.
        ((RadioButton) main.findViewById(R.id.savemsg)).performClick();
        // Going to help and back rebuilds the settings page, which must show the stored choice
        // again.
        main.findViewById(R.id.nav_help).performClick();
        main.findViewById(R.id.nav_settings).performClick();
        assertTrue(((RadioButton) main.findViewById(R.id.autodelete)).isChecked());
        shadowOf(main).clickMenuItem(R.id.action_save);
        assertEquals("auto", DatabaseManager.getInstance().getMessagesettingDetailsDao().queryForAll().get(0).getMessagestatus());

        main.findViewById(R.id.nav_profile).performClick();
        AppRun.type(main, R.id.profileName, "Evelyn");
        AppRun.type(main, R.id.profilePassword, "pw2");
        shadowOf(main).clickMenuItem(R.id.action_save);
        // The save finishes only after the click, so the test waits for a toast and for the drawer
        // header to show the new name.
        AppRun.waitFor("the saved profile", () -> ShadowToast.getLatestToast() != null
                && "Evelyn".equals(((android.widget.TextView) main.findViewById(R.id.nav_name)).getText().toString()));

        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertTrue(main.isFinishing());
        // Logging out empties the employee table, so the next sign-in has to go through the back
        // end with the new password.
        assertTrue(DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), AppRun.next().getClass().getName());

        MainActivity again = signIn(email, "pw2");
        // The name shown after signing in again shows that the profile change was kept beyond this
        // device's cleared table.
        assertEquals("Evelyn", ((android.widget.TextView) again.findViewById(R.id.nav_name)).getText().toString());
    }
}
