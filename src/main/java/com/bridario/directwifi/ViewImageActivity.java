package com.bridario.directwifi;

/**
 * Shows a chat image.
 */
public class ViewImageActivity extends AppBaseActivity {
}
