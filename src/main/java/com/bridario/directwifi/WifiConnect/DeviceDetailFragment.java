package com.bridario.directwifi.WifiConnect;

import android.app.Fragment;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * The connection part of the Available Devices page.
 */
public class DeviceDetailFragment extends Fragment implements WifiP2pManager.ConnectionInfoListener {

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
    }

    public void peerconnect(String deviceAddress) {
    }
}
