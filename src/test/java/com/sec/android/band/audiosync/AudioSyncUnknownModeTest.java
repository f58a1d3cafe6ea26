/*
 * Checks that START extras with an unknown mode, an unknown connection or a refused pairing of the
 * two bind no service. It also checks that a START lacking a connection name ends the running
 * session with one PAIRING_FAILED, and that both managers accept a repeated start followed by a
 * stop.
 */
package com.sec.android.band.audiosync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioSyncUnknownModeTest {
    private final BandHost host = new BandHost();

    @Test
    public void unknownModeOrConnectionStartsNothing() {
        host.serveAudioSync();
        // BYSTANDER is an unknown mode and NFC an unknown connection; SMARTSWITCH_ANNOUNCER is
        // refused over Bluetooth, though it runs over Wi-Fi Direct in WifiDirectAnnouncerTest.
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("BYSTANDER", "BLUETOOTH"));
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("ANNOUNCER", "NFC"));
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("SMARTSWITCH_ANNOUNCER", "BLUETOOTH"));
        assertEquals(0, shadowOf(host.app).getBoundServiceConnections().size());

        // a start without a connection name stops the running session and restarts nothing, so a
        // later stop finds no session
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("RECIPIENT", "WIFIDIRECT"));
        host.broadcast("com.sec.android.band.audiosync.START", BandHost.bundle("packageName", "com.example.app", "mode", "RECIPIENT"));
        // Exactly one failure comes from the pair of starts above.
        List<Intent> failed = host.sent("com.sec.android.band.audiosync.PAIRING_FAILED");
        assertEquals(1, failed.size());
        host.broadcast("com.sec.android.band.audiosync.STOP", new Bundle());
        // The count stays at one, so STOP sends no second failure.
        assertEquals(1, host.sent("com.sec.android.band.audiosync.PAIRING_FAILED").size());

        // a manager started again with its timeout on arms a new timer each time
        WiFiDirectAudioSyncManager direct = new WiFiDirectAudioSyncManager(host.app, WiFiDirectAudioSyncManager.MODE_UNKNOWN, null);
        direct.startAudioSync();
        direct.startAudioSync();
        // The test passes only if stop(4) after the second start throws nothing; nothing else is
        // asserted for either manager.
        direct.stop(4);
        BTAudioSyncManager bluetooth = new BTAudioSyncManager(host.app, BTAudioSyncManager.MODE_UNKNOWN, null);
        bluetooth.startAudioSync();
        bluetooth.startAudioSync();
        bluetooth.stop(4);
    }
}
