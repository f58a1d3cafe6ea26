package com.sec.android.band.connectivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.band.config.NetworkSetup;

/**
 * InBandManager class
 */
public class InBandManager {
    private final String LOG_TAG = InBandManager.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking in getInstance. Without it, another thread
     * could see a partly constructed instance.
     */
    private static volatile InBandManager mInBandManager = null;

    private IBandModel mInBandModel = null;

    private Context mContext = null;

    private String mLastNetworkType = NETWORK_TYPE_UNSET;

    private static final boolean DBG = true;

    public InBandManager(Context context) {
        mInBandModel = null;
        mContext = context;
    }
    /**
     * Get InBandManager which is single instance class.
     *
     * @param context application context
     * @return InBandManager instance
     * @hide
     */
    public static InBandManager getInstance(Context context) {
        // The first check avoids locking once the instance exists. The second check stops two
        // threads from both creating it. Only the context from the first call is kept.
        if (mInBandManager == null) {
            synchronized (InBandManager.class) {
                if (mInBandManager == null) {
                    mInBandManager = new InBandManager(context);
                }
            }
        }
        return mInBandManager;
    }
    
    /**
     * Connection with in Band mode indicator
     */
    public static final String NETWORK_TYPE_UNSET = "undefined";
    
    /**
     * Enable Inband mode(Wi-Fi, Wi-Fi Direct).
     *
     * @param inBandType Inband connection type
     *          InbandConfig.INBAND_MODE_TYPE_WIFI, InbandConfig.INBAND_MODE_TYPE_WIFIDIRECT)
     * @return true if InBand module is enabled successfully, otherwise false.
     */
    public boolean enableInBand(int inBandType) {
        if (DBG) Log.i(LOG_TAG, "enableInBand()");

        boolean retVal = false;

        // Without a context, mInBandModel keeps whatever it held. An unknown type sets it to null,
        // and then enableHost, enableGuest and registerEventListener return false.
        if (mContext != null) {
            mInBandModel = inBandFactory(inBandType);
            if (mInBandModel != null) {
                // initialize runs on every enable, even when the factory returns the same
                // singleton again.
                mInBandModel.initialize();
                retVal = true;
            }
        }
        return retVal;
    }
    
    /**
     * Set current mode to host.
     *
     * @param config InBand configuration
     * @param listener Listener that will functions
     * @return true if the operation is successfully started.
     */
    public boolean enableHost(InBandConfig.InBandConfiguration config, InBandConfigListener listener) {
        if (DBG) Log.i(LOG_TAG, "enableHost()");

        boolean retVal = false;

        if (mInBandModel == null) {
            return retVal;
        } else {
            // true only means the request was handed to the model. The model's return value is not
            // used; the outcome arrives through the listener.
            mInBandModel.enableHost(config, listener);
            retVal = true;
        }
        return retVal;
    }

    /**
     * Set current mode to guest.
     *
     * @param config InBand configuration
     * @param listener asynchronous notifications
     * @return true if the operation is successfully started.
     */
    public boolean enableGuest(InBandConfig.InBandConfiguration config, InBandConfigListener listener) {
        if (DBG) Log.i(LOG_TAG, "enableGuest()");

        boolean retVal = false;

        if (mInBandModel == null) {
            retVal = false;
        } else {
            mInBandModel.enableGuest(config, listener);
            retVal = true;
        }
        return retVal;
    }

    /**
     * Register a callback to be invoked when InBandEvent is occurred.
     *
     * @param listener The callback that will run.
     */
    public boolean registerEventListener(InBandEventListener listener) {
        boolean retVal = false;

        if (mInBandModel == null) {
            retVal = false;
        } else {
            mInBandModel.registerEventListener(listener);
            retVal = true;
        }

        return retVal;
    }

    /**
    * Get last connected network type
    *
    * @return the current connected network type
    */
    public String getLastNetworkType() {
        return mLastNetworkType;
    }

    /**
     * Set last connected network type
     *
     * @param type the current connected network type
     * */
    private void setLastNetworkType(String type) {
        mLastNetworkType = type;
    }

    /**
     * inBandFactory
     *
     * @param inBandType Inband connection type.
     *        (InbandConfig.INBAND_MODE_TYPE_WIFI, InbandConfig.INBAND_MODE_TYPE_WIFIDIRECT)
     * @return in band model instance
     * @see #enableInBand(int)
     */
    private IBandModel inBandFactory(int inBandType) {
        if (DBG) Log.i(LOG_TAG, "inBandFactory()-" + inBandType);
        IBandModel ibandModel = null;
        switch (inBandType) {
            case InBandConfig.INBAND_MODE_TYPE_WIFI:
                ibandModel = InBandWiFi.getInstance(mContext);
                break;
            case InBandConfig.INBAND_MODE_TYPE_WIFIDIRECT:
                ibandModel = InBandWiFiDirect.getInstance(mContext);
                break;
            default:
                break;
        }
        return ibandModel;
    }


    /**
     * Do network setup, either STA, AP, P2PGO, P2PCLI
     * @param networkSetup a newtork setup
     * @param listener Listener that will functions
     * @return  {@code true} if the operation succeeds, otherwise false.
     * @throws  IllegalArgumentException if input parameter is invalid.
     * @see InBandConfigListener
     */
    public boolean doNetworkSetup(NetworkSetup networkSetup,
            InBandConfigListener listener)
                    throws IllegalArgumentException {
        if (DBG) Log.i(LOG_TAG, "doNetworkSetup()");
        boolean result = false;
        if (networkSetup == null) {
            throw new IllegalArgumentException("Argument is null");
        } else if (DBG) {
            Log.i(LOG_TAG, "doNetworkSetup() - " + networkSetup);
        }

        try {
            // Types are matched case-sensitively against four exact strings. A null type throws
            // NullPointerException, not IllegalArgumentException.
            if (networkSetup.type.equals("AP")) {
                result = doAPSetup(networkSetup, listener);
            } else if (networkSetup.type.equals("STA")) {
                result = doSTASetup(networkSetup, listener);
            } else if (networkSetup.type.equals("P2PGO")) {
                result = doP2PGOSetup(networkSetup, listener);
            } else if (networkSetup.type.equals("P2PCLI")) {
                result = doP2PCLISetup(networkSetup, listener);
            } else {
                throw new IllegalArgumentException("Type is incorrect");
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
        // The type is recorded even when the setup returned false.
        setLastNetworkType(networkSetup.type);
        return result;
    }
    /**
     * Converts {@link NetworkSetup} to {@link InBandConfig.InBandConfiguration}
     * @param networkSetup
     * @return In band configuration
     * @hide
     */
    public InBandConfig.InBandConfiguration getInBandConfiguration(NetworkSetup networkSetup) {
        if (DBG) Log.i(LOG_TAG, "getInBandConfiguration())");
        InBandConfig.InBandConfiguration inBandConfig = null;
        // Null input gives null. Fields are copied without checking.
        if (networkSetup == null) {
            inBandConfig = null;
        } else {
            inBandConfig = new InBandConfig.InBandConfiguration();
            inBandConfig.name = networkSetup.ssid;
            inBandConfig.address = networkSetup.bssid;
            inBandConfig.encryption = networkSetup.encryption;
            inBandConfig.authentication = networkSetup.authentication;
            inBandConfig.passphrase = networkSetup.passphrase;
            inBandConfig.operatingChannel = networkSetup.operatingChannel;
        }
        return inBandConfig;
    }
    
    private boolean doSTASetup(NetworkSetup networkSetup, InBandConfigListener listener)
            throws IllegalArgumentException {
        if (DBG) Log.i(LOG_TAG, "doSTASetup() - " + networkSetup);
        boolean result = false;
        // enableInBand replaces mInBandModel first, so the enableGuest or enableHost that follows
        // acts on the model for this network type.
        if (enableInBand(InBandConfig.INBAND_MODE_TYPE_WIFI)) {
            result = enableGuest(getInBandConfiguration(networkSetup), listener);
        }
        return result;
    }

    private boolean doAPSetup(NetworkSetup networkSetup, InBandConfigListener listener)
            throws IllegalArgumentException {
        if (DBG) Log.i(LOG_TAG, "doAPSetup() - " + networkSetup);
        boolean result = false;
        if (enableInBand(InBandConfig.INBAND_MODE_TYPE_WIFI)) {
            result = enableHost(getInBandConfiguration(networkSetup), listener);
        }
        return result;
    }

    private boolean doP2PCLISetup(final NetworkSetup networkSetup, final InBandConfigListener listener)
            throws IllegalArgumentException {
        if (DBG) Log.i(LOG_TAG, "doP2PCLISetup() - " + networkSetup);
        boolean result = false;

        if (!enableInBand(InBandConfig.INBAND_MODE_TYPE_WIFIDIRECT)) {
            return result;
        }
        result = enableGuest(getInBandConfiguration(networkSetup), listener);

        return result;
    }

    private boolean doP2PGOSetup(NetworkSetup networkSetup, final InBandConfigListener listener)
            throws IllegalArgumentException {
        if (DBG) Log.i(LOG_TAG, "doP2PGOSetup() - " + networkSetup);
        boolean result = false;

        if (!enableInBand(InBandConfig.INBAND_MODE_TYPE_WIFIDIRECT)) {
            return result;
        }
        // The listener stays with this setup's model, even if a later setup replaces mInBandModel.
        final IBandModel model = mInBandModel;
        // For a P2P group owner, the caller's onSuccess is held back until a client joins the
        // group, not sent when hosting starts. The model's onSuccess only registers an event
        // listener. That listener forwards the host's result Bundle on the first
        // EVENT_WIFIDIRECT_CLIENT_GROUP_JOINED and ignores other events. Failures pass straight
        // through.
        result = enableHost(getInBandConfiguration(networkSetup), new InBandConfigListener() {
            @Override
            public void onSuccess(final Bundle result) {
                /* register Event listener to get onEvent() called */
                InBandEventListener inBandEventListener = new InBandEventListener() {
                    @Override
                    public void onEvent(String inbandEvent) {
                        if (DBG) Log.i(LOG_TAG, "onEvent() " + inbandEvent);
                        if (inbandEvent.equals(EVENT_WIFIDIRECT_CLIENT_GROUP_JOINED)) {
                            listener.onSuccess(result);
                            
                            // The listener is unregistered after the first join, so the caller
                            // gets onSuccess once and later joins report nothing.
                            model.unregisterEventListener(this);
                        }
                    }
                };
                model.registerEventListener(inBandEventListener);
            }

            @Override
            public void onFailed(int reasonCode) {
                listener.onFailed(reasonCode);
            }});

        return result;
    }

    /**
     * Only the model set by the most recent enableInBand is terminated.
     */
    public void terminate() {
        if (mInBandModel != null) {
            mInBandModel.terminate();    
        }
    }
}
