/*
 * Runs one Wi-Fi Direct pairing over audio sync, in a role chosen by mode. startAudioSync arms a
 * 20 s timeout and registers the transmitter or receiver service. Once the service connects, the
 * announcer sends its own Wi-Fi Direct MAC address and becomes group host, while the recipient
 * waits for received data, takes it as the peer's address and joins as guest. Every outcome goes
 * through mPairingActionListener, which sets mAudioSyncDirty so that the timer thread, which reads
 * that flag, does not also stop the session. stop ends the session, the timer and the in-band
 * connection.
 */
package com.sec.android.band.audiosync;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.band.connectivity.InBandConfig;
import com.sec.android.band.connectivity.InBandConfigListener;
import com.sec.android.band.connectivity.InBandEventListener;
import com.sec.android.band.connectivity.InBandManager;
import com.sec.android.band.utility.BandState;
import com.sec.android.band.utility.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class WiFiDirectAudioSyncManager extends AudioSyncManager {

	public static final boolean DBG = true;
	
	private Context mContext = null;
	private final String LOG_TAG = WiFiDirectAudioSyncManager.class.getSimpleName();
	
	/**
	 * Announcer modes run the transmitter and host side, recipient modes the receiver and guest
	 * side; the smart-switch announcer differs only in how it sends its address.
	 */
	public static final int MODE_UNKNOWN 				= 0;
	public static final int MODE_ANNOUNCER 				= 1;
	public static final int MODE_RECIPIENT 				= 2;
	public static final int MODE_SMARTSWITCH_ANNOUNCER  = 3;
	public static final int MODE_SMARTSWITCH_RECIPIENT  = 4;
	
	private int mMode = MODE_UNKNOWN;
	
	private AudioSyncActionListener mRootPairingActionListener = null;
	/**
	 * Volatile because the callbacks write it and the timer thread reads it; false means no result
	 * has arrived since the timeout was armed.
	 */
	private volatile boolean mAudioSyncDirty = false;
	public static final int TIMEOUT_AUDIOSYNC = 20000;
	
	// Manager
	private InBandManager mInBandManager = null;
	
	public WiFiDirectAudioSyncManager(Context context,int mode,
			AudioSyncActionListener pairingActionListener) {
		
		Log.i(LOG_TAG, "Start WiFi Direct Pairing Mode = "+ mode + "context" + context );
		
		mMode = mode;
		mContext = context;
		mRootPairingActionListener = pairingActionListener;
		mInBandManager =  InBandManager.getInstance(mContext);
		
	}
	
	/**
	 * Wraps the root listener. onSuccess and onFail set mAudioSyncDirty first, so a pending timeout
	 * will not stop it, and stop audio sync. onEvent only forwards.
	 */
	private AudioSyncActionListener mPairingActionListener = new AudioSyncActionListener() {
		
		@Override
		public int onSuccess(Bundle feedbackBundle) {
			Log.i(LOG_TAG, "onSuccess()");
			mAudioSyncDirty = true;
			
			audioSyncStop();
			
			if(mRootPairingActionListener != null){
				mRootPairingActionListener.onSuccess(feedbackBundle);
			}

			return 0;
		}
		
		@Override
		public int onFail(int failCode) {
			Log.i(LOG_TAG, "onFail() - fail code = " + Integer.toString(failCode));
			mAudioSyncDirty = true;
			
			// DBG is a constant true, so a failure always stops audio sync as well.
			if(DBG) audioSyncStop();
			
			if(mRootPairingActionListener != null){
				mRootPairingActionListener.onFail(failCode);
			}

			return 0;
		}
		@Override
		public int onEvent(String status) {
			Log.i(LOG_TAG, "onEvent() - status = " + status);
			
			if(mRootPairingActionListener != null){
				mRootPairingActionListener.onEvent(status);
			}
			
			return 0;
		}
	};
	
	@Override
	public boolean startAudioSync() {
		
		boolean ret = false;
		
		// The timer is armed before service registration, so a failed registration still ends in
		// a timeout stop after 20000 ms unless a result arrives first.
		if(getTimeout())
		{
			startAudioSyncTimeout();
		}
		
		// MODE_UNKNOWN registers nothing and still returns true.
		if(mMode == MODE_ANNOUNCER || mMode == MODE_SMARTSWITCH_ANNOUNCER)
		{
			if(!startAudioSyncTransmitter(mContext))
			{
				Log.i(LOG_TAG,"Registering Audiosync Service(transmitter) is failed.");
				return ret;
			}
		}
		else if(mMode == MODE_RECIPIENT || mMode == MODE_SMARTSWITCH_RECIPIENT)
		{
			if(!startAudioSyncReceiver(mContext))
			{
				Log.i(LOG_TAG,"Registering Audiosync Service(receiver) is failed.");
				return ret;
			}
		}

		ret = true;
		
		return ret;
	}
	
	@Override
	protected void onEvent(int event) {
		
		// 119 and 121 carry received FSK data
		if(event == 119
				|| event == 121){
			Log.i(LOG_TAG,"Receive Wifi direct Data : data["+getReceivedData()+"]");
			
			// The received string is used unchanged as the peer's MAC address for enableGuest.
			if(getReceivedData() != null){
				String peerMACAddress = getReceivedData();
				
				stopReceiving();

				// Pairing Accept Event
				mPairingActionListener.onEvent(AudioSyncActionListener.STATUS_AUDIOSYNCMSG_RECEIVED);
				
				// Pairing Phase - Setup WiFi/P2P
				if ( mInBandManager.enableInBand(InBandConfig.INBAND_MODE_TYPE_WIFIDIRECT) == true ){
					InBandConfig.InBandConfiguration inBandConfiguration = new InBandConfig.InBandConfiguration();

					inBandConfiguration.address = peerMACAddress;
					mInBandManager.enableGuest(inBandConfiguration, new InBandConfigListener(){

						@Override
						public void onSuccess(Bundle bundle) {
							Log.i(LOG_TAG,"enableGuest onSuccess()");
							
							// The result goes out first, which also stops audio sync; after that,
							// in-band events are passed on as onEvent status strings.
							mPairingActionListener.onSuccess(bundle);
							
							mInBandManager.registerEventListener(new InBandEventListener(){
								@Override
								public void onEvent(String event) {
									Log.i(LOG_TAG,"onEvent() "+ event);
									mPairingActionListener.onEvent(event);
								}
							});
						}
						
						@Override
						public void onFailed(int code) {
							Log.i(LOG_TAG,"enableGuest onFailed("+code+")");
							// The enableGuest code is dropped; the root listener always gets FAILCODE_UNKNOWN.
							mPairingActionListener.onFail(AudioSyncActionListener.FAILCODE_UNKNOWN);
						}
					});
				}
				
			}
		}
		
	}
	
	@Override
	protected void onAudioSyncConnected() {
		Log.i(LOG_TAG,"Audiosync Serivce is connected");
		// The boolean from startPairing is dropped here, so its early false returns reach no
		// listener.
		startPairing();
	}
	
	@Override
	protected void onAudioSyncDisconnected() {
		Log.i(LOG_TAG,"Audiosync Serivce is disconnected");
	}
	
	/**
	 * Returns false only when the announcer has no Wi-Fi Direct address or cannot enable Wi-Fi
	 * Direct; MODE_UNKNOWN does nothing and returns true.
	 */
	private boolean startPairing() {
		boolean ret = false;
		if(mMode == MODE_ANNOUNCER || mMode == MODE_SMARTSWITCH_ANNOUNCER) 			// as Transmitter
		{			
			String wiFiMacAddr = Utils.MacAddrInBytesToString(BandState.getWiFiDirectMacAddress(mContext));
			if ( wiFiMacAddr == null ) {
				Log.e(LOG_TAG,"Cannot obtain WiFi Direct Mac Address");
				return ret;
			}
			
			if(mInBandManager.enableInBand(InBandConfig.INBAND_MODE_TYPE_WIFIDIRECT)==false) return ret;
			final InBandConfig.InBandConfiguration inBandConfiguration = new InBandConfig.InBandConfiguration();
			
			// Sends the local MAC in one of two formats, chosen by mode; the host configuration
			// passed below stays empty.
			if ( mMode == MODE_SMARTSWITCH_ANNOUNCER ){
				sendSmartSwitchPairingData(wiFiMacAddr);			
			} else {
				sendWiFiPairingData(wiFiMacAddr);	
			}
			mInBandManager.enableHost(inBandConfiguration, new InBandConfigListener() {
				
				@Override
				public void onSuccess(Bundle bundle) {
					Log.i(LOG_TAG,"enableHost onSuccess");
					
					mInBandManager.registerEventListener(new InBandEventListener(){

						@Override
						public void onEvent(String event) {
							Log.i(LOG_TAG,"onEvent() "+ event);
							// Each "wifi_direct_client_joined" event reports success with the
							// bundle from enableHost; every other event is forwarded as a status.
							if (event.equals("wifi_direct_client_joined") ) {
								mPairingActionListener.onSuccess(bundle);	
							} else {
								mPairingActionListener.onEvent(event);
							}
							
						}						
					});
				}
				
				@Override
				public void onFailed(int code) {
					Log.i(LOG_TAG,"enableHost onFailed");
					
					mPairingActionListener.onFail(AudioSyncActionListener.FAILCODE_UNKNOWN);
				}
			});
		}
		else if(mMode == MODE_RECIPIENT || mMode == MODE_SMARTSWITCH_RECIPIENT) 		// as Receiver
		{
			prepareReceiving();
		}
		
		ret = true;
		return ret;
	}
	
	@Override
	public void stop(int reasonCode){
		
		if (mPairingActionListener != null){
			mPairingActionListener.onFail(reasonCode);
		}
		
		audioSyncStop();
		

		// Cancelling the timer drops a pending timeout; when stop runs from the timeout itself,
		// the task that is running still finishes.
		if(mAudioSyncTimer != null){
    		mAudioSyncTimer.cancel();
    	}
		

		mInBandManager.terminate();
	}

	/* Timer */
    Timer mAudioSyncTimer = null;
    
    /**
     * This single task object is created once. java.util.Timer rejects a TimerTask that was
     * already scheduled, so each arming schedules a new task that runs this one.
     */
    private TimerTask mAudioSyncTimeoutTask = new TimerTask(){
    	@Override
    	public void run() {

    		synchronized(WiFiDirectAudioSyncManager.this) {
    			
    			// A result that was already delivered leaves the flag true, and the timeout does
    			// nothing; otherwise stop sends FAILCODE_TIMEOUT through onFail to the root
    			// listener.
    			if(!mAudioSyncDirty) {
    				Log.i(LOG_TAG, "AudioSync Timeout.");
    				stop(AudioSyncActionListener.FAILCODE_TIMEOUT);
    			}
    		}
    		
    	}
    };
    
	private void startAudioSyncTimeout() {
		// Cancelling the old Timer leaves at most one timeout pending, and clearing the flag keeps
		// a result from an earlier session from suppressing this one.
		if(mAudioSyncTimer != null){
    		mAudioSyncTimer.cancel();
        }
		
		mAudioSyncTimer = new Timer();
		mAudioSyncDirty = false;
    	// Fires once, 20000 ms after arming.
    	mAudioSyncTimer.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			mAudioSyncTimeoutTask.run();
    		}
    	}, TIMEOUT_AUDIOSYNC);
	}
}
