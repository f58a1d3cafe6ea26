/*
 * Singleton that turns messages posted to its Handler into calls on one handshake model and on the
 * in-band network manager. Callers get the Handler through getEventListener and post START,
 * RECEIVE, END and other codes. handleMessage runs each message on the Handler's looper thread,
 * under the manager's lock, and passes it to a private method. Model work goes to the
 * IHandshakeModel built once in the constructor, send completions go back to the message callback,
 * and network setup requests go to InBandManager. Setup results and disconnect events come back
 * through two static listeners, which report to the app through the static AppInterface.
 */
package com.sec.android.band.handshake;

import android.content.Context;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.sec.android.band.config.Global;
import com.sec.android.band.config.NetworkSetup;
import com.sec.android.band.connectivity.InBandConfigListener;
import com.sec.android.band.connectivity.InBandEventListener;
import com.sec.android.band.connectivity.InBandManager;
import com.sec.android.band.event.ApplicationEventHandler;
import com.sec.android.band.external.AppInterface;
import com.sec.android.band.nfc.NFCMessageCallback;
import com.sec.android.band.utility.ConstantCodes;
import com.sec.android.band.utility.Utils;

public class HandshakeManager implements Handler.Callback{

	private final static String LOG_TAG = HandshakeManager.class.getSimpleName();
	private static final boolean DBG = HandshakeConfig.DBG;

	/**
	 * volatile so the unsynchronized first check in getInstance sees a fully built instance; it
	 * stays null until the first getInstance call.
	 */
	private static volatile HandshakeManager mHandshakeManager = null;

	private IHandshakeModel mIHandshakeModel = null;
	private CreateHandshakeMessageCallback mMessageCb = null;

	private Context mContext = null;
	final Handler mHandler;
	/**
	 * Static because the static listeners below report through it; the constructor sets it, and
	 * doNetworkSetup can only register those listeners after an instance exists.
	 */
	private static AppInterface mAppInterface = null;
	private InBandManager mInBandManager = null;

	/**
	 * handshakeFactory reads mMessageCb and mContext, so they must be assigned before the model is
	 * created. Otherwise Handshake receives nulls.
	 */
	private HandshakeManager(CreateHandshakeMessageCallback messageCb, Context context) {

		mIHandshakeModel = null;

		mMessageCb = messageCb;
		mContext = context;

		mIHandshakeModel = handshakeFactory();

		// Handler(Callback) binds to the Looper of the constructing thread, so the first
		// getInstance call must come from a thread that has a Looper, and every message is handled
		// on that thread.
		mHandler = new Handler(this);

		mInBandManager = InBandManager.getInstance(mContext);

		mAppInterface = new AppInterface(context);

	}


	/**
	 * Only the first call's arguments are used. Later calls return the existing instance and
	 * ignore messageCb and context.
	 */
	public static HandshakeManager getInstance(CreateHandshakeMessageCallback messageCb, Context context) {
		if (mHandshakeManager == null) {
			// Double-checked locking; the lock is the class object of ApplicationEventHandler, so
			// creation also waits on any other code holding that same lock.
			synchronized (ApplicationEventHandler.class) {
				if (mHandshakeManager == null)
					mHandshakeManager = new HandshakeManager(messageCb, context);
			}
		}
		return mHandshakeManager;
	}


	/**
	 * Returns false only when there is no model; otherwise the model is initialized before onStart
	 * is called, and true is returned.
	 */
	private boolean beginHandshake() {
		boolean bReturn = false;

		if (mIHandshakeModel == null)
			return bReturn;

		bReturn = true;
		mIHandshakeModel.initialize();
		mIHandshakeModel.onStart();

		return bReturn;
	}

	private void terminate() {

		if (mIHandshakeModel == null)
			return;
		mIHandshakeModel.onTerminate();
	}

	/**
	 * Passes the raw bytes to the model; without a model the bytes are dropped and only logged,
	 * and the model's int result is not used here.
	 */
	private void receive(byte[] obj) {
		if (DBG) Log.i(LOG_TAG, "receive() - HANDSHAKE_CUR_LEVEL = " + HandshakeStateTracker.HANDSHAKE_CUR_LEVEL);

		if (mIHandshakeModel != null) {
			mIHandshakeModel.onMessageReceived(obj);
		} else {
			if (DBG) Log.i(LOG_TAG, "HandshakeModel is empty!! seems like it's Tag");
		}
	}

	private void onSendComplete () {
		if (mMessageCb != null)
			mMessageCb.onSendComplete();
	}

	private void onUnsupported() {
		if (mIHandshakeModel != null)
			mIHandshakeModel.onUnsupported();
	}

	/**
	 * Hands the NDEF message straight to the callback with the touch-to-beam command id, without
	 * going through the handshake model.
	 */
	private void onResponseNdefMsg(NdefMessage ndefMsg) {
		if (DBG) Log.i(LOG_TAG, "Sending legacy Ndef Message");
		mMessageCb.SendCommand(NFCMessageCallback.SEC_COMMAND_ID_PERFORM_TOUCH_TO_BEAM_UI, ndefMsg);
	}

	/**
	 * Builds a Handshake from the current callback and context; it is called only from the
	 * constructor, after both fields are set.
	 */
	private IHandshakeModel handshakeFactory() {

		return new Handshake(mMessageCb, mContext);
	}

	public Handler getEventListener(){
        return mHandler;
    }

	/**
	 * Starts setup only when both the manager and the setup are present; an
	 * IllegalArgumentException from InBandManager is printed and swallowed, and if doNetworkSetup
	 * threw, the event listener is not registered.
	 */
	private void onNetworkSetup(NetworkSetup networkSetup) {
		if (DBG) Log.i(LOG_TAG, "onNetworkSetup()");

		if (mInBandManager == null) {
			if (DBG) Log.i(LOG_TAG, "mInBandManager is empty!");
			return;
		}

		if (null == networkSetup) {
			if (DBG) Log.i(LOG_TAG, "NetworkSetup is empty, no need to do something.");
			return;
		}

		try {
			mInBandManager.doNetworkSetup(networkSetup, mBandConfigListener);
			mInBandManager.registerEventListener(mBandEventListener);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and shared by every setup request: success sends pairing-completed with the result
	 * Bundle, and failure sends pairing-failed with the error code.
	 */
	private static InBandConfigListener mBandConfigListener = new InBandConfigListener(){

		@Override
		public void onSuccess(Bundle bundle) {
			if (DBG) Log.i(LOG_TAG, "Setting network up is succeed.");
			mAppInterface.sendPairingCompleted(bundle);
		}

		@Override
		public void onFailed(int errorCode) {
			if (DBG) Log.i(LOG_TAG, "Setting network up is failed. - " + errorCode);
			mAppInterface.sendPairingFailed(errorCode);
		}
	};

	/**
	 * Reacts only to the exact Wi-Fi Direct disconnect event string by reporting
	 * STATUS_NETWORK_DISCONNECTED; any other event is ignored.
	 */
	private static InBandEventListener mBandEventListener = new InBandEventListener(){

		@Override
		public void onEvent(String event) {
			if (event.equals("wifi_direct_disconnected")) {
				if (DBG) Log.i(LOG_TAG, "Event : Wi-Fi Direct is disconnected.");
				mAppInterface.sendConnectionStatus(ConstantCodes.STATUS_NETWORK_DISCONNECTED);
			}
		}

	};


	private void onServiceInfo(NetworkSetup networkSetup) {
		if (DBG) Log.i(LOG_TAG, "onServiceInfo()");

		if (mIHandshakeModel != null)
			mIHandshakeModel.onServiceInfo(networkSetup);
	}


	@Override
	public boolean handleMessage(Message msg) {

		// Each case holds this object's lock, so model and callback calls do not overlap with
		// other code synchronized on the manager. Returning false lets the Handler also run its
		// own handleMessage, which does nothing for a plain Handler.
		switch(msg.what)
		{

		case Global.MESSAGE.START :
			synchronized (this) {
				beginHandshake();
			}
			break;
		case Global.MESSAGE.END :
			synchronized (this) {
				terminate();
			}
			break;
		case Global.MESSAGE.RECEIVE : {
			synchronized (this) {
				// A RECEIVE message with no payload is ignored.
				if (msg.obj != null) {
					byte[] data = (byte[])msg.obj;
					receive(data);
				}
			}
			break;
		}
		case Global.MESSAGE.UNSUPPORTED :
			synchronized (this) {
				onUnsupported();
			}
			break;
		case Global.MESSAGE.SEND_COMPLETE :
			synchronized (this) {
				onSendComplete();
			}
			break;
		// For SERVICE_INFO, NETWORK_SETUP and RESPONSE_NDEFMSG, a payload of the wrong type is dropped without any report.
		case Global.MESSAGE.SERVICE_INFO :
			synchronized (this) {
				if (msg.obj != null && (msg.obj instanceof NetworkSetup)) {
					NetworkSetup networkSetup = (NetworkSetup)msg.obj;
					onServiceInfo(networkSetup);
				}
			}
			break;
		case Global.MESSAGE.NETWORK_SETUP :
			synchronized (this) {
				if (msg.obj != null && (msg.obj instanceof NetworkSetup)) {
					NetworkSetup networkSetup = (NetworkSetup)msg.obj;
					onNetworkSetup(networkSetup);
				}
			}
			break;
		case Global.MESSAGE.RESPONSE_NDEFMSG :
			synchronized (this) {
				if (msg.obj != null && (msg.obj instanceof NdefMessage)) {
					NdefMessage ndefMsg = (NdefMessage)msg.obj;
					onResponseNdefMsg(ndefMsg);
				}
			}
			break;
		case Global.MESSAGE.ADD_CONNECTION :
			synchronized (this) {
				// A null payload is passed on and then rejected by onAddConnection.
				GeneralConnectionConfiguration conn = (GeneralConnectionConfiguration) msg.obj;
				onAddConnection(conn);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * The manager drives the model this way: initialize then onStart on START, onTerminate on END,
	 * onMessageReceived for each received payload, and onUnsupported and onServiceInfo as those
	 * messages arrive.
	 */
	public interface IHandshakeModel {
		void initialize();
		void onStart();
		void onTerminate();
		int onMessageReceived(byte[] obj);
		void onUnsupported();
		void onSendComplete();
		void onServiceInfo(NetworkSetup networkSetup);

	}

	/**
	 * Compares type names, not ConnectionType instances. WIFI and WIFIDIRECT take the same setup
	 * path and return true; any other type returns false and does nothing. For example, a
	 * WIFIDIRECT configuration goes through onAddWiFiDirectConnection into onAddWiFiConnection.
	 */
	private boolean onAddConnection(GeneralConnectionConfiguration conn) {
		if(DBG) Log.i(LOG_TAG, "onAddConnection(" + conn + ")");
		if (conn == null) {
			Log.i(LOG_TAG, "The requested connection is empty.");
			return false;
		}
		boolean bReturn = false;

		ConnectionType type = conn.getConnectivityType();
		if (type.getTypeName().equals(ConnectionType.WIFI.getTypeName())) {
			onAddWiFiConnection(conn);
			bReturn = true;
		}
		else if (type.getTypeName().equals(ConnectionType.WIFIDIRECT.getTypeName())) {
			onAddWiFiDirectConnection(conn);
			bReturn = true;
		}
		return bReturn;
	}

	private boolean onAddWiFiConnection(GeneralConnectionConfiguration addInfo) {

		if(mInBandManager == null) {
			if(DBG) Log.e(LOG_TAG, "onRequestWiFiConnection() - parameter error!");
			return false;
		}

		if (addInfo == null) {
			if(DBG) Log.e(LOG_TAG, "onRequestWiFiConnection() - parameter error!");
			return false;
		}

		if (DBG) Log.i(LOG_TAG, "onRequestWiFiConnection() - " + addInfo);

		// A null conversion result ends the request with false before InBandManager is touched.
		NetworkSetup setup = Utils.convertConnectionConfiguration(addInfo);
		if (null == setup) {
			if (DBG) Log.i(LOG_TAG, "NetworkSetup is empty, no need to do something.");
			return false;
		}
		boolean bResult = true;
		try {
			mInBandManager.doNetworkSetup(setup, mBandConfigListener);
			mInBandManager.registerEventListener(mBandEventListener);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	private boolean onAddWiFiDirectConnection(GeneralConnectionConfiguration addInfo) {
		return onAddWiFiConnection(addInfo);
	}

	/**
	 * The transport the handshake sends through. SendMessageCb reports its outcome later through
	 * SendResultListener, and the SEND_RESULT_* values are the codes passed to onFailure.
	 */
	public interface CreateHandshakeMessageCallback
	{
		public static int SEND_RESULT_ERROR = 0;
		public static int SEND_RESULT_UNSUPPORTED = 1;

		public static int SEND_RESULT_TIMEOUT = 2;

		public interface SendResultListener {
			public void onSuccess();
			public void onFailure(int error);
		}

		public void init();
		public void cleanUp();
		public boolean SendMessageCb(byte[] msg,  SendResultListener listener);
		public boolean enableDisable(boolean bEnable);
		public boolean SendCommand(int cmd);
		public boolean SendCommand(int cmd, Object obj);
		public void onSendComplete();
	}
}
