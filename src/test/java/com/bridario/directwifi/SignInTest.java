/*
 * Checks the sign-in screen. Sign-up stores the e-mail in Global and shows the name in the drawer.
 * A wrong password brings back the server's error as a toast. A missing or malformed e-mail is
 * refused with a field error before any screen starts.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: sign up and sign in, a wrong password, and the e-mail checks of the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    @Test
    public void signUpOpensTheMainScreenAndAWrongPasswordShowsTheServersError() {
        String email = AppRun.newEmail("Ann");
        MainActivity main = AppRun.signUp("Ann", email, "secret1");
        // my_email_id stores each '.' as '~', so turning them back gives the typed e-mail.
        assertEquals(email, Global.getInstance().my_email_id.replace("~", "."));
        assertEquals("Ann", ((android.widget.TextView) main.findViewById(R.id.nav_name)).getText().toString());

        Activity login = AppRun.launch(LoginActivity.class);
        AppRun.type(login, R.id.email, email);
        AppRun.type(login, R.id.password, "wrong");
        AppRun.click(login, R.id.sign_in);
        // The toast only has to mention "password", in any case.
        AppRun.waitFor("the error", () -> ShadowToast.getLatestToast() != null
                && ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
    }

    @Test
    public void malformedOrEmptyEmailIsRefusedBeforeAnyCall() {
        Activity login = AppRun.launch(LoginActivity.class);
        EditText email = login.findViewById(R.id.email);
        AppRun.type(login, R.id.password, "x");
        AppRun.click(login, R.id.sign_in);
        assertEquals("Please enter Email ID!", email.getError().toString());
        // An address without a dot after '@' is refused as not valid.
        AppRun.type(login, R.id.email, "ann@example");
        AppRun.click(login, R.id.sign_in);
        assertEquals("Please enter Valid Email ID!", email.getError().toString());
        // Neither refused tap opened a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
