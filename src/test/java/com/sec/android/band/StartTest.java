package com.sec.android.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sec.android.band.config.ApplicationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final BandHost host = new BandHost();

    @Test
    public void broadcastStartsServiceAndRegistrationCountsStopIt() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(host.app);
        pref.edit().putString("left", "over").commit();

        host.broadcast("com.sec.android.band.UPDATE", BandHost.bundle("packageName", "a.b", "statusInfo", "s"));
        ApplicationState state = ApplicationState.getInstance(host.app);
        assertNull(state.getPackageName());
        assertFalse(pref.contains("left"));

        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        assertEquals("com.example.app", state.getPackageName());
        host.broadcast("com.sec.android.band.UPDATE", BandHost.bundle("packageName", "com.example.two", "statusInfo", "ready"));
        assertEquals("com.example.two", state.getPackageName());
        assertEquals("ready", state.getStatusInfo());
        assertFalse(host.stopped());

        host.broadcast("com.sec.android.band.UNREGISTER", BandHost.bundle("packageName", "com.example.two"));
        assertNull(state.getPackageName());
        assertNull(state.getStatusInfo());
        assertTrue(host.stopped());

        // the same in the sdk.send family, and two registrations need two unregistrations
        host.broadcast("com.samsung.android.sdk.send.UPDATE", BandHost.bundle("packageName", "a.b", "statusInfo", "s"));
        assertNull(state.getPackageName());
        host.broadcast("com.samsung.android.sdk.send.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        host.broadcast("com.samsung.android.sdk.send.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        host.broadcast("com.samsung.android.sdk.send.UPDATE", BandHost.bundle("packageName", "com.example.three", "statusInfo", "busy"));
        assertEquals("com.example.three", state.getPackageName());
        assertEquals("busy", state.getStatusInfo());
        host.broadcast("com.samsung.android.sdk.send.UNREGISTER", BandHost.bundle("packageName", "com.example.three"));
        assertNull(state.getPackageName());
        assertFalse(host.stopped());
        host.broadcast("com.samsung.android.sdk.send.UNREGISTER", BandHost.bundle("packageName", "com.example.three"));
        assertTrue(host.stopped());
    }
}
