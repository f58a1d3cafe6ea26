/*
 * Singleton that runs one audio-sync pairing session at a time in response to START and STOP
 * actions. onStart picks a Bluetooth or Wi-Fi Direct sync manager from the requested mode and
 * connection name and gives it the announcer or the recipient listener. Those listeners relay
 * success, failure and events to the app through the static AppInterface. The current manager is
 * held in a static field, so each start first stops whatever session is running, and STOP ends it
 * and clears the registered package name.
 */
package com.sec.android.band.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sec.android.band.audiosync.AudioSyncActionListener;
import com.sec.android.band.audiosync.AudioSyncManager;
import com.sec.android.band.audiosync.BTAudioSyncManager;
import com.sec.android.band.audiosync.WiFiDirectAudioSyncManager;
import com.sec.android.band.config.ApplicationState;
import com.sec.android.band.external.AppInterface;
import com.sec.android.band.utility.ConstantCodes;

public class AudioSyncEventHandler implements BandEventHandler {

    static final String LOG_TAG = AudioSyncEventHandler.class.getSimpleName();
    static final String LOG_BAND_DESIGN = "BAND_LOG_PROTO_BAND";
    
    private static volatile AudioSyncEventHandler mBandAudioSyncEventHandler;
    /**
     * Static so that the static listeners below can reach it. It is assigned only when the
     * singleton is constructed.
     */
    private static AppInterface mAppInterface = null;
    
    private Context mContext = null;
    /**
     * At most one session manager is held at a time, and onStart and onStop both replace or clear
     * it.
     */
    private static AudioSyncManager mCurrentSyncManager = null;
    
    private ApplicationState mApplicationState = null;
    private Handler mEventHandler = null;
    
    private AudioSyncEventHandler (Context context) {
        mContext = context;
        mApplicationState = ApplicationState.getInstance(mContext);
        mAppInterface = new AppInterface(mContext);
    }
    
    public static AudioSyncEventHandler getInstance (Context context) {
        if (mBandAudioSyncEventHandler == null) {
            synchronized (AudioSyncEventHandler.class) {
                if (mBandAudioSyncEventHandler == null) {
                    mBandAudioSyncEventHandler = new AudioSyncEventHandler(context);
                }
            }
        }
        
        return mBandAudioSyncEventHandler;
    }
    
    @Override
    public void setEventListener (Handler listener) {
        mEventHandler = listener;
    }
    
    /**
     * Listener for the recipient roles (RECIPIENT, SMARTSWITCH_RECIPIENT). Every callback returns
     * 0.
     */
    private static AudioSyncActionListener mRecipientPairingActionListener = new AudioSyncActionListener() {

        @Override
        public int onSuccess(Bundle data) {
            Log.i(LOG_TAG, "AudioSync is completed (Receiver).");
            
            if (mAppInterface != null) {
                mAppInterface.sendPairingCompleted(data);
            }
            return 0;
        }

        @Override
        public int onFail(int reason) {
            
            Log.i(LOG_TAG, "AudioSync is Failed (Receiver).");
            
            if (mAppInterface != null) {
                mAppInterface.sendPairingFailed(reason);
            }
            
            return 0;
        }

        @Override
        public int onEvent(String action) {
            
            // This event also sends the disconnected status before the generic event.
            if (action.equals("wifi_direct_disconnected")) {
                mAppInterface.sendConnectionStatus(ConstantCodes.STATUS_NETWORK_DISCONNECTED);
            }
            mAppInterface.sendEvent(action);
            return 0;
        }
    };
    
    /**
     * Listener for the announcer roles (ANNOUNCER, SMARTSWITCH_ANNOUNCER), with the same relaying
     * as the recipient listener.
     */
    private static AudioSyncActionListener mAnnouncerPairingActionListener = new AudioSyncActionListener() {

        @Override
        public int onSuccess(Bundle data) {
            Log.i(LOG_TAG, "AudioSync is completed (Transmitter).");
            
            mAppInterface.sendPairingCompleted(data);
            return 0;
        }

        @Override
        public int onFail(int reason) {
            Log.i(LOG_TAG, "AudioSync is Failed (Transmitter).");
            
            mAppInterface.sendPairingFailed(reason);
            
            return 0;
        }

        @Override
        public int onEvent(String action) {

            // A Wi-Fi Direct disconnect sends the disconnected status first and then the generic
            // event, the same as for recipients.
            if (action.equals("wifi_direct_disconnected")) {
                mAppInterface.sendConnectionStatus(ConstantCodes.STATUS_NETWORK_DISCONNECTED);
            }
            
            mAppInterface.sendEvent(action);
            return 0;
        }
        
    };
    
    public boolean onStart (Bundle data) {

        // Missing string keys give null, which makes the start fail below. A missing "Timeout"
        // reads as false.
        String packageName = data.getString("packageName");
        String mode = data.getString("mode");
        String connName = data.getString("ConnName");
        boolean timeout = data.getBoolean("Timeout");
        
        boolean ret = true;
        // The package name is recorded before matching, so it stays set even when the start fails.
        mApplicationState.setPackageName(packageName);
        
        // A session still running is stopped, then the reset comes before matching, so a missing
        // or unknown mode or connection leaves null and returns false instead of restarting the
        // previous session.
        if (mCurrentSyncManager != null) {
            mCurrentSyncManager.stop(AudioSyncActionListener.FAILCODE_TERMINATED_BY_USER);
        }
        mCurrentSyncManager = null;
        
        // For example, mode "SMARTSWITCH_ANNOUNCER" with connName "BLUETOOTH" matches no branch,
        // leaves the manager null and returns false, after any previous session has already been
        // stopped.
        if (mode != null && connName != null) {
            Log.i(LOG_TAG, "Received AudioSync Start Message with ("+mode+","+connName+")");
            
            // The SMARTSWITCH modes accept only WIFIDIRECT. Announcer roles use the announcer listener;
            // recipient roles use the recipient listener.
            if (mode.equals("ANNOUNCER")) {
                if (connName.equals("BLUETOOTH")) {
                    mCurrentSyncManager = new BTAudioSyncManager(mContext, BTAudioSyncManager.MODE_ANNOUNCER, mAnnouncerPairingActionListener);
                } else if (connName.equals("WIFIDIRECT")) {
                    mCurrentSyncManager = new WiFiDirectAudioSyncManager(mContext, WiFiDirectAudioSyncManager.MODE_ANNOUNCER, mAnnouncerPairingActionListener);
                }
            } else if (mode.equals("RECIPIENT")) {
                if (connName.equals("BLUETOOTH")) {
                    mCurrentSyncManager = new BTAudioSyncManager(mContext, BTAudioSyncManager.MODE_RECIPIENT, mRecipientPairingActionListener);
                } else if (connName.equals("WIFIDIRECT")) {
                    mCurrentSyncManager = new WiFiDirectAudioSyncManager(mContext, WiFiDirectAudioSyncManager.MODE_RECIPIENT, mRecipientPairingActionListener);
                }
            } else if (mode.equals("SMARTSWITCH_ANNOUNCER")) {
                if (connName.equals("WIFIDIRECT")) {
                    mCurrentSyncManager = new WiFiDirectAudioSyncManager(mContext, WiFiDirectAudioSyncManager.MODE_SMARTSWITCH_ANNOUNCER, mAnnouncerPairingActionListener);
                }
            } else if (mode.equals("SMARTSWITCH_RECIPIENT")) {
                if (connName.equals("WIFIDIRECT")) {
                    mCurrentSyncManager = new WiFiDirectAudioSyncManager(mContext, WiFiDirectAudioSyncManager.MODE_SMARTSWITCH_RECIPIENT, mRecipientPairingActionListener);
                }
            }
        }
        
        // The timeout flag must be set before startAudioSync so that the session starts with it.
        if (mCurrentSyncManager != null) {
            Log.i(LOG_TAG, "Timeout ("+timeout+")");
            mCurrentSyncManager.setTimeout(timeout);
            mCurrentSyncManager.startAudioSync();
        } else {
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Uses the same user-termination code as a restart. The package name is cleared even when no
     * session is running.
     */
    public void onStop (Bundle data) {
        if (mCurrentSyncManager != null) {
            mCurrentSyncManager.stop(AudioSyncActionListener.FAILCODE_TERMINATED_BY_USER);
            mCurrentSyncManager = null;
        }
        
        mApplicationState.setPackageName(null);
    }

    @Override
    public int handler(String action, Bundle data) {
        
        Log.i(LOG_TAG, action);
        
        if (action.equals("com.sec.android.band.audiosync.START")) {
            // The boolean from onStart is discarded, and handler() returns 0 whatever happens.
            onStart(data);
        } else if (action.equals("com.sec.android.band.audiosync.STOP")) {
            onStop(data);
        }
        
        return 0;
    }

}
