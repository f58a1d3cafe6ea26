/*
 * Adapts WiFiDirectUtils to the IBandModel calls: enableHost creates a group, on a given channel
 * when the configuration names one, enableGuest connects to a given address, and terminate
 * releases the link. initialize must run first, since it fetches the WiFiDirectUtils instance that
 * every other call uses. It also installs listeners that turn client-list changes and disconnects
 * into string events for the registered InBandEventListeners. Results of the enable calls arrive
 * later through the InBandConfigListener passed in, not through the boolean return.
 */
package com.sec.android.band.connectivity;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.util.Log;

import com.sec.android.band.wifi.WiFiDirectUtils;
import com.sec.android.band.wifi.WiFiDirectUtils.WifiDirectState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Response of Wi-Fi Direct when the configuration is changed. The group owner (host) and client
 * (guest) roles run on WiFiDirectUtils.
 */
public class InBandWiFiDirect implements IBandModel {
    private final static String LOG_TAG = InBandWiFiDirect.class.getSimpleName();
    private final static boolean DBG = true;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile InBandWiFiDirect mInBandWiFiDirect = null;

    private Context mContext = null;
    private WiFiDirectUtils mWiFiDirectUtils = null;

    private final List<InBandEventListener> mEventListeners = new ArrayList<InBandEventListener>();
    /** Addresses of the clients in this device's group, as last reported. */
    private final Set<String> mClients = new HashSet<String>();

    public InBandWiFiDirect(Context context) {
        mContext = context;
    }

    /**
     * Get InBandWiFiDirect which is single instance class.
     *
     * @param context application context
     * @return InBandWiFiDirect instance
     * @hide
     */
    public static InBandWiFiDirect getInstance(Context context) {
        // Only the first call's context is kept; later calls return the same instance whatever
        // context they pass.
        if (mInBandWiFiDirect == null) {
            synchronized (InBandWiFiDirect.class) {
                if (mInBandWiFiDirect == null) {
                    mInBandWiFiDirect = new InBandWiFiDirect(context);
                }
            }
        }
        return mInBandWiFiDirect;
    }

    @Override
    public void initialize() {
        mWiFiDirectUtils = WiFiDirectUtils.getInstance(mContext);
        mWiFiDirectUtils.setClientListListener(new WiFiDirectUtils.ClientListListener() {
            @Override
            public void onClientList(ArrayList<WifiP2pDevice> clientList) {
                // Building a set first collapses a device listed twice into one address.
                Set<String> current = new HashSet<String>();
                for (WifiP2pDevice device : clientList) {
                    current.add(device.deviceAddress);
                }
                // Worked case: with mClients {A, B} and a list reporting B and C, C is new and
                // fires one JOINED, then retainAll drops A and fires one LEFT, leaving {B, C}.
                // Each new client fires its own JOINED, but any number of departures fire a single
                // LEFT.
                for (String address : current) {
                    if (mClients.add(address)) {
                        sendEvent(InBandEventListener.EVENT_WIFIDIRECT_CLIENT_GROUP_JOINED);
                    }
                }
                if (mClients.retainAll(current)) {
                    sendEvent(InBandEventListener.EVENT_WIFIDIRECT_CLIENT_GROUP_LEFT);
                }
            }
        });
        mWiFiDirectUtils.setAllEventLogger(new WiFiDirectUtils.AllEventLogger() {
            @Override
            public void onChangedState(WifiDirectState state, String cause) {
                if (state == WifiDirectState.DISCONNECTED) {
                    sendEvent(InBandEventListener.EVENT_WIFIDIRECT_DISCONNECTED);
                }
            }
        });
    }

    private void sendEvent(String event) {
        if (DBG) Log.i(LOG_TAG, "sendEvent() - " + event);
        List<InBandEventListener> listeners;
        synchronized (mEventListeners) {
            // Listeners are copied under the lock and called outside it, so a listener can
            // register or unregister during onEvent without a ConcurrentModificationException and
            // without other threads waiting on the lock.
            listeners = new ArrayList<InBandEventListener>(mEventListeners);
        }
        for (InBandEventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /**
     * Passes the end of a WiFiDirectUtils request on to the configuration listener. The success
     * Bundle is null.
     */
    private WiFiDirectUtils.EventListener getEventListener(final InBandConfigListener listener) {
        return new WiFiDirectUtils.EventListener() {
            @Override
            public void onChangedState(WifiDirectState state, String cause) {
            }

            @Override
            public void onSuccess() {
                // Success carries no data, so the configuration listener receives null here.
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(String cause, int reason) {
                if (DBG) Log.i(LOG_TAG, "onFailed() - " + cause);
                listener.onFailed(reason);
            }
        };
    }

    /**
     * The operating channel of the configuration, or 0 when it gives none.
     */
    private int getChannel(InBandConfig.InBandConfiguration config) {
        if (config == null || config.operatingChannel == null) {
            return 0;
        }
        try {
            // Whitespace around the number is trimmed: " 6 " gives 6, while "abc" gives 0; a
            // negative number passes through as is.
            return Integer.parseInt(config.operatingChannel.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean enableHost(InBandConfig.InBandConfiguration config, InBandConfigListener listener) {
        if (DBG) Log.i(LOG_TAG, "enableHost() - " + config);
        int channel = getChannel(config);
        // Zero or a negative channel counts as none given, so the group is created without a
        // frequency.
        if (channel > 0) {
            mWiFiDirectUtils.createGroup(com.sec.android.band.utility.Utils.Channeltofreq(channel),
                    getEventListener(listener));
        } else {
            mWiFiDirectUtils.createGroup(getEventListener(listener));
        }
        // The return only means the request was issued; its outcome reaches the listener.
        return true;
    }

    @Override
    public boolean enableGuest(InBandConfig.InBandConfiguration config, InBandConfigListener listener) {
        if (config == null || config.address == null) {
            // A guest needs a peer address; without one nothing is requested and false is
            // returned.
            return false;
        }
        if (DBG) Log.i(LOG_TAG, "enableGuest() - " + config);
        mWiFiDirectUtils.connect(config.address, getChannel(config), getEventListener(listener));
        return true;
    }

    @Override
    public void terminate() {
        if (DBG) Log.i(LOG_TAG, "terminate()");
        mWiFiDirectUtils.release(new WiFiDirectUtils.EventListener() {
            @Override
            public void onChangedState(WifiDirectState state, String cause) {
            }

            @Override
            public void onSuccess() {
                if (DBG) Log.i(LOG_TAG, "Wi-Fi Direct is released.");
            }

            @Override
            public void onFailed(String cause, int reason) {
                if (DBG) Log.i(LOG_TAG, "Failed to release Wi-Fi Direct - " + cause);
            }
        });
        // Forgetting known clients means the next group reports every client as newly joined;
        // listeners are dropped too, so callers must register again after terminate.
        mClients.clear();
        synchronized (mEventListeners) {
            mEventListeners.clear();
        }
    }

    @Override
    public void registerEventListener(InBandEventListener listener) {
        synchronized (mEventListeners) {
            // contains uses equals, so a listener registered twice still gets each event once.
            if (!mEventListeners.contains(listener)) {
                mEventListeners.add(listener);
            }
        }
    }

    @Override
    public void unregisterEventListener(InBandEventListener listener) {
        synchronized (mEventListeners) {
            mEventListeners.remove(listener);
        }
    }
}
