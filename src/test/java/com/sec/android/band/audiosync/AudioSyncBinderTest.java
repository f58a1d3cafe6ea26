/*
 * Runs a Bluetooth announcer session through the bound IECFrameworkManager binder instead of
 * broadcasts. register installs a callback that collects results, and startAudioSync makes the
 * host play the adapter address into the shared Air, where a peer decodes it. stopAudioSync must
 * then deliver a failure result through that callback.
 */
package com.sec.android.band.audiosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import com.samsung.android.sdk.easyconnect.ECFCallback;
import com.samsung.android.sdk.easyconnect.IECFrameworkManager;
import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioSyncBinderTest {
    private final BandHost host = new BandHost();
    private final List<Bundle> results = new CopyOnWriteArrayList<Bundle>();

    @Test
    public void binderStartsAndStopsAudioSync() throws Exception {
        Air.open();
        host.serveAudioSync();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:04");
        shadowOf(adapter).setEnabled(true);
        IECFrameworkManager manager = host.bind();
        manager.register(new ECFCallback.Stub() {
            @Override
            public void onResult(int code, Bundle data) {
                // The result code is stored in its own bundle, so each list entry holds both the
                // code and the payload.
                data.putInt("code", code);
                results.add(data);
            }
        }, 0, "com.example.app");
        Thread.sleep(200);

        assertTrue(manager.startAudioSync("ANNOUNCER", "BLUETOOTH", false));
        // Polls for at most 100 × 50 ms, about 5 s, until the app holds a bound service
        // connection, so the peer starts listening only once start has bound a service.
        for (int i = 0; i < 100 && shadowOf(host.app).getBoundServiceConnections().isEmpty(); i++) {
            Thread.sleep(50);
        }
        host.idle();
        assertEquals("AA:BB:CC:DD:EE:04", new AudioSyncPeer().listen(120));

        manager.stopAudioSync();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            host.idle();
        }
        // The first callback result after stop carries code 102 and fail_code 4, the same fail
        // code the STOP broadcast yields in BluetoothAnnouncerTest.
        assertEquals(102, results.get(0).getInt("code"));
        assertEquals(4, results.get(0).getInt("fail_code"));
    }
}
