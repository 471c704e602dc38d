package com.bridario.directwifi.WifiConnect;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridario.directwifi.Global;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.R;

/**
 * The connection part of the Available Devices page: shows the group this device is in, and
 * connects to a peer through the Wi-Fi Direct manager and channel of the running MainActivity.
 */
public class DeviceDetailFragment extends Fragment implements WifiP2pManager.ConnectionInfoListener {
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.device_detail, null);
        return mContentView;
    }

    /**
     * The connection info of a formed group: the connecting dialog closes and the role shows.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        dismissProgress();
        TextView status = (TextView) mContentView.findViewById(R.id.tv_group_status);
        if (info.groupFormed && info.isGroupOwner) {
            status.setText("Connected: this device is the group owner");
        } else if (info.groupFormed) {
            status.setText("Connected to the group owner " + info.groupOwnerAddress.getHostAddress());
        } else {
            status.setText("Not connected");
        }
    }

    public void resetViews() {
        ((TextView) mContentView.findViewById(R.id.tv_group_status)).setText("Not connected");
    }

    /**
     * Connects to the peer with a push-button setup, with Global.connectProgressDialog shown until the
     * connection info arrives. Works on an unattached instance.
     */
    public void peerconnect(String deviceAddress) {
        final MainActivity activity = Global.getInstance().mainActivity;
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        dismissProgress();
        Global.getInstance().connectProgressDialog = ProgressDialog.show(activity, "Press back to cancel",
                "Connecting to " + deviceAddress, true, true);
        activity.getManager().connect(activity.getChannel(), config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // WiFiDirectBroadcastReceiver reports the connection when the group forms.
            }

            @Override
            public void onFailure(int reason) {
                dismissProgress();
                Toast.makeText(activity, "Connect failed. Retry.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void dismissProgress() {
        ProgressDialog progressDialog = Global.getInstance().connectProgressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
