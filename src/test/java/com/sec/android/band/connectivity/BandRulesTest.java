package com.sec.android.band.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.wifi.WifiConfiguration;
import android.os.Bundle;

import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.samsung.android.sdk.easyconnect.WiFiDirectConnectionConfiguration;
import com.sec.android.band.config.NetworkSetup;
import com.sec.android.band.protocol.CapabilitiesInformationElem;
import com.sec.android.band.protocol.CapabilitiesInformationElemOld;
import com.sec.android.band.protocol.TLV;
import com.sec.android.band.utility.Security;
import com.sec.android.band.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on, one group a method. */
@RunWith(RobolectricTestRunner.class)
public class BandRulesTest {

    @Test
    public void elementsRoundTripAndRejectTruncatedInput() {
        byte[] group = Utils.MacAddrInStringToBytes("00:11:22:33:44:55");
        byte[] member = Utils.MacAddrInStringToBytes("02:11:22:33:44:66");
        CapabilitiesInformationElem capabilities = new CapabilitiesInformationElem();
        capabilities.setConnectivityType(31, 31, 1);
        capabilities.addIdentity(CapabilitiesInformationElem.TypeInConnectivityType.CONNECTIVITY_TYPE_WIFI.value, group, member);
        CapabilitiesInformationElem parsed = new CapabilitiesInformationElem(capabilities.getBytes(), 0);
        assertEquals(1, parsed.getNumberOfIdentity());
        assertArrayEquals(group, parsed.getIdentityGroupId(0));
        assertArrayEquals(member, parsed.getIdentityMemberId(0));
        // the parse alone gives the length that the message parse steps over
        byte[] wire = capabilities.getBytes();
        byte[] message = new byte[wire.length + 1];
        System.arraycopy(wire, 0, message, 1, wire.length);
        assertEquals(wire.length, new CapabilitiesInformationElem(message, 1).getActualLength());
        CapabilitiesInformationElemOld old = new CapabilitiesInformationElemOld();
        old.setConnectivityType(31, 31);
        old.setIdentity(group, member);
        assertEquals(old.getBytes().length, new CapabilitiesInformationElemOld(old.getBytes(), 0).getActualLength());

        try {
            new TLV().fillTLV(new byte[] {3, 5, 'a', 'b'}, 0);
            fail("a TLV longer than its data is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void addressesChannelsAndConfigurationsConvert() {
        assertEquals("0a:1b:2c:3d:4e:5f", Utils.MacAddrInBytesToString(Utils.MacAddrInStringToBytes("0A:1B:2C:3D:4E:5F")));
        assertNull(Utils.MacAddrInBytesToString(new byte[5]));
        assertEquals(2412, Utils.Channeltofreq(1));
        assertEquals(2484, Utils.Channeltofreq(14));
        assertEquals(5180, Utils.Channeltofreq(36));
        assertEquals(0, Utils.Channeltofreq(20));

        NetworkSetup setup = Utils.convertConnectionConfiguration(new GeneralConnectionConfiguration(
                new WiFiDirectConnectionConfiguration("p2p_cli", "DIRECT-ab", "02:aa:bb:cc:dd:ee", "secret123", "TKIP", "WPA2_PSK")));
        assertEquals("P2PCLI", setup.type);
        assertEquals("AES", setup.encryption);
        assertEquals("02:aa:bb:cc:dd:ee", setup.bssid);
    }

    @Test
    public void stationConfigurationFollowsTheAuthentication() {
        InBandWiFi wifi = new InBandWiFi(RuntimeEnvironment.getApplication());
        InBandConfig.InBandConfiguration config = new InBandConfig.InBandConfiguration();
        config.name = "HomeAP";
        config.passphrase = "secret123";
        config.authentication = "WPA2_PSK";
        WifiConfiguration wpa = wifi.getWifiConfiguration(config);
        assertEquals("secret123", wpa.preSharedKey);
        assertEquals("WPA_PSK", wifi.getKeyMgmt(wpa));

        config.authentication = "OPEN";
        WifiConfiguration open = wifi.getWifiConfiguration(config);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.preSharedKey);
        assertNull(wifi.getKeyMgmt(open));

        config.authentication = "WEP";
        assertTrue(wifi.getWifiConfiguration(config).allowedKeyManagement.isEmpty());
    }

    @Test
    public void trackerTakesOnlyApOrStationWithAListener() {
        InBandConfigListener listener = new InBandConfigListener() {
            @Override
            public void onSuccess(Bundle result) {
            }

            @Override
            public void onFailed(int reasonCode) {
            }
        };
        for (String role : new String[] {"P2PGO", null}) {
            try {
                new WifiStateTracker(RuntimeEnvironment.getApplication(), role, listener);
                fail(role + " is refused");
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            new WifiStateTracker(RuntimeEnvironment.getApplication(), WifiStateTracker.ROLE_STA, null);
            fail("a tracker needs a listener");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(new WifiStateTracker(RuntimeEnvironment.getApplication(), WifiStateTracker.ROLE_STA, listener).checkEnabled());
    }

    @Test
    public void aesNeedsTheRightKey() {
        byte[] key = "0123456789abcdef01234567".getBytes();
        byte[] sealed = Security.doAESEncrypt(key, "HomeAP".getBytes());
        assertArrayEquals("HomeAP".getBytes(), Security.doAESDecrypt(key, sealed));
        assertNull(Security.doAESDecrypt("fedcba9876543210fedcba98".getBytes(), sealed));
        assertNull(Security.doAESEncrypt(new byte[5], "HomeAP".getBytes()));
    }
}
