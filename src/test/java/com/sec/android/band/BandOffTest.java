package com.sec.android.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BandOffTest {
    private final BandHost host = new BandHost();

    @Test
    public void bandOffIgnoresNfcAndNdefStartClearsAndStops() {
        host.broadcast("com.sec.android.band.REGISTER", BandHost.bundle("packageName", "com.example.app"));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(host.app);
        pref.edit().putBoolean("Band_OnOff", false).commit();
        host.nfcSent();

        host.broadcast("android.nfc.action.P2P_INRANGE", null);
        assertEquals(0, host.nfcSent().size());
        assertFalse(host.stopped());

        host.broadcast("android.nfc.action.SEC_NDEF_START", null);
        assertTrue(host.stopped());
        assertFalse(pref.contains("Band_OnOff"));
        host.broadcast("android.nfc.action.P2P_INRANGE", null);
        assertEquals(1, host.nfcSent().size());
    }
}
