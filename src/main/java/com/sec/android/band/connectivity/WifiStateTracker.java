/*
 * Waits until Wi-Fi reaches the state its role needs and then reports success to the listener: for
 * AP, Utils.isWifiApEnabled must return true; for STA, the Wi-Fi network must be connected.
 * begin() checks the current state first, and if it does not yet hold, registers this receiver for
 * the one broadcast action that matches the role. Each broadcast that arrives re-runs
 * checkEnabled(). The first broadcast that finds the state reports success and unregisters the
 * receiver. checkEnabled() stores its result in mIsConnected, which isConnected() and the
 * runTimeout thread read later.
 */
package com.sec.android.band.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiStateTracker extends BroadcastReceiver {
    
    public static final String ROLE_AP = "AP";
    public static final String ROLE_STA = "STA";
    
    private static final String LOG_TAG = WifiStateTracker.class.getSimpleName();
    private static final boolean DBG = true;
    
    private InBandConfigListener mListener = null;
    private String mRole = null;
    private Context mContext = null;
    private ConnectivityManager mConnManager = null;
    private IntentFilter mBandActionFilter = null;
    
    /**
     * Milliseconds the runTimeout thread sleeps before it checks the state.
     */
    private final int TIME_OUT_TIME = 7000;
    /**
     * Holds the last result of checkEnabled(); nothing else writes it.
     */
    private boolean mIsConnected = false;
    
    /**
     * 
     * @param role One of WifiStateTracker.ROLE_AP or WifiStateTracker.ROLE_STA
     * @throws IllegalArgumentException if role is null or invalid, or listener is null.
     */
    public WifiStateTracker (Context context, String role, InBandConfigListener listener) throws IllegalArgumentException {
        // The checks run in order: null role, then null listener, then unsupported role. Roles are
        // compared with equals, so they are case-sensitive: "ap" throws.
        if (role == null) {
            throw new IllegalArgumentException("Role is null.");
        }
        
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null.");
        }
        
        if ((!role.equals(ROLE_AP)) && (!role.equals(ROLE_STA))) {
            throw new IllegalArgumentException(role + " is not supported.");
        }
        
        mRole = role;
        mListener = listener;
        mContext = context;
        
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    private boolean registerBroadcast () {
        mBandActionFilter = new IntentFilter();
        
        // A new filter is built on each call, with exactly one action: hotspot state changes for
        // AP, network state changes for STA.
        if (mRole.equals(ROLE_AP)) {
            mBandActionFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        } else if (mRole.equals(ROLE_STA)) {
            mBandActionFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        } else {
            return false;
        }
        
        if (DBG) Log.i (LOG_TAG, "Register Broacast Receiver.");
        // Registered without a Handler, so onReceive runs on the context's main thread.
        mContext.registerReceiver(this, mBandActionFilter);
        
        return true;
    }
    
    /**
     * onReceive already calls end() after a success, so a caller's own end() may find the
     * receiver gone; that is not an error.
     */
    private void unregisterBroadcast () {
        if (DBG) Log.i (LOG_TAG, "Unregister Broacast Receiver.");
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            if (DBG) Log.i (LOG_TAG, "Receiver is not registered.");
        }
    }
    
    /**
     * If the state already holds, success is reported here and no receiver is registered, so the
     * sticky state broadcast cannot report it again.
     */
    public void begin () {
        if (checkEnabled()) {
            mListener.onSuccess(null);
            return;
        }
        
        registerBroadcast();
    }
    
    public void end () {
        unregisterBroadcast();
    }
    
    public boolean checkEnabled () {
        if (mRole.equals(ROLE_AP)) {
            // AP readiness depends only on Utils.isWifiApEnabled; nothing here checks for
            // connected clients.
            mIsConnected = Utils.isWifiApEnabled(mContext);
        } else if (mRole.equals(ROLE_STA)) {
            // The flag is reset first, so if getNetworkInfo returns null (for example, a device
            // with no Wi-Fi network type) or the network is not connected, the result is false.
            mIsConnected = false;
            NetworkInfo netInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            
            if (netInfo != null) {
                if (netInfo.isConnected()) {
                    mIsConnected = true;
                }
            }
        }
        
        return mIsConnected;
    }
    
    private boolean isConnected () {
        return mIsConnected;
    }
    
    /**
     * Starts a separate thread that sleeps TIME_OUT_TIME (7000 ms). It then calls onFailed with
     * REASON_CODE_TIMEOUT only if isConnected() is true at that moment. If the thread is
     * interrupted, it prints the stack trace and reports nothing.
     */
    private void runTimeout () {
        Runnable sendingThread = new Runnable () {

            @Override
            public void run() {
                try {
                    Thread.sleep(TIME_OUT_TIME);
                    
                    synchronized (this) {
                        if (isConnected()) {
                            if (mListener != null) {
                                mListener.onFailed(InBandConfig.REASON_CODE_TIMEOUT);
                            }
                        }
                    }
                    
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        
        Thread thread = new Thread(sendingThread);
        thread.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Both actions are accepted whatever the role, because the filter already limits which
        // broadcasts arrive.
        if ((action.equals(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)) || (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))) {
            if (checkEnabled()) {
                if (DBG) Log.i(LOG_TAG, "Wi-Fi devices are either enabled or connected.");
                mListener.onSuccess(null);
                // Unregistering after success stops later state broadcasts from reporting success
                // again.
                end();
            }
        }
    }
}
