package stubs.shadows;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WifiP2pManager members that Robolectric leaves out (discovery, listening,
 * peers, cancelConnect): they throw there. As the framework does, each answers its listener on
 * the main thread; requestPeers gives the peers that the host side (the radio) has found. The
 * rest is Robolectric's ShadowWifiP2pManager. Enabled for every test in robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class ShadowBandWifiP2pManager extends ShadowWifiP2pManager {
    private static final List<WifiP2pDevice> sPeers = new ArrayList<WifiP2pDevice>();
    private static boolean sDiscovering = false;

    /** The host side: the peers that discovery finds. */
    public static synchronized void setPeers(List<WifiP2pDevice> peers) {
        sPeers.clear();
        sPeers.addAll(peers);
    }

    /** The host side: whether discovery runs. */
    public static synchronized boolean isDiscovering() {
        return sDiscovering;
    }

    @Resetter
    public static synchronized void resetPeers() {
        ShadowWifiP2pManager.reset();
        sPeers.clear();
        sDiscovering = false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void succeed(final ActionListener listener) {
        if (listener != null) {
            post(listener::onSuccess);
        }
    }

    private static synchronized void setDiscovering(boolean discovering) {
        sDiscovering = discovering;
    }

    @Implementation
    protected void discoverPeers(Channel channel, ActionListener listener) {
        setDiscovering(true);
        succeed(listener);
    }

    @Implementation
    protected void discoverPeersOnSpecificFrequency(Channel channel, int frequencyMhz, ActionListener listener) {
        discoverPeers(channel, listener);
    }

    @Implementation
    protected void stopPeerDiscovery(Channel channel, ActionListener listener) {
        setDiscovering(false);
        succeed(listener);
    }

    @Implementation
    protected void startListening(Channel channel, ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(Channel channel, ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void requestPeers(Channel channel, final PeerListListener listener) {
        final ArrayList<WifiP2pDevice> peers;
        synchronized (ShadowBandWifiP2pManager.class) {
            peers = sDiscovering ? new ArrayList<WifiP2pDevice>(sPeers) : new ArrayList<WifiP2pDevice>();
        }
        post(() -> listener.onPeersAvailable(new WifiP2pDeviceList(peers)));
    }
}
