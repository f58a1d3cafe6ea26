/*
 * Runs the recipient over Wi-Fi Direct as RECIPIENT and then SMARTSWITCH_RECIPIENT on one host.
 * Each round announces a P2P address, waits until the host reports the message received, then
 * reports the group formed and removed. Sent broadcasts accumulate across rounds, so the expected
 * counts are running totals.
 */
package com.sec.android.band.audiosync;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;

import com.samsung.ac.Services.ITransmitter;
import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.shadows.ShadowBandWifiP2pManager;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectRecipientTest {
    private final BandHost host = new BandHost();

    private int received() {
        // Counts MSG_RECEIVED among every PAIRING_EVENT sent so far, across both rounds.
        int n = 0;
        for (Intent event : host.sent("com.sec.android.band.audiosync.PAIRING_EVENT")) {
            n += "MSG_RECEIVED".equals(event.getStringExtra("event")) ? 1 : 0;
        }
        return n;
    }

    /** The peer announces its P2P address; the recipient finds it, joins its group and pairs. */
    private void pairWith(String mode, int type, int pairings) throws Exception {
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start(mode, "WIFIDIRECT"));
        ITransmitter peer = new AudioSyncPeer().announce("02:aa:bb:cc:dd:ee", type);
        // Polls for up to 10 s, letting the host run pending work each step, until the running
        // count reaches pairings.
        for (int i = 0; i < 200 && received() < pairings; i++) {
            Thread.sleep(50);
            host.idle();
        }
        peer.stop();
        host.later(6000);
        host.p2pGroupChanged(true, false);
        // PAIRING_COMPLETED is counted only after the group is reported formed; the group loss on
        // the next line ends the round.
        assertEquals(pairings, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
        host.p2pGroupChanged(false, false);
    }

    @Test
    public void recipientJoinsTheAnnouncedGroup() throws Exception {
        Air.open();
        host.serveAudioSync();
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceAddress = "02:aa:bb:cc:dd:ee";
        // The announced address is also the only discovered peer, so the host can find the device
        // it is told to join.
        ShadowBandWifiP2pManager.setPeers(Collections.singletonList(peer));

        // Message types 5 and 7 go with the two modes; the second call expects two pairings in
        // total.
        pairWith("RECIPIENT", 5, 1);
        pairWith("SMARTSWITCH_RECIPIENT", 7, 2);
    }
}
