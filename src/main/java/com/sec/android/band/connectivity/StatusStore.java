package com.sec.android.band.connectivity;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Keeps the Wi-Fi status (Wi-Fi on or off, mobile AP on or off) that a model finds, so that the
 * model can put it back when it ends.
 */
public class StatusStore {
    private static boolean sWifiEnabled = false;
    private static boolean sWifiApEnabled = false;
    private static WifiConfiguration sWifiApConfiguration = null;

    public static void store(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        sWifiEnabled = wifiManager.isWifiEnabled();
        sWifiApEnabled = Utils.isWifiApEnabled(context);
        sWifiApConfiguration = Utils.getWifiApConfiguration(context);
    }

    public static void restoreStatus(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (Utils.isWifiApEnabled(context) != sWifiApEnabled) {
            Utils.setWifiApEnabled(context, sWifiApConfiguration, sWifiApEnabled);
        }
        if (wifiManager.isWifiEnabled() != sWifiEnabled) {
            wifiManager.setWifiEnabled(sWifiEnabled);
        }
    }
}
