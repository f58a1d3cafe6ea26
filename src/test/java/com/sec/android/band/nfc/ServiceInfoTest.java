/*
 * Checks how SERVICE_INFO and REQUEST_CONNECTION become outgoing data-exchange payloads and how
 * the outcome is reported. While in range, a SERVICE_INFO yields one payload. SEC_SENDCOMPLETE
 * then reports Success on SERVICE_RESULT, while going out of range before completion reports Fail.
 * A SERVICE_INFO with authentication but no encryption sends nothing. A REQUEST_CONNECTION for
 * Wi-Fi Direct yields a main element with the Wi-Fi Direct connectivity type.
 */
package com.sec.android.band.nfc;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.sec.android.band.BandHost;
import com.sec.android.band.protocol.DataExchangeInformationElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest {
    private final BandHost host = new BandHost();

    /**
     * Fills the same network fields as DataExchangeTest, with the encryption and chunk chosen by
     * the caller; a null encryption leaves the value null in the bundle.
     */
    private Bundle serviceInfo(String encryption, byte[] chunk) {
        Bundle info = BandHost.bundle("ssid", "HomeAP", "bssid", "00:11:22:33:44:55", "passphrase", "secret123",
                "encryption", encryption, "authentication", "WPA2_PSK", "operatingChannel", "6");
        info.putByteArray("serviceChunk", chunk);
        return info;
    }

    @Test
    public void serviceInfoSendsTheConfigurationAndReportsTheResult() throws Exception {
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        host.broadcast("android.nfc.action.P2P_INRANGE", null);
        host.nfcSent();

        host.broadcast("com.sec.android.band.SERVICE_INFO", serviceInfo("AES", "chunk".getBytes()));
        List<byte[]> sent = host.nfcSent();
        assertEquals(1, sent.size());
        DataExchangeInformationElem main = new DataExchangeInformationElem(sent.get(0), 1);
        assertEquals(5, sent.get(0)[1]);
        // mainEnd adds 3 to getLength, so getLength leaves out 3 header bytes: a main element of
        // length 40 would give mainEnd 1 + 40 + 3 = 44, where the service element, starting with
        // 6, must begin.
        int mainEnd = 1 + main.getLength() + 3;
        assertEquals(6, sent.get(0)[mainEnd]);
        host.broadcast("android.nfc.action.SEC_SENDCOMPLETE", null);
        assertEquals("Success", host.sent("com.sec.android.band.SERVICE_RESULT").get(0).getStringExtra("result"));

        host.broadcast("com.sec.android.band.SERVICE_INFO", serviceInfo("AES", null));
        // Without a chunk the payload stops exactly where the service element would have started.
        assertEquals(mainEnd, host.nfcSent().get(0).length);
        host.broadcast("android.nfc.action.P2P_OUTOFRANGE", null);
        // Index 1 is the second SERVICE_RESULT; the payload above went out with no send-complete
        // before going out of range.
        assertEquals("Fail", host.sent("com.sec.android.band.SERVICE_RESULT").get(1).getStringExtra("result"));

        // an authentication with no encryption is refused
        host.broadcast("com.sec.android.band.SERVICE_INFO", serviceInfo(null, null));
        assertEquals(0, host.nfcSent().size());

        Bundle request = new Bundle();
        request.putParcelable("connection_type", ConnectionType.WIFIDIRECT);
        // Only the connection type is given; the assertion checks that it is carried into the main
        // element's connectivity type.
        host.broadcast("com.samsung.android.sdk.send.REQUEST_CONNECTION", request);
        sent = host.nfcSent();
        assertEquals(1, sent.size());
        assertEquals(DataExchangeInformationElem.ConnectivityType.CT_WIFIDIRECT.value,
                new DataExchangeInformationElem(sent.get(0), 1).getConnectivityType());
    }
}
