/*
 * Switches the device's Wi-Fi between host mode, where the mobile access point is turned on, and
 * guest mode, where the device joins a named network as a station. A single shared instance is
 * created through getInstance. initialize calls StatusStore.store and terminate calls
 * StatusStore.restoreStatus with the same context. Both enable methods hand the caller's listener
 * to a WifiStateTracker, which reports the outcome. In guest mode the network is joined from a
 * background thread that scans until the requested SSID appears. The event listener methods have
 * empty bodies, so registered listeners are never called from here.
 */
package com.sec.android.band.connectivity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Response of Wi-Fi When the configuration is changed
 * */
public class InBandWiFi implements IBandModel {
    private final static String LOG_TAG = InBandWiFi.class.getSimpleName();
    private final static boolean DBG = true;

    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully built
     * instance.
     */
    private static volatile InBandWiFi mInBandWiFi = null;

    private Context mContext = null;
    private WifiManager mWifiManager = null;

    public InBandWiFi(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

    }
    /**
     * Get WiFiInBand which is single instance class.
     *
     * @param context application context
     * @return WiFiInBand instance
     * @hide
     */
    public static InBandWiFi getInstance(Context context) {
        // Double-checked locking: only the first call builds the instance, so the context passed
        // by any later call is ignored.
        if (mInBandWiFi == null) {
            synchronized (InBandWiFi.class) {
                if (mInBandWiFi == null) {
                    mInBandWiFi = new InBandWiFi(context);
                }
            }
        }
        return mInBandWiFi;
    }

    @Override
    public void initialize() {
        StatusStore.store(mContext);
    }

    @Override
    public boolean enableHost(InBandConfig.InBandConfiguration config, InBandConfigListener listener) {
        if (DBG) Log.i(LOG_TAG, "enableHost() - " + config);
        WifiStateTracker wifiStateTracker = null;
        // If the access point is already on, success is reported at once with a null Bundle and no
        // tracker is started, so a listener must accept a null result.
        if (Utils.isWifiApEnabled(mContext)) {
            Log.i(LOG_TAG, "Mobile AP is already operating");
            if (listener != null) {
                listener.onSuccess(null);
            }
        } else {
            // A null config or a null name falls back to the access point configuration the system
            // already holds.
            if (config == null || config.name == null) {
                Log.i(LOG_TAG, "Turn Mobile AP on with the configuration from system.");
                Utils.enableWiFiAP(mContext, Utils.getWifiApConfiguration(mContext));
            } else {
                Log.i(LOG_TAG, "Turn Mobile AP on with the configuration from user.");
                Utils.enableWiFiAP(mContext, getWifiConfiguration(config));
            }
            wifiStateTracker = new WifiStateTracker(mContext, "AP", listener);
            wifiStateTracker.begin();
        }
        // Returns true on both paths; a failure to bring the access point up can only reach the
        // caller through the listener.
        return true;
    }

    /**
     * Requires a non-null config, since config.name is read first. Only name, authentication and
     * passphrase are used. "WPA_PSK" or "WPA2_PSK" enables WPA and RSN, PSK and EAP key
     * management, and TKIP and CCMP ciphers. "OPEN" enables key management NONE. Any other value
     * leaves key management empty. The OPEN auth algorithm is set in every case.
     */
    WifiConfiguration getWifiConfiguration(InBandConfig.InBandConfiguration config) {
        if (DBG) Log.i(LOG_TAG, "getWifiApConfiguration() - " + config);
        WifiConfiguration wc = new WifiConfiguration();
        if (config.name != null) {
            wc.SSID = config.name;
        }
        
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        if (config.authentication != null) {
            if (config.authentication.equals("WPA_PSK") ||
                    config.authentication.equals("WPA2_PSK")) {
                if (DBG) Log.i(LOG_TAG, "WPA2_PSK");
                // pre share
                wc.preSharedKey = config.passphrase;
                // wpa_auth_alg
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                // rsn
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                // rsn_pairwise rsn_group_cipher
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            } else if (config.authentication.equals("OPEN")) {
                if (DBG) Log.i(LOG_TAG, "OPEN");
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
        }
        return wc;
    }

    @Override
    public boolean enableGuest(InBandConfig.InBandConfiguration config, InBandConfigListener listener) {
        boolean result = false;

        // A null config returns false with no side effects, and the listener is never called.
        if (config != null) {
            if (DBG) Log.i(LOG_TAG, "enableGuest() -" + config);

            // The access point is turned off before station mode is set up; any exception from
            // doing so is only logged, and setup continues.
            if (Utils.isWifiApEnabled(mContext)) {
                try {
                    Utils.setWifiApEnabled(mContext, Utils.getWifiApConfiguration(mContext), false);
                    if (DBG)  Log.i(LOG_TAG, "Turned off Wi-Fi Mobile AP.");
                } catch (Exception e) {
                    if (DBG) Log.i(LOG_TAG, "Failed to turn off wifi AP.");
                }
            }
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
                if (DBG) Log.i(LOG_TAG, "Turned on Wi-Fi.");
            }

            // connect returns at once while scanning runs on its own thread, so the tracker starts
            // before the network has been found.
            connect(getWifiConfiguration(config));

            WifiStateTracker wifiStateTracker = new WifiStateTracker(mContext,
                    "STA", listener);
            wifiStateTracker.begin();
            result = true;
        }
        return result;
    }

    @Override
    public void terminate() {
        if (DBG) Log.i(LOG_TAG, "terminate()");
        StatusStore.restoreStatus(mContext);
    }

    /**
     * Reads the int field SEC_COMMAND_ID_PARTIAL_SCAN through reflection, uses it as the message's
     * what value, and sends the message through callSECApi. If the field cannot be read, a plain
     * startScan is issued instead. A failure of the reflective invoke is only printed, with no
     * fallback scan.
     */
    private void startMobileAPScan() {
        boolean internalAPISuccess = true;

        Message msg = Message.obtain();
        try {
            Field field = mWifiManager.getClass().getField("SEC_COMMAND_ID_PARTIAL_SCAN");
            msg.what = field.getInt(mWifiManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            internalAPISuccess = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            internalAPISuccess = false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            internalAPISuccess = false;
        }

        if (internalAPISuccess) {
            Log.i(LOG_TAG, "mWifiManager.callSECApi(msg) in startMobileAPScan()");
            // The Bundle carries a one-entry int array under the key "channel".
            int[] channel = {2437};
            Bundle b = new Bundle();
            b.putIntArray("channel", channel);
            msg.obj = b;
            try {
                mWifiManager.getClass().getMethod("callSECApi", Message.class).invoke(mWifiManager, msg);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(LOG_TAG, "mWifiManager.startScan() in startMobileAPScan()");
            mWifiManager.startScan();
        }
    }

    private boolean connect(final WifiConfiguration wc) {
        boolean result = true;
        if (DBG) Log.i(LOG_TAG, "connect() -" + getDump(wc));

        startMobileAPScan();

        // Scan up to 15 times, one second apart, until the requested SSID shows up
        Runnable connectionRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isFound = false;
                int searchCnt = 0;
                // Each pass scans, sleeps one second, then checks the results, and the loop stops
                // once a match is seen or after 15 passes. For example, a match on the third pass
                // raises searchCnt to 3, and the next pass exits on isFound.
                while (true) {
                    if (isFound) {
                        break;
                    }

                    if (searchCnt >= 15) {
                        if (DBG) Log.i(LOG_TAG, "Failed to connect - " + getDump(wc));
                        break;
                    }

                    mWifiManager.startScan();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    List<ScanResult> scanList = mWifiManager.getScanResults();
                    if (scanList != null) { 
                        for (ScanResult sr : scanList) {
                            if (sr != null && sr.SSID != null && sr.SSID.equals(wc.SSID)) {
                                if (DBG) {
                                    Log.i(LOG_TAG, "Found requested network.");
                                }

                                // The loop over scanList does not break, so each result in the
                                // same list whose SSID matches applies the configuration again.
                                Utils.setWifiConfiguration(mContext, wc);
                                isFound = true;
                            }
                        }
                    }

                    searchCnt++;
                }
            }
        };
        new Thread(connectionRunnable).start();

        // Always returns true; whether the SSID was found is only logged.
        return result;
    }

    private String getDump(WifiConfiguration wc) {
        String dump = null;
        if (wc == null) {
            dump = "null";
        } else {
            // The pre-shared key is written as asterisks, so log lines show only whether one is
            // set.
            dump = "SSID [" + wc.SSID + "]," +
                    "BSSID [" + wc.BSSID + "]," +
                    "Passphrase [" + (wc.preSharedKey == null ? "null" : "****") + "]," +
                    "KeyMgmt [" + getKeyMgmt(wc) + "]," +
                    "Auth [" + getAuthAlgorithm(wc) + "],";
        }
        return dump;
    }

    /**
     * Returns the first set method in a fixed order, or null if none is set. For a WPA_PSK or
     * WPA2_PSK config from getWifiConfiguration this gives WPA_PSK even though WPA_EAP is also
     * set. An "OPEN" config, which sets only NONE, gives null.
     */
    public String getKeyMgmt(WifiConfiguration wifiConf) {
        // retrieve the key management method.
        String keyMgmt = null;
        if (wifiConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            keyMgmt = WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.WPA_PSK];
        } else if (wifiConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK)) {
            keyMgmt = WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.WPA2_PSK];
        } else if (wifiConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
            keyMgmt = WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.WPA_EAP];
        } else if (wifiConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            keyMgmt = WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.IEEE8021X];
        }

        return keyMgmt;
    }

    /**
     * Configurations from getWifiConfiguration always set OPEN, so they always report OPEN; null
     * only when none of the three is set.
     */
    public String getAuthAlgorithm(WifiConfiguration wifiConf) {
        String authAlgorithm = null;
        if (wifiConf.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN)) {
            authAlgorithm = WifiConfiguration.AuthAlgorithm.strings[WifiConfiguration.AuthAlgorithm.OPEN];
        } else if (wifiConf.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)) {
            authAlgorithm = WifiConfiguration.AuthAlgorithm.strings[WifiConfiguration.AuthAlgorithm.SHARED];
        } else if (wifiConf.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP)) {
            authAlgorithm = WifiConfiguration.AuthAlgorithm.strings[WifiConfiguration.AuthAlgorithm.LEAP];
        }
        return authAlgorithm;
    }

    /**
     * Empty body: nothing is stored, so no Wi-Fi event ever reaches the listener.
     */
    @Override
    public void registerEventListener(InBandEventListener listener) {
    }

    @Override
    public void unregisterEventListener(InBandEventListener listener) {
    }
}
