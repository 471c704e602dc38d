package com.bridario.directwifi;

/**
 * The sign-in screen.
 */
public class LoginActivity extends AppBaseActivity {
}
