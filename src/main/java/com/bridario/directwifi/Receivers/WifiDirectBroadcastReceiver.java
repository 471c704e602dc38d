/*
 * Listens for Wi-Fi Direct system broadcasts and turns them into app state rather than return
 * values. On a state change it tries to switch P2P on. On a peer change it asks the framework for
 * peers for a list fragment. On a connection change it records the connected peer, works out
 * whether this device owns the group, starts the matching server or client thread, writes a
 * peer-to-peer row to the database and opens the chat screen. The asynchronous framework listeners
 * write results into the Global singleton and back into this receiver's fields, so what one
 * broadcast leaves behind is what the next one and other classes read. Callers that use
 * createInstance share one object; the peers branch needs setmManager, setmChannel and
 * setmActivity to have run first, and serviceInfoProcess needs a non-null manager and channel.
 */
package com.bridario.directwifi.Receivers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.bridario.directwifi.ChatActivity;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.InitThreads.ClientInit;
import com.bridario.directwifi.InitThreads.ServerInit;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.R;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.PeertopeerDetails;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State lives in plain fields, so it carries from one broadcast to the next only on the object
 * that receives them. A separately constructed receiver starts with a null manager, channel and
 * activity and a role of zero.
 */
public class WifiDirectBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiDirectBroadcastReceiver";
    /**
     * Comes from setmManager, or is fetched lazily from the receiving context in the connection
     * branch when still null; serviceInfoProcess dereferences it without a check.
     */
    private WifiP2pManager mManager;
    /**
     * Replaced with a fresh channel every time a connected network is reported outside the chat
     * screen, so later peer requests and serviceInfoProcess use the most recent channel.
     */
    private WifiP2pManager.Channel mChannel;
    /**
     * Public and static, so other code can read or overwrite the shared object directly as well as
     * through createInstance.
     */
    public static WifiDirectBroadcastReceiver instance;
    /**
     * Reassigned from Global at the start of every onReceive; only the peers-changed branch reads
     * it.
     */
    private MainActivity activity;
    /**
     * The current* and m* task fields are rewritten on each connection change; the only one
     * compared is mclassName, which decides whether the chat screen is in front.
     */
    ActivityManager currentManager;
    String currentpackageName;
    ActivityManager mActivityManager;
    String mpackageName;
    String mclassName;
    /**
     * Must host a fragment with id fragment_list that implements PeerListListener, otherwise the
     * cast in the peers branch throws ClassCastException.
     */
    private Activity mActivity;
    /**
     * Lazily creates the receiver on the first call and returns that same object on every later
     * call while the static field is untouched.
     */
    public static WifiDirectBroadcastReceiver createInstance() {
        if (instance == null) {
            instance = new WifiDirectBroadcastReceiver();
        }
        return instance;
    }

    /**
     * Handed out by reference from getPeersName, so callers see and share the same list object.
     */
    private List<String> peersName = new ArrayList<String>();
    /**
     * peerListListener refills this list in place with clear and addAll instead of replacing it,
     * so a reference obtained from getPeers stays current.
     */
    public List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    public List<WifiP2pDevice> peers1 = new ArrayList<WifiP2pDevice>();
    private boolean retryChannel = false;

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getPeersName() {
        return peersName;
    }

    /**
     * The same object peerListListener refills; changes a caller makes to it also affect the
     * equality test that decides whether the next refresh happens.
     */
    public List<WifiP2pDevice> getPeers() {
        return peers;
    }


    /**
     * Zero until the first connection-info callback with a formed group, then IS_OWNER or
     * IS_CLIENT. The disconnect path does not reset it, so it keeps the last role.
     */
    private int isGroupeOwner;
    /**
     * The same values are copied into Global.grpowner so other classes can read the role without
     * holding this receiver.
     */
    public final static int IS_OWNER = 1;
    public final static int IS_CLIENT = 2;

    /**
     * Returns 0 before any group has formed, so callers should treat anything other than IS_OWNER
     * or IS_CLIENT as unknown.
     */
    public int isGroupeOwner() {
        return isGroupeOwner;
    }

    /**
     * Set from WifiP2pInfo.groupOwnerAddress in the connection-info callback, null before that,
     * and passed to ClientInit when this device joins as a client.
     */
    private InetAddress ownerAddr;

    public InetAddress getOwnerAddr() {
        return ownerAddr;
    }

    /**
     * The three setters inject framework handles. The peers branch requests peers only after
     * setmManager and setmActivity have run, and it uses whatever channel is stored at that
     * moment, which a later connected broadcast may already have replaced.
     */
    public void setmManager(WifiP2pManager mManager) {
        this.mManager = mManager;
    }

    public void setmChannel(WifiP2pManager.Channel mChannel) {
        this.mChannel = mChannel;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Overwritten with each lookup result in the peer callbacks, so after several connected peers
     * it holds the query for the last one handled.
     */
    List<ContactDetails> contactDetails=new ArrayList<ContactDetails>();
    /**
     * Dispatches on the intent action. The first if only logs the P2P state; a separate if/else-if
     * chain below does the work, so a state-change broadcast passes through both. Other actions
     * cause nothing beyond the database init and the log line.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-read on every broadcast. A null value is only checked in the peers branch.
        activity= Global.getInstance().mainActivity;
        // Runs before any branch because the connection callbacks later call
        // DatabaseManager.getInstance and expect it to be set up.
        DatabaseManager.init(context);
        String action = intent.getAction();
        Log.d(TAG, "ok _"+action);
        // Log the Wi-Fi Direct state
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // The -1 default means a missing extra is logged as not enabled.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                Log.v(TAG, "P2P  Enabled");
            } else {
                Log.v(TAG, "P2P  Not Enabled");
            }
        }
        if (action.equals(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION))
        {
            // Only the enabled case acts; a disabled state makes no attempt to turn P2P back on.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED)
            {
                // Builds a new manager and channel from the receiving context instead of using
                // mManager and mChannel; the channel is local and is dropped after the reflective
                // call.
                WifiP2pManager manager = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
                WifiP2pManager.Channel channel = manager.initialize(context, context.getMainLooper(), null);
                // Call the hidden enableP2p method through reflection; failures are ignored
                try
                {
                    // getMethod finds only a public method with exactly this name and a single
                    // Channel parameter. When the platform lacks it, the NoSuchMethodException is
                    // caught with everything else, and the broadcast carries on.
                    Method method = manager.getClass().getMethod("enableP2p", WifiP2pManager.Channel.class);
                    method.invoke(manager, channel);
                }
                catch (Exception e1)
                {
                }
            }
        }
        else if (action.equals(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION))
        {
            Log.d(TAG, "else if1 "+action);
            Log.v(TAG, "WIFI_P2P_PEERS_CHANGED_ACTION");

            // Call WifiP2pManager.requestPeers() to get a list of current peers

            if(activity!=null) {
                // Uses the activity rather than the receiving context to obtain the manager and
                // channel, which is why this whole branch is guarded by the activity null check.
                WifiP2pManager manager = (WifiP2pManager)activity.getSystemService(Context.WIFI_P2P_SERVICE);
                WifiP2pManager.Channel channel = manager.initialize(activity, activity.getMainLooper(), null);
                // Call the hidden enableP2p method through reflection; failures are ignored
                try
                {
                    Method method1=manager.getClass().getMethod("enableP2p",WifiP2pManager.Channel.class);
                    method1.invoke(manager,channel);

                }
                catch (Exception e1)
                {
                }
                // The -1 default matches neither enabled nor disabled, so when this broadcast
                // carries no state extra the activity's flag is left as it was.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    Log.d(TAG, "Wifi Direct enabled");
                    activity.setIsWifiP2pEnabled(true);
                } else if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                    Log.d(TAG, "Wifi Direct disabled");
                    activity.setIsWifiP2pEnabled(false);
                }

                // The results go to the fragment with id fragment_list, which must implement
                // PeerListListener. This needs setmActivity to have been called: an instance that
                // only took the manager in a connection change skips it.
                if (mManager != null && mActivity != null) {
                    mManager.requestPeers(mChannel, (WifiP2pManager.PeerListListener) mActivity.getFragmentManager()
                            .findFragmentById(R.id.fragment_list));
                }

            }



        }else if (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
            // Respond to new connection or disconnections
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // Whether another package is installed picks one of two paths: the first reads its
            // shared preferences and gates all further work on them, and the second skips that
            // gate.
            PackageManager packageManager = context.getPackageManager();
            boolean app_installed = false;
            try {
                packageManager.getPackageInfo("com.freeapp.directwifi", PackageManager.GET_ACTIVITIES);
                app_installed = true;

            }
            catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            if (app_installed) {

                Log.d("GLOBAL STATE",""+ Global.getInstance().global_state);
                String data_string=null;
                try {

                    // Opens the other package's demopref preferences through a package context; an
                    // absent key yields the default No Value. If the context cannot be created,
                    // the exception is logged and data_string keeps its null start value.
                    SharedPreferences sharedPrefs = context.createPackageContext("com.freeapp.directwifi",0)
                            .getSharedPreferences("demopref",0);
                    data_string= sharedPrefs.getString("demostring","No Value");
                    Log.v("data value found",data_string);
                }
                catch (PackageManager.NameNotFoundException e){
                    Log.e("Not data shared", e.toString());
                }

                try {
                    // Reads paidpref through a package context for this app's own package; the
                    // value is only logged and changes no behaviour.
                    SharedPreferences pref = context.createPackageContext("com.bridario.directwifi", 0)
                            .getSharedPreferences("paidpref", 0);
                    String paid = pref.getString("paidstring", "No Value");
                    Log.v("data value found", paid);
                }
                catch (PackageManager.NameNotFoundException e){

                    Log.e("Not data shared", e.toString());
                }

                currentManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
                // getRunningTasks(1).get(0) takes the single topmost task; the name is only
                // logged.
                currentpackageName = currentManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                Log.d("PAYY Currentpackaggename", currentpackageName);
                // The connection handling runs for any stored value other than start, including
                // the No Value default; when the value is start, the broadcast ends here.
                if (!data_string.equals("start")) {

                    currentManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
                    currentpackageName = currentManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                    Log.d("Currentpackaggename", currentpackageName);
                    // A connected network resets global_state to 0. When disconnected and
                    // global_state is 1, the connect dialog is dismissed if it is showing and a
                    // toast is shown. For example, with global_state 1 and the dialog open, a
                    // disconnect closes the dialog and shows the toast; with global_state 0,
                    // nothing happens here.
                    if (networkInfo.isConnected()) {
                        Global.getInstance().global_state =0;

                    }else if (Global.getInstance().global_state == 1) {
                        if(Global.getInstance().connectProgressDialog!=null&&Global.getInstance().connectProgressDialog.isShowing()) {

                            Global.getInstance().connectProgressDialog.dismiss();
                        }
                        Toast.makeText(context,"Your connection disconnected", Toast.LENGTH_SHORT).show();



                    }

                    Log.d(TAG, "ACTION " + action);



                    mActivityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

                    mpackageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                    // The top task is queried a second time for the class name; the result is
                    // compared with the full chat activity class name below.
                    mclassName = mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();
                    // String.valueOf on a Class gives "class " plus the full name, so cutting 6
                    // characters leaves the bare name. For example, "class
                    // com.bridario.directwifi.MainActivity" becomes
                    // "com.bridario.directwifi.MainActivity".
                    String projectclassString = String.valueOf(MainActivity.class).substring(6);

                    // While the chat screen is in front, connection changes do not reconnect; they
                    // only count. For example, with receiver_toast at 1 and the count at 0, the
                    // third such broadcast brings the count to 3, shows the chat name followed by
                    // is out of range trying to connect, and clears both the flag and the count.
                    if (mclassName.equals("com.bridario.directwifi.ChatActivity")) {
                        Log.d("WifiDirectBroadcastReceiverEQUAL","equal if condition");
                        Global.getInstance().receiver_toast_count=Global.getInstance().receiver_toast_count+1;
                        if(Global.getInstance().receiver_toast_count==3&&Global.getInstance().receiver_toast==1){
                            Global.getInstance().showToast(Global.getInstance().chatname+" is out of range trying to connect");
                            Global.getInstance().receiver_toast=0;
                            Global.getInstance().receiver_toast_count=0;
                        }
                    } else {
                        // Clearing the flag here means the out-of-range toast needs a later peer
                        // callback or this-device broadcast to set it back to 1.
                        Global.getInstance().receiver_toast=0;
                        if (mManager == null) {
                            mManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
                        }
                        // Reads the same network extra again; connected and disconnected lead to
                        // entirely different work below.
                        NetworkInfo mNetwork = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                        if (mNetwork.isConnected()) {
                            Log.v(TAG, "Network connected ok");
                            //Fetch the list of peers to which the device is connected after successful connection
                            mChannel = mManager.initialize(context, Looper.getMainLooper(), null);
                            // Both requests are asynchronous and use the new channel created just
                            // above; their callbacks run on the main looper passed to initialize,
                            // not inside this method.
                            mManager.requestPeers(mChannel, new WifiP2pManager.PeerListListener() {
                                public void onPeersAvailable(WifiP2pDeviceList peers) {
                                    // Handles every device reported as CONNECTED. With several
                                    // connected peers, each one overwrites the Global address and
                                    // name, so the last one in iteration order remains.
                                    for (WifiP2pDevice peer : peers.getDeviceList())
                                    {
                                        if (peer.status == WifiP2pDevice.CONNECTED)
                                        {
                                            Global.getInstance().device_address_id = peer.deviceAddress;
                                            Global.getInstance().chatname = peer.deviceName;
                                            Global.getInstance().receiver_toast=1;
                                            try {
                                                // Looks up a saved contact by the peer's address. An
                                                // empty result keeps the device name as chatname;
                                                // when several rows match, the first one's stored
                                                // name replaces it.
                                                contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress",peer.deviceAddress).query();
                                                if(contactDetails.size()>0){
                                                    Global.getInstance().chatname=contactDetails.get(0).getRequestedEmpfName();
                                                }
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }



                                }

                            });
                            //Fetch the connection information which is the IP info of the device
                            mManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener() {
                                public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                    // Runs once the framework answers with group information; it
                                    // sets the role, the owner address and the server IP before
                                    // any thread starts.
                                    InetAddress groupOwnerAddress = info.groupOwnerAddress;
                                    //store groupOwnerAddress of the device
                                    ownerAddr = groupOwnerAddress;
                                    Global.getInstance().serverip = String.valueOf(info.groupOwnerAddress).substring(1);
                                    Log.d("serverip", Global.getInstance().serverip);
                                    Log.d("own", "" + String.valueOf(ownerAddr));
                                    // A formed group where this device owns it leads to the server
                                    // thread. A formed group where it does not leads to the client
                                    // thread. A group that has not formed starts nothing and
                                    // leaves the role as it was.
                                    if (info.groupFormed && info.isGroupOwner) //If connection is formed and it is the group owner
                                    {
                                        isGroupeOwner = IS_OWNER;
                                        Global.getInstance().grpowner = IS_OWNER;
                                        // With isGroupeOwner just set to IS_OWNER, this selects
                                        // ServerInit.
                                        if (isGroupeOwner() == WifiDirectBroadcastReceiver.IS_OWNER) //Then start the server to listen for messages
                                        {
                                           // A new server thread starts on every connected
                                           // broadcast that reaches this callback.
                                           new ServerInit().start();
                                        } else if (isGroupeOwner() == WifiDirectBroadcastReceiver.IS_CLIENT) // If it is the client, start the client towards the owner
                                        {
                                            new ClientInit(getOwnerAddr()).start();
                                        }

                                        try {
                                            // Looks for rows whose backpressedStatus equals b.
                                            // When there are none, a row with status values a and
                                            // Global.connect_deviceaddress is inserted first. In
                                            // both cases the chat screen is then opened, and a
                                            // failed insert is only printed, so the screen still
                                            // opens.
                                            List<PeertopeerDetails> peertopeerDetailses = DatabaseManager.getInstance().getPeertopeerDetailsDao().queryBuilder().where().eq("backpressedStatus", "b").query();
                                            if (peertopeerDetailses.size() == 0) {
                                                PeertopeerDetails peertopeerDetails = new PeertopeerDetails();
                                                peertopeerDetails.setBackpressedStatus("a");
                                                peertopeerDetails.setDeviceAddress(Global.getInstance().connect_deviceaddress);
                                                peertopeerDetails.setStatus("a");
                                                try {
                                                    DatabaseManager.getInstance().getPeertopeerDetailsDao().create(peertopeerDetails);
                                                    peertopeerDetails = new PeertopeerDetails();
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                                // Prefers starting from the main activity when
                                                // Global holds one; otherwise it starts from the
                                                // receiver context, which is not an activity and so
                                                // needs FLAG_ACTIVITY_NEW_TASK.
                                                if (Global.getInstance().mainActivity != null) {

                                                    Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                                    Global.getInstance().mainActivity.startActivity(intent);

                                                } else {
                                                    Intent intent = new Intent();
                                                    // Targets the chat activity by explicit package and
                                                    // class name strings, so these must stay in step
                                                    // with the real package and class.
                                                    intent.setClassName("com.bridario.directwifi", "com.bridario.directwifi.ChatActivity");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(intent);
                                                }
                                            } else {
                                                if (Global.getInstance().mainActivity != null) {

                                                    Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                                    Global.getInstance().mainActivity.startActivity(intent);

                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setClassName("com.bridario.directwifi", "com.bridario.directwifi.ChatActivity");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(intent);
                                                }

                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }

                                    } else if (info.groupFormed) {
                                        // Client role: the thread started below connects to
                                        // ownerAddr, which this same callback set just before.
                                        isGroupeOwner = IS_CLIENT;
                                        Global.getInstance().grpowner = IS_CLIENT;
                                        if (isGroupeOwner() == WifiDirectBroadcastReceiver.IS_OWNER) {
                                            new ServerInit().start();
                                        } else if (isGroupeOwner() == WifiDirectBroadcastReceiver.IS_CLIENT) {
                                            // getOwnerAddr returns the address stored moments
                                            // earlier from info.
                                            new ClientInit(getOwnerAddr()).start();
                                        }
                                        try {
                                            // Same database step as in the owner path: insert a
                                            // row only when no row with b exists, then open the
                                            // chat screen either way.
                                            List<PeertopeerDetails> peertopeerDetailses = DatabaseManager.getInstance().getPeertopeerDetailsDao().queryBuilder().where().eq("backpressedStatus", "b").query();
                                            if (peertopeerDetailses.size() == 0) {
                                                PeertopeerDetails peertopeerDetails = new PeertopeerDetails();
                                                peertopeerDetails.setBackpressedStatus("a");
                                                peertopeerDetails.setDeviceAddress(Global.getInstance().connect_deviceaddress);
                                                peertopeerDetails.setStatus("a");
                                                try {
                                                    DatabaseManager.getInstance().getPeertopeerDetailsDao().create(peertopeerDetails);
                                                    peertopeerDetails = new PeertopeerDetails();
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                                if (Global.getInstance().mainActivity != null) {

                                                    Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                                    Global.getInstance().mainActivity.startActivity(intent);

                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setClassName("com.bridario.directwifi", "com.bridario.directwifi.ChatActivity");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(intent);
                                                }
                                            } else {
                                                if (Global.getInstance().mainActivity != null) {

                                                    Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                                    Global.getInstance().mainActivity.startActivity(intent);

                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setClassName("com.bridario.directwifi", "com.bridario.directwifi.ChatActivity");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(intent);
                                                }

                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            });
                        } else {
                            // On disconnect, every peer-to-peer row is removed, including rows
                            // with b. The next connection's query therefore comes back empty, and
                            // a fresh row is inserted.
                            Log.v("network disconnected", "ok");
                            try {
                                // queryForAll returns an empty list when the table is empty, and
                                // that empty list is passed to delete.
                                List<PeertopeerDetails> list = DatabaseManager.getInstance().getPeertopeerDetailsDao().queryForAll();
                                DatabaseManager.getInstance().getPeertopeerDetailsDao().delete(list);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }else {

                // Used when the other package is not installed: the package name comes from the
                // FacebookSdk application context and is only logged. There is no preference gate
                // here, so the connection handling always runs.
                currentpackageName = FacebookSdk.getApplicationContext().getPackageName();
                Log.d("Currentpackaggename", currentpackageName);
                // Unlike the installed path, a disconnect with global_state 1 dismisses the dialog
                // but shows no toast.
                if (networkInfo.isConnected()) {
                    Global.getInstance().global_state =0;
                }else if (Global.getInstance().global_state == 1) {
                    if(Global.getInstance().connectProgressDialog!=null&&Global.getInstance().connectProgressDialog.isShowing()) {

                        Global.getInstance().connectProgressDialog.dismiss();
                    }

                }

                Log.d(TAG, "ACTION " + action);



                mActivityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

                mpackageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                // Same top-task class lookup as the installed path, feeding the chat-screen
                // comparison below.
                mclassName = mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();
                String projectclassString = String.valueOf(MainActivity.class).substring(6);

                // Same foreground-chat counting as the installed path: at the third broadcast,
                // with the flag armed, the out-of-range toast is shown and both values reset.
                if (mclassName.equals("com.bridario.directwifi.ChatActivity")) {
                    Log.d("WifiDirectBroadcastReceiverEQUAL","equal if condition");
                    Global.getInstance().receiver_toast_count=Global.getInstance().receiver_toast_count+1;
                    if(Global.getInstance().receiver_toast_count==3&&Global.getInstance().receiver_toast==1){
                        Global.getInstance().showToast(Global.getInstance().chatname+" is out of range trying to connect");
                        Global.getInstance().receiver_toast=0;
                        Global.getInstance().receiver_toast_count=0;
                    }
                } else {
                    // Leaving the chat screen disarms the out-of-range toast, as in the installed
                    // path.
                    Global.getInstance().receiver_toast=0;
                    if (mManager == null) {
                        mManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
                    }
                    NetworkInfo mNetwork = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                    // Connected: a new channel is created, the connected peer is recorded and the
                    // role is set. Disconnected: every peer-to-peer row is deleted.
                    if (mNetwork.isConnected()) {
                        Log.v(TAG, "Network connected ok");
                        //Fetch the list of peers to which the device is connected after successful connection
                        mChannel = mManager.initialize(context, Looper.getMainLooper(), null);
                        mManager.requestPeers(mChannel, new WifiP2pManager.PeerListListener() {
                            public void onPeersAvailable(WifiP2pDeviceList peers) {
                                // The last CONNECTED device in the list decides
                                // Global.device_address_id and chatname, with a saved contact name
                                // replacing the device name when one matches.
                                for (WifiP2pDevice peer : peers.getDeviceList())
                                {
                                    if (peer.status == WifiP2pDevice.CONNECTED)
                                    {
                                        Global.getInstance().device_address_id = peer.deviceAddress;
                                        Global.getInstance().chatname = peer.deviceName;
                                        Global.getInstance().receiver_toast=1;
                                        try {
                                            contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress",peer.deviceAddress).query();
                                            if(contactDetails.size()>0){
                                                Global.getInstance().chatname=contactDetails.get(0).getRequestedEmpfName();
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                }



                            }

                        });
                        //Fetch the connection information which is the IP info of the device
                        mManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener() {
                            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                InetAddress groupOwnerAddress = info.groupOwnerAddress;
                                //store groupOwnerAddress of the device
                                ownerAddr = groupOwnerAddress;
                                // Strips the leading slash from the owner address text in the same
                                // way as the installed path.
                                Global.getInstance().serverip = String.valueOf(info.groupOwnerAddress).substring(1);
                                Log.d("serverip", Global.getInstance().serverip);
                                Log.d("own", "" + String.valueOf(ownerAddr));
                                // Owner leads to ServerInit, formed-but-not-owner leads to
                                // ClientInit toward ownerAddr, and an unformed group starts
                                // nothing.
                                if (info.groupFormed && info.isGroupOwner) //If connection is formed and it is the group owner
                                {
                                    isGroupeOwner = IS_OWNER;
                                    Global.getInstance().grpowner = IS_OWNER;
                                    if (isGroupeOwner() == WifiDirectBroadcastReceiver.IS_OWNER) //Then start the server to listen for messages
                                    {
                                        new ServerInit().start();
                                    } else if (isGroupeOwner() == WifiDirectBroadcastReceiver.IS_CLIENT) // If it is the client, start the client towards the owner
                                    {
                                        new ClientInit(getOwnerAddr()).start();
                                    }

                                    try {
                                        // Inserts a row only when no row with b exists, then opens
                                        // the chat screen whether or not the insert succeeded.
                                        List<PeertopeerDetails> peertopeerDetailses = DatabaseManager.getInstance().getPeertopeerDetailsDao().queryBuilder().where().eq("backpressedStatus", "b").query();
                                        if (peertopeerDetailses.size() == 0) {
                                            PeertopeerDetails peertopeerDetails = new PeertopeerDetails();
                                            peertopeerDetails.setBackpressedStatus("a");
                                            peertopeerDetails.setDeviceAddress(Global.getInstance().connect_deviceaddress);
                                            peertopeerDetails.setStatus("a");
                                            try {
                                                DatabaseManager.getInstance().getPeertopeerDetailsDao().create(peertopeerDetails);
                                                peertopeerDetails = new PeertopeerDetails();
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                            // Starting from a non-activity context needs
                                            // FLAG_ACTIVITY_NEW_TASK, hence the two start paths.
                                            if (Global.getInstance().mainActivity != null) {

                                                Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                                Global.getInstance().mainActivity.startActivity(intent);

                                            } else {
                                                Intent intent = new Intent();
                                                intent.setClassName("com.bridario.directwifi", "com.bridario.directwifi.ChatActivity");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            if (Global.getInstance().mainActivity != null) {

                                                Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                                Global.getInstance().mainActivity.startActivity(intent);

                                            } else {
                                                Intent intent = new Intent();
                                                intent.setClassName("com.bridario.directwifi", "com.bridario.directwifi.ChatActivity");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }

                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                } else if (info.groupFormed) {
                                    // Client role here; ownerAddr was assigned at the top of this
                                    // callback and is handed to ClientInit.
                                    isGroupeOwner = IS_CLIENT;
                                    Global.getInstance().grpowner = IS_CLIENT;
                                    if (isGroupeOwner() == WifiDirectBroadcastReceiver.IS_OWNER) {
                                        new ServerInit().start();
                                    } else if (isGroupeOwner() == WifiDirectBroadcastReceiver.IS_CLIENT) {
                                        new ClientInit(getOwnerAddr()).start();
                                    }
                                    try {
                                        // Same b-row check, insert and chat-screen start as the
                                        // owner path.
                                        List<PeertopeerDetails> peertopeerDetailses = DatabaseManager.getInstance().getPeertopeerDetailsDao().queryBuilder().where().eq("backpressedStatus", "b").query();
                                        if (peertopeerDetailses.size() == 0) {
                                            PeertopeerDetails peertopeerDetails = new PeertopeerDetails();
                                            peertopeerDetails.setBackpressedStatus("a");
                                            peertopeerDetails.setDeviceAddress(Global.getInstance().connect_deviceaddress);
                                            peertopeerDetails.setStatus("a");
                                            try {
                                                DatabaseManager.getInstance().getPeertopeerDetailsDao().create(peertopeerDetails);
                                                peertopeerDetails = new PeertopeerDetails();
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                            if (Global.getInstance().mainActivity != null) {

                                                Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                                Global.getInstance().mainActivity.startActivity(intent);

                                            } else {
                                                Intent intent = new Intent();
                                                intent.setClassName("com.bridario.directwifi", "com.bridario.directwifi.ChatActivity");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            if (Global.getInstance().mainActivity != null) {

                                                Intent intent = new Intent(Global.getInstance().mainActivity, ChatActivity.class);
                                                Global.getInstance().mainActivity.startActivity(intent);

                                            } else {
                                                Intent intent = new Intent();
                                                intent.setClassName("com.bridario.directwifi", "com.bridario.directwifi.ChatActivity");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }

                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                    } else {
                        // Clearing every row here is what lets the next connection insert a fresh
                        // a-status row.
                        Log.v("network disconnected", "ok");
                        try {
                            List<PeertopeerDetails> list = DatabaseManager.getInstance().getPeertopeerDetailsDao().queryForAll();
                            DatabaseManager.getInstance().getPeertopeerDetailsDao().delete(list);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }
        else if (action.equals(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)) {
            // Only arms the out-of-range toast; no peer or connection request is made for this
            // action.
            Log.d(TAG, "else if2 "+action);
            // Respond to this device's wifi state changing
            Log.v(TAG, "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
            // Setting the flag to 1 lets the chat-screen counter show the out-of-range toast the
            // next time the count reaches 3.
            Global.getInstance().receiver_toast=1;
        }

    }
    /**
     * Replaces peers with the new device list when it differs. getDeviceList returns a Collection,
     * copied into a List.
     */
    public WifiP2pManager.PeerListListener peerListListener = new WifiP2pManager.PeerListListener() {
        @Override
        public void onPeersAvailable(WifiP2pDeviceList peersList) {
            // The copy gives a List whose equals can be compared with peers.
            List<WifiP2pDevice> refreshedPeers = new ArrayList<WifiP2pDevice>(peersList.getDeviceList());
            // Out with the old, in with the new
            if (!refreshedPeers.equals(peers)) {
                peers.clear();
                peers.addAll(refreshedPeers);
            }

            // Checked after any refill, so it reports an empty result whether or not the list
            // changed.
            if (peers.size() == 0) {
                Log.d(TAG, "No device Found new method ");
            }
        }
    };



    /**
     * Registers a local DNS-SD service with one TXT entry, then adds a request for DNS-SD
     * services, both on the stored manager and channel. Both calls are asynchronous, and their
     * success and failure callbacks are empty, so neither outcome reaches the caller.
     */
    public void serviceInfoProcess() {

        // Create a string map containing information about your service.
        Map<String, String> record = new HashMap<String, String>();
        // TXT record values must be strings, so the port number is turned into text before it is
        // stored.
        record.put("listenport", String.valueOf(4444));


        // Service information.  Pass it an instance name, service type
        // _protocol._transportlayer , and the map containing
        // information other devices will want once they connect to this one.
        WifiP2pDnsSdServiceInfo serviceInfo =
                WifiP2pDnsSdServiceInfo.newInstance("_test", "_presence._tcp", record);


        // Registration failure codes arrive in onFailure and are dropped there.
        mManager.addLocalService(mChannel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int arg0) {
            }
        });

        // Add a service discovery request
        WifiP2pDnsSdServiceRequest serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();

        // A no-argument request from newInstance matches every DNS-SD service rather than one
        // instance name or type; failure codes are discarded in the same way as for the
        // registration.
        mManager.addServiceRequest(mChannel, serviceRequest, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code) {
                // Command failed.  Check for P2P_UNSUPPORTED, ERROR, or BUSY
            }
        });

    }


}
