package com.sec.android.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.samsung.android.sdk.easyconnect.ECFCallback;
import com.samsung.android.sdk.easyconnect.IECFrameworkManager;
import com.samsung.android.sdk.easyconnect.WiFiConnectionConfiguration;
import com.sec.android.band.connectivity.InBandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EasyConnectBinderTest {
    private final BandHost host = new BandHost();
    private final List<Bundle> results = new ArrayList<Bundle>();

    private final ECFCallback.Stub callback = new ECFCallback.Stub() {
        @Override
        public void onResult(int code, Bundle data) {
            data.putInt("code", code);
            results.add(data);
        }
    };

    @Test
    public void clientRegistersGetsResultsAndHandsRequestsOn() throws Exception {
        IECFrameworkManager manager = host.bind();
        assertTrue(manager.register(callback, 0, "com.example.app"));

        host.broadcast("android.nfc.action.SEC_UNSUPPORTED", null);
        assertEquals(1, results.size());
        assertEquals(100, results.get(0).getInt("code"));
        assertEquals(512, results.get(0).getInt("id"));
        assertNull(results.get(0).get("connectivity_info"));

        // addConnection and acceptConnection hand the configuration on: here a mobile AP
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        manager.addConnection(new WiFiConnectionConfiguration("mobileAP", "BandAP", "secret123", "AES", "WPA2_PSK"));
        host.idle();
        assertTrue(wifi.isWifiApEnabled());
        assertEquals("BandAP", wifi.getWifiApConfiguration().SSID);
        assertEquals(514, results.get(1).getInt("id"));
        assertEquals("AP", InBandManager.getInstance(host.app).getLastNetworkType());
        manager.acceptConnection(new WiFiConnectionConfiguration("sta", "HomeAP", "secret123", "AES", "WPA2_PSK"));
        host.idle();
        assertEquals("STA", InBandManager.getInstance(host.app).getLastNetworkType());

        assertTrue(manager.requestConnection(ConnectionType.WIFI, null, null, null));
        host.idle();
        assertEquals("AP", InBandManager.getInstance(host.app).getLastNetworkType());
        assertFalse(manager.requestConnection(ConnectionType.BLUETOOTH, null, null, null));
        assertFalse(manager.startAudioSync(null, "BLUETOOTH", false));

        manager.unregister(callback);
        int before = results.size();
        host.broadcast("android.nfc.action.SEC_UNSUPPORTED", null);
        assertEquals(before, results.size());
    }
}
