/*
 * Gets Bluetooth ready and starts the pairing thread for one mode: an AcceptThread for the
 * announcer, or a ConnectThread to the peer address for the recipient. enableDisable(true) turns
 * the adapter on. If it is already on, onReadyBluetooth runs at once; otherwise the state receiver
 * waits for STATE_ON, unregisters itself and then runs it. A recipient can also supply the peer
 * later through connectBTServer, which starts the connect thread directly when Bluetooth is on.
 * stop drops any pending receiver, then either cleans up the thread or reports onFail itself.
 */
package com.sec.android.band.audiosync;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BTAudioSyncHelper
{
    private static final boolean DBG = true;

    private Context mContext = null;
    public final String LOG_TAG = BTAudioSyncManager.class.getSimpleName();

    /**
     * One of BTAudioSyncManager's MODE values. It is fixed at construction and decides which
     * thread onReadyBluetooth starts.
     */
    private int mMode = BTAudioSyncManager.MODE_UNKNOWN;
    /**
     * Never set to true in this class, so the outer check in enableDisable always passes.
     */
    private boolean mIsEnabled = false;

    protected AudioSyncActionListener mPairingActionListener = null;
    /**
     * Null on a device without Bluetooth. enableDisable and getAnnounceData check for that;
     * connectBTServer uses the adapter without a check.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The last thread this helper started. stop hands the reason code to it, or reports onFail
     * directly if no thread was started.
     */
    private BTPairingThread mBTPairingThread = null;
    private String mPeerMacAddress = null;

    /**
     * Fires on adapter state changes and ignores every state except STATE_ON. It unregisters
     * itself before starting pairing, so pairing starts once.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON)
                {
                    mContext.unregisterReceiver(mBroadcastReceiver);
                    onReadyBluetooth();
                }
            }
        }
    };
    private IntentFilter mBluetoothStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);


    public BTAudioSyncHelper(Context context, int mode, AudioSyncActionListener pairingActionListener) {
        mMode = mode;
        mContext = context;
        mPairingActionListener = pairingActionListener;
    }

    /**
     * Only enabling is handled; enable == false returns true with no effect. Returns false only
     * when there is no adapter or enable() fails. If the adapter is still turning on,
     * onReadyBluetooth is deferred to the state receiver.
     */
    public boolean enableDisable(boolean enable) {
        boolean ret = false;

        if(!mIsEnabled) {
            if (enable) {
                if (mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isEnabled() || mBluetoothAdapter.enable()) {
                        // enable() only begins switching the adapter on, so right after it the
                        // state is usually not yet STATE_ON and the receiver takes over.
                        if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                            onReadyBluetooth();
                        } else {
                            mContext.registerReceiver(mBroadcastReceiver, mBluetoothStateFilter);
                        }
                    } else {
                        Log.e(LOG_TAG, "Bluetooth can not enabled!");
                        return ret;
                    }
                } else {
                    Log.e(LOG_TAG, "This system is seemed to not be equipped with Bluetooth!");
                    return ret;
                }
            }
        }

        return true;
    }

    /**
     * In recipient mode, the address passed on is whatever connectBTServer has stored so far, or
     * null if it has not run yet.
     */
    private void onReadyBluetooth() {
        Log.i(LOG_TAG, "onReadyBluetooth()");

        if (mMode == BTAudioSyncManager.MODE_ANNOUNCER) {
            mBTPairingThread = BTPairingThread.startAcceptThread(mBluetoothAdapter, mPairingActionListener);
        }

        if (mMode == BTAudioSyncManager.MODE_RECIPIENT) {
            mBTPairingThread = BTPairingThread.startConnectThread(mBluetoothAdapter, mPairingActionListener, getPeerAddress());
        }
    }


    /**
     * Returns true only when Bluetooth is not on yet; the stored address is then used by
     * onReadyBluetooth. Returns false both when the thread is started directly and when the mode is
     * not recipient.
     */
    public boolean connectBTServer(String peerAddress) {
        boolean ret = false;

        if (DBG) Log.i(LOG_TAG, "connectBTServer() - peerMacAddress[" + peerAddress + "]");

        if (mMode != BTAudioSyncManager.MODE_RECIPIENT) {
            Log.i(LOG_TAG, "connectBTServer() can only be operating on Recipient Mode.");
        }
        else {
            setPeerAddress(peerAddress);
            if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                mBTPairingThread = BTPairingThread.startConnectThread(mBluetoothAdapter, mPairingActionListener, peerAddress);
            }
            else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Returns the local adapter's address, which the announcer transmits over AudioSync, or null
     * when there is no adapter.
     */
    public String getAnnounceData()
    {
        String ret = null;

        if (mBluetoothAdapter == null) {
            ;
        }
        else {
            Log.i(LOG_TAG, "Announce Data =" + mBluetoothAdapter.getAddress());
            ret = mBluetoothAdapter.getAddress();
        }
        return ret;
    }

    /**
     * Both accessors act only in recipient mode. In any other mode getPeerAddress returns null and
     * setPeerAddress refuses with false.
     */
    public String getPeerAddress() {
        String ret = null;

        if (mMode == BTAudioSyncManager.MODE_RECIPIENT) {
            ret = mPeerMacAddress;
        }

        return ret;
    }

    public boolean setPeerAddress(String address) {
        boolean ret = true;

        if (mMode == BTAudioSyncManager.MODE_RECIPIENT) {
            mPeerMacAddress = address;
        }
        else
        {
            ret = false;
        }

        return ret;
    }

    public void stop(int reasonCode) {
        // A state receiver still waiting for Bluetooth to turn on goes, so no pairing starts later.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        // With a thread, cleanUp decides whether onFail is reported. With no thread yet, onFail is
        // called here so the listener still learns that the session ended.
        if(mBTPairingThread != null) {
            mBTPairingThread.cleanUp(reasonCode);
        }
        else {
            mPairingActionListener.onFail(reasonCode);
        }


    }
}
