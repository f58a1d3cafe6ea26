/*
 * Runs the recipient side over Bluetooth: START makes the host listen, and a peer announces a
 * Bluetooth address. The host must connect to that address, send PAIRING_COMPLETED and a
 * MSG_RECEIVED event, and leave no service bound afterwards.
 */
package com.sec.android.band.audiosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.samsung.ac.Services.ITransmitter;
import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothRecipientTest {
    private final BandHost host = new BandHost();

    @Test
    public void recipientDecodesThePeerAddressAndConnectsToIt() throws Exception {
        Air.open();
        host.serveAudioSync();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("RECIPIENT", "BLUETOOTH"));
        // Half a second of listening with nothing announced must not fail the session.
        Thread.sleep(500);
        assertEquals(0, host.sent("com.sec.android.band.audiosync.PAIRING_FAILED").size());
        // The address text is announced as message type 6.
        ITransmitter peer = new AudioSyncPeer().announce("AA:BB:CC:DD:EE:03", 6);

        Intent completed = host.await("com.sec.android.band.audiosync.PAIRING_COMPLETED", 1).get(0);
        peer.stop();
        assertEquals("com.example.app", completed.getPackage());
        // The decoded text becomes the peer address of the static pairing thread, read by
        // reflection.
        assertEquals("AA:BB:CC:DD:EE:03", ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(BTPairingThread.class, "mBTConnThread"), "mPeerAddress"));
        assertEquals("MSG_RECEIVED", host.await("com.sec.android.band.audiosync.PAIRING_EVENT", 1).get(0).getStringExtra("event"));
        // the receiver service that heard the address is unbound
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
    }
}
