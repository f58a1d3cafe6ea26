package com.samsung.android.sdk.easyconnect;

import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;

import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vendor.nfc.SecNdefService;

@RunWith(RobolectricTestRunner.class)
public class ResponseNdefMessageTest {
    private final BandHost host = new BandHost();

    @Test
    public void ndefMessageGoesToTheDefaultSend() throws Exception {
        NdefMessage uri = new NdefMessage(NdefRecord.createUri("http://example.com/band"));
        Bundle extras = new Bundle();
        extras.putParcelable("ndef", uri);
        host.broadcast("com.sec.android.band.RESPONSE_NDEFMESSAGE", extras);
        List<NdefMessage> sent = SecNdefService.getService(null).takeDefaultMessages();
        assertEquals(1, sent.size());
        assertEquals(uri, sent.get(0));

        IECFrameworkManager manager = host.bind();
        NdefMessage text = new NdefMessage(NdefRecord.createTextRecord("en", "band"));
        manager.sendMessage(new ECFMessage(ECFMessage.MessageType.MESSAGE_TYPE_NFC, text.toByteArray()));
        manager.sendMessage(new ECFMessage(ECFMessage.MessageType.MESSAGE_TYPE_NFC, new byte[] {1, 2, 3}));
        host.idle();
        sent = SecNdefService.getService(null).takeDefaultMessages();
        assertEquals(1, sent.size());
        assertEquals(text, sent.get(0));
    }
}
