/*
 * Turns incoming Firebase Cloud Messaging messages into notifications and handles the actions on
 * them. A message with a notification part takes one of three paths. A title of "verfication" is a
 * contact request with Add and Cancel buttons. A sender address without "fcm" marks a logout
 * notice for a stored contact. Anything else is a chat message with a Chat button. When the user
 * taps Add or Chat, the two nested IntentServices read the static email and To_email_id fields
 * that onMessageReceived last wrote, then either send a connection request through the app's API
 * or check the Firebase users node and open the Chat screen.
 */
package com.bridario.directwifi.Receivers;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.client.Firebase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bridario.directwifi.API.POJO.ConnectionRequest;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Firebase.Chat;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.R;
import com.bridario.directwifi.models.ConnectionRequestDetails;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.response.ConnectionRequestResponse;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;

public class
MyFirebaseMessagingService extends FirebaseMessagingService {

   /**
    * Written by the chat path of onMessageReceived and read by NotificationfcmActionService when
    * Chat is tapped; a newer chat message overwrites it even if an older notification is the one
    * tapped.
    */
   static String To_email_id ="";
   /**
    * Requester address from the most recent contact request, read by NotificationActionService
    * when Add is tapped; it stays empty until such a request arrives.
    */
   static String email ="";
    /**
     * Data-only messages are logged and dropped; only the notification part decides what is shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        final String TAG = getClass().getSimpleName();
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {
            Log.v(TAG, "Message Notification title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Appending to an empty string turns a null body into the text "null" instead of
            // throwing, so the substring searches below still have a string to work on.
            String text = "";
            text = text + remoteMessage.getNotification().getBody();


            if(remoteMessage.getNotification().getTitle().equals("verfication")) {

                // Tapping Add starts NotificationActionService with ACTION_1; FLAG_ONE_SHOT lets
                // this PendingIntent fire only once.
                Intent notificationIntent = new Intent(this, NotificationActionService.class)
                        .setAction(ACTION_1);

                PendingIntent pendingIntentAction1 = PendingIntent.getService(this, 0,
                        notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                // The Cancel broadcast carries id 1, the same id the request notification is
                // posted under, so NotificationReceiver removes exactly that notification.
                Intent intent1 = new Intent(getBaseContext(), NotificationReceiver.class);
                intent1.putExtra("notificationId", 1); //put the same id as notification so that you can remove
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent1, 0);

                String Message =remoteMessage.getNotification().getBody();

                // The requester's e-mail follows the last '?', with '@' encoded as '~'
                   email = Message.substring(Message.lastIndexOf("?")+1).replace("~","@");
                try {
                    // Looks for stored contacts whose requestedEmpEmail equals the decoded
                    // address, which decides whether the Add and Cancel buttons are offered.
                    List<ContactDetails> contactdetails = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedEmpEmail", email).query();

                    if (contactdetails.size() > 0) {

                        NotificationCompat.Builder notification_new = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(remoteMessage.getNotification().getTitle())
                                .setContentText(remoteMessage.getNotification().getBody());
                        notification_new.setAutoCancel(true);
                        // Get an instance of the NotificationManager service
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Build the notification and issues it with notification manager.
                        notificationManager.notify(1, notification_new.build());
                        notificationManager.cancel(1); //use the same notification id to remove the exact notification.
                    }
                    else{

                        // For a requester not yet stored, the notification offers Add, which sends
                        // the connection request, and Cancel, which only dismisses notification 1.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(remoteMessage.getNotification().getTitle())
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setContentIntent(pendingIntentAction1)
                                .setContentIntent(pendingIntent)
                                .addAction(R.drawable.ic_add,
                                        "Add", pendingIntentAction1)
                                .addAction(R.drawable.ic_cancel_black, "Cancel", pendingIntent);
                        builder.setAutoCancel(true);


                        // Get an instance of the NotificationManager service
                        NotificationManager notificationManager_pdingIntent = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Build the notification and issues it with notification manager.
                        notificationManager_pdingIntent.notify(1, builder.build());

                    }



                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
            else {

                // Messages whose sender address lacks "fcm" are treated as logout notices; any
                // other text from such a sender is ignored by the early return.
                if (!remoteMessage.getFrom().contains("fcm")) {

                    if (!text.contains(" has logged out of Direct-WiFi app.")) {
                        return;
                    }
                    // The name is everything before the fixed suffix, e.g. "Alex has logged out of
                    // Direct-WiFi app." gives "Alex"; the check above guarantees indexOf is not
                    // -1.
                    String Person_name = text.substring(0, text.indexOf(" has logged out of Direct-WiFi app."));


                    try {
                        // The name is matched against stored contacts' requestedEmpfName, so a
                        // logout is only announced for someone already in the contact table.
                        List<ContactDetails> contactdetails = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedEmpfName", Person_name).query();
                        if (contactdetails.size() > 0) {

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                            builder.setSmallIcon(R.drawable.app_icon);
                            builder.setContentText(contactdetails.get(0).getRequestedEmpfName() + " has logged out of Direct Wi-Fi");
                            Notification note = builder.build();
                            NotificationManager manager = (NotificationManager)
                                    getSystemService(NOTIFICATION_SERVICE);
                            // Logout notices use id 0, kept apart from request notifications (1)
                            // and chat notifications (2).
                            manager.notify(0, note);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The sender's e-mail follows the last '?', as in a contact request
                    To_email_id = text.substring(text.lastIndexOf("?") + 1).replace("~", "@");
                    // FLAG_UPDATE_CURRENT keeps a single Chat PendingIntent in place across
                    // messages; the service it starts reads To_email_id at tap time rather than
                    // from the intent.
                    PendingIntent chatIntent = PendingIntent.getService(this, 0, new Intent(this, NotificationfcmActionService.class)
                            .setAction(ACTION_1), PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(remoteMessage.getNotification().getTitle()).setContentText(text)
                            .setContentIntent(chatIntent).addAction(R.drawable.ic_launcher, "Chat", chatIntent).setAutoCancel(true);
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2, builder.build());
                }
            }

        }

    }

    /**
     * Runs when Add is tapped on a contact request and posts the connection request for the
     * address saved in email.
     */
    public static class NotificationActionService extends IntentService {
        public NotificationActionService() {
            super(NotificationActionService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            String action = intent.getAction();
            Log.d("Received notification", "" + action);

              // Intents with any action other than ACTION_1 are logged and ignored.
              if (ACTION_1.equals(action)) {

                  try {

                      List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();


                      ConnectionRequestDetails connectionRequestDetails = new ConnectionRequestDetails();
                      connectionRequestDetails.setUserEmailId(email);
                      connectionRequestDetails.setAccountId(Global.getInstance().accountId);
                      connectionRequestDetails.setEmpId( Global.getInstance().empId);
                      // Needs at least one stored employee row, because its request auth value is
                      // read from the first row.
                      connectionRequestDetails.setReqAuth(employeeDetails.get(0).getReqAuth());

                      Log.v("conectionAurh code", "request auth set");
                      ConnectionRequest connectionRequest = new ConnectionRequest(connectionRequestDetails);




                      // The call is asynchronous, so the callback below runs after onHandleIntent
                      // has already returned.
                      Global.getInstance().API.getConnectionRequestDetails(connectionRequest, new Callback<ConnectionRequestResponse>() {
                          @Override
                          public void success(ConnectionRequestResponse connectionRequestResponse, retrofit.client.Response response) {

                         Log.v("response",""+connectionRequestResponse.getContactDetails());
                              // A response carrying non-null contact details counts as success; a
                              // null list or a network failure only logs.
                              if(connectionRequestResponse.getContactDetails()!=null){

                                  try {
                                      List<ContactDetails> contactdetails = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();


                                      if (contactdetails.size() >= 0) {

                                          DatabaseManager.getInstance().getContactDetailsDao().delete(contactdetails);
                                      }
                                  } catch (SQLException e) {
                                      e.printStackTrace();
                                  }

                                  Global.getInstance().showToast("Contact Added Successfully");

                              }

                          }

                          @Override
                          public void failure(RetrofitError error) {
                              Log.d("failure","failure");
                          }
                      });

                  } catch (SQLException e) {
                      e.printStackTrace();
                  }
              }
        }
    }



    /**
     * Runs when Chat is tapped: it resolves the chat partner from To_email_id, makes sure the
     * local user exists in the Firebase users node, then hands off to checktodeviceregister.
     */
    public static class NotificationfcmActionService extends IntentService {
        public NotificationfcmActionService() {
            super(NotificationfcmActionService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            String action = intent.getAction();
            Log.d("Received notification", "" + action);
            Log.v("to_email_id", "" + MyFirebaseMessagingService.To_email_id);
            if (ACTION_1.equals(action)) {

                List<ContactDetails> contactdetails;
                try {

                    // On a query failure contactdetails is null, which selects the empty-address
                    // branch below.
                    contactdetails = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedEmpEmail", To_email_id).query();

                } catch (SQLException e) {
                    e.printStackTrace();
                    contactdetails = null;
                }

                final String  to_mail_id_remove_dot ;
                final String to_name ;
                // With matches, the last matching row's email and name win; with no match, the raw
                // To_email_id serves as both address and name; after a query failure both are
                // empty.
                if (contactdetails != null) {
                    if (contactdetails.size() > 0) {
                        String last_mail_id = "";
                        String last_name = "";

                        for (ContactDetails contact_details : contactdetails) {
                            last_mail_id = contact_details.getRequestedEmpEmail();
                            last_name = contact_details.getRequestedEmpfName();
                        }
                        to_mail_id_remove_dot = last_mail_id;
                        to_name = last_name;
                    } else {
                        to_mail_id_remove_dot = To_email_id;
                        to_name = To_email_id;
                    }
                }
                else {
                    to_mail_id_remove_dot = "";
                    to_name="";

                }


                // The legacy Firebase client needs the Android context set before any Firebase
                // reference is created, as in the listener below.
                Firebase.setAndroidContext(getApplicationContext());

                List<EmployeeDetails> employeeDetails = null;
                try {
                    employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();


                } catch (SQLException e) {
                    e.printStackTrace();
                }

                String user = "";

                if(employeeDetails!=null) {
                    for (EmployeeDetails empDetails : employeeDetails) {

                        user = empDetails.getEmailId().replace(".", "~");
                        Global.getInstance().my_email_id=user;
                    }
                }

                Log.v("user", "" + user);
                final String user_firebase = user;

                // Fetches the whole users node as JSON; Volley delivers the response on the main
                // thread, so Toast can be shown from the listener.
                StringRequest postRequest = new StringRequest(Request.Method.GET, "https://chat-users.example/users.json",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {


                                final Firebase firebasechat = new Firebase("https://chat-users.example/users");

                                // The REST endpoint returns the literal text null for an empty
                                // node; the first user is then registered with the key as its
                                // password, and this branch stops there without opening a chat.
                                if (response.equals("null")) {

                                    firebasechat.child(user_firebase).child("password").setValue(user_firebase);

                                    Toast.makeText(getApplicationContext(), "registration successful", Toast.LENGTH_LONG).show();

                                }  else {

                                    try {
                                        JSONObject users = new JSONObject(response);

                                        // An unknown user is registered and the flow continues; a
                                        // known user continues only if the stored password equals
                                        // the key, and otherwise nothing further happens.
                                        if (!users.has(user_firebase)) {

                                            firebasechat.child(user_firebase).child("password").setValue(user_firebase);

                                            Global.getInstance().firebase_userName = user_firebase;
                                            Global.getInstance().firebase_password = user_firebase;
                                            Global.getInstance().to_email_id = to_mail_id_remove_dot;
                                            Global.getInstance().to_email_id_replace = to_mail_id_remove_dot;
                                            // to_email_id_replace keeps the dotted address, while
                                            // to_email_id gets the '~' form that matches keys in
                                            // the users node.
                                            Global.getInstance().to_email_id = Global.getInstance().to_email_id.replace(".", "~");
                                            checktodeviceregister(Global.getInstance().to_email_id, to_name);

                                        } else {

                                            JSONObject user = users.getJSONObject(user_firebase);
                                            if (user.getString("password").equals(user_firebase)) {

                                                Global.getInstance().firebase_userName = user_firebase;
                                                Global.getInstance().firebase_password = user_firebase;
                                                Global.getInstance().to_email_id = to_mail_id_remove_dot;
                                                Global.getInstance().to_email_id_replace = to_mail_id_remove_dot;
                                                Global.getInstance().to_email_id = Global.getInstance().to_email_id.replace(".", "~");
                                                checktodeviceregister(Global.getInstance().to_email_id, to_name);

                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("" + error);
                            }
                        }
                );
                // A new request queue is created for each tap and holds just this one request.
                RequestQueue rQueue = Volley.newRequestQueue(getApplicationContext());
                rQueue.add(postRequest);
            }

        }

        /**
         * Looks up the partner key in a fresh copy of the users node and opens Chat only if that
         * entry exists and its password equals the key; otherwise it shows a toast.
         */
        private void checktodeviceregister(final String to_address, final String Name) {

            Log.v("to_address", "" + to_address);
            StringRequest postRequest = new StringRequest(Request.Method.GET, "https://chat-users.example/users.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.v("contactAdapter", response);

                            if (response.equals("null")) {

                                Toast.makeText(getApplicationContext(), "The Person is not available in our server", Toast.LENGTH_LONG).show();
                            }  else {

                                try {
                                    JSONObject users = new JSONObject(response);

                                    if (users.has(to_address)) {

                                        JSONObject user = users.getJSONObject(to_address);
                                        if (user.getString("password").equals(to_address)) {

                                            // Chat reads the partner key, display name and the
                                            // fcm_id marker from Global, so these must be set
                                            // before the activity starts.
                                            Global.getInstance().to_address = to_address;
                                            Global.getInstance().to_address_NAME = Name;
                                            Global.getInstance().fcm_id = 1;
                                            Intent intent = new Intent(getApplicationContext(), Chat.class);
                                            // FLAG_ACTIVITY_NEW_TASK is required to start an
                                            // activity from the application context of a service.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(intent);



                                        } else {
                                            Toast.makeText(getApplicationContext(), "incorrect password", Toast.LENGTH_LONG).show();

                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(), "The Person is not available in our server", Toast.LENGTH_LONG).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("" + error);
                        }
                    }
            );
            RequestQueue rQueue = Volley.newRequestQueue(getApplicationContext());
            rQueue.add(postRequest);
        }


    }

    /**
     * Shared action string: both services check for it, and the Add and Chat PendingIntents set
     * it.
     */
    public static final String ACTION_1 = "action_1";
}
