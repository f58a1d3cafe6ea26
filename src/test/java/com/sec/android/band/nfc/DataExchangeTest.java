/*
 * Drives the program through the BandHost helper to check how a received data-exchange payload
 * becomes an NDEF_DISCOVERED broadcast plus a receive.request broadcast. mainConfiguration has the
 * program build its own outgoing payload from a SERVICE_INFO bundle, and the test feeds that
 * payload back in with nfcReceive, so one program plays both sender and receiver. Later cases
 * build payloads by hand from the protocol element classes, each starting with the byte 0x10. They
 * cover a Wi-Fi Direct peer, AES-encrypted fields, and an open network followed by a capabilities
 * element. Broadcasts pile up over the whole test, so each case raises the count passed to await
 * by one and reads the newest index.
 */
package com.sec.android.band.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;

import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.sec.android.band.BandHost;
import com.sec.android.band.R;
import com.sec.android.band.config.NetworkSetup;
import com.sec.android.band.handshake.Handshake;
import com.sec.android.band.handshake.HandshakeManager;
import com.sec.android.band.protocol.CapabilitiesInformationElem;
import com.sec.android.band.protocol.DataExchangeInformationElem;
import com.sec.android.band.protocol.SecurityExchangeIE;
import com.sec.android.band.utility.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataExchangeTest {
    private final BandHost host = new BandHost();

    /**
     * Returns the oldest payload nfcSent reports after the SERVICE_INFO broadcast. The caller
     * first calls nfcSent to empty the in-range payload, so that get(0) is the one this broadcast
     * produced. A null chunk gives a payload with the main configuration alone; ServiceInfoTest
     * shows such a payload ending right after the main element.
     */
    private byte[] mainConfiguration(byte[] chunk) {
        Bundle info = BandHost.bundle("ssid", "HomeAP", "bssid", "00:11:22:33:44:55", "passphrase", "secret123",
                "encryption", "AES", "authentication", "WPA2_PSK", "operatingChannel", "6");
        info.putByteArray("serviceChunk", chunk);
        host.broadcast("com.sec.android.band.SERVICE_INFO", info);
        return host.nfcSent().get(0);
    }

    @Test
    public void mainConfigurationReachesTheApp() throws Exception {
        // REGISTER and UPDATE give the program an app to address, and P2P_INRANGE must come before
        // SERVICE_INFO for a payload to be sent at all; the bare nfcSent call after it discards
        // the in-range payload.
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        host.broadcast("com.sec.android.band.UPDATE", BandHost.bundle("packageName", "com.example.app", "statusInfo", "ready"));
        host.broadcast("android.nfc.action.P2P_INRANGE", null);
        host.nfcSent();
        // Both payloads are built before either is received, so each holds only what its own
        // SERVICE_INFO bundle supplied.
        byte[] alone = mainConfiguration(null);
        byte[] withService = mainConfiguration("chunk".getBytes());

        // The await count is cumulative over the test: 1 here, 2 for the next case, and so on,
        // with get(count - 1) picking this case's intent.
        host.nfcReceive(alone);
        Intent discovered = host.await("com.sec.android.band.NDEF_DISCOVERED", 1).get(0);
        assertEquals("HomeAP", discovered.getStringExtra("ssid"));
        assertEquals("00:11:22:33:44:55", discovered.getStringExtra("bssid"));
        assertEquals("secret123", discovered.getStringExtra("passphrase"));
        assertEquals("AES", discovered.getStringExtra("encryption"));
        assertEquals("WPA2_PSK", discovered.getStringExtra("authentication"));
        assertEquals("6", discovered.getStringExtra("operatingChannel"));
        assertEquals(1, host.await("com.samsung.android.sdk.receive.request", 1).size());
        // The sound check goes through reflection: the HandshakeManager singleton holds
        // mIHandshakeModel, whose mSound holds the SoundPool that Robolectric's shadow records
        // plays on; the same model object is later cast to Handshake to use its element builders.
        Object handshake = ReflectionHelpers.getField(HandshakeManager.getInstance(null, null), "mIHandshakeModel");
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(handshake, "mSound"), "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.bubble));

        // Adding the service chunk still raises one NDEF_DISCOVERED and one receive.request, and
        // the chunk arrives byte for byte in serviceChunk.
        host.nfcReceive(withService);
        discovered = host.await("com.sec.android.band.NDEF_DISCOVERED", 2).get(1);
        assertArrayEquals("chunk".getBytes(), discovered.getByteArrayExtra("serviceChunk"));
        assertEquals(2, host.await("com.samsung.android.sdk.receive.request", 2).size());

        // a Wi-Fi Direct peer's configuration with a service chunk asks for a P2P client
        NetworkSetup direct = new NetworkSetup();
        direct.type = "P2PGO";
        direct.ssid = "DIRECT-q9-Cam";
        direct.passphrase = "camPass1";
        direct.authentication = "WPA2_PSK";
        direct.encryption = "AES";
        direct.bssid = "02:aa:bb:cc:dd:ee";
        direct.operatingChannel = "36";
        // The payload is laid out like the program's own: the 0x10 lead byte, then the main
        // configuration element and the service-specific element from the handshake model's
        // builders, so the receiver sees the same encoding it sends.
        ByteArrayOutputStream p2p = new ByteArrayOutputStream();
        p2p.write(0x10);
        p2p.write(((Handshake) handshake).getMainConnectionConfigIE(direct));
        p2p.write(((Handshake) handshake).getServiceSpecificIE("hello-band".getBytes()));
        host.nfcReceive(p2p.toByteArray());
        GeneralConnectionConfiguration request = host.await("com.samsung.android.sdk.receive.request", 3).get(2)
                .getParcelableExtra("connection_info");
        assertEquals("p2p_cli", request.getRole());

        // the peer encrypts the SSID and passphrase with the key of its Security Key Exchange IE
        byte[] key = "0123456789abcdef".getBytes();
        SecurityExchangeIE security = new SecurityExchangeIE();
        security.setCommandData(SecurityExchangeIE.KEY_AES_128, key);
        DataExchangeInformationElem main = new DataExchangeInformationElem();
        main.setConnectivityType((byte) DataExchangeInformationElem.ConnectivityType.CT_WIFI.value);
        // The assertions below show that TLV type 3 is read back as ssid and type 8 as passphrase;
        // each value is encrypted with the 16-byte key that the security element carries.
        main.addDataTLV((byte) 3, Security.doAESEncrypt(key, "Hidden AP".getBytes("UTF-8")));
        main.addDataTLV((byte) 8, Security.doAESEncrypt(key, "pass1234".getBytes("US-ASCII")));
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // The security element is written before the main element, so the key is in the payload
        // ahead of the fields it decrypts.
        payload.write(0x10);
        payload.write(security.getBytes());
        payload.write(main.getBytes());
        host.nfcReceive(payload.toByteArray());
        List<Intent> all = host.await("com.sec.android.band.NDEF_DISCOVERED", 4);
        assertEquals("Hidden AP", all.get(3).getStringExtra("ssid"));
        assertEquals("pass1234", all.get(3).getStringExtra("passphrase"));

        // an open configuration with authentication alone, then a capabilities element after it
        DataExchangeInformationElem open = new DataExchangeInformationElem();
        open.setConnectivityType((byte) DataExchangeInformationElem.ConnectivityType.CT_WIFI.value);
        open.addDataTLV((byte) 3, "OpenAP".getBytes("UTF-8"));
        // Type 4 carries one byte that the receiver reports as WPA2_PSK; no encryption TLV is
        // added, so the discovered intent has no encryption extra at all.
        open.addDataTLV((byte) 4, new byte[] {0x20});
        CapabilitiesInformationElem capabilities = new CapabilitiesInformationElem();
        capabilities.setConnectivityType(31, 31, 1);
        capabilities.addIdentity(CapabilitiesInformationElem.TypeInConnectivityType.CONNECTIVITY_TYPE_WIFI.value,
                new byte[6], new byte[6]);
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(0x10);
        both.write(open.getBytes());
        both.write(capabilities.getBytes());
        // The receive.event count is taken before receiving, so the later assertion proves that
        // the capabilities element trailing the main one yields exactly one more peer event.
        int peers = host.sent("com.samsung.android.sdk.receive.event").size();
        host.nfcReceive(both.toByteArray());
        Intent openDiscovered = host.await("com.sec.android.band.NDEF_DISCOVERED", 5).get(4);
        assertEquals("WPA2_PSK", openDiscovered.getStringExtra("authentication"));
        assertFalse(openDiscovered.hasExtra("encryption"));
        assertEquals(peers + 1, host.sent("com.samsung.android.sdk.receive.event").size());
    }
}
