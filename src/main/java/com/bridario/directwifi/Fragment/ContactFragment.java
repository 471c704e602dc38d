/*
 * Shows the contacts screen, asks for storage and location permissions, and starts a remote fetch
 * that replaces the locally stored contacts. When the view is created, getContactDetails posts an
 * asynchronous request for the Global empId. The success callback deletes the stored
 * ContactDetails rows, inserts the server rows and then calls MainActivity's contactlist. A
 * contact tip dialog opens only when the first WelcomeDetails row says "showtip" and the shared
 * Global dialog_show flag is "show". The progressDialog field is shared by the fetch callbacks and
 * the pause, stop and destroy hooks, and any of them may cancel it.
 */
package com.bridario.directwifi.Fragment;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bridario.directwifi.API.POJO.Contact;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.R;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.WelcomeDetails;

import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactFragment extends Fragment {
    /**
     * Copy of the first WelcomeDetails row's contact tip status; only the value "showtip" lets the
     * tip dialog open.
     */
    String contacttip;
    /**
     * Kept as a field so the click listeners built in contacttipInstruction can dismiss the same
     * dialog that is published to Global.
     */
    Dialog dialog;
    /**
     * Replaced on every getContactDetails call and cancelled by whichever comes first: the
     * callbacks or the lifecycle hooks.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        // The storage request does not wait for an answer; the method carries on whatever the user
        // chooses, using request code 0.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // The view is blocked only when neither location permission is held; holding coarse alone
        // is enough to continue. Only fine location is requested, with code 1.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            // Returning null here skips the contact fetch and the tip check, so both wait until
            // the view is created again with permission granted.
            return null;
        }

        // Takes the first entry of a one-task list and only logs its package and class names.
        String packagename1 = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        String activityname1 = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        Log.d("Packagename1", packagename1);
        Log.d("Classname1", activityname1);
        // Get the ContactDetails
        getContactDetails();
        try {
            // Only the first row decides whether the tip shows, even when several rows exist.
            List<WelcomeDetails> welcomeDetails = DatabaseManager.getInstance().getWelcomeDetailsDao().queryForAll();
            if (welcomeDetails.size() != 0) {
                contacttip = welcomeDetails.get(0).getContacttipstatus();
                // Both gates must pass. Showing the tip sets dialog_show to "hide", so the next
                // view creation skips it until "Got it" sets it back to "show". For example: first
                // open shows the tip, the second open skips it, then Got it, then the third open
                // shows it again.
                if (contacttip.equals("showtip")) {
                    if (Global.getInstance().dialog_show.equals("show")){
                        contacttipInstruction();
                        Global.getInstance().dialog_show="hide";
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return v;
    }
    //Get the Contact Details Service
    public void getContactDetails() {
        // A new dialog is built on every call; the previous field value is dropped without being
        // cancelled here.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The callback runs after this method has returned, so the progress dialog stays up until
        // success or failure cancels it, or a lifecycle hook does.
        Global.getInstance().APIcontact.getContactDetails(Global.getInstance().empId, new Callback<Contact>() {
            @Override
            public void success(Contact contact, Response response) {

                try {
                    // An empty server list leaves the stored contacts untouched, but contactlist
                    // below is still called.
                    if (contact.getContactDetails().size() > 0) {

                        // The stored table is fully replaced: every existing row is deleted, then
                        // each server row is inserted unless its status is exactly "d". A null
                        // status counts as keep. Example: statuses null, "a" and "d" leave two
                        // rows stored.
                        List<ContactDetails> contactlist = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                        if (contactlist.size()>=0) {
                            DatabaseManager.getInstance().getContactDetailsDao().delete(contactlist);
                            for (ContactDetails contactout:contact.getContactDetails()) {
                                if (contactout.getStatus() != null) {
                                    if (!("d".equals(contactout.getStatus())))
                                    {
                                        try {
                                            // Each insert has its own try, so one failing row does
                                            // not stop the rest from being stored.
                                            DatabaseManager.getInstance().getContactDetailsDao().create(contactout);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else
                                {
                                    try {
                                        DatabaseManager.getInstance().getContactDetailsDao().create(contactout);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else {
                            for (ContactDetails contactdup:contact.getContactDetails()) {
                                    if (contactdup.getStatus() != null) {
                                        if (!("d".equals(contactdup.getStatus())))
                                        {
                                            try {
                                                DatabaseManager.getInstance().getContactDetailsDao().create(contactdup);
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        try {
                                            DatabaseManager.getInstance().getContactDetailsDao().create(contactdup);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Runs after the store step whether it succeeded, failed or was skipped.
                new MainActivity().contactlist();
                // Any IllegalStateException from cancel is ignored so the callback always
                // finishes.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                    }catch (IllegalStateException ex)
                    {

                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request changes no stored rows; it only closes the progress dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                    }catch (IllegalStateException ex)
                    {

                    }
                }
            }
        });
    }

    //Contact tip screen
    public void contacttipInstruction() {
        // The dialog is cancelable, so closing it with back leaves dialog_show at "hide" and keeps
        // the tip hidden for later view creations.
        dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.contacttip_dialog);
        dialog.setCancelable(true);
        TextView gotit = (TextView) dialog.findViewById(R.id.gotit);
        TextView dontshowwindow = (TextView) dialog.findViewById(R.id.dontshowwindow);
        gotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the shared flag so the tip can appear again the next time the view is
                // created; the stored status stays "showtip".
                Global.getInstance().dialog_show="show";
                dialog.dismiss();
            }
        });
        dontshowwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Writes "notip" to every WelcomeDetails row, so the first-row check in
                    // onCreateView fails from then on.
                    List<WelcomeDetails> details = DatabaseManager.getInstance().getWelcomeDetailsDao().queryForAll();
                    if (details.size() != 0) {
                        for (WelcomeDetails w : details) {
                            w.setContacttipstatus("notip");
                            DatabaseManager.getInstance().getWelcomeDetailsDao().update(w);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // Publishes the dialog through Global so other code can reach the tip while it is open.
        Global.getInstance().tipdialog = dialog;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ContactFragment", "Destroy");
        // The same guarded cancel appears in onPause, onStop and onDestroy; once one has
        // cancelled, isShowing is false and the later ones do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.cancel();
            }catch (IllegalStateException ex)
            {

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("ContactFragment", "Stop");
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.cancel();
            }catch (IllegalStateException ex)
            {

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ContactFragment", "Pause");
        // Pausing can close the progress dialog while the request is still running; the callback's
        // own cancel then finds it not showing and skips it.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.cancel();
            }catch (IllegalStateException ex)
            {

            }
        }
    }


}
