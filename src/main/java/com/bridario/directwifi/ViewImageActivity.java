package com.bridario.directwifi;

import android.os.Bundle;
import android.widget.ImageView;

import com.bridario.directwifi.CustomAdapters.ChatAdapter;

/**
 * Shows a chat image: the bitmap ChatAdapter left in ChatAdapter.bitmap, titled by the fileName
 * extra.
 */
public class ViewImageActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        getSupportActionBar().setTitle(getIntent().getStringExtra("fileName"));
        ((ImageView) findViewById(R.id.viewImage)).setImageBitmap(ChatAdapter.bitmap);
    }
}
