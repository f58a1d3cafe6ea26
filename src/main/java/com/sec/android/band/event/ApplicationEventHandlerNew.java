/*
 * Singleton with the same REGISTER, UNREGISTER and UPDATE handling as ApplicationEventHandler, but
 * for the "com.samsung.android.sdk.send" actions. It adds two connection actions.
 * REQUEST_CONNECTION resolves a NetworkSetup, either from an explicit configuration or from the
 * device's current Wi-Fi or Wi-Fi Direct state, and posts it as SERVICE_INFO. ADD_CONNECTION posts
 * the raw configuration as ADD_CONNECTION. Both helpers return whether a message was posted, and
 * handler() ignores those results.
 */
package com.sec.android.band.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.sec.android.band.config.ApplicationState;
import com.sec.android.band.config.Global;
import com.sec.android.band.config.NetworkSetup;
import com.sec.android.band.utility.BandState;
import com.sec.android.band.utility.Utils;

public class ApplicationEventHandlerNew implements BandEventHandler {
    
    private static final String LOG_TAG = ApplicationEventHandlerNew.class.getSimpleName();
    private static final String LOG_BAND_DESIGN = "BAND_LOG_PROTO_BAND";
    
    private static volatile ApplicationEventHandlerNew mBandAppEventHandler;
    
    private Context mContext = null;
    private boolean DBG = BandEventHandler.DBG;
    
    private ApplicationState mApplicationState = null;
    private Handler mEventHandler = null;
    
    private ApplicationEventHandlerNew (Context context) {
        mContext = context;
        mApplicationState = ApplicationState.getInstance(mContext);
    }
    
    /**
     * Double-checked locking on the volatile field. Only the context from the first call is used.
     */
    public static ApplicationEventHandlerNew getInstance (Context context) {
        if (mBandAppEventHandler == null) {
            synchronized (ApplicationEventHandlerNew.class) {
                if (mBandAppEventHandler == null) {
                    mBandAppEventHandler = new ApplicationEventHandlerNew(context);
                }
            }
        }
        
        return mBandAppEventHandler;
    }

    @Override
    public void setEventListener(Handler handler) {
        mEventHandler = handler;
    }

    @Override
    public int handler(String action, Bundle data) {
        
        // Logged unconditionally, unlike the DBG-gated logs in the helper methods below.
        Log.i(LOG_TAG, action);
        
        if (action.equals("com.samsung.android.sdk.send.REGISTER")) {
            String packageName = data.getString("packageName");
            Global.LogLog(mContext, LOG_BAND_DESIGN, "BAND_REGISTER - Package Name["+packageName+"]");
            
            mApplicationState.setPackageName(packageName);
        } else if (action.equals("com.samsung.android.sdk.send.UNREGISTER")) {
            String packageName = data.getString("packageName");
            Global.LogLog(mContext, LOG_BAND_DESIGN, "BAND_UNREGISTER - Package Name["+packageName+"]");
            
            mApplicationState.setPackageName(null);
            mApplicationState.setStatusInfo(null);
        } else if (action.equals("com.samsung.android.sdk.send.UPDATE")) {
            String packageName = data.getString("packageName");
            String statusInfo = data.getString("statusInfo");
            Global.LogLog(mContext, LOG_BAND_DESIGN, "BAND_UPDATE - Package Name["+packageName+"]" + ",Status Info["+statusInfo+"],");
            // As in the older handler, UPDATE needs a prior non-null REGISTER, and UNREGISTER
            // clears both fields so UPDATE is refused again.
            if (mApplicationState.getPackageName() != null) {
                mApplicationState.setPackageName(packageName);
                mApplicationState.setStatusInfo(statusInfo);
            } else {
                Log.i(LOG_TAG, "Attemting UPDATE without having REGISTER set ");
            }
        } else if (action.equals("com.samsung.android.sdk.send.REQUEST_CONNECTION")) {
            // Missing extras come back as null, and onRequestConnection deals with them. The
            // request is processed before the summary log line below.
            ConnectionType connType = data.getParcelable("connection_type");
            String deviceAddress = data.getString("peer_address");
            byte[] serviceInfo = data.getByteArray("serviceChunk");
            GeneralConnectionConfiguration configuration = data.getParcelable("connection_info");
            
            onRequestConnection(connType, configuration, deviceAddress, serviceInfo);
            
            Log.i(LOG_TAG, "ConnectionType["+connType+"], peerAddress["+deviceAddress+"], configuration ["+configuration+"]");

        } else if (action.equals("com.samsung.android.sdk.send.ADD_CONNECTION")) {
            GeneralConnectionConfiguration configuration = data.getParcelable("connection_info");
            
            // A null configuration is only logged here; onAddConnection then returns false without
            // posting.
            if (configuration == null) {
                Log.i (LOG_TAG, "ADD_CONNECTION - empty connection.");
            }
            
            onAddConnection(configuration);
        } 
        
        return 0;
    }

    /**
     * 
     * Builds the network setup for the requested connection and forwards it to the event handler.
     * 
     * @param connType supported connection type by initiator.
     * @param configuration connection configurations
     * @param peerAddress peer address.
     * @param serviceData service data
     * @return true if the network setup was forwarded.
     */
    public boolean onRequestConnection(ConnectionType connType, GeneralConnectionConfiguration configuration, String peerAddress, byte[] serviceData) {
        // Stays false unless a NetworkSetup is resolved and posted.
        boolean ret = false;
        
        if (DBG) Log.i(LOG_TAG, "onRequestConnection - Type[" + connType + "], Configuration[" + configuration + "], peerAddress[" + peerAddress + "]");
        
        // A connection type and a registered Handler are required. The configuration may be null,
        // and peerAddress is only logged.
        if (connType == null || mEventHandler == null) {
            if (DBG) Log.i(LOG_TAG, "Parameter error!");
        } else {
            NetworkSetup networkInfo = null;
            
            // An explicit configuration takes precedence over the type. For example, type
            // BLUETOOTH with a non-null configuration still posts the converted configuration,
            // while BLUETOOTH with a null configuration resolves nothing and returns false.
            if (configuration != null) {
                networkInfo = Utils.convertConnectionConfiguration(configuration);
            } else if (connType.equals(ConnectionType.WIFI)) {
                networkInfo = BandState.getCurrentWiFiNetworkInfo(mContext);
            } else if (connType.equals(ConnectionType.WIFIDIRECT)) {
                networkInfo = BandState.getWiFiDirectNetworkInfo(mContext);
            } else {
                if (DBG) Log.i(LOG_TAG, connType.getTypeName() + " is not supported.");
            }
            
            if (networkInfo == null) {
                if (DBG) Log.i(LOG_TAG, "Failed to configure networkSetup.");
            } else {
                // Replaces whatever serviceData the conversion or lookup set, with null if the
                // request carried no "serviceChunk".
                networkInfo.serviceData = serviceData;
                
                if (mEventHandler != null) {
                    // The same message ApplicationEventHandler sends for SERVICE_INFO.
                    mEventHandler.obtainMessage(Global.MESSAGE.SERVICE_INFO, networkInfo).sendToTarget();
                }
                
                ret = true;
            }
        }

        return ret;
    }
    
    /**
     * Sends the configuration unconverted as message ADD_CONNECTION. Returns false, and sends nothing, on a
     * null configuration or with no handler registered.
     */
    public boolean onAddConnection (GeneralConnectionConfiguration configuration) {
        // The null configuration is checked before the missing Handler, so each case logs its own
        // reason.
        boolean ret = false;
        
        if (configuration == null) {
            if (DBG) Log.i(LOG_TAG, "configuration is null");
            return ret;
        }
        
        if (mEventHandler == null) {
            if (DBG) Log.i(LOG_TAG, "Event handler is not registered.");
            return ret;
        }
        
        if (DBG) Log.i(LOG_TAG, "ADD_CONNECTION - " + configuration.toString());
        mEventHandler.obtainMessage(Global.MESSAGE.ADD_CONNECTION, configuration).sendToTarget();
        
        ret = true;
        
        return ret;
    }
}
