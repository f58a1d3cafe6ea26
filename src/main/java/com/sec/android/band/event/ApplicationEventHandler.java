/*
 * Process-wide singleton that turns band action strings and their Bundle payloads into
 * shared-state updates and Handler messages. REGISTER, UNREGISTER and UPDATE write the package
 * name and status into ApplicationState. SERVICE_INFO and NETWORK_SETUP copy Bundle fields into a
 * new NetworkSetup and post it to the Handler given through setEventListener. RESPONSE_NDEFMESSAGE
 * forwards a parcelled NdefMessage. State updates happen even with no Handler set, while messages
 * are posted only once one is set.
 */
package com.sec.android.band.event;

import android.content.Context;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.sec.android.band.config.ApplicationState;
import com.sec.android.band.config.Global;
import com.sec.android.band.config.NetworkSetup;

public class ApplicationEventHandler implements BandEventHandler {
    
    static final String LOG_TAG = ApplicationEventHandler.class.getSimpleName();
    static final String LOG_BAND_DESIGN = "BAND_LOG_PROTO_BAND";
    
    private static volatile ApplicationEventHandler mBandAppEventHandler;
    
    private Context mContext = null;
    private boolean DBG = BandEventHandler.DBG;
    
    private ApplicationState mApplicationState = null;
    private Handler mEventHandler = null;
    
    private ApplicationEventHandler (Context context) {
        mContext = context;
        mApplicationState = ApplicationState.getInstance(mContext);
    }
    
    /**
     * Uses double-checked locking on the volatile field. The context from the first call is kept,
     * and contexts passed on later calls are ignored.
     */
    public static ApplicationEventHandler getInstance (Context context) {
        if (mBandAppEventHandler == null) {
            synchronized (ApplicationEventHandler.class) {
                if (mBandAppEventHandler == null) {
                    mBandAppEventHandler = new ApplicationEventHandler(context);
                }
            }
        }
        
        return mBandAppEventHandler;
    }
    
    
    public void setPackage (String packageName) {
        mApplicationState.setPackageName(packageName);
    }
    
    public void setStatusInfo (String status) {
        mApplicationState.setStatusInfo(status);
    }

    @Override
    public void setEventListener(Handler handler) {
        mEventHandler = handler;
    }

    @Override
    public int handler(String action, Bundle data) {
        // Action strings that match no branch are ignored, and the method returns 0 in every case.
        if (DBG) Log.i(LOG_TAG, action);
        
        if (action.equals("com.sec.android.band.REGISTER")) {
            // Bundle.getString returns null for a missing key. A REGISTER without "packageName"
            // therefore stores null, and later UPDATE calls are refused.
            String packageName = data.getString("packageName");
            Global.LogLog(mContext, LOG_BAND_DESIGN, "BAND_REGISTER - Package Name["+packageName+"]");
            
            mApplicationState.setPackageName(packageName);
        } else if (action.equals("com.sec.android.band.UNREGISTER")) {
            String packageName = data.getString("packageName");
            Global.LogLog(mContext, LOG_BAND_DESIGN, "BAND_UNREGISTER - Package Name["+packageName+"]");
            
            // Both fields are cleared, so UPDATE is refused until the next REGISTER.
            mApplicationState.setPackageName(null);
            mApplicationState.setStatusInfo(null);
        } else if (action.equals("com.sec.android.band.UPDATE")) {
            String packageName = data.getString("packageName");
            String statusInfo = data.getString("statusInfo");
            Global.LogLog(mContext, LOG_BAND_DESIGN, "BAND_UPDATE - Package Name["+packageName+"]" + ",Status Info["+statusInfo+"],");
            // UPDATE applies only after a non-null REGISTER. It can still replace the stored
            // package name with a different one, or with null if the key is missing.
            if (mApplicationState.getPackageName() != null) {
                mApplicationState.setPackageName(packageName);
                mApplicationState.setStatusInfo(statusInfo);
            } else {
                Log.i(LOG_TAG, "Attemting UPDATE without having REGISTER set ");
            }
        } else if (action.equals("com.sec.android.band.SERVICE_INFO")) {
            
            // Elapsed-realtime stamp on the "Band_Time" tag, used to time the pairing flow.
            Log.i("Band_Time", "[R]SERVICE_INFO="+ SystemClock.elapsedRealtime());
            
            NetworkSetup networkSetup = new NetworkSetup();
            
            // Here the type is fixed to "STA", while NETWORK_SETUP reads it from the Bundle. Only
            // this action copies "serviceChunk" into serviceData.
            networkSetup.type = "STA";
            networkSetup.ssid = data.getString("ssid");
            networkSetup.bssid = data.getString("bssid");
            networkSetup.passphrase = data.getString("passphrase");
            networkSetup.encryption = data.getString("encryption");
            networkSetup.authentication = data.getString("authentication");
            networkSetup.operatingChannel = data.getString("operatingChannel");
            networkSetup.serviceData = data.getByteArray("serviceChunk");
            
            // The passphrase is masked in the log. BSSID is logged here but not in the
            // NETWORK_SETUP log.
            Global.LogLog(mContext, LOG_BAND_DESIGN, "BAND_SERVICE_INFO - SSID["+networkSetup.ssid+"],"
                    +"BSSID["+networkSetup.bssid+"],Passphrase[****],"
                    +"Encryption["+networkSetup.encryption+"],"
                    +"Authentication["+networkSetup.authentication+"],"
                    +"OperatingChannel["+networkSetup.operatingChannel+"]");
            
            // Without a handler, the setup is built and then discarded.
            if (mEventHandler != null) {
                mEventHandler.obtainMessage(Global.MESSAGE.SERVICE_INFO, networkSetup).sendToTarget();
            }
        } else if (action.equals("com.sec.android.band.NETWORK_SETUP")) {
            Log.i("Band_Time", "Direct Pairing Start time="+ SystemClock.elapsedRealtime());
            
            NetworkSetup networkSetup = new NetworkSetup();

            networkSetup.type = data.getString("type");
            networkSetup.ssid = data.getString("ssid");
            networkSetup.bssid = data.getString("bssid");
            networkSetup.passphrase = data.getString("passphrase");
            networkSetup.encryption = data.getString("encryption");
            networkSetup.authentication = data.getString("authentication");
            networkSetup.operatingChannel = data.getString("operatingChannel");
            
            Global.LogLog(mContext, LOG_BAND_DESIGN, "BAND_NETWORK_SETUP - TYPE[" + networkSetup.type +"],"
                    +"SSID["+networkSetup.ssid+"],"
                    +"Passphrase[****],"
                    +"Encryption["+networkSetup.encryption+"],"
                    +"Authentication["+networkSetup.authentication+"],"
                    +"OperatingChannel["+networkSetup.operatingChannel+"]");
            // Same rule as SERVICE_INFO: without a Handler, the NetworkSetup built above is
            // dropped.
            if (mEventHandler != null) {
                mEventHandler.obtainMessage(Global.MESSAGE.NETWORK_SETUP, networkSetup).sendToTarget();
            }
        } else if (action.equals("com.sec.android.band.RESPONSE_NDEFMESSAGE")) {
            if (mEventHandler != null) {
                // The NdefMessage is read only when a Handler exists. A missing "ndef" key gives
                // null, which is then sent as the message object.
                NdefMessage ndefMessage = data.getParcelable("ndef");
                mEventHandler.obtainMessage(Global.MESSAGE.RESPONSE_NDEFMSG, ndefMessage).sendToTarget();
            }
        }
        return 0;
    }
}
