/*
 * Checks the discovery exchange that P2P_INRANGE starts: the program's own in-range payload is fed
 * back as a peer's, and the foreground registered app gets a receive.event naming the peer. The
 * CONFIGURAITON broadcast is held until SEC_SENDCOMPLETE, so the required order is in range,
 * receive, then send complete. The last part removes every running task so that no app is in the
 * foreground, and checks that a discovery naming no intended service type is still taken as a
 * peer.
 */
package com.sec.android.band.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;

import com.samsung.android.sdk.easyconnect.ConnectivityInformation;
import com.sec.android.band.BandHost;
import com.sec.android.band.protocol.DiscoveryInformationElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryExchangeTest {
    private final BandHost host = new BandHost();

    @Test
    public void peerDiscoveryTellsTheAppOfThePeerAndTheConfiguration() {
        host.foreground("com.example.app", true);
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        host.broadcast("com.sec.android.band.UPDATE", BandHost.bundle("packageName", "com.example.app", "statusInfo", "ready"));
        host.broadcast("android.nfc.action.P2P_INRANGE", null);
        byte[] peerMessage = host.nfcSent().get(0);

        // a one-byte band record and a record of another type are dropped
        host.nfcReceive(new byte[] {0x10});
        Bundle other = new Bundle();
        other.putParcelable("NdefMessage", new NdefMessage(NdefRecord.createMime("text/plain", peerMessage)));
        host.broadcast("android.nfc.action.SEC_DISCOVERED", other);
        // No receive.event after both inputs proves that neither was taken as a peer.
        assertEquals(0, host.sent("com.samsung.android.sdk.receive.event").size());

        host.nfcReceive(peerMessage);
        List<Intent> peer = host.sent("com.samsung.android.sdk.receive.event");
        assertEquals(1, peer.size());
        assertEquals("com.example.app", peer.get(0).getPackage());
        // Two connectivity entries come back, as many as the identities that InRangeTest finds in
        // the in-range capabilities element.
        assertEquals(2, peer.get(0).getParcelableArrayExtra("connectivity_info").length);
        // The configuration broadcast is not sent on receipt; it waits for the send-complete event
        // below.
        assertEquals(0, host.sent("com.sec.android.band.CONFIGURAITON").size());

        host.broadcast("android.nfc.action.SEC_SENDCOMPLETE", null);
        List<Intent> configuration = host.sent("com.sec.android.band.CONFIGURAITON");
        assertEquals(1, configuration.size());
        // The packageName extra joins the registered package and its UPDATE statusInfo with a
        // colon.
        assertEquals("com.example.app:ready", configuration.get(0).getStringExtra("packageName"));
        assertTrue(configuration.get(0).getBooleanExtra("new_connection", false));
        // the peer's addresses reach the app as MAC strings
        ConnectivityInformation info = (ConnectivityInformation) peer.get(0).getParcelableArrayExtra("connectivity_info")[0];
        // The pattern accepts six lowercase hex pairs joined by colons, such as 02:aa:bb:cc:dd:ee;
        // the address itself is passed as the failure message.
        assertTrue(info.getPeerGroupAddress(), info.getPeerGroupAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));

        // with no running task there is no foreground app: the discovery names no intended
        // service, and a peer's discovery without one is still read
        host.broadcast("android.nfc.action.P2P_OUTOFRANGE", null);
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // Drains earlier sends so that get(0) after the new P2P_INRANGE is the payload built with
        // no foreground app.
        host.nfcSent();
        host.broadcast("android.nfc.action.P2P_INRANGE", null);
        byte[] bare = host.nfcSent().get(0);
        // The discovery element is parsed at offset 1, past the 0x10 lead byte.
        assertEquals(0, new DiscoveryInformationElem(bare, 1).getNumOfIntendedServiceType());
        host.nfcReceive(bare);
        // The count of 2 includes the first peer event, so this receipt added exactly one.
        assertEquals(2, host.sent("com.samsung.android.sdk.receive.event").size());
    }
}
