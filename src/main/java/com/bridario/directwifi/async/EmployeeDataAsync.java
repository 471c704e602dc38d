/*
 * Replaces the stored employee records with a new list, subscribes to push topics and syncs device
 * details. It then makes sure the user has a matching entry in a Firebase realtime database and
 * opens the main screen. doInBackground clears the employee table, inserts each given record and
 * stamps it with the device address from Global. It sends each record through the API, reads back
 * the stored emails and issues a Volley GET of the users node. The Volley listener runs later on
 * the main thread, creates or checks the user's password entry and fills the Firebase credentials
 * in Global. onPostExecute hides the progress indicator and starts MainActivity without waiting
 * for that request.
 */
package com.bridario.directwifi.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.client.Firebase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bridario.directwifi.API.POJO.Profile;
import com.bridario.directwifi.AppBaseActivity;
import com.bridario.directwifi.Dao.DatabaseCleaner;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.models.EmployeeDetails;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;

public class EmployeeDataAsync extends AsyncTask<String, Void, String> {

    public String TAG = this.getClass().getSimpleName();
    /**
     * Records to persist; walked twice, once to insert and once to update after the address is
     * set.
     */
    private List<EmployeeDetails> employeeDetail;
    private Activity activity;
    private String googleProfileImage;

    public EmployeeDataAsync(List<EmployeeDetails> employeeDetail, Activity activity, String googleProfileImage) {
        this.employeeDetail = employeeDetail;
        this.activity = activity;
        this.googleProfileImage = googleProfileImage;
    }

    @Override
    protected String doInBackground(String... params) {
        // The table is emptied first through the cleaner, and any rows still left are deleted
        // through the DAO, so the inserts start from an empty table; an SQL error here is only
        // logged and the inserts still run.
        DatabaseCleaner.deleteEmployeeDetails();
        try {
            if (DatabaseManager.getInstance().getEmployeeDetailsDao() != null) {
                List<EmployeeDetails> employeeDetailses = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
                if (employeeDetailses.size() > 0) {
                    DatabaseManager.getInstance().getEmployeeDetailsDao().delete(employeeDetailses);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Any exception while inserting or subscribing ends this whole block and skips the address
        // update, but the Firebase step below still runs.
        try {
            for (final EmployeeDetails detail : employeeDetail) {
                DatabaseManager.getInstance().getEmployeeDetailsDao().create(detail);
                final String emailIdTopic = detail.getEmailId().replace("@", "");
                FirebaseMessaging.getInstance().subscribeToTopic("verfication"+emailIdTopic);
                final String emailIdFcmTopic = detail.getEmailId().replace("@", "~");
                FirebaseMessaging.getInstance().subscribeToTopic("fcm"+emailIdFcmTopic);
            }
            System.out.println("EmployeeDetails TransactionSuccessful");
            try {
                if (employeeDetail.size() > 0) {
                    for (EmployeeDetails detail : employeeDetail) {
                        // Rows are updated only when Global already holds a device address; with
                        // an empty address none are touched or sent.
                        if (!Global.getInstance().mydeviceAddress.isEmpty()) {
                            detail.setDeviceAddress(Global.getInstance().mydeviceAddress);
                            // When String.valueOf of the status gives "null", as it does for a
                            // null value, the status is set to 10 before saving.
                            if (String.valueOf(detail.getFbStatus()).equals("null")){
                                detail.setFbStatus(10);
                            }
                            DatabaseManager.getInstance().getEmployeeDetailsDao().update(detail);
                            Profile profile = new Profile(detail);
                            // The Profile is built from the updated row and sent under its account
                            // id; both callbacks are empty, so the result of this request is never
                            // seen.
                            Global.getInstance().API.updateEmployeeDetails(profile, detail.getAccountId(), new Callback<retrofit.client.Response>() {
                                @Override
                                public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    }
                } else {
                    Log.v(TAG, "on_resume_else_1");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        final Context context = this.activity;
        // Firebase needs its Android context set before the reference in the response listener is
        // created.
        Firebase.setAndroidContext(context);
        List<EmployeeDetails> employeeDetails = null;
        try {
            employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        String email_id = "";
        for (EmployeeDetails employeeDetail : employeeDetails) {

            email_id = employeeDetail.getEmailId();
            email_id = email_id.replace(".", "~");
            Global.getInstance().my_email_id = email_id;
        }
        Log.v("user", "" + (email_id));

        final String user_firebase = email_id;

        // The whole users node is fetched as JSON; Volley delivers the result to these listeners
        // on the main thread.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "https://realtime-db.example/users.json",
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Firebase mRef = new Firebase("https://realtime-db.example/users");
                        // The REST body "null" means the node holds no data, so a password entry
                        // equal to the user key is written, but the Global credentials stay unset.
                        if (response.equals("null")) {
                            mRef.child(user_firebase).child("password").setValue(user_firebase);
                        } else {
                            JSONObject object;
                            try {
                                object = new JSONObject(response);
                                // An existing user gets Global credentials only when its stored
                                // password equals the key; a missing user is created and its
                                // credentials are set at once.
                                if (object.has(user_firebase)) {
                                    object = object.getJSONObject(user_firebase);
                                    String responseFire = object.getString("password");

                                    if (responseFire.equals(user_firebase)) {
                                        Global.getInstance().firebase_userName = user_firebase;
                                        Global.getInstance().firebase_password = user_firebase;
                                    }

                                } else {
                                    mRef.child(user_firebase).child("password").setValue(user_firebase);
                                    Global.getInstance().firebase_userName = user_firebase;
                                    Global.getInstance().firebase_password = user_firebase;
                                }
                            } catch (JSONException e) {
                                // A body that is not a JSON object, or a user without a string
                                // password, ends here with nothing set.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {  //Create an error listener to handle errors appropriately.

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("" + error);
                    }
                });

        //Creating a Request Queue
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);

        // Returns at once; the request above may still be pending.
        return null;
    }


    @Override
    protected void onPostExecute(String s) {
        ((AppBaseActivity) activity).dismissSpecialProgress();
        activity.startActivity(new Intent(activity, MainActivity.class));

    }
}
