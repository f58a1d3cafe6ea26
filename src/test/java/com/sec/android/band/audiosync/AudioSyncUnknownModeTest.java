package com.sec.android.band.audiosync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioSyncUnknownModeTest {
    private final BandHost host = new BandHost();

    @Test
    public void unknownModeOrConnectionStartsNothing() {
        host.serveAudioSync();
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("BYSTANDER", "BLUETOOTH"));
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("ANNOUNCER", "NFC"));
        host.broadcast("com.sec.android.band.audiosync.START", BluetoothAnnouncerTest.start("SMARTSWITCH_ANNOUNCER", "BLUETOOTH"));
        assertEquals(0, shadowOf(host.app).getBoundServiceConnections().size());
    }
}
