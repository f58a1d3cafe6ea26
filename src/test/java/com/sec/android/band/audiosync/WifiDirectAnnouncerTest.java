/*
 * Runs the announcer over Wi-Fi Direct twice, as ANNOUNCER and then as SMARTSWITCH_ANNOUNCER. Each
 * START plays a P2P address into the Air and the host reports a formed group, but only a client
 * joining that group sends PAIRING_COMPLETED. The second round shows that a stopped session leaves
 * nothing reacting to joins.
 */
package com.sec.android.band.audiosync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectAnnouncerTest {
    private final BandHost host = new BandHost();

    @Test
    public void announcerSendsItsP2pAddressAndOwnsTheGroup() throws Exception {
        Air.open();
        host.serveAudioSync();
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);

        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("ANNOUNCER", "WIFIDIRECT"));
        // The announced address is the Wi-Fi MAC set above with its first byte 00 turned to 02,
        // compared in lower case; the peer waits for event 119 here and 121 in the SMARTSWITCH
        // round.
        assertEquals("02:11:22:33:44:55", new AudioSyncPeer().listen(119).toLowerCase());
        host.later(200);
        host.p2pGroupChanged(true, true);
        // A formed group alone does not complete pairing.
        assertEquals(0, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
        host.p2pClientJoins("02:aa:bb:cc:dd:ee");
        assertEquals(1, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
        host.broadcast("com.sec.android.band.audiosync.STOP", new Bundle());

        // the stopped session's listener is gone: one join pairs the next session once
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("SMARTSWITCH_ANNOUNCER", "WIFIDIRECT"));
        assertEquals("02:11:22:33:44:55", new AudioSyncPeer().listen(121).toLowerCase());
        host.later(200);
        host.p2pGroupChanged(true, true);
        host.p2pClientJoins("02:aa:bb:cc:dd:ee");
        // Two in total, not three, so the first session no longer reacts to the join.
        assertEquals(2, host.sent("com.sec.android.band.audiosync.PAIRING_COMPLETED").size());
        // Neither announcer round sends any PAIRING_EVENT.
        assertEquals(0, host.sent("com.sec.android.band.audiosync.PAIRING_EVENT").size());
        host.broadcast("com.sec.android.band.audiosync.STOP", new Bundle());
    }
}
