/*
 * Checks NETWORK_SETUP of type P2PCLI: the program starts peer discovery, and WiFiDirectUtils
 * moves through states read by reflection from mCurrentState. With no peers after 6000 ms it sits
 * in SCANNED. Once the shadow manager lists a peer with the requested address, another 6000 ms
 * brings CONNECTING, and the group change that follows sends one PAIRING_COMPLETED.
 */
package com.sec.android.band.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.p2p.WifiP2pDevice;

import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import stubs.shadows.ShadowBandWifiP2pManager;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectClientTest {
    private final BandHost host = new BandHost();

    private String state() {
        // Reads the state through toString on the singleton's field, so the checks compare state
        // names such as SCANNED.
        return ReflectionHelpers.getField(WiFiDirectUtils.getInstance(host.app), "mCurrentState").toString();
    }

    @Test
    public void clientDiscoversThePeerConnectsAndReportsPairing() throws Exception {
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        // releasing an idle Wi-Fi Direct needs no listener
        WiFiDirectUtils.getInstance(host.app).release(null);

        host.broadcast("com.sec.android.band.NETWORK_SETUP", BandHost.bundle("type", "P2PCLI", "bssid", "02:aa:bb:cc:dd:ee"));
        assertTrue(ShadowBandWifiP2pManager.isDiscovering());
        // No peer has been listed yet, so after this wait the state is SCANNED and nothing is
        // reported.
        host.later(6000);
        assertEquals("SCANNED", state());
        assertEquals(0, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());

        WifiP2pDevice peer = new WifiP2pDevice();
        // The peer's address equals the bssid given to NETWORK_SETUP.
        peer.deviceAddress = "02:aa:bb:cc:dd:ee";
        ShadowBandWifiP2pManager.setPeers(Collections.singletonList(peer));
        host.later(6000);
        assertEquals("CONNECTING", state());
        host.p2pGroupChanged(true, false);
        assertEquals(1, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
    }
}
