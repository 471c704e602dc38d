/*
 * Shows the Wi-Fi Direct peers found by discovery as a tappable list, starts a connection or opens
 * a chat from a tap, and writes this device's own address into the stored employee records.
 * onPeersAvailable refills the shared peers list that the inner adapter wraps and then refreshes
 * it. getView draws each row, inserts a PeersconnectionDetails row for it, may call peerconnect
 * for available peers, and puts chat target fields in Global for connected peers. The
 * PeersconnectionDetails table is emptied when the activity is created, on each new peer list and
 * in clearPeers. updateThisDevice reads mContentView, so onCreateView must have run first.
 */
package com.bridario.directwifi.WifiConnect;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridario.directwifi.API.POJO.Profile;
import com.bridario.directwifi.ChatActivity;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.R;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.models.PeersconnectionDetails;
import com.bridario.directwifi.models.PeertopeerDetails;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceListFragment extends ListFragment implements WifiP2pManager.PeerListListener {
    /**
     * The adapter is built around this same list instance, so the code changes it in place (clear,
     * addAll) and then calls notifyDataSetChanged. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    /**
     * Created by onInitiateDiscovery and null until then. It is dismissed when peers arrive and
     * cancelled in onPause, onStop and onDestroy.
     */
    ProgressDialog progressDialog = null;
    View mContentView = null;
    /**
     * Holds this device as last passed to updateThisDevice; getDevice returns null before the
     * first update.
     */
    private WifiP2pDevice device;
    public String TAG = this.getClass().getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empties the peer connection table, so it only holds rows that getView writes while this
        // fragment shows peers. A SQLException is only printed and setup carries on.
        List<PeersconnectionDetails> temp_connectionDetails = null;
        try {
            temp_connectionDetails = DatabaseManager.getInstance().getPeersconnectionDetailsDao().queryForAll();
            if (temp_connectionDetails.size() > 0) {
                DatabaseManager.getInstance().getPeersconnectionDetailsDao().delete(temp_connectionDetails);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.d("DeviceListFragmentffff", peers.size() + "");
        if (peers.size() > 0) {
            for (WifiP2pDevice device : peers) {
                Log.v(TAG, "available_deviceaddress:" + device.deviceAddress);
                Log.v(TAG, "available_devicename:" + device.deviceName);
            }
        }
        // Binds the adapter to peers by reference. onPeersAvailable and clearPeers cast
        // getListAdapter() to WiFiPeerListAdapter, so this must run before either one is called.
        this.setListAdapter(new WiFiPeerListAdapter(getActivity(), R.layout.row_devices, peers));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because updateThisDevice looks up tv_myName and tv_myStatus
        // in it later.
        mContentView = inflater.inflate(R.layout.device_list, null);
        return mContentView;
    }

    public WifiP2pDevice getDevice() {
        return device;
    }

    /**
     * Turns a WifiP2pDevice status constant into a label, for example CONNECTED gives "Connected",
     * and any other value gives "Unknown". getView and onListItemClick compare these labels as
     * strings, so renaming one changes which rows connect or open chat.
     */
    private static String getDeviceStatus(int deviceStatus) {
        switch (deviceStatus) {
            case WifiP2pDevice.AVAILABLE:
                return "Available";
            case WifiP2pDevice.INVITED:
                return "Invited";
            case WifiP2pDevice.CONNECTED:
                return "Connected";
            case WifiP2pDevice.FAILED:
                return "Failed";
            case WifiP2pDevice.UNAVAILABLE:
                return "Unavailable";
            default:
                return "Unknown";

        }
    }

    /**
     * Opens the chat if a peer session exists or the peer is connected, otherwise
     * initiates a connection with the peer.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        try {
            // Set before any database access, so global_state is 1 even when the queries below
            // throw.
            Global.getInstance().global_state = 1;

            try {
                // Resets every peer-to-peer row flagged "b" to "a". This block has its own catch,
                // so a failure here is printed and the routing below still runs.
                List<PeertopeerDetails> peertopeerDetails = DatabaseManager.getInstance().getPeertopeerDetailsDao().queryBuilder().where().eq("backpressedStatus", "b").query();
                if (peertopeerDetails.size() > 0) {
                    Log.v(TAG, "peertopeerDetails" + peertopeerDetails.size());

                    for (PeertopeerDetails peertopeerDetails1 : peertopeerDetails) {
                        peertopeerDetails1.setBackpressedStatus("a");
                        DatabaseManager.getInstance().getPeertopeerDetailsDao().update(peertopeerDetails1);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If any PeertopeerDetails row exists at all, the tap opens ChatActivity whatever row
            // was tapped. position is used only in the else branch.
            List<PeertopeerDetails> peertopeerDetails = DatabaseManager.getInstance().getPeertopeerDetailsDao().queryForAll();
            for (PeertopeerDetails peertopeerDetails1 : peertopeerDetails) {
                Log.v("Temp device address", peertopeerDetails1.getDeviceAddress());
            }
            if (peertopeerDetails.size() > 0) {
                Log.d("DeviceListFragment", "Move to Chat Activity");
                Intent intent = new Intent(Global.getInstance().mainActivity,
                        ChatActivity.class);
                Global.getInstance().mainActivity.startActivity(intent);

            } else {
                Log.d("DeviceListFragment", "peertopeerDetails less than 0");
                // Reads the tapped peer from the adapter by position. This is the same
                // WifiP2pDevice that is stored in peers.
                WifiP2pDevice device = (WifiP2pDevice) getListAdapter().getItem(position);
                WifiP2pConfig config = new WifiP2pConfig();
                config.deviceAddress = device.deviceAddress;
                config.wps.setup = WpsInfo.PBC;

                // chatname is set before the chat-or-connect choice, so both paths leave the
                // tapped device's name in Global.
                Global.getInstance().chatname = device.deviceName;

                Log.d("devicename", device.deviceName);

                // The row's status text was filled by getView from getDeviceStatus, so a row that
                // shows "Connected" opens the chat directly.
                TextView tv_status = (TextView) v.findViewById(R.id.tv_deviceDetails);

                if (tv_status.getText().toString().equals("Connected")) {
                    Intent intent = new Intent(Global.getInstance().mainActivity,
                            ChatActivity.class);
                    Global.getInstance().mainActivity.startActivity(intent);
                } else {
                    DeviceDetailFragment deviceDetailFragment = new DeviceDetailFragment();
                    // A new DeviceDetailFragment is made only to call peerconnect with the tapped
                    // address. The WifiP2pConfig built above is not passed on.
                    deviceDetailFragment.peerconnect(device.deviceAddress);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Array adapter for ListFragment that maintains WifiP2pDevice list.
     */
    private class WiFiPeerListAdapter extends ArrayAdapter<WifiP2pDevice> {

        /**
         * This is the same list object as the fragment's peers field, so position indexes straight
         * into it.
         */
        private List<WifiP2pDevice> items;

        public WiFiPeerListAdapter(Context context, int textViewResourceId, List<WifiP2pDevice> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled convertView is reused; a row is inflated only when no view is passed in.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_devices, null);
            }

            DeviceDetailFragment deviceDetailFragment = new DeviceDetailFragment();
            WifiP2pDevice device = items.get(position);
            if (device != null) {
                LinearLayout llayout = (LinearLayout) v.findViewById(R.id.linearlayout1);
                TextView top = (TextView) v.findViewById(R.id.tv_deviceName);
                TextView bottom = (TextView) v.findViewById(R.id.tv_deviceDetails);
                if (top != null) {
                    top.setText(device.deviceName);
                    // Each bind of a row inserts a new PeersconnectionDetails record with status
                    // "o" and the current time. Scrolling or refreshing the list can therefore add
                    // several records for one address until the table is next emptied.
                    PeersconnectionDetails peersconnectionDetails = new PeersconnectionDetails();
                    peersconnectionDetails.setDeviceAddress(device.deviceAddress);
                    peersconnectionDetails.setCurrenttime(System.currentTimeMillis());
                    peersconnectionDetails.setStatus("o");

                    try {
                        // A failed insert is only printed, and the row is still drawn.
                        DatabaseManager.getInstance().getPeersconnectionDetailsDao().create(peersconnectionDetails);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "avaiable device Address:" + device.deviceAddress);
                }
                if (bottom != null) {
                    bottom.setText(getDeviceStatus(device.status));
                    // Drawing a row whose status is Available calls peerconnect while
                    // Global.available_connect is 0, so a connection attempt can start without a
                    // tap. This happens again on each rebind of such a row.
                    if (getDeviceStatus(device.status).equals("Available") && Global.getInstance().available_connect == 0) {
                        deviceDetailFragment.peerconnect(device.deviceAddress);
                    }
                    Log.v(TAG, "availabe_device_name" + device.deviceName);
                    // Both branches set the colour because a recycled row keeps the colour from
                    // its previous device. A name containing "[DW]" gets #009688 and every other
                    // name gets white.
                    if (device.deviceName.contains("[DW]")) {
                        llayout.setBackgroundColor(Color.parseColor("#009688"));
                    } else {
                        llayout.setBackgroundColor(Color.WHITE);
                    }
                    if (getDeviceStatus(device.status).equals("Connected")) {
                        Log.v(TAG, "Status Connected");
                        // For a connected peer, its address goes into device_address_id. chatname
                        // then becomes the requested employee name from the ContactDetails rows
                        // for that address. With two matching rows, the loop leaves the second
                        // row's name in place. With none, chatname falls back to the device name.
                        Global.getInstance().device_address_id = device.deviceAddress;

                        try {
                            List<ContactDetails> contactDetails = DatabaseManager.getInstance().getContactDetailsDao().queryBuilder().where().eq("requestedDeviceAddress", device.deviceAddress).query();
                            if (contactDetails.size() > 0) {
                                for (ContactDetails contactDetails1 : contactDetails) {
                                    Log.d("CCCCCNAME", contactDetails1.getRequestedEmpfName());
                                    Global.getInstance().chatname=contactDetails1.getRequestedEmpfName();
                                }
                            } else {
                                Log.d("CCCCCDDD",device.deviceName);
                                Global.getInstance().chatname = device.deviceName;
                            }
                            // This is inside the try, so connect_deviceaddress is left unchanged
                            // if the contact query throws.
                            Global.getInstance().connect_deviceaddress = device.deviceAddress;
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return v;

        }
    }

    /**
     * Update UI for this device and sync its address to the stored employee details.
     *
     * @param device WifiP2pDevice object
     */
    public void updateThisDevice(WifiP2pDevice device) {
        this.device = device;
        Log.v(TAG, "updatedevice");
        // One TextView variable serves two fields: it shows the device name now, and is then
        // pointed at tv_myStatus. tv_myStatus only gets its text at the end, after all database
        // work.
        TextView view = (TextView) mContentView.findViewById(R.id.tv_myName);
        view.setText(device.deviceName);
        view = (TextView) mContentView.findViewById(R.id.tv_myStatus);
        // Stored before the first loop because that loop compares each record against
        // Global.mydeviceAddress rather than against the parameter.
        Global.getInstance().mydeviceAddress = device.deviceAddress;

        List<EmployeeDetails> employeeDetailsList = null;
        try {
            employeeDetailsList = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (employeeDetailsList.size() > 0) {
            for (final EmployeeDetails employeeDetails : employeeDetailsList) {
                Log.v(TAG, "My address" + Global.getInstance().mydeviceAddress);
                // An empty own address skips every update in this first pass.
                if (!Global.getInstance().mydeviceAddress.isEmpty()) {
                    Log.v(TAG, "Device address not empty");
                    // Only records whose stored address differs are rewritten, saved locally and
                    // sent through updateEmployeeDetails. Both callbacks are empty, so the server
                    // result has no effect here.
                    if (!Global.getInstance().mydeviceAddress.equals(employeeDetails.getDeviceAddress())) {
                        Log.v(TAG, "Device address updating");
                        employeeDetails.setDeviceAddress(Global.getInstance().mydeviceAddress);
                        // A fbStatus whose string form is "null", meaning no value is set, is
                        // defaulted to 10 before saving.
                        if (String.valueOf(employeeDetails.getFbStatus()).equals("null")) {
                            employeeDetails.setFbStatus(10);
                        }
                        try {
                            DatabaseManager.getInstance().getEmployeeDetailsDao().update(employeeDetails);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        Profile profile = new Profile(employeeDetails);
                        Integer accountId = employeeDetails.getAccountId();
                        Global.getInstance().API.updateEmployeeDetails(profile, accountId, new Callback<retrofit.client.Response>() {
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
        } else {
            Log.v(TAG, "No employee found");
        }
        // This second pass works from device.deviceAddress, which holds the same value as
        // mydeviceAddress. A record already changed by the first loop now matches, so here it only
        // takes the reqAuth branch below.
        Global.getInstance().my_device_name = device.deviceName;
        try {
            List<EmployeeDetails> employeeDetails = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
            if (employeeDetails.size() > 0) {
                for (final EmployeeDetails employeeDetails1 : employeeDetails) {
                    if (employeeDetails1.getDeviceAddress() != null) {
                        // A non-null address that differs is replaced. reqAuth is filled with the
                        // current time in milliseconds only when it is missing.
                        if (!employeeDetails1.getDeviceAddress().equals(device.deviceAddress)) {
                            employeeDetails1.setDeviceAddress(device.deviceAddress);
                            if (employeeDetails1.getReqAuth() == null) {
                                employeeDetails1.setReqAuth(String.valueOf(System.currentTimeMillis()));
                            }
                            if (String.valueOf(employeeDetails1.getFbStatus()).equals("null")) {
                                employeeDetails1.setFbStatus(10);
                            }
                            // A SQLException here jumps to the outer catch and skips the remaining
                            // records. The status text at the end of the method is still set.
                            DatabaseManager.getInstance().getEmployeeDetailsDao().update(employeeDetails1);
                            Profile profile = new Profile(employeeDetails1);
                            Integer accountId = employeeDetails1.getAccountId();
                            Global.getInstance().API.updateEmployeeDetails(profile, accountId, new Callback<retrofit.client.Response>() {
                                @Override
                                public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                }
                            });
                        }
                    } else {
                        // A record with no address gets this device's address, and its reqAuth is
                        // always overwritten with the current time.
                        employeeDetails1.setDeviceAddress(device.deviceAddress);
                        employeeDetails1.setReqAuth(String.valueOf(System.currentTimeMillis()));
                        if (String.valueOf(employeeDetails1.getFbStatus()).equals("null")) {
                            employeeDetails1.setFbStatus(10);
                        }
                        DatabaseManager.getInstance().getEmployeeDetailsDao().update(employeeDetails1);
                        Profile profile = new Profile(employeeDetails1);
                        Integer accountId = employeeDetails1.getAccountId();
                        Global.getInstance().API.updateEmployeeDetails(profile, accountId, new Callback<retrofit.client.Response>() {
                            @Override
                            public void success(retrofit.client.Response response, retrofit.client.Response response2) {

                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }
                    // This can still be true only for a record whose address already matched,
                    // because both branches above fill reqAuth. For example, an address equal to
                    // this device's and a null reqAuth skips both branches and is saved and pushed
                    // here.
                    if (employeeDetails1.getReqAuth() == null) {
                        employeeDetails1.setReqAuth(String.valueOf(System.currentTimeMillis()));
                        if (String.valueOf(employeeDetails1.getFbStatus()).equals("null")) {
                            employeeDetails1.setFbStatus(10);
                        }
                        DatabaseManager.getInstance().getEmployeeDetailsDao().update(employeeDetails1);
                        Profile profile = new Profile(employeeDetails1);
                        Integer accountId = employeeDetails1.getAccountId();
                        Global.getInstance().API.updateEmployeeDetails(profile, accountId, new Callback<retrofit.client.Response>() {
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
                Log.v(TAG, "No employee found");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The status label is set last, after both passes.
        view.setText(getDeviceStatus(device.status));

    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peerList) {
        // A peer list means discovery answered, so the "finding peers" dialog from
        // onInitiateDiscovery is closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        peers.clear();
        if (peers.size() > 0) {
            for (WifiP2pDevice device : peers) {
                Log.v(TAG, "Peers available_deviceAddress:" + device.deviceAddress);
                Log.v(TAG, "Peers available_deviceName:" + device.deviceName);
            }
        }
        // Refills the list in place so the adapter bound in onActivityCreated sees the new peers.
        peers.addAll(peerList.getDeviceList());
        List<PeersconnectionDetails> temp_connectionDetails = null;
        try {
            // The table is emptied before the refresh below, so rebinding writes fresh rows for
            // the new peer set only.
            temp_connectionDetails = DatabaseManager.getInstance().getPeersconnectionDetailsDao().queryForAll();
            if (temp_connectionDetails.size() > 0) {
                DatabaseManager.getInstance().getPeersconnectionDetailsDao().delete(temp_connectionDetails);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ((WiFiPeerListAdapter) getListAdapter()).notifyDataSetChanged();
        if (peers.size() == 0) {
            Log.d("MainActivity", "No devices found");
        }

    }

    /**
     * Does the same work as onPeersAvailable, minus the dialog handling and the new peers: it
     * empties the list and the connection table, then redraws.
     */
    public void clearPeers() {
        peers.clear();
        if (peers.size() > 0) {
            for (WifiP2pDevice device : peers) {
                Log.v(TAG, "clearpeer() available_deviceAddress:" + device.deviceAddress);
                Log.v(TAG, "clearpeer() available_deviceName:" + device.deviceName);
            }
        }
        List<PeersconnectionDetails> temp_connectionDetails = null;
        try {
            temp_connectionDetails = DatabaseManager.getInstance().getPeersconnectionDetailsDao().queryForAll();
            if (temp_connectionDetails.size() > 0) {
                DatabaseManager.getInstance().getPeersconnectionDetailsDao().delete(temp_connectionDetails);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ((WiFiPeerListAdapter) getListAdapter()).notifyDataSetChanged();

    }

    public void onInitiateDiscovery() {
        // Any open dialog is dismissed first, so repeated discovery calls never stack dialogs.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // No dialog is shown when Global.progressDialogId is 1. Otherwise an indeterminate,
        // cancelable dialog appears, and cancelling it with back only closes it.
        if (Global.getInstance().progressDialogId != 1) {
            progressDialog = ProgressDialog.show(getActivity(), "Press back to cancel", "finding peers", true,
                    true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    }
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DeviceListFragment", "Destroy");
        // Cancels a still-visible discovery dialog so it doesn't outlive the fragment. An
        // IllegalStateException from cancel is ignored.
        if (progressDialog != null && progressDialog.isShowing()) {

            try {

                progressDialog.cancel();
            } catch (IllegalStateException e) {

            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("DeviceListFragment", "Stop");
        // Does the same cancel as onDestroy. Stopping the fragment ends the dialog even if no peer
        // list has arrived.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {

                progressDialog.cancel();
            } catch (IllegalStateException e) {

            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DeviceListFragment", "Pause");
        // Pausing also cancels the dialog, so it is gone before onStop or onDestroy run.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {

                progressDialog.cancel();
            } catch (IllegalStateException e) {

            }
        }

    }

    /**
     * An interface-callback for the activity to listen to fragment interaction
     * events.
     */
    public interface DeviceActionListener {

        void showDetails(WifiP2pDevice device);

        void cancelDisconnect();

        void connect(WifiP2pConfig config);

        void disconnect();
    }

}
