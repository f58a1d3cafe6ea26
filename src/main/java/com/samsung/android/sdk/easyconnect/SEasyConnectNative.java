/*
 * Serves the Binder interface by forwarding each call to event handlers supplied at construction.
 * Registration keeps callbacks in two static collections shared by every instance: a list of all
 * callbacks and a map from package name to callback. It also records the most recent package and
 * type mask. Connection requests become onAddConnection and onRequestConnection calls on the newer
 * handler, and messages are parsed as NDEF and handed to the older handler. Audio sync start and
 * stop are posted to a looper thread that the constructor starts; mLooperHandler is assigned only
 * inside that thread's run method.
 */
package com.samsung.android.sdk.easyconnect;

import android.content.Context;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.band.event.ApplicationEventHandler;
import com.sec.android.band.event.ApplicationEventHandlerNew;
import com.sec.android.band.event.AudioSyncEventHandler;
import com.sec.android.band.handshake.HandshakeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SEasyConnectNative extends IECFrameworkManager.Stub {
    private static final String TAG = "ECF/SEasyConnectNative";
    /**
     * Holds at most one callback per package name, because register removes the previous entry for
     * a package before adding a new one.
     */
    static HashMap<String, ECFCallback> mRegisterMap;
    public static final int FLAG_ANNOUNCER = 0;
    public static final int FLAG_RECIPIENT = 1;
    
    /**
     * Every registered callback in the order it was added; register and unregister keep it in step
     * with mRegisterMap.
     */
    public static List<ECFCallback> sRegisterInfo = new ArrayList<ECFCallback>();
    private ApplicationEventHandlerNew mAppEventHandlerNew = null;
    ApplicationEventHandler mAppEventHandler = null;
    HandshakeManager.CreateHandshakeMessageCallback mCreateHandshakeMessageCallback = null;
    String mPackageName = null;
       
    /**
     * The values are distinct powers of two, so several fit in one int mask; for example
     * WIFI_MOBILEAP | WIFIP2P_CLIENT is 1 | 8 = 9.
     */
    public static final int TYPE_WIFI_MOBILEAP    = 1;
    public static final int TYPE_WIFIP2P_GROUP_OWNER = 2;
    public static final int TYPE_WIFI_STATION    = 4;
    public static final int TYPE_WIFIP2P_CLIENT = 8;

    /**
     * These are the message codes on which the looper handler switches.
     */
    private static final int START_AUDIO_SYNC = 1;
    private static final int STOP_AUDIO_SYNC = 2;
    private SEasyConnectHandlerThread mThread;
    /**
     * The field is static, so every instance shares it, and it points at the handler of whichever
     * thread assigned it last.
     */
    private static Handler mLooperHandler;
    private Looper mLooper;
    int supportedType;
    private AudioSyncEventHandler mAudioSyncEventHandler  = null ;
    
    // Runs a looper that forwards audio sync start/stop requests to the AudioSyncEventHandler
    private class SEasyConnectHandlerThread extends Thread {
        @Override
        public void run() {
            Log.e(TAG, "LooperHandler Started");
                // Looper.prepare has to run before the no-argument Handler is built, because that
                // constructor binds to the current thread's looper.
                Looper.prepare();
                mLooper = Looper.myLooper();
             
                // handleMessage runs on this thread, so onStart and onStop calls run one at a time
                // in the order they were posted.
                mLooperHandler = new Handler() {
                      @Override
                      public void handleMessage(Message msg) {
                          switch (msg.what) {
                          case START_AUDIO_SYNC: {
                              Log.e(TAG, "START_AUDIO_SYNC handleMessage() ");
                              Bundle bundle = msg.getData();
                              mAudioSyncEventHandler.onStart(bundle);
                              break;
                          }
                          case STOP_AUDIO_SYNC: {
                              Log.e(TAG, "STOP_AUDIO_SYNC handleMessage() ");
                              Bundle bundle = msg.getData();
                              mAudioSyncEventHandler.onStop(bundle);
                              break;
                          }
                          default:
                              break;
                          } 
                      }
                };
                // loop blocks until the looper quits, so the check below runs only after
                // terminate.
                Looper.loop();
                if ( mLooperHandler == null)
                    Log.e(TAG, "mLooperHandler is null");
              }
             private void terminate() {
                  mLooper.quit();
             }
    }

    /**
     * The shared collections are created only when null, so registrations made through an earlier
     * instance survive a new one.
     */
    public SEasyConnectNative(Context applicationContext, ApplicationEventHandlerNew evtHandler, ApplicationEventHandler appEvtHandler, HandshakeManager.CreateHandshakeMessageCallback messageCallback, AudioSyncEventHandler syncEventHandler) {
 
    	mAppEventHandlerNew = evtHandler;
    	mAppEventHandler = appEvtHandler;
    	mCreateHandshakeMessageCallback = messageCallback;
    	mAudioSyncEventHandler = syncEventHandler;
        if (sRegisterInfo == null)
        	sRegisterInfo = new ArrayList<ECFCallback>();

        if (mRegisterMap == null)
            mRegisterMap  = new HashMap<String, ECFCallback>();

        mThread = new SEasyConnectHandlerThread();
        mThread.start();
    }

	@Override
	public synchronized boolean register(ECFCallback evtCallback,int supportedTypes, String packName) throws RemoteException {
	    boolean ret = false;
	    if (evtCallback == null) {
	        Log.e(TAG,"SEasyConnectNative: register() Failed");
	    }
	    else {
	        Log.i(TAG,"SEasyConnectNative: register() packageName=" +  packName + " " + evtCallback.hashCode());
	        ECFCallback recv = mRegisterMap.get(packName);
	        if (recv != null) {
	        	mRegisterMap.remove(packName);
	        	sRegisterInfo.remove(recv);
	        	Log.e(TAG, "SEasyConnectNative: REMOVED OLD Listener " + recv.hashCode() );
	    	}
	        else {
	        	Log.e(TAG, "Not Exist in mRegisterMap " + packName);
	        }
	        mRegisterMap.put(packName,evtCallback);

    		// These fields hold only the most recent registrant's package and mask; audio sync
    		// uses mPackageName.
    		mPackageName = packName;
    		supportedType = supportedTypes;
    		
    		mAppEventHandler.setPackage(packName);    		
        	sRegisterInfo.add(evtCallback);
        	Log.e(TAG, "SEasyConnectNative: sRegisterInfo size " + sRegisterInfo.size() );
        	mAppEventHandler.setStatusInfo("TEST");
	        mCreateHandshakeMessageCallback.init();
	        if (supportedType >=0)
	        	ret = true;
	        else 
	        	ret = false;
	    }
		return ret;
	}

	@Override
	public synchronized boolean unregister(ECFCallback evtCallback) throws RemoteException {
        // Only this client's callback goes, matched by its binder; the package is cleared when no
        // client is left.
        boolean removed = sRegisterInfo.removeIf(cb -> cb.asBinder() == evtCallback.asBinder());
        // Entries are matched by the binder each callback wraps, so a different wrapper around the
        // same binder still matches; the map is pruned the same way to stay in step with the list.
        mRegisterMap.values().removeIf(cb -> cb.asBinder() == evtCallback.asBinder());
        if (sRegisterInfo.isEmpty())
		    mAppEventHandler.setPackage(null);
		Log.i(TAG,"SEasyConnectNative: unregister() " + sRegisterInfo.size() + " Removed"+ evtCallback.hashCode());
		return removed;
	}
	
	@Override
	public boolean addConnection(ConnectionConfiguration device) throws RemoteException {
		Log.i(TAG,"SEasyConnectNative: addConnection()");
		// The incoming configuration is wrapped in GeneralConnectionConfiguration before being
		// handed on.
		mAppEventHandlerNew.onAddConnection(new GeneralConnectionConfiguration(device));

        return false;   // always false
	}

    @Override
	public boolean acceptConnection(ConnectionConfiguration device) throws RemoteException {
    	Log.e(TAG,"SEasyConnectNative: acceptConnection() ");
		mAppEventHandlerNew.onAddConnection(new GeneralConnectionConfiguration(device));
        return false;   // always false
	}
   
    @Override
	public boolean removeConnection(ConnectionType conType) throws RemoteException {
		Log.i(TAG,"SEasyConnectNative: removeConnection()");
		return false;
	}

    @Override
    public boolean requestConnection(ConnectionType connectionType, String peerAddress, byte[] serviceChunk,
            ConnectionConfiguration config) throws RemoteException {
        Log.i(TAG,"SEasyConnectNative: requestConnection() " + connectionType + " " + peerAddress + " " + config);

        if (mAppEventHandlerNew == null) {
            Log.e(TAG, "SEasyConnectNative: requestConnection() mAppEventHandlerNew = null" );
            return false;
        }
        else {
            Log.e(TAG, "SEasyConnectNative: requestConnection() :1" );
            
            // conf stays null when no configuration is passed, and onRequestConnection then
            // receives null.
            GeneralConnectionConfiguration conf = null;
            if (config != null) 
               conf = new GeneralConnectionConfiguration(config);  
            
            // WIFI first adds a mobile AP role and then pauses 500 ms, while WIFIDIRECT adds a
            // group owner role with no pause. Any other type, including null, returns false and
            // skips onRequestConnection.
            if (ConnectionType.WIFI.equals(connectionType)) {
                WiFiConnectionConfiguration addConf = new WiFiConnectionConfiguration(WiFiConnectionConfiguration.ROLE_MOBILEAP);
                Log.e(TAG, "SEasyConnectNative: requestConnection() calling onAddConnection TYPE_WIFI_MOBILEAP" );
                mAppEventHandlerNew.onAddConnection(new GeneralConnectionConfiguration(addConf));
                
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (ConnectionType.WIFIDIRECT.equals(connectionType)) {
                Log.e(TAG, "SEasyConnectNative: requestConnection() calling onAddConnection TYPE_WIFIP2P_GROUP_OWNER" );
                WiFiDirectConnectionConfiguration addConf = new WiFiDirectConnectionConfiguration(WiFiDirectConnectionConfiguration.ROLE_GROUP_OWNER);
                
                mAppEventHandlerNew.onAddConnection(new GeneralConnectionConfiguration(addConf));
            }
            else
            {
                Log.e(TAG, "SEasyConnectNative: requestConnection() FAILED not supported " + connectionType);
                return false;
            }
            // This call runs only after the matching onAddConnection for the chosen type.
            mAppEventHandlerNew.onRequestConnection(connectionType, conf , peerAddress, serviceChunk);
        
            return true;
        }
    }

	@Override
	public boolean sendMessage(ECFMessage ecfMsg) throws RemoteException {
		Log.i(TAG, "sendMessage: " + ecfMsg + " " + ecfMsg.getMessageType());

		NdefMessage nmsg;
		try {
            // The raw bytes are parsed into an NdefMessage; bytes that are not valid NDEF raise
            // FormatException, and the call returns false.
            nmsg = new NdefMessage(ecfMsg.getMessage());
        } catch (FormatException e) {
            e.printStackTrace();
            return false;
        }
		if (mAppEventHandler != null) {
		    // The parsed message goes under the key "ndef" with a fixed action string; the method
		    // returns false whether or not a handler is present.
		    Bundle bundle = new Bundle();
            bundle.putParcelable("ndef", nmsg);
            mAppEventHandler.handler("com.sec.android.band.RESPONSE_NDEFMESSAGE",bundle);
		}
		return false;
	}

	@Override
	public boolean startAudioSync(String role, String connName, boolean timeout ) throws RemoteException {
		boolean result = true;
		// Both role and connName are needed; if either is null, nothing is posted and the result
		// is false.
		if (role != null && connName != null) {
			Log.e(TAG, "startAudioSync mPackageName =" + mPackageName);
			Bundle bundle = new Bundle();
			// The bundle carries the package of the most recent register call, which may be null
			// if no one has registered.
			bundle.putString("packageName",mPackageName);
			bundle.putString("mode", role);
			bundle.putString("ConnName", connName);
			bundle.putBoolean("Timeout", timeout);
			Message msg = mLooperHandler.obtainMessage();
			msg.what = START_AUDIO_SYNC;
			msg.setData(bundle);
			// The message is only queued, and onStart runs later on the looper thread, so true
			// means the request was queued rather than that sync started.
			mLooperHandler.sendMessage(msg);
		}
		else {
			Log.e(TAG, "startAudioSync Error role = null" );
			result = false;
		}
		return result;
	}

	@Override
	public boolean stopAudioSync() throws RemoteException {
		Log.e(TAG, "stopAudioSync mPackageName =" + mPackageName);
		Bundle bundle = new Bundle();
		// Stop always queues a request carrying the current package and returns false whatever
		// happens next.
		bundle.putString("packageName",mPackageName);
		Message msg = mLooperHandler.obtainMessage();
		msg.what = STOP_AUDIO_SYNC;
		msg.setData(bundle);
		mLooperHandler.sendMessage(msg);
		return false;
	}

}
