package com.sec.android.band.connectivity;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Mobile AP and station helpers of the connectivity models.
 */
public class Utils {
    private final static String LOG_TAG = "connectivity.Utils";

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiApEnabled(Context context) {
        return getWifiManager(context).isWifiApEnabled();
    }

    public static WifiConfiguration getWifiApConfiguration(Context context) {
        return getWifiManager(context).getWifiApConfiguration();
    }

    public static boolean enableWiFiAP(Context context, WifiConfiguration wc) {
        return setWifiApEnabled(context, wc, true);
    }

    /**
     * Turns the mobile AP on with wc, which becomes the system's AP configuration when given, or
     * turns it off.
     */
    public static boolean setWifiApEnabled(Context context, WifiConfiguration wc, boolean enabled) {
        WifiManager wifiManager = getWifiManager(context);
        if (!enabled) {
            return wifiManager.stopSoftAp();
        }
        if (wc != null) {
            wifiManager.setWifiApConfiguration(wc);
        }
        return wifiManager.startSoftAp(wc);
    }

    /**
     * Joins the network that a scan found: wc holds the SSID and passphrase as they are shown, and
     * a copy with both quoted is added and connected.
     */
    public static boolean setWifiConfiguration(Context context, WifiConfiguration wc) {
        WifiManager wifiManager = getWifiManager(context);
        WifiConfiguration network = new WifiConfiguration(wc);
        network.SSID = "\"" + wc.SSID + "\"";
        if (wc.preSharedKey != null) {
            network.preSharedKey = "\"" + wc.preSharedKey + "\"";
        }
        int networkId = wifiManager.addNetwork(network);
        Log.i(LOG_TAG, "setWifiConfiguration() - network " + networkId);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
