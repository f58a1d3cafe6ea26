/*
 * Checks the building blocks beneath the pairing jobs without running a session. Information
 * elements, TLVs and records must round-trip through getBytes and a parse, including sizes past
 * 127, where a length byte read as signed goes negative. Other tests cover MAC, channel and
 * configuration conversions, Wi-Fi configurations chosen by authentication, WifiStateTracker
 * argument checks and its report of a connected station, AES with right and wrong keys, and value
 * equality of configurations and connection types. The tests share only the Robolectric
 * application and the ApplicationState instance taken from it.
 */
package com.sec.android.band.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.samsung.android.sdk.easyconnect.WiFiConnectionConfiguration;
import com.samsung.android.sdk.easyconnect.WiFiDirectConnectionConfiguration;
import com.sec.android.band.config.ApplicationState;
import com.sec.android.band.config.NetworkSetup;
import com.sec.android.band.protocol.AlternativeCarrierRecord;
import com.sec.android.band.protocol.CapabilitiesInformationElem;
import com.sec.android.band.protocol.CapabilitiesInformationElemOld;
import com.sec.android.band.protocol.DataExchangeInformationElem;
import com.sec.android.band.protocol.DiscoveryInformationElem;
import com.sec.android.band.protocol.DiscoveryInformationElemOld;
import com.sec.android.band.protocol.P2pAttribute;
import com.sec.android.band.protocol.SecurityExchangeIE;
import com.sec.android.band.protocol.ServiceRecord;
import com.sec.android.band.protocol.ServiceSpecificInformationElem;
import com.sec.android.band.protocol.TLV;
import com.sec.android.band.utility.Security;
import com.sec.android.band.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        // Parsing the written bytes at offset 0 recovers the one identity with both its group and
        // member IDs.
        CapabilitiesInformationElem parsed = new CapabilitiesInformationElem(capabilities.getBytes(), 0);
        assertEquals(1, parsed.getNumberOfIdentity());
        assertArrayEquals(group, parsed.getIdentityGroupId(0));
        assertArrayEquals(member, parsed.getIdentityMemberId(0));
        // the parse alone gives the length that the message parse steps over
        byte[] wire = capabilities.getBytes();
        // Places the element one byte into a larger buffer, as it would sit inside a message.
        byte[] message = new byte[wire.length + 1];
        System.arraycopy(wire, 0, message, 1, wire.length);
        // getActualLength must equal the whole written size, while getLength must equal only the
        // stored length byte at index 1.
        assertEquals(wire.length, new CapabilitiesInformationElem(message, 1).getActualLength());
        assertEquals(wire[1], new CapabilitiesInformationElem(message, 1).getLength());
        CapabilitiesInformationElemOld old = new CapabilitiesInformationElemOld();
        old.setConnectivityType(31, 31);
        old.setIdentity(group, member);
        assertEquals(old.getBytes().length, new CapabilitiesInformationElemOld(old.getBytes(), 0).getActualLength());
        // The old-format element overwrites the start of the same buffer; its parse at offset 1
        // must use its own length byte and ignore the leftover bytes after it.
        System.arraycopy(old.getBytes(), 0, message, 1, old.getBytes().length);
        assertEquals(old.getBytes()[1], new CapabilitiesInformationElemOld(message, 1).getLength());

        try {
            // Type 3 declares a length of 5 but carries only two value bytes.
            new TLV().fillTLV(new byte[] {3, 5, 'a', 'b'}, 0);
            fail("a TLV longer than its data is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void addressesChannelsAndConfigurationsConvert() {
        // Upper-case input comes back in lower case.
        assertEquals("0a:1b:2c:3d:4e:5f", Utils.MacAddrInBytesToString(Utils.MacAddrInStringToBytes("0A:1B:2C:3D:4E:5F")));
        // Five bytes are not a MAC address and give null.
        assertNull(Utils.MacAddrInBytesToString(new byte[5]));
        // Channel 1 gives 2412 MHz, 14 gives 2484, 36 in the 5 GHz band gives 5180, and 20 gives
        // 0.
        assertEquals(2412, Utils.Channeltofreq(1));
        assertEquals(2484, Utils.Channeltofreq(14));
        assertEquals(5180, Utils.Channeltofreq(36));
        assertEquals(0, Utils.Channeltofreq(20));

        // A Wi-Fi Direct client configuration converts to type P2PCLI and keeps its BSSID, and its
        // encryption is asserted as AES although TKIP was passed in.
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
        // WPA2_PSK keeps the passphrase as the pre-shared key, and getKeyMgmt reports WPA_PSK for
        // it.
        WifiConfiguration wpa = wifi.getWifiConfiguration(config);
        assertEquals("secret123", wpa.preSharedKey);
        assertEquals("WPA_PSK", wifi.getKeyMgmt(wpa));

        config.authentication = "OPEN";
        // OPEN sets the NONE key-management bit, leaves no pre-shared key, and getKeyMgmt gives
        // null.
        WifiConfiguration open = wifi.getWifiConfiguration(config);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.preSharedKey);
        assertNull(wifi.getKeyMgmt(open));

        config.authentication = "WEP";
        // WEP sets no key-management bit at all.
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
        // A P2PGO role and a null role are both refused with IllegalArgumentException.
        for (String role : new String[] {"P2PGO", null}) {
            try {
                new WifiStateTracker(RuntimeEnvironment.getApplication(), role, listener);
                fail(role + " is refused");
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A null listener is refused even for the station role.
            new WifiStateTracker(RuntimeEnvironment.getApplication(), WifiStateTracker.ROLE_STA, null);
            fail("a tracker needs a listener");
        } catch (IllegalArgumentException expected) {
        }
        // A new station tracker reports checkEnabled false in this environment.
        assertFalse(new WifiStateTracker(RuntimeEnvironment.getApplication(), WifiStateTracker.ROLE_STA, listener).checkEnabled());

        // a station already connected is reported once, and end() after that success is harmless
        Application app = RuntimeEnvironment.getApplication();
        // Marks Wi-Fi as connected in the shadow ConnectivityManager, so the tracker finds a
        // station already up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final int[] successes = {0};
        WifiStateTracker tracker = new WifiStateTracker(app, WifiStateTracker.ROLE_STA, new InBandConfigListener() {
            @Override
            public void onSuccess(Bundle result) {
                successes[0]++;
            }

            @Override
            public void onFailed(int reasonCode) {
            }
        });
        tracker.begin();
        // The state-change broadcast reaches the tracker only when the main looper is idled on the
        // next line.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one success, counted through an array because the anonymous listener cannot
        // assign a captured local.
        assertEquals(1, successes[0]);
        tracker.end();
    }

    @Test
    public void aesNeedsTheRightKey() {
        // A 24-byte key; the same key must decrypt what it encrypted.
        byte[] key = "0123456789abcdef01234567".getBytes();
        byte[] sealed = Security.doAESEncrypt(key, "HomeAP".getBytes());
        assertArrayEquals("HomeAP".getBytes(), Security.doAESDecrypt(key, sealed));
        // Decrypting with a different 24-byte key gives null.
        assertNull(Security.doAESDecrypt("fedcba9876543210fedcba98".getBytes(), sealed));
        // A 5-byte key cannot encrypt and gives null.
        assertNull(Security.doAESEncrypt(new byte[5], "HomeAP".getBytes()));
    }

    @Test
    public void elementsSerializeAtEverySize() throws Exception {
        AlternativeCarrierRecord carrier = new AlternativeCarrierRecord();
        carrier.setCarrierDataReferenceChar("0");
        carrier.addAuxDataReferenceList(new AlternativeCarrierRecord.AuxiliaryDataReference("ni"));
        // A one-character data reference and one auxiliary reference "ni" serialize to 7 bytes.
        assertEquals(7, carrier.getBytes().length);

        CapabilitiesInformationElemOld old = new CapabilitiesInformationElemOld();
        old.setExtendedField(new byte[120]);
        // The 120-byte extended field adds to 19 other bytes, giving 139, more than a signed byte
        // can hold.
        assertEquals(19 + 120, old.getBytes().length);

        // a long SSID and passphrase make the length byte read negative when signed
        DataExchangeInformationElem main = new DataExchangeInformationElem();
        main.addDataTLV((byte) 3, new byte[100]);
        main.addDataTLV((byte) 8, new byte[60]);
        // Both TLVs, 100 and 60 bytes long, must come back from a parse of the whole element.
        assertEquals(2, new DataExchangeInformationElem(main.getBytes(), 0).getDataTLVList().size());

        TLV tlv = new TLV();
        tlv.setType((byte) 3);
        tlv.setValue(new byte[200]);
        TLV parsed = new TLV();
        parsed.fillTLV(tlv.getTLV(), 0);
        // A 200-byte value, above 127, keeps its full length through write and parse.
        assertEquals(200, parsed.getValue().length);

        byte[] discovery = new DiscoveryInformationElem().getBytes();
        // A default discovery element is 9 bytes, and its parse reports the same size.
        assertEquals(9, discovery.length);
        assertEquals(9, new DiscoveryInformationElem(discovery, 0).getActualLength());

        // The three attribute IDs give sizes of 5, 4 and 8 bytes.
        assertEquals(5, new P2pAttribute(P2pAttribute.ID_P2P_CAPABILITY).getBytes().length);
        assertEquals(4, new P2pAttribute(P2pAttribute.ID_GROUP_OWNER_INTENT).getBytes().length);
        assertEquals(8, new P2pAttribute(P2pAttribute.ID_OPERATING_CHANNEL).getBytes().length);

        ServiceSpecificInformationElem service = new ServiceSpecificInformationElem();
        service.setServiceSpecificData(new byte[254]);
        byte[] serviceBytes = service.getBytes();
        // 254 data bytes plus 2 more bytes give 256, and the parse returns all 254.
        assertEquals(256, serviceBytes.length);
        assertEquals(254, new ServiceSpecificInformationElem(serviceBytes, 0).getServiceData().length);
        service.setServiceSpecificData(new byte[300]);
        // The 10-byte data replaces whatever the 300-byte call left, giving 10 plus 2 bytes.
        service.setServiceSpecificData(new byte[10]);
        assertEquals(12, service.getBytes().length);

        byte[] key = "0123456789abcdef".getBytes();
        SecurityExchangeIE security = new SecurityExchangeIE();
        security.setCommandData((byte) 1, key);
        security.setExtendedField(new byte[] {1, 2, 3});
        byte[] securityBytes = security.getBytes();
        // The command type written as 1 lands at byte index 3, and the key comes back after the
        // parse.
        assertEquals(1, securityBytes[3]);
        assertArrayEquals(key, new SecurityExchangeIE(securityBytes, 0).getCommandData());
        security.setCommandData(SecurityExchangeIE.KEY_AES_128, new byte[150]);
        // 150 bytes of AES-128 command data come back whole after the parse.
        assertEquals(150, new SecurityExchangeIE(security.getBytes(), 0).getCommandData().length);

        // A TYPE_SELECTED record built with 2 starts with the byte 0x10.
        assertEquals(0x10, new ServiceRecord((byte) 2, ServiceRecord.ServiceType.TYPE_SELECTED).getBytes()[0]);
    }

    @Test
    public void fieldsReadBackAsWritten() {
        DiscoveryInformationElem discovery = new DiscoveryInformationElem();
        discovery.setDeviceType(DiscoveryInformationElem.ConnectivityInDeviceType.DT_CONNECTIVITY_WIFI,
                DiscoveryInformationElem.CategoryInDeviceType.DT_CATEGORY_OTHERS,
                DiscoveryInformationElem.SubCategoryForTelephone.PHONE_SUB_CATEGORY_SMARTPHONESINGLEMODE,
                DiscoveryInformationElem.DetailedSubCategoryForSmartphoneSingle.DT_DETAILED_SUB_CATEGORY_GROUPPLAY);
        // Category and detailed sub-category read back from device-type index 0 as they were set.
        assertEquals(DiscoveryInformationElem.CategoryInDeviceType.DT_CATEGORY_OTHERS, discovery.getCategoryOfDeviceType(0));
        assertEquals(DiscoveryInformationElem.DetailedSubCategoryForSmartphoneSingle.DT_DETAILED_SUB_CATEGORY_GROUPPLAY,
                discovery.getDetailedSubCategoryOfDeviceType(0));

        DiscoveryInformationElemOld old = new DiscoveryInformationElemOld();
        old.setDeviceDiscovery(DiscoveryInformationElemOld.TypeInDeviceDiscovery.DD_TYPE_PHONE, 0x123);
        // A subtype of 0x123 needs more than one byte and still reads back whole.
        assertEquals(0x123, old.getDeviceDiscoverySubtype());

        // a binary key survives the preferences
        ApplicationState state = ApplicationState.getInstance(RuntimeEnvironment.getApplication());
        // Bytes above 0x7F, such as 0xC0 and 0xFF, must come back unchanged from the stored state.
        byte[] key = {(byte) 0xC0, 0x01, (byte) 0xFF, 0x7F};
        state.setSecurity(key);
        assertArrayEquals(key, state.getSecurity());
    }

    @Test
    public void configurationsAndTypesCompareByValue() {
        WiFiConnectionConfiguration home = new WiFiConnectionConfiguration("sta", "HomeAP", "secret123", "AES", "WPA2_PSK");
        WiFiConnectionConfiguration same = new WiFiConnectionConfiguration("sta", "HomeAP", "secret123", "AES", "WPA2_PSK");
        // Two configurations built from the same values are equal, and a different SSID and
        // passphrase make them unequal.
        assertEquals(home, same);
        assertNotEquals(home, new WiFiConnectionConfiguration("sta", "OfficeAP", "secret456", "AES", "WPA2_PSK"));
        WiFiDirectConnectionConfiguration owner = new WiFiDirectConnectionConfiguration(
                WiFiDirectConnectionConfiguration.ROLE_GROUP_OWNER, "DIRECT-a", "02:aa:bb:cc:dd:ee", "pass1234", "AES", "WPA2_PSK");
        assertEquals(owner, new WiFiDirectConnectionConfiguration(
                WiFiDirectConnectionConfiguration.ROLE_GROUP_OWNER, "DIRECT-a", "02:aa:bb:cc:dd:ee", "pass1234", "AES", "WPA2_PSK"));
        // The same group and BSSID with a different role and passphrase are unequal.
        assertNotEquals(owner, new WiFiDirectConnectionConfiguration(
                WiFiDirectConnectionConfiguration.ROLE_CLIENT, "DIRECT-a", "02:aa:bb:cc:dd:ee", "pass9999", "AES", "WPA2_PSK"));

        // Type 16 is supported and 22 is not.
        assertTrue(ConnectionType.isSupported(16));
        assertFalse(ConnectionType.isSupported(22));
        // Connection types compare by value, so two built from 40 are equal and WIFI differs from
        // 40.
        assertEquals(new ConnectionType(40), new ConnectionType(40));
        assertNotEquals(ConnectionType.WIFI, new ConnectionType(40));
    }
}
