package com.bridario.directwifi.Firebase;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bridario.directwifi.AppBaseActivity;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.R;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat through the internet between the signed-in user (Global.firebase_userName) and
 * Global.to_address, both with "." written as "~". The messages of the two are kept in the
 * realtime database under one location for the pair, in the order they were sent; the screen
 * shows them all and each new one as it arrives.
 */
public class Chat extends AppBaseActivity {
    public static final String MESSAGES_URL = "https://chat-db.example/messages";

    private Firebase messages;
    private ChildEventListener listener;
    private final List<String> keys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_chat);
        final String me = Global.getInstance().firebase_userName;
        final String other = Global.getInstance().to_address;
        final String otherName = Global.getInstance().to_address_NAME;
        setTitle(otherName);
        // The same location whichever of the two opens the chat
        String pair = me.compareTo(other) < 0 ? me + "_" + other : other + "_" + me;
        messages = new Firebase(MESSAGES_URL).child(pair);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.messages)).setAdapter(adapter);
        final EditText text = (EditText) findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = text.getText().toString().trim();
                if (message.isEmpty()) {
                    return;
                }
                Map<String, String> value = new HashMap<>();
                value.put("user", me);
                value.put("message", message);
                messages.push().setValue(value);
                text.setText("");
            }
        });
        listener = messages.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                Map<?, ?> value = snapshot.getValue(Map.class);
                String sender = me.equals(value.get("user")) ? "You" : otherName;
                // Placed after the message before it, so a late arrival keeps the sending order
                int position = previousChildName == null ? 0 : keys.indexOf(previousChildName) + 1;
                keys.add(position, snapshot.getKey());
                adapter.insert(sender + ": " + value.get("message"), position);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messages.removeEventListener(listener);
    }
}
