/*
 * Base activity that lets screens react to app-wide broadcasts. One receiver handles the finish,
 * refresh, profile, offer and OBD actions; a second acts only on the OBD refresh. Subclasses
 * register and unregister these receivers in their own lifecycle methods and override whichever
 * empty refresh hooks they need. closeAllActivities and refreshAllActivities send the matching
 * broadcasts to every registered instance. The class also keeps one non-cancelable progress dialog
 * per activity, shown by showSpecialProgress or pleaseWait and closed by dismissSpecialProgress.
 */
package com.bridario.directwifi;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AppBaseActivity extends AppCompatActivity {

    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.android.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    public static final String REFRESH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.android.REFRESH_ALL_ACTIVITIES_ACTIVITY_ACTION";

    public static final String REFRESH_PROFILE_ACTION = "com.android.REFRESH_PROFILE_ACTION";
    public static final String REFRESH_OFFER_ACTION = "com.android.REFRESH_OFFER_ACTION";
    public static final String REFRESH_OBD_ACTION = "com.android.REFRESH_OBD_ACTION";

    private final String TAG = getClass().getSimpleName();

    private static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        filter.addAction(REFRESH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        filter.addAction(REFRESH_PROFILE_ACTION);
        filter.addAction(REFRESH_OFFER_ACTION);
        filter.addAction(REFRESH_OBD_ACTION);
        return filter;
    }
    private static IntentFilter createIntentOBDFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_OFFER_ACTION);
        filter.addAction(REFRESH_OBD_ACTION);
        return filter;
    }

    /**
     * Built once when the class loads and shared by all subclasses. INTENT_FILTER covers all five
     * actions, while INTENT_OBD_FILTER covers only offer and OBD.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();
    public static final IntentFilter INTENT_OBD_FILTER = createIntentOBDFilter();

    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
    private BaseActivityOBDReceiver baseActivityOBDReceiver = new BaseActivityOBDReceiver();

    /**
     * The receiver is an inner, non-static class, so finish() and the refresh hooks act on the
     * activity that registered this instance.
     */
    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                    finish();
                } else if (intent.getAction().equals(REFRESH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                    if (intent.getExtras() != null){
                        try {
                            // getInt returns 0 for a missing "ID", so extras without a positive ID
                            // fall through to refresh(status), and getBoolean defaults STATUS to
                            // false. Any exception here retries with refresh(status).
                            if (intent.getExtras().getInt("ID") > 0){
                                refresh(intent.getExtras().getBoolean("STATUS"), intent.getExtras().getInt("ID"));
                            } else {
                                refresh(intent.getExtras().getBoolean("STATUS"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            refresh(intent.getExtras().getBoolean("STATUS"));
                        }
                    } else {
                        // refreshAllActivities sends no extras, so its broadcasts always reach
                        // this plain refresh().
                        refresh();
                    }
                } else if (intent.getAction().equals(REFRESH_PROFILE_ACTION)) {
                    refreshProfile();
                } else if (intent.getAction().equals(REFRESH_OFFER_ACTION)) {
                    refreshOffer();
                } else if (intent.getAction().equals(REFRESH_OBD_ACTION)) {
                    refreshOBD();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class BaseActivityOBDReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the OBD action does anything here. An offer broadcast matched by this
                // filter is accepted and ignored.
                if (intent.getAction().equals(REFRESH_OBD_ACTION)) {
                    refreshOBD();
                } else if (intent.getAction().equals(REFRESH_OFFER_ACTION)) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each register call needs exactly one matching unregister. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so unregistering twice, or
     * before registering, fails.
     */
    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, INTENT_FILTER);
    }

    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(baseActivityReceiver);
    }

    protected void registerBaseActivityOBDReceiver() {
        registerReceiver(baseActivityOBDReceiver, INTENT_OBD_FILTER);
    }

    protected void unRegisterBaseActivityOBDReceiver() {
        unregisterReceiver(baseActivityOBDReceiver);
    }

    protected void closeAllActivities() {
        try {
            sendBroadcast(new Intent(
                    AppBaseActivity.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void refreshAllActivities() {
        try {
            sendBroadcast(new Intent(
                    AppBaseActivity.REFRESH_ALL_ACTIVITIES_ACTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks that the receivers call. A subclass overrides only those it needs.
     */
    public void refresh(boolean status) {
    }

    public void refresh() {
    }

    public void refresh(boolean status, int orderId) {
    }

    public void refreshProfile() {
    }

    public void refreshOffer() {
    }
    public void refreshOBD() {
    }

    public void showToast(String text){
        Global.getInstance().showToast(text);
    }

    private ProgressDialog progressDialog = null;

    /**
     * Dismisses any dialog already held before creating a new one, so the field always refers to
     * the latest dialog. The dialog is non-cancelable, so only dismissSpecialProgress removes it.
     */
    public void showSpecialProgress() {
        dismissSpecialProgress();
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves exactly like showSpecialProgress.
     */
    public void pleaseWait() {
        dismissSpecialProgress();
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists or the dialog is already hidden. The reference is kept,
     * so a later call just finds it not showing.
     */
    public void dismissSpecialProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
