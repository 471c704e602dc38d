/*
 * Stand-in for the phone's Wi-Fi Direct radio under Robolectric (whose own ShadowWifiP2pManager has
 * nothing for discoverPeers or requestPeers and sends no broadcasts). A run sets this device, the
 * peers in range and the role this device takes in a group. The radio answers discovery with those
 * peers and sends WIFI_P2P_STATE_CHANGED, THIS_DEVICE_CHANGED, PEERS_CHANGED and CONNECTION_CHANGED
 * as the system would (all but PEERS_CHANGED sticky). A connect forms a group with the peer on this
 * machine's loopback: the group owner's address is 127.0.0.1 in either role, so the other phone's
 * program (or a test) takes the other side of the sockets on this machine.
 */
package stubs.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

@Implements(WifiP2pManager.class)
public class WifiDirectRadio extends ShadowWifiP2pManager {

    private static WifiP2pDevice thisDevice = device("Phone", "02:00:00:00:00:01", WifiP2pDevice.AVAILABLE);
    private static final List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    private static boolean groupOwner = true;
    /** The peer of the group this device is in, null while there is none. */
    private static WifiP2pDevice groupPeer;
    private static boolean on;

    // ---- the run's side ----

    public static WifiP2pDevice device(String name, String address, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = status;
        return device;
    }

    /** This phone's name and address, as the radio reports them once it is switched on. */
    public static void setThisDevice(String name, String address) {
        thisDevice = device(name, address, WifiP2pDevice.AVAILABLE);
    }

    /** The phones in range; a discovery finds them. */
    public static void setPeers(WifiP2pDevice... devices) {
        peers.clear();
        for (WifiP2pDevice device : devices) {
            peers.add(device);
        }
    }

    /** One more phone in range. */
    public static void addPeer(WifiP2pDevice device) {
        peers.add(device);
    }

    /** Whether this device becomes the group owner (else the client) when a group forms. */
    public static void setGroupOwner(boolean owner) {
        groupOwner = owner;
    }

    /** A peer leaves the range: it drops from the peers, and its group, if any, ends. */
    public static void outOfRange(String address) {
        WifiP2pDevice peer = peer(address);
        peers.remove(peer);
        if (peer != null && peer == groupPeer) {
            groupPeer = null;
            thisDevice.status = WifiP2pDevice.AVAILABLE;
            sendSticky(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, new WifiP2pDevice(thisDevice)));
            sendConnection();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    /** A phone starting anew (each test): the radio is off, with the default device and no peers. */
    public static void reset() {
        ShadowWifiP2pManager.reset();
        thisDevice = device("Phone", "02:00:00:00:00:01", WifiP2pDevice.AVAILABLE);
        peers.clear();
        groupOwner = true;
        groupPeer = null;
        on = false;
    }

    // ---- the app's side ----

    /** The first channel switches the radio on: the state and this device go out as sticky broadcasts. */
    @Implementation
    protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        WifiP2pManager.Channel channel = super.initialize(context, looper, listener);
        if (!on) {
            on = true;
            sendSticky(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
            sendSticky(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, new WifiP2pDevice(thisDevice)));
        }
        return channel;
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
        success(listener);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        success(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        if (listener == null) {
            return;
        }
        final ArrayList<WifiP2pDevice> copies = new ArrayList<WifiP2pDevice>();
        for (WifiP2pDevice peer : peers) {
            copies.add(new WifiP2pDevice(peer));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPeersAvailable(new WifiP2pDeviceList(copies));
            }
        });
    }

    /**
     * Forms a group with the peer at once (the other phone accepts). Connecting again to the peer
     * of the group succeeds without a change; any other connect while in a group answers BUSY.
     */
    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, final WifiP2pManager.ActionListener listener) {
        WifiP2pDevice peer = peer(config.deviceAddress);
        if (peer == null || (groupPeer != null && groupPeer != peer)) {
            failure(listener, peer == null ? WifiP2pManager.ERROR : WifiP2pManager.BUSY);
            return;
        }
        success(listener);
        if (groupPeer == peer) {
            return;
        }
        groupPeer = peer;
        peer.status = WifiP2pDevice.CONNECTED;
        thisDevice.status = WifiP2pDevice.CONNECTED;
        sendSticky(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, new WifiP2pDevice(thisDevice)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        sendConnection();
    }

    @Implementation
    protected void requestConnectionInfo(WifiP2pManager.Channel channel, final WifiP2pManager.ConnectionInfoListener listener) {
        if (listener == null) {
            return;
        }
        final WifiP2pInfo info = info();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionInfoAvailable(info);
            }
        });
    }

    /** The hidden rename the app calls through reflection. */
    @Implementation
    protected void setDeviceName(WifiP2pManager.Channel channel, String name, WifiP2pManager.ActionListener listener) {
        thisDevice.deviceName = name;
        success(listener);
        sendSticky(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, new WifiP2pDevice(thisDevice)));
    }

    // ---- helpers ----

    private static WifiP2pDevice peer(String address) {
        for (WifiP2pDevice peer : peers) {
            if (peer.deviceAddress.equalsIgnoreCase(String.valueOf(address))) {
                return peer;
            }
        }
        return null;
    }

    private static WifiP2pInfo info() {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = groupPeer != null;
        info.isGroupOwner = info.groupFormed && groupOwner;
        try {
            info.groupOwnerAddress = info.groupFormed ? InetAddress.getByAddress(new byte[] {127, 0, 0, 1}) : null;
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    private static void sendConnection() {
        boolean connected = groupPeer != null;
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        sendSticky(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info())
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network));
    }

    private static void sendSticky(Intent intent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void success(final WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    private static void failure(final WifiP2pManager.ActionListener listener, final int reason) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(reason);
                }
            });
        }
    }
}
