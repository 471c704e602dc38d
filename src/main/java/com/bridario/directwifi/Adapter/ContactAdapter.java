/*
 * Shows the locally stored contacts in a RecyclerView and wires each row's delete, edit, board and
 * connect buttons. Connect first sets a subscription flag in Global from the employee's
 * valid-until date and the connection total of all contacts. It then either opens chat and starts
 * a direct Wi-Fi peer connection, or registers the user in the Firebase users tree and looks up
 * the recipient through checktodeviceregister. Global and the user_firebase and pass_firebase
 * fields carry state between these callbacks. Edits and deletes change the local row, notify the
 * Retrofit API and ask MainActivity to rebuild the list.
 */
package com.bridario.directwifi.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.client.Firebase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bridario.directwifi.API.POJO.WiFiConnection;
import com.bridario.directwifi.API.POJO.WiFiConnections;
import com.bridario.directwifi.BoardActivity;
import com.bridario.directwifi.ChatActivity;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Firebase.Chat;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.R;
import com.bridario.directwifi.WifiConnect.DeviceDetailFragment;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.models.PeersconnectionDetails;
import com.bridario.directwifi.swipe.SwipeLayout;
import com.bridario.directwifi.util.Utils;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {
    /**
     * Host context used to inflate dialogs, build Volley queues, load photos and start activities;
     * the constructor sets it from the MainActivity it is given.
     */
    Context context;
    /**
     * Firebase user key and password for the pending users.json lookups. Both hold the same
     * tilde-escaped email, and checktodeviceregister overwrites them with the recipient's key, so
     * a response callback reads whatever value is current when the reply arrives.
     */
    private String user_firebase, pass_firebase;


    /**
     * Caches the row's views once per inflated contact_list_item so binding does not repeat
     * findViewById; swipeItem is the part recoloured when a peer match exists, and imageView
     * receives the contact photo.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, genre;
        ImageView imageView;
        ImageView connect_img;
        ImageView board_img;
        Button delete, edit;
        LinearLayout swipeItem;
        SwipeLayout swipeLayout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            genre = (TextView) view.findViewById(R.id.genre);
            edit = (Button) view.findViewById(R.id.edit);
            delete = (Button) view.findViewById(R.id.delete);
            connect_img = (ImageView) view.findViewById(R.id.connect_img);
            board_img = (ImageView) view.findViewById(R.id.board_img);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            swipeItem = (LinearLayout) view.findViewById(R.id.swipeItem);
            imageView = (ImageView) view.findViewById(R.id.motorImage);
        }
    }

    /**
     * Snapshot of the ContactDetails rows taken in the constructor; no method here reassigns it
     * afterwards, and both getItemCount and onBindViewHolder read it.
     */
    private List<ContactDetails> contactList;

    /**
     * Loads the contact list and fills Global.empId and Global.accountId from the employee table.
     * When several employee rows exist, the loops leave the ids of the last row returned. Each
     * query failure is printed and the earlier value kept, so if both contact reads fail the
     * adapter shows no rows.
     */
    public ContactAdapter(MainActivity mainActivity) {
        this.context = mainActivity;
        List<ContactDetails> contactDetails = new ArrayList<>();
        List<EmployeeDetails> employee_details = null;
        try {
            contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no contacts yet, the employee ids are copied into Global before the contact table
        // is read a second time below.
        if (contactDetails.size() <= 0) {
            try {
                for (EmployeeDetails employee_detail : DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll()) {
                    Global.getInstance().empId = employee_detail.getEmpId();
                    Global.getInstance().accountId = employee_detail.getAccountId();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Reads the contacts again; this result replaces the first read, so only this second query
        // decides the rows shown.
        try {
            contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            employee_details = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Copies the ids again even when the block above already did; for employee rows A then B,
        // Global ends with B's empId and accountId.
        if (employee_details.size() > 0) {
            for (EmployeeDetails employee_detail : employee_details) {
                Global.getInstance().empId = employee_detail.getEmpId();
                Global.getInstance().accountId = employee_detail.getAccountId();
            }
        }
        this.contactList = contactDetails;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, since RecyclerView adds the row view itself
        // when it lays out the list.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Fills one row and registers four click listeners that capture this row's ContactDetails. It
     * also touches the network and the database on every bind, so scrolling repeats the topic
     * subscription and the peer query for each row that comes into view.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ContactDetails contactDetails = contactList.get(position);
        // Subscribes this device to an FCM topic named by the contact's requested employee id in
        // decimal, so for id 42 the topic is "42".
        FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(contactDetails.getRequestedEmpId()));
        holder.title.setText(contactDetails.getRequestedEmpfName());
        holder.genre.setText(contactDetails.getRequestedEmpEmail());
        try {
            // checkNulls lets a missing photo, an empty string or the text "null" skip Picasso,
            // leaving whatever image the recycled view already showed; any load error is printed
            // and ignored.
            if (Utils.checkNulls(contactDetails.getRequestedEmpPhoto()))
                Picasso.with(context).load(contactDetails.getRequestedEmpPhoto()).into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only contacts with a known device address are checked against the peers table;
            // without one the row keeps its default look and no discovery starts.
            if (contactDetails.getRequestedDeviceAddress() != null) {
                List<PeersconnectionDetails> peersconnectionDetails = DatabaseManager.getInstance().getPeersconnectionDetailsDao()
                        .queryBuilder().where().eq("deviceAddress", contactDetails.getRequestedDeviceAddress()).query();
                // A stored peer with the same deviceAddress marks the contact as reachable over
                // Wi-Fi, shown by recolouring the swipe area; the loop only logs each matching
                // address.
                if (peersconnectionDetails.size() > 0) {
                    holder.swipeItem.setBackgroundColor(Color.parseColor("#009688"));
                    for (PeersconnectionDetails connectionDetails : peersconnectionDetails) {
                        Log.v("ContactAdapter", "color changed device address" + connectionDetails.getDeviceAddress());
                    }
                } else {
                    Log.v("contactAdapter", "No matching device Address found!");
                    // No peer record matches, so peer discovery is started through a newly
                    // constructed MainActivity to look for the device.
                    MainActivity mainActivity = new MainActivity();
                    mainActivity.discoverpeers();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        // Delete and edit both key on the contact's wifiConnectionId, not on the row position.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteContact(contactDetails.getWifiConnectionId());
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editContact(contactDetails.getWifiConnectionId());
            }
        });

        // Opens BoardActivity with the contact's first name in the "contactname" extra.
        holder.board_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BoardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("contactname", contactDetails.getRequestedEmpfName());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Connect flow: refresh Global.message_subscription, then branch on the contact's device
        // address. A null address shows the Internet chat dialog; a known address with a stored
        // peer record goes to direct chat and Wi-Fi connect; a known address without one shows the
        // same Internet chat dialog.
        holder.connect_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    List<EmployeeDetails> employee_details = null;
                    // The subscription flag is recomputed only when an employee row exists;
                    // otherwise it keeps whatever value Global already held.
                    employee_details = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
                    if (employee_details.size() > 0) {
                        // Expects the first employee's valid-until text in the yyyy-MM-dd HH:mm:ss
                        // pattern, read in the device's default time zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long dateinmills = 0;
                        String datetostring = employee_details.get(0).getValidUpto();
                        // If parsing fails, dateinmills stays 0, so the current time is always
                        // later and the account is treated as expired.
                        try {
                            Date myDate = format.parse(datetostring);
                            dateinmills = myDate.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Both sides of the comparison below are epoch milliseconds.
                        long currentdate = System.currentTimeMillis();
                        List<ContactDetails> account_details = null;
                        int no_of_connection = 0;
                        // Totals noOfConnections over every stored contact, not just this one;
                        // contacts with 3, 4 and 5 connections give 12.
                        account_details = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                        if (account_details.size() > 0) {
                            for (ContactDetails noofconnection : account_details) {
                                no_of_connection = no_of_connection + noofconnection.getNoOfConnections();
                            }
                        }
                        // Subscription expired and connection limit reached
                        if (currentdate > dateinmills) {
                            // Only an expired date together with a total of at least 10 sets
                            // "show": after expiry a total of 12 gives "show" and 9 gives
                            // "dontshow", and before expiry the flag is "dontshow" whatever the
                            // total.
                            if (no_of_connection >= 10) {
                                Global.getInstance().message_subscription = "show";
                            } else {
                                Global.getInstance().message_subscription = "dontshow";
                            }
                        } else {
                            Global.getInstance().message_subscription = "dontshow";
                        }
                    }
                    Log.v("Connect Adapter", "Connecting Address" + contactDetails.getRequestedDeviceAddress());
                    String deviceAddress_server = contactDetails.getRequestedDeviceAddress();
                    // No device address means the peer cannot be reached over Wi-Fi, so the user
                    // is asked to switch to Internet chat; nothing happens until the dialog's ok
                    // button is pressed.
                    if (deviceAddress_server == null) {
                        final AlertDialog.Builder AlertSuccessDialog = new AlertDialog.Builder(context);
                        // Not cancelable, so the dialog closes only through ok or cancel.
                        AlertSuccessDialog.setCancelable(false);
                        AlertSuccessDialog.setTitle("Message");
                        AlertSuccessDialog.setMessage("User is unavailable, please go to chat by Internet");
                        AlertSuccessDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Registration to firebase server
                                Firebase.setAndroidContext(context);
                                // Builds the local user's Firebase key from the stored employee
                                // email by replacing each dot with a tilde, since Firebase keys
                                // cannot contain dots; a.b becomes a~b. With several employee rows
                                // the last one wins.
                                List<EmployeeDetails> employee_details = null;
                                String email_replace="";
                                try {
                                    employee_details = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                for (EmployeeDetails employee_detail :  employee_details) {
                                    email_replace = employee_detail.getEmailId().replace(".", "~");
                                    Global.getInstance().my_email_id = email_replace;
                                }
                                // The same escaped key serves as both user name and password for
                                // the users tree; the response callback reads both fields when the
                                // reply arrives.
                                user_firebase = email_replace;
                                pass_firebase = email_replace;

                                // Downloads the whole users tree as JSON to see whether this key
                                // is already registered; Volley delivers the reply on the main
                                // thread.
                                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                                        "https://chat-db.example/users.json",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String s) {
                                                // Points at the users node, so a registration writes
                                                // users/<key>/password.
                                                Firebase reference = new Firebase("https://chat-db.example/users");

                                                // Firebase returns the text "null" when the users
                                                // node is empty; the user is then registered and a
                                                // toast shown, but no recipient lookup or server
                                                // update follows in this case.
                                                if (s.equals("null")) {
                                                    reference.child(user_firebase).child("password").setValue(pass_firebase);
                                                    Toast.makeText(context, "registration successful", Toast.LENGTH_LONG).show();
                                                } else {
                                                    try {
                                                        // Three outcomes from the parsed tree: key absent,
                                                        // so register and continue; key present with a
                                                        // matching password, so continue without writing;
                                                        // key present with another password, so nothing
                                                        // happens.
                                                        final JSONObject obj = new JSONObject(s);

                                                        // First-time user: writes the password entry, then
                                                        // records the Firebase credentials and the recipient
                                                        // in Global before looking the recipient up.
                                                        if (!obj.has(user_firebase)) {
                                                            reference.child(user_firebase).child("password").setValue(pass_firebase);
                                                            Global.getInstance().firebase_userName = user_firebase;
                                                            Global.getInstance().firebase_password = pass_firebase;
                                                            Global.getInstance().to_email_id = contactDetails.getRequestedEmpEmail();
                                                            // to_email_id_replace keeps the raw recipient email,
                                                            // while to_email_id is turned into the tilde key
                                                            // that checktodeviceregister searches for.
                                                            Global.getInstance().to_email_id_replace = contactDetails.getRequestedEmpEmail();
                                                            Global.getInstance().to_email_id = Global.getInstance().to_email_id.replace(".", "~");
                                                            List<ContactDetails> account_details = null;
                                                            try {
                                                                // Reads the contacts again to total their
                                                                // connections; with no contacts at all nothing
                                                                // further happens.
                                                                account_details = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                                                                if (account_details.size() > 0) {
                                                                    int no_od_connection = 0;
                                                                    for (ContactDetails no_of_connections : account_details) {
                                                                        no_od_connection = no_od_connection + no_of_connections.getNoOfConnections();

                                                                    }
                                                                    // A total of 0 and any total outside the blocked
                                                                    // case lead to the same two steps: the recipient
                                                                    // lookup, which may open Chat, and a server update
                                                                    // of this contact's connection details.
                                                                    if (no_od_connection == 0) {
                                                                        // to_email_id is now the recipient's tilde key,
                                                                        // which checktodeviceregister copies into
                                                                        // user_firebase and pass_firebase.
                                                                        checktodeviceregister(Global.getInstance().to_email_id, contactDetails.getRequestedEmpfName());
                                                                        // Sends this contact's details to the server; both
                                                                        // callbacks are empty, so the outcome is neither
                                                                        // shown nor retried.
                                                                        WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                                                        Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                                                            @Override
                                                                            public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                                                            }

                                                                            @Override
                                                                            public void failure(RetrofitError error) {

                                                                            }
                                                                        });
                                                                    } else {

                                                                        // Blocked case: at least 10 connections while the
                                                                        // flag is "show" runs nothing, so the tap has no
                                                                        // visible effect; any other total proceeds as for 0.
                                                                        if(no_od_connection >= 10 && Global.getInstance().message_subscription.equals("show")){

                                                                        }else{
                                                                        checktodeviceregister(Global.getInstance().to_email_id, contactDetails.getRequestedEmpfName());
                                                                        WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                                                        Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                                                            @Override
                                                                            public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                                                            }

                                                                            @Override
                                                                            public void failure(RetrofitError error) {

                                                                            }
                                                                        });
                                                                        }

                                                                    }

                                                                }
                                                            } catch (SQLException e) {
                                                                e.printStackTrace();
                                                            }

                                                        } else if (obj.getJSONObject(user_firebase).getString("password").equals(pass_firebase)) {
                                                            // Returning user whose stored password matches: the
                                                            // same Global setup and connection steps as a
                                                            // first-time user, without writing to Firebase.
                                                            Global.getInstance().firebase_userName = user_firebase;
                                                            Global.getInstance().firebase_password = pass_firebase;
                                                            Global.getInstance().to_email_id = contactDetails.getRequestedEmpEmail();
                                                            Global.getInstance().to_email_id_replace = contactDetails.getRequestedEmpEmail();
                                                            Global.getInstance().to_email_id = Global.getInstance().to_email_id.replace(".", "~");
                                                            List<ContactDetails> account_details = null;
                                                            try {
                                                                account_details = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                                                                if (account_details.size() > 0) {
                                                                    int no_od_connection = 0;
                                                                    for (ContactDetails no_of_connections : account_details) {
                                                                        no_od_connection = no_od_connection + no_of_connections.getNoOfConnections();

                                                                    }
                                                                    if (no_od_connection == 0) {
                                                                        checktodeviceregister(Global.getInstance().to_email_id, contactDetails.getRequestedEmpfName());
                                                                        WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                                                        Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                                                            @Override
                                                                            public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                                                            }

                                                                            @Override
                                                                            public void failure(RetrofitError error) {

                                                                            }
                                                                        });
                                                                    } else {

                                                                        if(no_od_connection >= 10 && Global.getInstance().message_subscription.equals("show")){

                                                                        }else{
                                                                            checktodeviceregister(Global.getInstance().to_email_id, contactDetails.getRequestedEmpfName());
                                                                            WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                                                            Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                                                                @Override
                                                                                public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                                                                }

                                                                                @Override
                                                                                public void failure(RetrofitError error) {

                                                                                }
                                                                            });
                                                                        }
                                                                    }

                                                                }
                                                            } catch (SQLException e){
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } catch(JSONException e){
                                                        e.printStackTrace();
                                                    }


                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Network or HTTP failures are only printed; the user sees
                                        // no message.
                                        System.out.println("" + volleyError);
                                    }
                                });

                                // A new Volley queue is created for this single request on each
                                // tap.
                                RequestQueue rQueue = Volley.newRequestQueue(context);
                                rQueue.add(stringRequest);
                            }
                        });
                        // cancel only closes the dialog; no registration or lookup takes place.
                        AlertSuccessDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        AlertSuccessDialog.show();

                    }else {

                        // A device address is known, so the peers table decides between direct
                        // Wi-Fi chat and the Internet chat dialog.
                        List<PeersconnectionDetails> peersconnectionDetails = DatabaseManager.getInstance().getPeersconnectionDetailsDao()
                                .queryBuilder().where().eq("deviceAddress", contactDetails.getRequestedDeviceAddress()).query();
                        if (peersconnectionDetails.size() > 0) {
                            List<ContactDetails> account_details = null;
                            int no_od_connection = 0;
                            // With no contacts in the table nothing else in this branch runs,
                            // because every following step sits inside the size check.
                            account_details = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                            if (account_details.size() > 0) {
                                for (ContactDetails no_of_connections : account_details) {
                                    no_od_connection = no_od_connection + no_of_connections.getNoOfConnections();

                                }
                                // A total of 0, or any total outside the blocked case, runs the
                                // same steps: the optional ChatActivity, the server update, then
                                // the Wi-Fi connect.
                                if (no_od_connection == 0) {
                                    // ChatActivity is started only when peer-to-peer records
                                    // already exist, and through the activity held in Global
                                    // rather than this adapter's context.
                                    if (DatabaseManager.getInstance().getPeertopeerDetailsDao().queryForAll().size() > 0) {
                                        // wifiConnectionId must hold decimal digits; any other
                                        // text makes Integer.parseInt throw NumberFormatException,
                                        // which the SQLException handler below does not catch.
                                        Global.getInstance().contactId = Integer.parseInt(contactDetails.getWifiConnectionId());
                                        Global.getInstance().chatname = contactDetails.getRequestedEmpfName();
                                        Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                        Global.getInstance().mainActivity.startActivity(intent);
                                    }
                                    // contactId and chatname are set again even when ChatActivity
                                    // was not started, so Global names this contact whichever path
                                    // ran.
                                    Global.getInstance().contactId = Integer.parseInt(contactDetails.getWifiConnectionId());
                                    String deviceAddress = contactDetails.getRequestedDeviceAddress();
                                    Global.getInstance().chatname = contactDetails.getRequestedEmpfName();
                                    WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                    Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                        @Override
                                        public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {

                                        }
                                    });
                                    // Starts the Wi-Fi Direct connection after the server update
                                    // has been sent, without waiting for its reply.
                                    connectfunction(deviceAddress);
                                } else {

                                    // Same subscription gate as the Internet path: 10 or more
                                    // connections with the flag at "show" skips chat and connect
                                    // entirely.
                                    if (no_od_connection >= 10 && Global.getInstance().message_subscription.equals("show")) {

                                    } else {
                                        if (DatabaseManager.getInstance().getPeertopeerDetailsDao().queryForAll().size() > 0) {
                                            Global.getInstance().contactId = Integer.parseInt(contactDetails.getWifiConnectionId());
                                            Global.getInstance().chatname = contactDetails.getRequestedEmpfName();
                                            Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                            Global.getInstance().mainActivity.startActivity(intent);
                                        }
                                        Global.getInstance().contactId = Integer.parseInt(contactDetails.getWifiConnectionId());
                                        String deviceAddress = contactDetails.getRequestedDeviceAddress();
                                        Global.getInstance().chatname = contactDetails.getRequestedEmpfName();
                                        WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                        Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                            @Override
                                            public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                            }

                                            @Override
                                            public void failure(RetrofitError error) {

                                            }
                                        });
                                        connectfunction(deviceAddress);
                                    }

                                }

                            }
                        }else {
                            // The address is known but no stored peer matches it, so the same
                            // Internet chat dialog as the null-address case is shown.
                            final AlertDialog.Builder AlertSuccessDialog = new AlertDialog.Builder(context);
                            AlertSuccessDialog.setCancelable(false);
                            AlertSuccessDialog.setTitle("Message");
                            AlertSuccessDialog.setMessage("User is unavailable, please go to chat by Internet");
                            AlertSuccessDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Registration to firebase server
                                    Firebase.setAndroidContext(context);
                                    List<EmployeeDetails> employee_details = null;
                                    String email_replace="";
                                    try {
                                        employee_details = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    for (EmployeeDetails employee_detail :  employee_details) {
                                        email_replace = employee_detail.getEmailId().replace(".", "~");
                                        Global.getInstance().my_email_id = email_replace;
                                    }
                                    // Same escaped-email key as in the other dialog, again used
                                    // for both user name and password.
                                    user_firebase = email_replace;
                                    pass_firebase = email_replace;

                                    StringRequest stringRequest = new StringRequest(Request.Method.GET,
                                            "https://chat-db.example/users.json",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String s) {
                                                    Firebase reference = new Firebase("https://chat-db.example/users");

                                                    // Same registration handling as the null-address
                                                    // dialog: an empty users node only registers, an
                                                    // absent key registers and continues, a matching
                                                    // password continues.
                                                    if (s.equals("null")) {
                                                        reference.child(user_firebase).child("password").setValue(pass_firebase);
                                                        Log.d("Contactadapter not null","fcm registered successful");
                                                        Toast.makeText(context, "registration successful", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        try {
                                                            final JSONObject obj = new JSONObject(s);

                                                            // Absent key: registers this user, fills Global and
                                                            // continues exactly as in the null-address dialog.
                                                            if (!obj.has(user_firebase)) {

                                                                reference.child(user_firebase).child("password").setValue(pass_firebase);
                                                                Global.getInstance().firebase_userName = user_firebase;
                                                                Global.getInstance().firebase_password = pass_firebase;
                                                                Global.getInstance().to_email_id = contactDetails.getRequestedEmpEmail();
                                                                Global.getInstance().to_email_id_replace = contactDetails.getRequestedEmpEmail();
                                                                Global.getInstance().to_email_id = Global.getInstance().to_email_id.replace(".", "~");


                                                                List<ContactDetails> account_details = null;
                                                                try {
                                                                    account_details = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                                                                    if (account_details.size() > 0) {
                                                                        int no_od_connection = 0;
                                                                        for (ContactDetails no_of_connections : account_details) {
                                                                            no_od_connection = no_od_connection + no_of_connections.getNoOfConnections();

                                                                        }
                                                                        if (no_od_connection == 0) {
                                                                            checktodeviceregister(Global.getInstance().to_email_id, contactDetails.getRequestedEmpfName());
                                                                            WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                                                            Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                                                                @Override
                                                                                public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                                                                }

                                                                                @Override
                                                                                public void failure(RetrofitError error) {

                                                                                }
                                                                            });
                                                                        } else {

                                                                            // At 10 or more connections with the flag at "show",
                                                                            // only a log line is written.
                                                                            if (no_od_connection >= 10 && Global.getInstance().message_subscription.equals("show")) {
                                                                                Log.d("Contactadapter not null","Show subscription dialog");

                                                                            } else {
                                                                                checktodeviceregister(Global.getInstance().to_email_id, contactDetails.getRequestedEmpfName());
                                                                                WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                                                                Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                                                                    @Override
                                                                                    public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                                                                    }

                                                                                    @Override
                                                                                    public void failure(RetrofitError error) {

                                                                                    }
                                                                                });
                                                                            }

                                                                        }

                                                                    }
                                                                } catch (SQLException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            } else if (obj.getJSONObject(user_firebase).getString("password").equals(pass_firebase)) {
                                                                // Matching password: the same Global setup, without
                                                                // writing to Firebase.
                                                                Global.getInstance().firebase_userName = user_firebase;
                                                                Global.getInstance().firebase_password = pass_firebase;
                                                                Global.getInstance().to_email_id = contactDetails.getRequestedEmpEmail();
                                                                Global.getInstance().to_email_id_replace = contactDetails.getRequestedEmpEmail();
                                                                Global.getInstance().to_email_id = Global.getInstance().to_email_id.replace(".", "~");
                                                                List<ContactDetails> account_details = null;
                                                                try {
                                                                    account_details = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                                                                    if (account_details.size() > 0) {
                                                                        int no_od_connection = 0;
                                                                        for (ContactDetails no_of_connections : account_details) {
                                                                            no_od_connection = no_od_connection + no_of_connections.getNoOfConnections();

                                                                        }
                                                                        if (no_od_connection == 0) {
                                                                            checktodeviceregister(Global.getInstance().to_email_id, contactDetails.getRequestedEmpfName());
                                                                            WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                                                            Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                                                                @Override
                                                                                public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                                                                }

                                                                                @Override
                                                                                public void failure(RetrofitError error) {

                                                                                }
                                                                            });

                                                                        } else {

                                                                            if (no_od_connection >= 10 && Global.getInstance().message_subscription.equals("show")) {

                                                                            } else {
                                                                                checktodeviceregister(Global.getInstance().to_email_id, contactDetails.getRequestedEmpfName());
                                                                                WiFiConnections wiFiConnections = new WiFiConnections(contactDetails);
                                                                                Global.getInstance().API.updateWifiConnectDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                                                                    @Override
                                                                                    public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                                                                    }

                                                                                    @Override
                                                                                    public void failure(RetrofitError error) {

                                                                                    }
                                                                                });
                                                                            }

                                                                        }

                                                                    }
                                                                } catch (SQLException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }


                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            System.out.println("" + volleyError);
                                        }
                                    });

                                    RequestQueue rQueue = Volley.newRequestQueue(context);
                                    rQueue.add(stringRequest);
                                }
                            });
                            AlertSuccessDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                            AlertSuccessDialog.show();

                        }
                    }
                } catch (SQLException e) {
                    // A database failure in any query of the connect flow is printed and ends the
                    // tap without any message.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Looks up the recipient in the Firebase users tree and opens Chat only when its entry exists
     * and its password equals its own key. It stores to_address in user_firebase and
     * pass_firebase, overwriting the sender's values, and its callback reads those fields rather
     * than its parameters. An empty tree or an absent key shows a not-available toast; a
     * mismatched password only logs.
     */
    private void checktodeviceregister(final String to_address, final String Name) {
        user_firebase = to_address;
        pass_firebase = to_address;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://chat-db.example/users.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // "null" means the users node is empty, so no recipient can exist.
                        if (s.equals("null")) {

                            Toast.makeText(context, "The Person is not available in our server", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject obj = new JSONObject(s);
                                // The key must equal the recipient's tilde-escaped email exactly;
                                // a raw email that still contains dots never matches.
                                if (!obj.has(user_firebase)) {
                                    Toast.makeText(context, "The Person is not available in our server", Toast.LENGTH_LONG).show();
                                } else if (obj.getJSONObject(user_firebase).getString("password").equals(pass_firebase)) {
                                    // Global carries the recipient key, display name and fcm_id 1
                                    // to Chat, which is started from the adapter's context.
                                    Global.getInstance().to_address = to_address;
                                    Global.getInstance().to_address_NAME = Name;
                                    Global.getInstance().fcm_id = 1;
                                    Intent intent = new Intent(context, Chat.class);
                                    context.startActivity(intent);
                                } else {
                                    // An existing key with a different password neither opens chat
                                    // nor shows a toast.
                                    Log.d("FCM", "incorrect password");
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("" + volleyError);
            }
        });

        // Each lookup builds its own Volley queue; the reply arrives asynchronously, after the
        // caller's updateWifiConnectDetails call has already returned.
        RequestQueue rQueue = Volley.newRequestQueue(context);
        rQueue.add(stringRequest);
    }

    /**
     * Sets Global.global_state to 1, then hands the device address to peerconnect on a newly
     * constructed DeviceDetailFragment.
     */
    private void connectfunction(String deviceAddress) {
        Global.getInstance().global_state = 1;
        DeviceDetailFragment deviceDetailFragment = new DeviceDetailFragment();
        deviceDetailFragment.peerconnect(deviceAddress);
    }

    /**
     * Soft-deletes on the server by sending each matching contact with status "d"; only when the
     * server reports success is the local copy removed and the list rebuilt. A failure is only
     * logged, so the row stays. No match means no request and no refresh.
     */
    private void deleteContact(String contactid) {
        try {
            // Selects by wifiConnectionId; if several rows share the id, each gets its own
            // request.
            final List<ContactDetails> contact_details = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where()
                    .eq("wifiConnectionId", contactid).query();
            if (contact_details.size() > 0) {
                for (ContactDetails contactDetails : contact_details) {
                    // The status change is made on the object sent to the server; the local row is
                    // not updated before it is deleted.
                    contactDetails.setStatus("d");
                    WiFiConnection wiFiConnections = new WiFiConnection(contactDetails);
                    // updateWifiConnectionsDetails takes a WiFiConnection, unlike the connect
                    // path, which sends WiFiConnections through updateWifiConnectDetails.
                    Global.getInstance().API.updateWifiConnectionsDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                        @Override
                        public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                            Global.getInstance().showToast("Contact Details deleted Successfully");
                            try {
                                // Removes the whole matched list, not only the contact this
                                // callback was sent for.
                                DatabaseManager.getInstance().getContactDetailsDao().delete(contact_details);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            MainActivity mainActivity = new MainActivity();
                            mainActivity.contactlist();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.v("RetrofitError", "" + error);
                        }
                    });


                }
                // The list is rebuilt right away, before any server reply, and again in each
                // success callback.
                MainActivity mainActivity = new MainActivity();
                mainActivity.contactlist();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an edit dialog for the contact whose wifiConnectionId equals the argument, the same id
     * the delete button passes. Name and remarks are editable and email is shown disabled; saving
     * writes the local row first, then sends it to the server, rebuilds the list and closes the
     * dialog.
     */
    public void editContact(String empid) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_contact, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Edit contact");
        builder.setView(dialogView);
        builder.setCancelable(true);
        // The dialog is created here but shown only after the fields are filled and the save
        // listener is attached.
        final Dialog d = builder.create();
        final EditText name = (EditText) dialogView.findViewById(R.id.name);
        final EditText remarks = (EditText) dialogView.findViewById(R.id.remarks);
        final EditText email = (EditText) dialogView.findViewById(R.id.email);
        final Button updatecontact = (Button) dialogView.findViewById(R.id.updatecontact);


        List<ContactDetails> contactlist = new ArrayList<>();
        try {
            contactlist = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("wifiConnectionId", empid).query();
            if (contactlist.size() > 0) {
                for (ContactDetails contactDetails : contactlist) {
                    name.setText(contactDetails.getRequestedEmpfName());
                    email.setText(contactDetails.getRequestedEmpEmail());
                    // Email is display-only, so an edit never changes it.
                    email.setEnabled(false);
                    // Remarks that are missing, empty or the text "null" leave the field blank.
                    if (checkNulls(contactDetails.getRemarks())) {
                        remarks.setText(contactDetails.getRemarks());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        updatecontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name, or the text "null" in any letter case, is rejected: the field
                // shows an error and the dialog stays open without saving.
                if (!checkNulls(name.getText().toString())) {
                    name.setError("Please enter the name");
                    return;
                } else {
                    List<ContactDetails> contactlist = new ArrayList<>();
                    try {
                        // Re-queries at save time instead of reusing the rows that filled the
                        // form, so the row as stored at that moment is the one updated.
                        contactlist = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("wifiConnectionId", empid).query();
                        if (contactlist.size() > 0) {
                            for (ContactDetails contactDetails : contactlist) {
                                contactDetails.setRequestedEmpfName(name.getText().toString());
                                contactDetails.setRemarks(remarks.getText().toString());
                                // The local row is updated before the server call, so it keeps the
                                // new name even if the request fails; a failure is not reported.
                                DatabaseManager.getInstance().getContactDetailsDao().update(contactDetails);
                                // The server receives the row with the new name and remarks
                                // already applied.
                                WiFiConnection wiFiConnections = new WiFiConnection(contactDetails);
                                Global.getInstance().API.updateWifiConnectionsDetails(wiFiConnections, new Callback<retrofit.client.Response>() {
                                    @Override
                                    public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                                        Global.getInstance().showToast("Contact Details Updated Successfully");
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                            }

                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }


                }
                // Reached only after a valid name; the list is rebuilt and the dialog closed
                // without waiting for the server.
                MainActivity mainActivity = new MainActivity();
                mainActivity.contactlist();
                d.dismiss();
            }
        });
        d.show();
    }

    @Override
    public int getItemCount() {
        // Counts the snapshot taken in the constructor; edits and deletes done here do not change
        // this list object.
        return contactList.size();
    }

    /**
     * Returns true only for text that is neither null, empty nor "null" in any letter case;
     * whitespace counts as content, so " " returns true and "NULL" returns false.
     */
    public static boolean checkNulls(String value) {
        if (value == null) {
            return false;
        } else {
            boolean result = false;
            try {
                // equalsIgnoreCase(null) is always false for a String, so only the "null" and
                // empty checks decide the result.
                if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase(null) || value.equalsIgnoreCase("")) {
                    result = false;
                } else {
                    result = true;
                }
            } catch (Exception e) {
            }
            // result starts as false, which any exception inside the try would leave in place.
            return result;
        }
    }


}
