package com.bridario.directwifi;

/**
 * Plays a chat video.
 */
public class PlayVideoActivity extends AppBaseActivity {
}
