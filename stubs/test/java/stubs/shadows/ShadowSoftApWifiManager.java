package stubs.shadows;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the mobile AP (soft AP) of the Wi-Fi device, which Robolectric leaves out: there
 * it never turns on. startSoftAp and stopSoftAp switch it, a moment later, and announce the new state with
 * WIFI_AP_STATE_CHANGED, as the framework does. The rest is Robolectric's ShadowWifiManager.
 * Enabled for every test in robolectric.properties.
 */
@Implements(WifiManager.class)
public class ShadowSoftApWifiManager extends ShadowWifiManager {
    private static boolean sApEnabled = false;

    @Resetter
    public static void resetSoftAp() {
        sApEnabled = false;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return sApEnabled;
    }

    @Implementation
    protected boolean startSoftAp(WifiConfiguration configuration) {
        setApEnabled(true);
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        setApEnabled(false);
        return true;
    }

    /** The radio switches a moment later, on the main thread. */
    private static void setApEnabled(final boolean enabled) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sApEnabled = enabled;
            Intent intent = new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
            intent.putExtra(WifiManager.EXTRA_WIFI_AP_STATE,
                    enabled ? WifiManager.WIFI_AP_STATE_ENABLED : WifiManager.WIFI_AP_STATE_DISABLED);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        });
    }
}
