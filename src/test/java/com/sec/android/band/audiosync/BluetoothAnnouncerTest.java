/*
 * Runs the announcer side over Bluetooth: START makes the host play the adapter address into the
 * Air, and a peer decodes it. A simulated device then connects to the pairing thread's server
 * socket, and PAIRING_COMPLETED goes to the starting package. A second START followed by STOP
 * yields PAIRING_FAILED.
 */
package com.sec.android.band.audiosync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAnnouncerTest {
    private final BandHost host = new BandHost();

    /**
     * Builds START extras for the example package with the given mode and connection name, and
     * Timeout put as false; the other audio-sync tests reuse it.
     */
    static Bundle start(String mode, String connection) {
        Bundle start = BandHost.bundle("packageName", "com.example.app", "mode", mode, "ConnName", connection);
        start.putBoolean("Timeout", false);
        return start;
    }

    @Test
    public void announcerSendsItsAddressAndPairsWhenThePeerConnects() throws Exception {
        Air.open();
        host.serveAudioSync();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:01");
        shadowOf(adapter).setEnabled(true);

        host.broadcast("com.sec.android.band.audiosync.START", start("ANNOUNCER", "BLUETOOTH"));
        assertEquals("AA:BB:CC:DD:EE:01", new AudioSyncPeer().listen(120));
        BluetoothServerSocket server = null;
        // Polls for up to 5 s, reading by reflection the server socket of the static pairing
        // thread, which stays null until the thread has opened it.
        for (int i = 0; i < 100 && server == null; i++) {
            Thread.sleep(50);
            server = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BTPairingThread.class, "mBTConnThread"), "mmServerSocket");
        }
        // Simulates the remote device AA:BB:CC:DD:EE:02 connecting on that socket; its address
        // must come back as bt_remote_addr.
        shadowOf(server).deviceConnected(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"));
        Intent completed = host.await("com.sec.android.band.audiosync.PAIRING_COMPLETED", 1).get(0);
        assertEquals("com.example.app", completed.getPackage());
        assertEquals("AA:BB:CC:DD:EE:02", completed.getStringExtra("bt_remote_addr"));

        host.broadcast("com.sec.android.band.audiosync.START", start("ANNOUNCER", "BLUETOOTH"));
        host.broadcast("com.sec.android.band.audiosync.STOP", new Bundle());
        Intent failed = host.await("com.sec.android.band.audiosync.PAIRING_FAILED", 1).get(0);
        // The session stopped right after starting reports fail_code 4.
        assertEquals(4, failed.getIntExtra("fail_code", 0));
    }
}
