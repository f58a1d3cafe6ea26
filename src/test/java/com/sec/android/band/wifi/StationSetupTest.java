/*
 * Checks NETWORK_SETUP of type STA and the ADD_CONNECTION broadcast. The program turns Wi-Fi on,
 * adds the network and enables it on its own thread, and sends PAIRING_COMPLETED only after the
 * station reports being connected. awaitJoin plays the station side: it polls the shadow
 * WifiManager for the enable, marks Wi-Fi connected and broadcasts NETWORK_STATE_CHANGED.
 * setConnected(false) resets that state so the second join is seen afresh. Finally every log
 * message is checked for the passphrase.
 */
package com.sec.android.band.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Pair;

import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.samsung.android.sdk.easyconnect.WiFiConnectionConfiguration;
import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StationSetupTest {
    private final BandHost host = new BandHost();
    private final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);

    /**
     * The host side: the station joins the network that the program enabled. The program adds it
     * and then enables it on its own thread, so this waits for the enable of the networks-th one.
     */
    private WifiConfiguration awaitJoin(int networks) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, until the last enabled network id is networks
        // - 1; this reads network ids as given out from 0 in add order, so awaitJoin(2) waits for
        // id 1.
        Pair<Integer, Boolean> last = null;
        for (int i = 0; i < 100 && ((last = shadowOf(wifi).getLastEnabledNetwork()) == null
                || last.first != networks - 1); i++) {
            Thread.sleep(50);
        }
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(last.first);
        // Connected state is set before the broadcast, so whatever handles NETWORK_STATE_CHANGED
        // sees Wi-Fi already connected.
        setConnected(true);
        host.broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, null);
        return joined;
    }

    private void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi entry gets subtype 0 and is available; the detailed state and the plain state
        // follow the flag together.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void stationScansJoinsAndReportsPairing() throws Exception {
        // Wi-Fi starts off so the test can check that the STA setup turns it on.
        wifi.setWifiEnabled(false);
        ScanResult result = new ScanResult();
        result.SSID = "HomeAP";
        // The scan results hold the target SSID, so a scan by the program finds HomeAP.
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));

        host.broadcast("com.sec.android.band.NETWORK_SETUP", BandHost.bundle("type", "STA", "ssid", "HomeAP",
                "passphrase", "secret123", "authentication", "WPA2_PSK", "encryption", "AES"));
        assertTrue(wifi.isWifiEnabled());
        assertEquals(0, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
        WifiConfiguration joined = awaitJoin(1);
        // The stored SSID and key are wrapped in double quotes, the form WifiConfiguration uses
        // for plain string values.
        assertEquals("\"HomeAP\"", joined.SSID);
        assertEquals("\"secret123\"", joined.preSharedKey);
        Intent completed = host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").get(0);
        assertEquals("com.example.app", completed.getPackage());

        Bundle add = new Bundle();
        add.putParcelable("connection_info", new GeneralConnectionConfiguration(
                new WiFiConnectionConfiguration("sta", "HomeAP", "secret123", "AES", "WPA2_PSK")));
        // Marking Wi-Fi disconnected first keeps the pairing count at 1 until the second join is
        // played out.
        setConnected(false);
        host.broadcast("com.samsung.android.sdk.send.ADD_CONNECTION", add);
        assertEquals(1, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
        awaitJoin(2);
        assertEquals(2, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
        // Joining as a station leaves the mobile AP off.
        assertFalse(wifi.isWifiApEnabled());
        // the passphrase never reaches the log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret123"));
        }
    }
}
