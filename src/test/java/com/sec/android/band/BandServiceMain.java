package com.sec.android.band;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the program in its host here: BandService, created from the manifest, is given
 * broadcasts through BandBroadcastReceiver, and what it sends back is printed. Run it with
 * mvn test -Dtest=BandServiceMain [-Dband.actions="ACTION key=value ...,ACTION ..."]
 */
@RunWith(RobolectricTestRunner.class)
public class BandServiceMain {
    private static final String DEFAULT_ACTIONS = "com.sec.android.band.REGISTER packageName=com.example.app,"
            + "com.sec.android.band.UPDATE packageName=com.example.app statusInfo=ready,"
            + "android.nfc.action.P2P_INRANGE,"
            + "com.sec.android.band.SERVICE_INFO ssid=HomeAP bssid=00:11:22:33:44:55 passphrase=secret123"
            + " encryption=AES authentication=WPA2_PSK operatingChannel=6,"
            + "android.nfc.action.SEC_SENDCOMPLETE,"
            + "com.sec.android.band.UNREGISTER packageName=com.example.app";

    @Test
    public void run() throws Exception {
        BandHost host = new BandHost();
        int seen = 0;
        for (String line : System.getProperty("band.actions", DEFAULT_ACTIONS).split(",")) {
            String[] words = line.trim().split(" ");
            Bundle extras = new Bundle();
            for (int i = 1; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                extras.putString(pair[0], pair[1]);
            }
            System.out.println("> " + line.trim());
            host.broadcast(words[0], extras);
            Thread.sleep(300);
            host.idle();
            List<Intent> all = shadowOf(host.app).getBroadcastIntents();
            for (Intent sent : all.subList(seen + 1, all.size())) {
                System.out.println("< broadcast " + sent.getAction() + " to " + sent.getPackage() + " " + sent.getExtras());
            }
            seen = all.size();
            for (byte[] payload : host.nfcSent()) {
                StringBuilder hex = new StringBuilder();
                for (byte b : payload) {
                    hex.append(String.format("%02x", b));
                }
                System.out.println("< nfc band message " + hex);
            }
            System.out.println("  service " + (host.stopped() ? "stopped" : "running"));
        }
    }
}
