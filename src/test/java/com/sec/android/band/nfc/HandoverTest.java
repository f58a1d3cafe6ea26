/*
 * Checks handover select: BandHandover's select message, with extra records appended, is broadcast
 * as SEC_HANDOVER_SELECT. When the message carries a network identity record and a service record
 * naming a registered app, the program starts that app's launcher activity and sends it a
 * receive.request holding both records' bytes. Carrier records alone must produce no request. The
 * last part checks makeP2pNfcIe: its output is a WSC element followed by a P2P element that
 * together fill it exactly, and each call yields a new device password and key hash.
 */
package com.sec.android.band.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;

import com.sec.android.band.BandHost;
import com.sec.android.band.handshake.BandHandover;
import com.sec.android.band.protocol.NetworkIdentityRecord;
import com.sec.android.band.protocol.P2pInformationElement;
import com.sec.android.band.protocol.ServiceRecord;
import com.sec.android.band.protocol.TLV;
import com.sec.android.band.protocol.WscAttribute;
import com.sec.android.band.protocol.WscInformationElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HandoverTest {
    private final BandHost host = new BandHost();

    /**
     * Builds a TLV from an int type; the cast keeps only the low eight bits of the type.
     */
    private static TLV tlv(int type, byte[] value) {
        TLV tlv = new TLV();
        tlv.setType((byte) type);
        tlv.setValue(value);
        return tlv;
    }

    /**
     * Keeps the first two records of BandHandover's own select message and appends the given
     * records after them in order; with no arguments the message holds only those two.
     */
    private void handoverSelect(NdefRecord... auxiliary) {
        NdefRecord[] carrier = new BandHandover().createHandoverSelectMessage(true).getRecords();
        NdefRecord[] records = new NdefRecord[2 + auxiliary.length];
        records[0] = carrier[0];
        records[1] = carrier[1];
        System.arraycopy(auxiliary, 0, records, 2, auxiliary.length);
        Bundle extras = new Bundle();
        extras.putParcelable("HandoverSelect", new NdefMessage(records));
        host.broadcast("android.nfc.action.SEC_HANDOVER_SELECT", extras);
    }

    @Test
    public void handoverSelectLaunchesTheSelectedAppAndRequestsTheConnection() throws Exception {
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        // The launcher activity must exist in the shadow package manager so the program can
        // resolve and start the app named in the service record.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        host.broadcast("com.sec.android.band.UPDATE", BandHost.bundle("packageName", "com.example.app", "statusInfo", "ready"));

        handoverSelect();
        // Waits 1.5 s before asserting, so a request sent late would still be caught.
        Thread.sleep(1500);
        assertEquals(0, host.sent("com.samsung.android.sdk.receive.request").size());

        NetworkIdentityRecord identity = new NetworkIdentityRecord();
        identity.addNetworkIdentityInfoTlvList(tlv(NetworkIdentityRecord.TYPE_IP_V4, new byte[] {(byte) 192, (byte) 168, 49, 1}));
        ServiceRecord service = new ServiceRecord((byte) 2, ServiceRecord.ServiceType.TYPE_SELECTED);
        service.addServiceInfoTlvList(tlv(ServiceRecord.ServiceType.TYPE_SELECTED.value, "com.example.app".getBytes()));
        // The records use MIME types Ni and V; the assertions below expect their payloads
        // unchanged in the networkIdentity and verbInfo extras.
        handoverSelect(new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "Ni".getBytes(), null, identity.getBytes()),
                new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "V".getBytes(), null, service.getBytes()));

        assertEquals(main, shadowOf(host.app).getNextStartedActivity().getComponent());
        Intent request = host.await("com.samsung.android.sdk.receive.request", 1).get(0);
        assertEquals("com.example.app", request.getPackage());
        assertArrayEquals(identity.getBytes(), request.getByteArrayExtra("networkIdentity"));
        assertArrayEquals(service.getBytes(), request.getByteArrayExtra("verbInfo"));

        // each OOB payload holds just its two elements, with a password and key hash of its own
        BandHandover handover = new BandHandover();
        byte[] oob = handover.makeP2pNfcIe();
        WscInformationElement wsc = new WscInformationElement(oob, 0);
        // The WSC element starts at 0 and the P2P element at the WSC element's length, so the sum
        // equalling the array length means nothing else is in the payload.
        assertEquals(oob.length, wsc.getActualLength() + new P2pInformationElement(oob, wsc.getActualLength()).getActualLength());
        // Attribute 4140 is compared between two separate makeP2pNfcIe calls; both its password
        // and its public key hash must differ.
        WscAttribute password = wsc.getAttribute(4140);
        WscAttribute other = new WscInformationElement(handover.makeP2pNfcIe(), 0).getAttribute(4140);
        assertFalse(Arrays.equals(password.oobDevicePassword.password, other.oobDevicePassword.password));
        assertFalse(Arrays.equals(password.oobDevicePassword.publicKeyHashData, other.oobDevicePassword.publicKeyHashData));
    }
}
