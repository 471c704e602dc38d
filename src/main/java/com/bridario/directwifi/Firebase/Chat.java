package com.bridario.directwifi.Firebase;

import com.bridario.directwifi.AppBaseActivity;

/**
 * The chat through the internet.
 */
public class Chat extends AppBaseActivity {
}
