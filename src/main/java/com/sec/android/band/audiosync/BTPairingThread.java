/*
 * Base for the two Bluetooth pairing threads, accept and connect, which share one RFCOMM service
 * name and UUID. run calls prepare, which cancels discovery and calls doPrepare, and then calls
 * doRun. Success reports the feedback bundle through onSuccess; either failure goes to cleanUp
 * with FAILCODE_UNKNOWN. cleanUp skips doCleanUp once mIsCompleted is set, and reports onFail when
 * doCleanUp returns false. The static start methods keep one current thread in mBTConnThread.
 */
package com.sec.android.band.audiosync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public abstract class BTPairingThread extends Thread
{
    protected static final String BT_SERVICE_NAME = "BluetoothSecure";
    protected static final String LOG_TAG = BTPairingThread.class.getSimpleName();
    protected static final UUID BT_SERVICE_UUID = UUID.fromString("a49eb41e-cb06-495c-9f4f-cc80a90cdf11");
    protected static final int PAIRING_TIMEOUT = 100000;
    protected BluetoothAdapter mBluetoothAdapter = null;
    protected BluetoothSocket mBTConnSocket = null;
    protected AudioSyncActionListener mListener = null;
    /**
     * The single current pairing thread across all callers. Each start method replaces it once it
     * has finished or been interrupted.
     */
    private static volatile BTPairingThread mBTConnThread = null;
    private Bundle mBundle = null;
    /**
     * Set when run finishes or when cleanUp first runs. After that, cleanUp does nothing, so a
     * stop arriving after success reports no failure.
     */
    private boolean mIsCompleted = false;

    protected final boolean DBG = true;

    protected BTPairingThread(BluetoothAdapter btAdapter, AudioSyncActionListener listener) {
        mBluetoothAdapter = btAdapter;
        mListener = listener;
    }


    /**
     * A live current thread, of either kind, is returned as is, so a repeated announcer start
     * reuses the accept already waiting. A finished thread is replaced, because a Thread cannot be
     * started twice.
     */
    public static BTPairingThread startAcceptThread(BluetoothAdapter btAdapter, AudioSyncActionListener listener)
    {
        if (mBTConnThread != null)
        {
            Log.i(LOG_TAG, "Handle New Request " + mBTConnThread.isAlive() + "  mIsCompleted=" + mBTConnThread.mIsCompleted );
            if(mBTConnThread.isAlive())
            {
                return mBTConnThread;
            }
            mBTConnThread = null;
        }

        if (mBTConnThread == null)
        {
            synchronized (BTPairingThread.class)
            {
                mBTConnThread = new AcceptThread(btAdapter, listener);
            }
        }

        mBTConnThread.start();

        return mBTConnThread;
    }

    /**
     * Unlike startAcceptThread, a live thread is interrupted and dropped, so a new peer address
     * supersedes the earlier attempt.
     */
    public static BTPairingThread startConnectThread(BluetoothAdapter btAdapter, AudioSyncActionListener listener, final String peerAddress)
    {
        Log.i(LOG_TAG, "startConnectThread peerAddress =" + peerAddress);

        if (mBTConnThread != null) {
            Log.e(LOG_TAG, "Handle New Request " + mBTConnThread.isAlive() + "  mIsCompleted=" + mBTConnThread.mIsCompleted );
            if(mBTConnThread.isAlive())
            {
                mBTConnThread.interrupt();
            }
            mBTConnThread = null;
        }


        if (mBTConnThread == null)
        {
            synchronized (BTPairingThread.class)
            {
                mBTConnThread = new ConnectThread(btAdapter, listener, peerAddress);
            }
        }

        mBTConnThread.start();

        return mBTConnThread;
    }

    protected boolean prepare()
    {
        boolean ret = false;

        if (mListener != null && mBluetoothAdapter != null) {
            // Discovery is cancelled first because an ongoing discovery slows Bluetooth
            // connections.
            synchronized (mBluetoothAdapter) {
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
            }
            if (doPrepare() == true) {
                ret = true;
            }
        }

        return ret;
    }

    abstract protected boolean doPrepare();

    abstract protected boolean doRun();

    abstract protected boolean doCleanUp();

    /**
     * The listener reads the keys bt_remote_addr and bt_remote_name. getName can return null when
     * the remote name is not known.
     */
    protected Bundle prepareFeedbackBundle(BluetoothSocket socket)
    {
        Bundle bundle = new Bundle();
        bundle.putString("bt_remote_addr", socket.getRemoteDevice().getAddress());
        bundle.putString("bt_remote_name", socket.getRemoteDevice().getName());
        return bundle;
    }

    protected void onFail(int reasonCode) {
        mListener.onFail(reasonCode);
    }

    protected void onSuccess() {
        mListener.onSuccess(getFeedback());
    }

    @Override
    public void run() {
        if(prepare() == false) {
            // mIsCompleted is still false here, so cleanUp runs doCleanUp and may report onFail.
            cleanUp(AudioSyncActionListener.FAILCODE_UNKNOWN);
        }
        else {
            if (doRun() == true) {
                onSuccess();
            }
            else {
                cleanUp(AudioSyncActionListener.FAILCODE_UNKNOWN);
            }

            mIsCompleted = true;
        }
    }

    protected final Bundle getFeedback()
    {
        return mBundle;
    }

    protected final void setFeedback(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * Meant for other threads, such as a stop or the timeout. When called from this thread it only
     * logs a note and carries on.
     */
    public void cleanUp(int reasonCode) {
        Log.i(LOG_TAG, "cleanUp() - reason code=" + reasonCode);
        long id = Thread.currentThread().getId();
        if (id == this.getId()) {
            Log.i(LOG_TAG, "cleanUp() should be called from another thread.");
        }

        if (mIsCompleted) {
            Log.i(LOG_TAG, "Connection is already made or broken. No need to clean up this thread.");
        }
        else {
            mIsCompleted = true;
            if (doCleanUp() == false) {
                Log.i(LOG_TAG, "Cancel it.");
                onFail(reasonCode);
            }
        }
    }
}
