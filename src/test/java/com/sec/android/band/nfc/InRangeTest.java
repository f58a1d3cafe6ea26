/*
 * Checks the payload sent on P2P_INRANGE: a 0x10 lead byte, a discovery element starting with 17,
 * then a capabilities element starting with 18 that holds two identities. The registered package
 * and its status, joined by a colon, must appear somewhere in the bytes.
 */
package com.sec.android.band.nfc;

import static org.junit.Assert.assertEquals;

import com.sec.android.band.BandHost;
import com.sec.android.band.protocol.CapabilitiesInformationElem;
import com.sec.android.band.protocol.DiscoveryInformationElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InRangeTest {
    private final BandHost host = new BandHost();

    @Test
    public void inRangeSendsDiscoveryAndCapabilities() {
        host.foreground("com.example.app", true);
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        host.broadcast("com.sec.android.band.UPDATE", BandHost.bundle("packageName", "com.example.app", "statusInfo", "ready"));
        // Empties pending sends, so the list read after P2P_INRANGE holds only its own payload.
        host.nfcSent();

        host.broadcast("android.nfc.action.P2P_INRANGE", null);

        List<byte[]> sent = host.nfcSent();
        assertEquals(1, sent.size());
        byte[] payload = sent.get(0);
        assertEquals(0x10, payload[0]);
        assertEquals(17, payload[1]);
        // The capabilities element starts right after the discovery element, at 1 plus the
        // discovery element's full length.
        int discoveryLength = new DiscoveryInformationElem(payload, 1).getActualLength();
        assertEquals(18, payload[1 + discoveryLength]);
        CapabilitiesInformationElem capabilities = new CapabilitiesInformationElem(payload, 1 + discoveryLength);
        assertEquals(2, capabilities.getNumberOfIdentity());
        // The text check decodes the raw bytes with the default charset and only tests that the
        // substring occurs.
        String text = new String(payload);
        assertEquals(true, text.contains("com.example.app:ready"));
    }
}
