/*
 * Dispatches band events. On creation it fetches the NFC, audio sync and two application event
 * handlers, wires the handshake manager's listener into three of them, and clears the default
 * preferences. Each start intent is routed by its NFC.Action string to one handler. Register and
 * start actions raise a reference count, and unregister and stop actions lower it, stopping the
 * service at zero. Binding returns a native bridge over the same handlers.
 */
package com.sec.android.band;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.android.sdk.easyconnect.IECFrameworkManager;
import com.samsung.android.sdk.easyconnect.SEasyConnectNative;
import com.sec.android.band.config.Global;
import com.sec.android.band.event.ApplicationEventHandler;
import com.sec.android.band.event.ApplicationEventHandlerNew;
import com.sec.android.band.event.AudioSyncEventHandler;
import com.sec.android.band.event.BandNfcEventHandler;
import com.sec.android.band.handshake.HandshakeManager;
import com.sec.android.band.nfc.NFCMessageCallback;

public class BandService extends Service {

	static final String LOG_TAG = BandService.class.getSimpleName();
	static final boolean DBG = Global.LOG.LOG_LEVEL_2;
	
	/**
	 * onBind compares the incoming action against this fully qualified interface name, so clients
	 * must bind with exactly that string.
	 */
	public static final String EASYCONNECT_SERVICE_INTENT_FILTER = IECFrameworkManager.class.getName();

	private BandNfcEventHandler mNfcEventHandler = null;
	private ApplicationEventHandler mAppEventHandler = null;
	private ApplicationEventHandlerNew mAppEventHandlerNew = null;
	private HandshakeManager mHandshakeManager = null;
	private AudioSyncEventHandler mAudioSyncEventHandler = null;

	/**
	 * Counts active registrations and audio sync sessions, and is changed only by the two helper
	 * methods at the end.
	 */
	private int mRefCounter = 0;	
	
	private HandshakeManager.CreateHandshakeMessageCallback mCreateHandshakeMessageCallback = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		if(DBG)
		{
			Log.i(LOG_TAG, "Start BandService");
		}
		{
			/* Create event handler */			
			mNfcEventHandler = BandNfcEventHandler.getInstance(this);
			mAudioSyncEventHandler = AudioSyncEventHandler.getInstance(this);
			mAppEventHandler = ApplicationEventHandler.getInstance(this);
			mAppEventHandlerNew = ApplicationEventHandlerNew.getInstance(this);
			
			/* Create message callbacks */
			mCreateHandshakeMessageCallback = new NFCMessageCallback(this);
			
			/* Start managers */
			mHandshakeManager = HandshakeManager.getInstance(mCreateHandshakeMessageCallback, this);
			// All three handlers share one listener from the handshake manager, and the audio sync
			// handler gets none here.
			mNfcEventHandler.setEventListener(mHandshakeManager.getEventListener());
			mAppEventHandler.setEventListener(mHandshakeManager.getEventListener());
			mAppEventHandlerNew.setEventListener(mHandshakeManager.getEventListener());
		}
		
		doInitialSetup();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		if(intent != null){
			String actionName = intent.getStringExtra("NFC.Action");
			
			Log.i("ECF", "actionName=>" + actionName);

			if(actionName != null) {
				// This action clears preferences and requests a stop, but it also contains
				// android.nfc.action, so the next check still passes it to the NFC handler.
				if(actionName.contains("android.nfc.action.SEC_NDEF_START"))
				{
					Log.i(LOG_TAG, "Check BandService");					
					doInitialSetup();
					stopSelf();				
				}
				
				// Matching is by substring, so branch order decides: the audiosync test must come
				// before the broader com.sec.android.band test, which would otherwise also match
				// it.
				if(actionName.contains("android.nfc.action"))
				{
					/* Start the NFC event */					
					mNfcEventHandler.handler(actionName, intent.getBundleExtra("NFC.Param"));
				}
				else if(actionName.contains("android.action.blutooth.") || actionName.contains("android.action.wifi."))
				{
					/* Bluetooth and Wi-Fi actions are ignored */
				}				
				else if(actionName.contains("com.sec.android.band.audiosync"))
				{
					Bundle param = intent.getBundleExtra("NFC.Param");
					/* Start audio sync event */
					if(param != null)
					{
						mAudioSyncEventHandler.handler(actionName, param);						
					}
					else
					{
						if(DBG)
						{
							Log.i(LOG_TAG, "Illegal audio sync message type error!");
						}		
					}
					// The count changes here even when the param bundle was missing.
					if(actionName.equals("com.sec.android.band.audiosync.START"))
					{
						incrementRefCounter();
					}
					else if(actionName.equals("com.sec.android.band.audiosync.STOP"))
					{
						decrementRefCounter();						
					}					
				}
				else if(actionName.contains("com.sec.android.band"))
				{
					Bundle param = intent.getBundleExtra("NFC.Param");
					/* Start Application event */
					if(param != null)
					{
						mAppEventHandler.handler(actionName, param);						
					}
					
					// For example, two REGISTERs raise the count to 2, and one UNREGISTER leaves 1
					// so the service runs on, while a second one drops it to 0 and stops it.
					if(actionName.equals("com.sec.android.band.REGISTER"))
					{
						incrementRefCounter();
					}
					else if(actionName.equals("com.sec.android.band.UPDATE"))
					{
						// Re-initialises the handshake message callback, the same object shared
						// with the handshake manager and the bound native bridge.
						mCreateHandshakeMessageCallback.init();
					}
					else if(actionName.equals("com.sec.android.band.UNREGISTER"))
					{
						decrementRefCounter();
					}
				}	
				else if(actionName.contains("com.samsung.android.sdk.send"))
				{
					// These actions go to the newer application handler and follow the same
					// register, update and unregister counting.
					Bundle param = intent.getBundleExtra("NFC.Param");
					/* Start Application event */
					if(param != null)
					{
						mAppEventHandlerNew.handler(actionName, param);						
					}
					
					if(actionName.equals("com.samsung.android.sdk.send.REGISTER"))
					{
						incrementRefCounter();
					}
					else if(actionName.equals("com.samsung.android.sdk.send.UPDATE"))
					{
						mCreateHandshakeMessageCallback.init();
					}
					else if(actionName.equals("com.samsung.android.sdk.send.UNREGISTER"))
					{
						decrementRefCounter();
					}
				}
			}
		}
		
		// The system does not recreate the service by itself after killing it, so it returns only
		// through a new start or bind.
		return START_NOT_STICKY;
	}
	
	/**
	 * Wipes every entry in the app's default shared preferences, and commit writes synchronously,
	 * so the store is empty before the caller continues.
	 */
	private void doInitialSetup() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref != null) {
			final SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit();
		}
	}

	@Override
	public void onDestroy() {
		if(DBG)
		{
			Log.i(LOG_TAG, "onDestroy()");
		}
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(LOG_TAG, "onBind");
		if(EASYCONNECT_SERVICE_INTENT_FILTER.equals(intent.getAction()))
		{
            Log.e(LOG_TAG, " onBind  "+mAppEventHandlerNew+" "+mAppEventHandler+"  "+mCreateHandshakeMessageCallback);
			// The bridge receives the handler and callback instances built in onCreate, so it acts
			// on the same state as start intents, while any other action gets null.
			return new SEasyConnectNative(this.getApplicationContext(), mAppEventHandlerNew, mAppEventHandler, mCreateHandshakeMessageCallback, mAudioSyncEventHandler);
		}
		else
			return null;
	}

	private void incrementRefCounter()
	{
		mRefCounter++;
	}
	/**
	 * A decrement with no matching increment drives the count below zero and also stops the
	 * service, since the test is <= 0.
	 */
	private void decrementRefCounter()
	{ 
		mRefCounter--;
		
		if(mRefCounter <= 0)
		{
			stopSelf();			
		}
	}
	
}
