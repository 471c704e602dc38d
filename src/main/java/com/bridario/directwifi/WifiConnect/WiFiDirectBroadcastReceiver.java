/*
 * Listens for Wi-Fi Direct system broadcasts and passes them on to the activity and its fragments.
 * Any broadcast with a device extra first tries to put "[DW]" in front of the local device name,
 * by calling setDeviceName through reflection on a new channel, and stores the device name in the
 * shared Global instance. It then branches on the action. A P2P state change sets the activity's
 * enabled flag and resets its data when disabled. A peers change asks the manager for peers for
 * the list fragment, a connection change asks for connection info for the detail fragment or
 * resets on disconnect, and a this-device change updates the list fragment.
 */
package com.bridario.directwifi.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.util.Log;

import com.bridario.directwifi.Global;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The manager and channel come from the creator and serve the peer and connection-info
	 * requests; the rename below uses its own manager and channel.
	 */
	private WifiP2pManager manager;
	private Channel channel;
	private MainActivity activity;

	public WiFiDirectBroadcastReceiver(WifiP2pManager manager, Channel channel,
			MainActivity activity) {
		super();
		this.manager = manager;
		this.channel = channel;
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v("wifi", "ok" + action);
		// The same extra is read again in the this-device branch; here it drives the rename for
		// any action that carries it.
		WifiP2pDevice p2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

		if (p2pDevice != null) {

			final String dw = "[DW]";
			// A name that already contains the marker anywhere is left alone, so repeated
			// broadcasts don't stack prefixes; "Pixel" becomes "[DW]Pixel" once.
			if(!p2pDevice.deviceName.contains(dw))
			{
				final String finalDevName = dw + p2pDevice.deviceName;
				try {
					WifiP2pManager mgr = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
					// A separate channel on the main looper is set up just for the rename, with no
					// channel listener.
					Channel chl = mgr.initialize(context, context.getMainLooper(), null);
					if(finalDevName.substring(0, 4).equals(dw))
					{
						//Set method and atributes
						Class[] paramTypes = new Class[3];
						paramTypes[0] = WifiP2pManager.Channel.class;
						paramTypes[1] = String.class;
						paramTypes[2] = WifiP2pManager.ActionListener.class;

						//Get setDeviceName method from WifiP2PManager
						Method setDeviceName = mgr.getClass().getMethod("setDeviceName", paramTypes);

						//Method:true
						setDeviceName.setAccessible(true);

						//Set your Device Name
						Object arg[] = new Object[3];
						arg[0] = chl;
						arg[1] = finalDevName;
						arg[2] = new WifiP2pManager.ActionListener() {

							@Override
							public void onSuccess() {
								// Listener callbacks come through the main looper after this
								// onReceive has returned, so on success this replaces the
								// unprefixed name stored at the end of the device block.
								Global.getInstance().my_device_name = finalDevName;
								Log.d("setDeviceName succeeded", "setDeviceName succeeded");
							}

							@Override
							public void onFailure(int reason) {
								Log.d("setDeviceName failed", "setDeviceName failed");
							}
						};
						setDeviceName.invoke(mgr, arg);
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			// Stored for every broadcast with a device extra, whether or not the rename was tried
			// or worked.
			Global.getInstance().my_device_name = p2pDevice.deviceName;
		}

		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// A missing extra yields -1, which is not ENABLED and so takes the disabled path,
			// including resetData.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				activity.setIsWifiP2pEnabled(true);
			} else {
				activity.setIsWifiP2pEnabled(false);
				activity.resetData();
			}

		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

			// Request available peers from the wifi p2p manager. This is an
			// asynchronous call and the calling activity is notified with a
			// callback on PeerListListener.onPeersAvailable()
			int wifiState = intent.getIntExtra(
					WifiP2pManager.EXTRA_WIFI_STATE,
					WifiP2pManager.WIFI_P2P_STATE_DISABLED);
			// The state is only logged here; with the DISABLED default, a broadcast without the
			// extra logs "disabled".
			if (wifiState == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				Log.d(WiFiDirectBroadcastReceiver.class.getSimpleName(),"Wifi Direct " + "enabled");
			} else if (wifiState == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
				Log.d(WiFiDirectBroadcastReceiver.class.getSimpleName(),
						"Wifi Direct " + "disabled");
			}
			if (manager != null) {
				// Peers go to whatever fragment sits at fragment_list, which must implement
				// PeerListListener or the cast throws ClassCastException.
				manager.requestPeers(
						channel,
						(PeerListListener) activity.getFragmentManager()
								.findFragmentById(R.id.fragment_list));
			}
			Log.d("MainActivity", "P2P peers changed123");

		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
				.equals(action)) {

			if (manager == null) {
				return;
			}

			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

			if (networkInfo.isConnected()) {

				// we are connected with the other device, request connection
				// info to find group owner IP

				DeviceDetailFragment fragment = (DeviceDetailFragment) activity
						.getFragmentManager().findFragmentById(
								R.id.fragment_detail);
				// The detail fragment receives the connection info, with the group owner address,
				// through its ConnectionInfoListener callback.
				manager.requestConnectionInfo(channel, fragment);
			} else {
				// It's a disconnect
				activity.resetData();
			}

		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
				.equals(action)) {

			DeviceListFragment fragment = (DeviceListFragment) activity
					.getFragmentManager().findFragmentById(R.id.fragment_list);
			// The broadcast's own device object is passed on; the rename started above does not
			// change it.
			fragment.updateThisDevice((WifiP2pDevice) intent
					.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));

		}
	}
}
