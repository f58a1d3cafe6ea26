/*
 * Checks NETWORK_SETUP of type AP: it turns on the mobile AP with the given SSID and passphrase
 * and sends one PAIRING_COMPLETED per successful setup. An unknown type such as XYZ turns nothing
 * on and reports nothing. After the AP is stopped, a setup with no ssid turns it back on with the
 * configuration the system already holds. A setup while the AP is on keeps the existing
 * configuration. Both still count as success, bringing the total to three.
 */
package com.sec.android.band.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessPointSetupTest {
    private final BandHost host = new BandHost();
    private final WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void mobileApTurnsOnAndReportsPairing() {
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));

        host.broadcast("com.sec.android.band.NETWORK_SETUP", BandHost.bundle("type", "XYZ", "ssid", "BandAP"));
        assertFalse(wifi.isWifiApEnabled());
        assertEquals(0, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());

        host.broadcast("com.sec.android.band.NETWORK_SETUP", BandHost.bundle("type", "AP", "ssid", "BandAP",
                "passphrase", "secret123", "authentication", "WPA2_PSK", "encryption", "AES"));
        assertTrue(wifi.isWifiApEnabled());
        WifiConfiguration ap = wifi.getWifiApConfiguration();
        assertEquals("BandAP", ap.SSID);
        assertEquals("secret123", ap.preSharedKey);
        assertEquals(1, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());

        // without an ssid the system's configuration is used; the AP being on already is success
        wifi.stopSoftAp();
        host.idle();
        host.broadcast("com.sec.android.band.NETWORK_SETUP", BandHost.bundle("type", "AP"));
        assertTrue(wifi.isWifiApEnabled());
        assertEquals("BandAP", wifi.getWifiApConfiguration().SSID);
        // The AP is already on, so the Other SSID is not applied and the call still reports
        // pairing.
        host.broadcast("com.sec.android.band.NETWORK_SETUP", BandHost.bundle("type", "AP", "ssid", "Other"));
        assertEquals("BandAP", wifi.getWifiApConfiguration().SSID);
        assertEquals(3, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
    }
}
