/*
 * Shows the subscription state held in the first stored employee record and sells two Google Play
 * in-app billing products, a yearly one and a chat bundle. onCreateView reads the stored expiry
 * time and the summed connection counts of all contacts, hides every section, then reveals
 * purchase buttons, a remaining-chats message or the expiry date. A purchase runs
 * launchPurchaseFlow, the purchase listener, an inventory query and a consume call. A successful
 * consume calls yearsubscription or bundlesubscription, which rewrite local database rows, push
 * them to the server API and switch the layout to the subscribed state. Global.sub_resume is set
 * to "sub" when a purchase starts and back to "not" once the server accepts the change.
 */
package com.bridario.directwifi.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridario.directwifi.API.POJO.Profile;
import com.bridario.directwifi.API.POJO.WiFiConnection;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.R;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.subscriptionutil.IabHelper;
import com.bridario.directwifi.subscriptionutil.IabResult;
import com.bridario.directwifi.subscriptionutil.Inventory;
import com.bridario.directwifi.subscriptionutil.Purchase;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubscriptionFragment extends Fragment {

    /**
     * Set in onCreateView before either helper is built, and passed to both IabHelper instances.
     */
    public String base64EncodedPublicKey;
    LinearLayout subscription;
    LinearLayout subscriptionbutlayout;
    Button subscriptionbutton;
    Button bundlebutton;
    Button alltimesubscription;
    LinearLayout subscribed;
    TextView messagecontent;
    TextView content;
    TextView subscribesuccess;
    TextView annualsubcontent;
    /**
     * Each product has its own helper. The Ful listeners must use mHelperFul and the Mes listeners
     * mHelperMes, because each helper runs its own setup, inventory query and consume.
     */
    public IabHelper mHelperFul;
    public IabHelper mHelperMes;
    /**
     * These ids are compared with purchase.getSku() and used to look up the owned purchase in the
     * inventory, so they must equal the product ids configured for the app in Google Play.
     */
    public String ITEM_SKU_FUL = "direct_wifi_1";
    public String ITEM_SKU_MES = "dw_bundle1";
    public String TAG = "Contact Fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_subscription, container, false);


        base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelperFul = new IabHelper(getActivity(), base64EncodedPublicKey);
        mHelperMes = new IabHelper(getActivity(), base64EncodedPublicKey);
        // Setup runs asynchronously and its result is only logged; the buttons below are wired
        // whatever the outcome.
        mHelperFul.startSetup(new
                                      IabHelper.OnIabSetupFinishedListener() {
                                          public void onIabSetupFinished(IabResult result) {
                                              if (!result.isSuccess()) {
                                                  // Oh noes, there was a problem.
                                                  Log.d(TAG, "In-app Billing setup failed: " +
                                                          result);
                                              } else {
                                                  // Hooray, IAB is fully set up.
                                                  Log.d(TAG, "In-app Billing is set up OK");

                                              }
                                          }
                                      });
        mHelperMes.startSetup(new
                                      IabHelper.OnIabSetupFinishedListener() {
                                          public void onIabSetupFinished(IabResult result) {
                                              if (!result.isSuccess()) {
                                                  // Oh noes, there was a problem.
                                                  Log.d(TAG, "In-app Billing setup failed: " +
                                                          result);
                                              } else {
                                                  // Hooray, IAB is fully set up.
                                                  Log.d(TAG, "In-app Billing is set up OK");

                                              }
                                          }
                                      });
        subscription = (LinearLayout) rootView.findViewById(R.id.subscription);
        subscriptionbutlayout = (LinearLayout) rootView.findViewById(R.id.subscriptionbutlayout);
        subscriptionbutton = (Button) rootView.findViewById(R.id.subscriptionbutton);
        bundlebutton = (Button) rootView.findViewById(R.id.bundlebutton);
        alltimesubscription = (Button) rootView.findViewById(R.id.alltimesubscription);
        subscribed = (LinearLayout) rootView.findViewById(R.id.subscribed);
        messagecontent = (TextView) rootView.findViewById(R.id.messagecontent);
        content = (TextView) rootView.findViewById(R.id.content);
        subscribesuccess = (TextView) rootView.findViewById(R.id.subscribesuccess);
        annualsubcontent = (TextView) rootView.findViewById(R.id.annualsubcontent);
        // Every section starts hidden and the branches below reveal only those for the current
        // state. With no employee row, nothing but content stays visible.
        subscribesuccess.setVisibility(View.GONE);
        messagecontent.setVisibility(View.GONE);
        subscription.setVisibility(View.GONE);
        subscriptionbutlayout.setVisibility(View.GONE);
        subscribed.setVisibility(View.GONE);
        alltimesubscription.setVisibility(View.GONE);
        annualsubcontent.setVisibility(View.GONE);
        try {
            List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
            if (employeeDetails.size() > 0) {
                // Expected in "yyyy-MM-dd HH:mm:ss" form, the same form yearsubscription writes.
                String date = employeeDetails.get(0).getValidUpto();
                // Stays 0 if parsing fails, so the current time is always later and the user is
                // treated as not subscribed.
                long millistore = 0;
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = f.parse(date);
                    millistore = d.getTime();
                    System.out.println("Date in millibutton :: " + millistore);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long millis = System.currentTimeMillis();
                List<ContactDetails> contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                // Total connections across all contacts; for example, contacts holding 3 and 4
                // give 7. Each stored value must be non-null, because intValue() is called on it.
                int count = 0;
                if (contactDetails.size() > 0) {
                    for (ContactDetails contactDetail : contactDetails) {
                        Integer no = contactDetail.getNoOfConnections();
                        count += no.intValue();
                    }

                }
                // Ten or more connections: if the expiry has passed, both the yearly and the
                // bundle purchase are offered; otherwise the expiry date is shown.
                if(count>=10 && count!=0) {
                    // True when the expiry time lies in the past, or when no valid time could be
                    // parsed.
                    if (millis > millistore) {
                        subscription.setVisibility(View.VISIBLE);
                        subscriptionbutlayout.setVisibility(View.VISIBLE);
                        subscribed.setVisibility(View.GONE);
                        subscriptionbutton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Marks a purchase as in progress before the billing UI takes
                                // over; the success paths reset it to "not".
                                Global.getInstance().sub_resume = "sub";
                                Log.d("Full subscription", "Full subscription");
                                // Both products use request code 10001, and "mypurchasetoken" is
                                // passed as the purchase's extra data string.
                                mHelperFul.launchPurchaseFlow(getActivity(),
                                        ITEM_SKU_FUL, 10001, mPurchaseFinishedListenerFul,
                                        "mypurchasetoken");
                            }
                        });
                        bundlebutton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Global.getInstance().sub_resume = "sub";
                                mHelperMes.launchPurchaseFlow(getActivity(),
                                        ITEM_SKU_MES, 10001, mPurchaseFinishedListenerMes,
                                        "mypurchasetoken");
                            }
                        });
                    } else {
                        subscribed.setVisibility(View.VISIBLE);
                        subscription.setVisibility(View.GONE);
                        subscriptionbutlayout.setVisibility(View.GONE);
                        // Parses the stored value again so that only its yyyy-MM-dd part is shown.
                        SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d = f1.parse(date);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String Date = sdf.format(d);
                            subscribesuccess.setVisibility(View.VISIBLE);
                            subscribesuccess.setText("Thank you for your Subscription!");
                            content.setText("Your Subscription Period Expires on " + Date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else{

                    // Fewer than ten connections and no valid subscription: remaining chats are 10
                    // minus count, so count 7 shows "You have remaining 3 chats". Count 0 takes
                    // its own literal, which gives the same text.
                    if(millis>millistore) {
                        messagecontent.setVisibility(View.VISIBLE);
                        if(count==0) {
                            messagecontent.setText("You have remaining 10 chats");
                        }
                        else {
                            int scount = 10 - count;
                            messagecontent.setText("You have remaining " + scount + " chats");
                        }
                        // In this branch only the yearly product is offered; the bundle button
                        // gets no listener.
                        alltimesubscription.setVisibility(View.VISIBLE);
                        annualsubcontent.setVisibility(View.VISIBLE);
                        alltimesubscription.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Global.getInstance().sub_resume="sub";
                                Log.d("Full subscription","Full subscription");
                                mHelperFul.launchPurchaseFlow(getActivity(),
                                        ITEM_SKU_FUL, 10001, mPurchaseFinishedListenerFul,
                                        "mypurchasetoken");
                            }
                        });
                    }
                    else{
                        // A valid subscription with fewer than ten connections shows the same
                        // expiry message as the branch above.
                        subscribed.setVisibility(View.VISIBLE);
                        subscription.setVisibility(View.GONE);
                        subscriptionbutlayout.setVisibility(View.GONE);
                        subscribesuccess.setVisibility(View.VISIBLE);
                        SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d = f1.parse(date);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String Date = sdf.format(d);
                            subscribesuccess.setText("Thank you for your Subscription!");
                            content.setText("Your Subscription Period Expires on " + Date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (SQLException e) {
            // A failed query in either DAO skips all remaining steps, so every section stays
            // hidden.
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Switches to the subscribed layout with the bundle message. It does not touch
     * subscribesuccess or the under-ten views, so they keep their earlier visibility.
     */
    public void bundlesuccess(){
        subscribed.setVisibility(View.VISIBLE);
        subscription.setVisibility(View.GONE);
        subscriptionbutlayout.setVisibility(View.GONE);
        content.setText("You subscribed successfully for 10 chats");
    }

    /**
     * Starts an inventory query whose listener consumes the bundle purchase. Consuming a managed
     * product lets it be bought again.
     */
    public void consumeItemMes() {
        mHelperMes.queryInventoryAsync(mReceivedInventoryListenerMes);
    }
    public void consumeItemFul() {
        mHelperFul.queryInventoryAsync(mReceivedInventoryListenerFul);
    }

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListenerMes
            = new IabHelper.QueryInventoryFinishedListener() {
        // On success, looks up the owned bundle purchase by SKU and consumes it. On failure
        // nothing happens: no toast and no change to the UI.
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            if (result.isFailure()) {
            } else {
                mHelperMes.consumeAsync(inventory.getPurchase(ITEM_SKU_MES),
                        mConsumeFinishedListenerMes);
            }

        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerMes =
            new IabHelper.OnConsumeFinishedListener() {
                // A successful consume is the only path into bundlesubscription; a failure shows a
                // toast and leaves the layout as it was.
                public void onConsumeFinished(Purchase purchase,
                                              IabResult result) {

                    if (result.isSuccess()) {
                        bundlesubscription();
                    } else {
                        Global.getInstance().showToast("Subscription Failed. Please try again.");
                    }
                }
            };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListenerMes = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed purchase returns silently. Only a purchase whose SKU matches the bundle id goes
        // on to the inventory query and the consume.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                return;
            } else if (purchase.getSku().equals(ITEM_SKU_MES)) {
                consumeItemMes();

            }

        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListenerFul = new IabHelper.QueryInventoryFinishedListener() {
        // Same flow as the bundle listener, but it consumes the yearly product through mHelperFul.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {
            } else {
                mHelperFul.consumeAsync(inventory.getPurchase(ITEM_SKU_FUL),
                        mConsumeFinishedListenerFul);
            }

        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerFul = new IabHelper.OnConsumeFinishedListener() {
        // A successful consume of the yearly product is the only path into yearsubscription.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (result.isSuccess()) {
                yearsubscription();
            } else {
                Global.getInstance().showToast("Subscription Failed. Please try again.");
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListenerFul = new IabHelper.OnIabPurchaseFinishedListener() {
        // Only a matching yearly SKU goes on to consumption; a failed purchase returns with no
        // message.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                return;
            } else if (purchase.getSku().equals(ITEM_SKU_FUL)) {
                consumeItemFul();

            }

        }
    };

    /**
     * Resets the count to 0 on each contact whose count is not zero. Each row is saved locally
     * before the server call, so the reset stays even if that call fails. Each server success sets
     * fbStatus 12 on every employee and calls bundlesuccess, so three non-zero contacts can run
     * those steps three times. If every count is already zero, there is no server call and no UI
     * change.
     */
    public void bundlesubscription() {
        try {
            List<ContactDetails> contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
            if (contactDetails.size() > 0) {
                for (ContactDetails contactDetail : contactDetails) {
                    Log.d("wificonnectionid",contactDetail.getWifiConnectionId());
                    Integer Conn = contactDetail.getNoOfConnections();
                    if(Conn.intValue()!=0) {
                        contactDetail.setNoOfConnections(0);
                        DatabaseManager.getInstance().getContactDetailsDao().update(contactDetail);
                        // Built from the updated row, so the server receives the zero count.
                        WiFiConnection wifiConnection = new WiFiConnection(contactDetail);
                        Global.getInstance().API.updateWifiConnectionsDetails(wifiConnection, new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                try {
                                    List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
                                    if (employeeDetails.size() > 0) {
                                        for (EmployeeDetails employeeDetail : employeeDetails) {
                                            employeeDetail.setFbStatus(12);
                                            DatabaseManager.getInstance().getEmployeeDetailsDao().update(employeeDetail);
                                            Profile profile = new Profile(employeeDetail);
                                            // The result of the employee update is ignored in both
                                            // callbacks.
                                            Global.getInstance().API.updateEmployeeDetails(profile, employeeDetail.getAccountId(), new Callback<Response>() {
                                                @Override
                                                public void success(Response response, Response response2) {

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
                                // Runs even when the employee query threw, so the flag is reset
                                // and the layout switched regardless.
                                Global.getInstance().sub_resume="not";
                                bundlesuccess();
                            }

                            // A failed contact update leaves the local zero count in place and
                            // gives no UI feedback.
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

    /**
     * Sets the expiry to the same month, day and time next year. At MM-dd HH:mm:ss in year Y,
     * validUpto becomes "(Y+1)-MM-dd HH:mm:ss" and showdate "(Y+1)-MM-dd".
     */
    public void yearsubscription() {
        final int yr =  Calendar.getInstance().get(Calendar.YEAR) + 1;

        DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
        DateFormat df1 = new SimpleDateFormat("MM-dd");

        final String date = df.format(Calendar.getInstance().getTime());
        String date1 = df1.format(Calendar.getInstance().getTime());
        final String showdate = String.valueOf(yr) +"-"+date1;
        // Uses the pattern that onCreateView parses, so the expiry is read back the next time the
        // view is created.
        final String validUpto = String.valueOf(yr) +"-"+date;

        try {
            List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
            if (employeeDetails.size() > 0) {
                for (EmployeeDetails employeeDetail : employeeDetails) {

                        // The local row gets the new expiry and fbStatus 11 before the server
                        // call, so both values stay even if that call fails.
                        employeeDetail.setValidUpto(validUpto);
                        employeeDetail.setFbStatus(11);
                        DatabaseManager.getInstance().getEmployeeDetailsDao().update(employeeDetail);
                        Profile profile = new Profile(employeeDetail);
                        // One server call per employee. Each success resets the contact counts, as
                        // bundlesubscription does, with fire-and-forget updates, then shows the
                        // subscribed layout.
                        Global.getInstance().API.updateEmployeeDetails(profile, employeeDetail.getAccountId(), new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                try {
                                    List<ContactDetails> contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryForAll();
                                    if (contactDetails.size() > 0) {
                                        for (ContactDetails contactDetail : contactDetails) {
                                            Log.d("wificonnectionid",contactDetail.getWifiConnectionId());
                                            Integer Conn = contactDetail.getNoOfConnections();
                                            if(Conn.intValue()!=0) {
                                                contactDetail.setNoOfConnections(0);
                                                DatabaseManager.getInstance().getContactDetailsDao().update(contactDetail);
                                                WiFiConnection wifiConnection = new WiFiConnection(contactDetail);
                                                Global.getInstance().API.updateWifiConnectionsDetails(wifiConnection, new Callback<Response>() {
                                                    @Override
                                                    public void success(Response response, Response response2) {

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
                                // Hides the purchase views of both onCreateView branches, since
                                // either branch could have started the purchase.
                                messagecontent.setVisibility(View.GONE);
                                annualsubcontent.setVisibility(View.GONE);
                                alltimesubscription.setVisibility(View.GONE);
                                subscribed.setVisibility(View.VISIBLE);
                                subscription.setVisibility(View.GONE);
                                subscriptionbutlayout.setVisibility(View.GONE);
                                subscribesuccess.setVisibility(View.VISIBLE);
                                subscribesuccess.setText("You subscribed successfully!");
                                content.setText("Your Subscription Period Expires on " + showdate);
                                // Cleared only after the server accepted the employee update.
                                Global.getInstance().sub_resume="not";

                            }

                            @Override
                            public void failure(RetrofitError error) {

                                // Shows the ten-or-more purchase section again, whichever branch
                                // started the purchase. The locally saved expiry still stands, so
                                // the next onCreateView can show the subscribed state.
                                subscription.setVisibility(View.VISIBLE);
                                subscriptionbutlayout.setVisibility(View.VISIBLE);
                                subscribed.setVisibility(View.GONE);

                            }
                        });

                }
            }
        } catch (SQLException e) {
            // If the employee query fails, nothing is saved or sent, and the layout keeps its
            // pre-purchase state.
            e.printStackTrace();
        }

    }
}
