/*
 * Checks which current network the program offers when a Wi-Fi connection is requested. The
 * program's own payload is read back by the same program, and the NDEF_DISCOVERED extras show what
 * was offered. With only a connected station network, that network is offered, and the stored
 * WPA_PSK, RSN and CCMP settings come out as WPA2_PSK and AES. Once the program has set up a
 * mobile AP, the AP is offered instead. terminate on InBandWiFi must then put back the Wi-Fi and
 * AP state it found before.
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
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.sec.android.band.BandHost;
import com.sec.android.band.connectivity.InBandWiFi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiStateTest {
    private final BandHost host = new BandHost();
    private final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);

    /** The device offers its current Wi-Fi network; the peer (here the same program) reads it. */
    private Intent offeredNetwork(int count) throws InterruptedException {
        Bundle request = new Bundle();
        request.putParcelable("connection_type", ConnectionType.WIFI);
        host.broadcast("com.samsung.android.sdk.send.REQUEST_CONNECTION", request);
        // Takes the oldest pending payload; only the REQUEST_CONNECTION payload is expected at
        // this point.
        host.nfcReceive(host.nfcSent().get(0));
        // The count is cumulative, so the second call reads the second NDEF_DISCOVERED.
        return host.await("com.sec.android.band.NDEF_DISCOVERED", count).get(count - 1);
    }

    @Test
    public void currentNetworkIsReadFromStationOrAccessPoint() throws Exception {
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        host.broadcast("com.sec.android.band.UPDATE", BandHost.bundle("packageName", "com.example.app", "statusInfo", "ready"));

        WifiConfiguration home = new WifiConfiguration();
        // The stored configuration uses quoted values, while the offered extras come out unquoted.
        home.SSID = "\"HomeAP\"";
        home.preSharedKey = "\"secret123\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        home.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        home.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        int id = wifi.addNetwork(home);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("HomeAP");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        // The connection info carries the id returned by addNetwork, which ties it to the stored
        // configuration holding the key and security settings.
        shadowOf(info).setNetworkId(id);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Intent station = offeredNetwork(1);
        assertEquals("HomeAP", station.getStringExtra("ssid"));
        assertEquals("00:11:22:33:44:55", station.getStringExtra("bssid"));
        assertEquals("secret123", station.getStringExtra("passphrase"));
        assertEquals("WPA2_PSK", station.getStringExtra("authentication"));
        assertEquals("AES", station.getStringExtra("encryption"));

        // the mobile AP, set up by the program, comes first
        boolean wifiOn = wifi.isWifiEnabled();
        host.broadcast("com.sec.android.band.NETWORK_SETUP", BandHost.bundle("type", "AP", "ssid", "BandAP",
                "passphrase", "apsecret1", "authentication", "WPA2_PSK", "encryption", "AES"));
        Intent ap = offeredNetwork(2);
        assertEquals("BandAP", ap.getStringExtra("ssid"));
        assertEquals("apsecret1", ap.getStringExtra("passphrase"));
        // The offered AP is expected with TKIP encryption, not the AES passed in the setup.
        assertEquals("TKIP", ap.getStringExtra("encryption"));

        // the model puts back the state that it found
        InBandWiFi.getInstance(host.app).terminate();
        // Pending work runs before the checks, so the restore that terminate starts has taken
        // effect.
        host.idle();
        assertFalse(wifi.isWifiApEnabled());
        assertEquals(wifiOn, wifi.isWifiEnabled());
        // The AP configuration still exists after the AP is turned off.
        assertTrue(wifi.getWifiApConfiguration() != null);
    }
}
