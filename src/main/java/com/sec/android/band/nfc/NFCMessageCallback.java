/*
 * Implements the handshake's message callback on top of a vendor NFC NDEF service. The
 * constructor, init and every send register the service and keep the returned serviceId.
 * SendMessageCb wraps a payload in an external-type NDEF record and sends it under that id. The
 * pending SendResultListener is static, so a single outstanding send is tracked across all
 * instances: onSendComplete settles it with success, while a new send or a disable settles it with
 * failure.
 */
package com.sec.android.band.nfc;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.band.config.Global;
import com.sec.android.band.handshake.HandshakeManager;

import java.io.UnsupportedEncodingException;

import vendor.nfc.SecNdefService;

public class NFCMessageCallback implements HandshakeManager.CreateHandshakeMessageCallback {
	private final String LOG_TAG = NFCMessageCallback.class.getSimpleName();

	static final boolean DBG = Global.LOG.LOG_LEVEL_3;

	private static final String SERVICE_NAME = "band";
	private static final String PACKAGE_NAME = "com.sec.android.band";
	/**
	 * Holds at most one pending listener, cleared whenever it is settled.
	 */
	private static HandshakeManager.CreateHandshakeMessageCallback.SendResultListener mSendResultListener = null;
	public static int SEC_COMMAND_ID_PERFORM_TOUCH_TO_BEAM_UI = 0x100;
	private Context mContext = null;
	private static boolean mIsEnabled = false;

	private NfcAdapter mNfcAdapter;

	private int serviceId = 0;
	private static final int SERVER_SAP = 0x15;
	private final String DEFAULT_CHARSET = "US-ASCII";

	public NFCMessageCallback(Context context) {
		mContext = context;
		registerNdefService();
	}

	public void init() {
		registerNdefService();
	}

	/**
	 * Looks up the adapter each time and overwrites serviceId with the registration result.
	 * Returns true when there is no adapter, leaving serviceId unchanged, and false only when the
	 * service call throws RemoteException. If encoding fails, type and id stay null and are passed
	 * on as they are.
	 */
	private boolean registerNdefService() {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

		byte[] type = null;
		byte[] id = null;
		try {
			type = "samsung.com:spr".getBytes(DEFAULT_CHARSET);
			id = SERVICE_NAME.getBytes(DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (mNfcAdapter != null) {
			try {
				SecNdefService nfcService = SecNdefService.getService(mNfcAdapter);

				serviceId = nfcService.createSecNdefService(SERVICE_NAME, SERVER_SAP, PACKAGE_NAME,
						type, id);

				if (DBG) Log.i(LOG_TAG, "createSecNdefService() : serviceId is " + serviceId);
			} catch (RemoteException e) {
				Log.w(LOG_TAG, "SecNdefService is not supported.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns the service on if it is off, then registers again so that serviceId is refreshed
	 * before a send.
	 */
	private boolean enableSecNdefService() {
		try {
			// Without an adapter there is no service to turn on; the send then finds no service id.
			if (mNfcAdapter != null && !SecNdefService.getService(mNfcAdapter).isSecNdefEnabled()) {
				SecNdefService.getService(mNfcAdapter).enableSecNdef(true);
			}
		} catch (RemoteException e) {
			Log.w(LOG_TAG, "SecNdefService is not supported.");
			return false;
		}

		registerNdefService();
		return true;
	}

	public boolean SendMessageCb(byte[] msg, SendResultListener listener) {
		if (DBG) Log.i(LOG_TAG, "SendMessageCb()");

		if (!enableSecNdefService()) {
			return false;
		}
		byte[] type = null;
		byte[] id = null;
		try {
			type = "samsung.com:spr".getBytes(DEFAULT_CHARSET);
			id = SERVICE_NAME.getBytes(DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		NdefRecord ndefRecord = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, type, id, msg);
		NdefMessage ndefMessage = new NdefMessage(new NdefRecord[] {
				ndefRecord
		});

		// A new send fails the still-pending listener with SEND_RESULT_ERROR before replacing it.
		if (mSendResultListener != null) {
			Log.w(LOG_TAG, "Previous request for sending Ndef Msg. has not finished.");
			mSendResultListener.onFailure(SEND_RESULT_ERROR);
			mSendResultListener = null;
		}
		// The listener is stored before the serviceId check, so it stays pending even when this
		// call returns false.
		mSendResultListener = listener;

		// A serviceId of zero or below means registration gave no usable id.
		if (serviceId <= 0) {
			if (DBG) Log.i(LOG_TAG, "Service ID is invalid.");
			return false;
		}

		if (mNfcAdapter != null) {
			try {
				SecNdefService.getService(mNfcAdapter).sendSecNdefMsg(serviceId, ndefMessage);
			} catch (RemoteException e) {
				Log.w(LOG_TAG, "SecNdefService is not supported.");
				return false;
			}
		}

		return true;
	}

	public void cleanUp() {
		if (serviceId > 0) {
			if (mNfcAdapter != null) {
				try {
					// serviceId takes whatever value closeSecNdefService returns.
					serviceId = SecNdefService.getService(mNfcAdapter).closeSecNdefService(serviceId);
				} catch (RemoteException e) {
					Log.w(LOG_TAG, "SecNdefService is not supported.");
					return;
				}
			}
		}

		return;
	}

	@Override
	public boolean SendCommand(int command) {
		try {
			if (!SecNdefService.getService(mNfcAdapter).isSecNdefEnabled()) {
				SecNdefService.getService(mNfcAdapter).enableSecNdef(true);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean SendCommand(int command, Object ndefMsg) {
		if (!(ndefMsg instanceof NdefMessage)) {
			Log.w(LOG_TAG, "SendMessageCb : Requested seding object is not NDEF Message.");
			return false;
		}
		boolean bReturn = false;
		try {
			Log.i(LOG_TAG, "sendSecDefaultNdefMsg");
			SecNdefService.getService(mNfcAdapter).sendSecDefaultNdefMsg((NdefMessage)ndefMsg);
			bReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bReturn;
	}

	@Override
	public void onSendComplete() {
		if (DBG) Log.i(LOG_TAG, "onSendComplete()");
		if (mSendResultListener != null) {
			mSendResultListener.onSuccess();
			mSendResultListener = null;
		}
	}

	@Override
	public boolean enableDisable(boolean bEnable) {
		if (DBG) Log.i(LOG_TAG, "enableDisable() bEnable[" + String.valueOf(bEnable) + "]");
		// Turning off while enabled fails a pending send with SEND_RESULT_TIMEOUT. In every case
		// the pending listener is dropped, the new state is stored, and false is returned.
		if ((mIsEnabled) && (bEnable == false)) {
			if (mSendResultListener != null) {
				if (DBG) Log.i(LOG_TAG, "SendResultListener() : FAILURE");
				mSendResultListener.onFailure(SEND_RESULT_TIMEOUT);
			}
		}

		mSendResultListener = null;
		mIsEnabled = bEnable;
		return false;
	}
}
