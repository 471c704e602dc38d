/*
 * Lets the signed-in user add a contact by e-mail address from one input field and the toolbar's
 * add action. onCreate loads the stored employee row into Global (account id, employee id, auth
 * value), and add() later sends these with the server connection request. add() validates the
 * address, rejects one already stored locally, starts a background contact-link GET and asks the
 * server about the address. A known address finishes the screen, while an unknown one or a failed
 * call leads to mail(), which can send an invitation through a second background GET. open()
 * builds an explicit e-mail intent carrying a written invitation.
 */
package com.bridario.directwifi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridario.directwifi.API.POJO.ConnectionRequest;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.models.ConnectionRequestDetails;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.response.ConnectionRequestResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddContact extends AppCompatActivity {
    EditText email;
    /**
     * cfromname and cfromemail are filled by add() for the contact-link URL. name and fromemail
     * are filled by mail() for the invitation URL, and open() also sets name. Each value comes
     * from the first EmployeeDetails row.
     */
    String name, fromemail,cfromname,cfromemail;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow only closes this screen, which returns to whichever activity
        // started it.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setTitle("Add Contact");
        // The database must be initialised with this context before the getInstance() calls below
        // and those in add(), mail() and open().
        DatabaseManager.init(this);
        try {
            List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
            if (employeeDetails.size() > 0) {
                // Every row is visited and each one overwrites the same Global fields, so with
                // several rows the last row's values win. With no rows the Global values stay as
                // they were.
                for (EmployeeDetails employeeDetail : employeeDetails) {
                    Global.getInstance().accountId = employeeDetail.getAccountId();
                    Global.getInstance().empId = employeeDetail.getEmpId();
                    Global.getInstance().reqauth = employeeDetail.getReqAuth();

                }
            }
        }
        catch (SQLException e) {
            // A query failure is only logged. Global keeps its earlier values and the screen still
            // opens.
            e.printStackTrace();
        }
        email = (EditText) findViewById(R.id.email);

    }

    /**
     * Runs from the toolbar add action. A validation error is shown on the field and stops the
     * flow. Once validation passes, the server callback decides whether the screen finishes or the
     * invitation dialog opens.
     */
    public void add() {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(AddContact.this);
            progressDialog.setTitle("Please wait...");
            // checkNulls rejects an empty field and also the literal text "null" in any letter
            // case, e.g. "NULL". A field holding only spaces passes here and then fails the
            // pattern below.
            if (!checkNulls(email.getText().toString())) {
                email.setError("Please enter the Email Id");
            } else if (!(email.getText().toString().trim() + "").matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                email.setError("Please enter the valid E-mail Id");
            } else if (email.getText().toString().length() < 5) {
                email.setError("Please Enter atleast 5 characters");
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                try {
                    // The duplicate check uses the untrimmed field text, so an address typed with
                    // leading or trailing spaces is not matched to the stored one.
                    List<ContactDetails> contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedEmpEmail", email.getText().toString()).query();
                    if (contactDetails.size() > 0) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        Global.getInstance().showToast("User already exists");
                        // An existing contact ends the screen without any server request.
                        finish();
                    } else {
                        String username = email.getText().toString().replace("@", "");

                        List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();

                        // The first stored employee row is the sender, which requires at least one
                        // row: get(0) throws on an empty list, and that exception is not among
                        // those caught below.
                        cfromname = employeeDetails.get(0).getFirstName();
                        cfromemail=employeeDetails.get(0).getEmailId();

                        String url = "http://www.mail-server.example/mail/contact_link.php?email=" + Uri.encode(email.getText().toString()) + "&name=" + Uri.encode(cfromname)+"&fromemailid="+Uri.encode(cfromemail);

                        // The task runs on a background thread and is not awaited. Its outcome is
                        // only logged, and the code below continues at once.
                        new ContactInfo().execute(url);
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                        // The request carries the typed address plus the ids that onCreate loaded
                        // into Global, so those must already have been read from the employee
                        // table.
                        ConnectionRequestDetails connectionRequestDetails=new ConnectionRequestDetails();
                        connectionRequestDetails.setUserEmailId(email.getText().toString());
                        connectionRequestDetails.setAccountId(Global.getInstance().accountId);
                        connectionRequestDetails.setEmpId(Global.getInstance().empId);
                        connectionRequestDetails.setReqAuth(Global.getInstance().reqauth);
                        ConnectionRequest connectionRequest=new ConnectionRequest(connectionRequestDetails);
                        Global.getInstance().API.getConnectionRequestDetails(connectionRequest, new Callback<ConnectionRequestResponse>() {
                            @Override
                            public void success(ConnectionRequestResponse connectionRequestResponse, Response response) {
                                // A response without contact details means the address is not
                                // registered, so the user is offered an e-mail invitation instead.
                                if (connectionRequestResponse.getContactDetails() == null) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    mail();
                                } else {
                                    try {
                                        List<ContactDetails> contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                                        if (contactDetails.size() >= 0) {
                                            // After the server accepts the contact, every locally
                                            // stored ContactDetails row is deleted before the
                                            // screen closes.
                                            DatabaseManager.getInstance().getContactDetailsDao().delete(contactDetails);
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    Global.getInstance().showToast("Contact Added Successfully");
                                    finish();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed request, whatever its cause, is handled like an
                                // unregistered address and leads to the invitation dialog.
                                Log.d("failure", "failure");
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                mail();
                            }
                        });
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }
        catch(IllegalArgumentException e){

        }
        catch (IllegalStateException e){

        }
    }

    /**
     * Shows a non-cancelable Ok/Cancel dialog. Only Ok leads on, by sending the invitation request
     * through LongOperation, which closes the screen once that request succeeds.
     */
    public void mail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddContact.this);
        builder.setTitle("Send email");
        builder.setCancelable(false);
        builder.setMessage("Sorry, this e-mail is not registered in our system. Would you like to send the invitation to your contact by e-mail? (This will open your default e-mail application).");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The sender's name and address again come from the first employee row. If the
                    // query fails, the failure is logged and no request is sent.
                    List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();

                    name = employeeDetails.get(0).getFirstName();
                    fromemail=employeeDetails.get(0).getEmailId();

                    // The encoded query layout matches the contact-link URL built in add(), but
                    // this one goes to the invitation path.
                    String url = "http://www.mail-server.example/mail/invition_link.php?email=" + Uri.encode(email.getText().toString()) + "&name=" + Uri.encode(name)+"&fromemailid="+Uri.encode(fromemail);
                    Log.d("URL", url);
                    // Closing this dialog first leaves LongOperation's progress dialog as the only
                    // one on screen.
                    dialog.cancel();
                    new LongOperation().execute(url);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds an explicit ACTION_SEND intent and starts it. The intent is addressed by mailto to
     * the typed address and carries a fixed subject and an invitation text signed with the first
     * employee's first name.
     */
    public void open() {
        try {
            List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();

            name = employeeDetails.get(0).getFirstName();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Get the Gmail Share app name from PackageManager.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/html");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(shareIntent, 0);
        // Scans the activities that accept a text/html send and keeps the first activity class
        // found in package com.google.android.gm. setClassName below uses that package and class
        // together.
        String classname = null;
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).equals("com.google.android.gm")) {
                classname = app.activityInfo.name;
                if (classname != null && !classname.isEmpty())
                    break;
            }
        }
        Log.d("classname", classname);
        shareIntent.setData(Uri.parse("mailto:" + email.getText().toString()));
        shareIntent.setClassName("com.google.android.gm", classname);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation to connect via Direct-WiFi ");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nI would like to connect with you using Direct-WiFi. We can communicate directly without using internet when we are within about 30 meters. Please download the Android app link below and Signup. You can add me as your contact using my e-mail address and the app will automatically show my availability when we come within the WiFi range. You don't need to activate your data and we can both save money!\n\nLook forward to be in touch using Direct-WiFi!\n\nDirect-WiFi app link - https://play.google.com/store/apps/details?id=com.bridario.directwifi\n\nWarm regards,\n" + name);
        startActivity(shareIntent);
    }

    /**
     * Sends the invitation GET off the main thread and shows a progress dialog until the result is
     * handled. One instance serves one execute() call, since an AsyncTask can run only once.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {

        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(AddContact.this);

        /**
         * onPreExecute runs on the main thread before doInBackground, so the dialog is visible
         * before the request starts.
         */
        protected void onPreExecute() {
            Dialog.setMessage("Please wait..");
            if (Dialog != null && !Dialog.isShowing()) {
                Dialog.show();
            }
        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {
            try {

                HttpGet httpget = new HttpGet(urls[0]);

                // Execute HTTP Get Request
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body for 2xx replies. For a status of 300 or
                // above it throws HttpResponseException, a ClientProtocolException, so HTTP errors
                // land in the first catch.
                Content = Client.execute(httpget, responseHandler);

            } catch (ClientProtocolException protocolException) {

                Error = protocolException.getMessage();
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute;
                // onCancelled then hands the Error to onPostExecute, which closes the dialog.
                cancel(true);

            } catch (IOException ioException) {

                Error = ioException.getMessage();
                cancel(true);
            }

            return null;
        }

        /**
         * Called directly on success, or through onCancelled after a failure. Error decides
         * whether the result is only logged or a success toast is shown and AddContact is closed.
         */
        protected void onPostExecute(Void unused) {
            if (Dialog != null && Dialog.isShowing()) {
                Dialog.cancel();
            }
            if (Error != null) {
                Log.d("Error", Error);
            } else {
                Log.d("success", "success");
                Global.getInstance().showToast("email sent successfully");
                // This finish() belongs to the enclosing AddContact, so the screen closes only
                // after the invitation request succeeded.
                finish();
            }
        }

        protected void onCancelled() {
            onPostExecute(null);
        }
    }

    /**
     * Sends the contact-link GET with no dialog and no effect on the screen. The result is only
     * logged.
     */
    private class ContactInfo extends AsyncTask<String, Void, Void> {

        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;


        protected void onPreExecute() {
        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {
            try {

                // new HttpGet throws IllegalArgumentException for a URL it cannot parse. That case
                // is caught silently below and leaves Error null, so it is logged as
                // contactsuccess.
                HttpGet httpget = new HttpGet(urls[0]);

                // Execute HTTP Get Request
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                Content = Client.execute(httpget, responseHandler);

            } catch (ClientProtocolException protocolException) {

                Error = protocolException.getMessage();
                cancel(true);

            } catch (IOException ioException) {

                Error = ioException.getMessage();
                cancel(true);
            }
            catch (IllegalArgumentException e){

            }

            return null;
        }

        /**
         * Runs only when doInBackground did not cancel the task. The two IO catches call
         * cancel(true), and since this class has no onCancelled override, their Error is not
         * logged.
         */
        protected void onPostExecute(Void unused) {

            if (Error != null) {
                Log.d("Error", Error);
            } else {
                Log.d("contactsuccess", "contactsuccess");
            }
        }
    }


    /**
     * Returns false for null, "" or the text "null" in any letter case, and true otherwise.
     * equalsIgnoreCase(null) is always false, so that middle test does not change the result.
     */
    public static boolean checkNulls(String obj) {
        boolean bret = false;
        if (obj == null)
            return false;
        try {
            if (!obj.equalsIgnoreCase("null")
                    && !obj.equalsIgnoreCase(null)
                    && !obj.equalsIgnoreCase(""))
                bret = true;
        } catch (Exception e) {
            bret = false;
        }
        return bret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.add_contact, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // The add action starts validation and submission, and the menu event is still passed
            // to the superclass afterwards.
            case R.id.action_add:

                add();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
