/*
 * Runs one AudioSync-assisted Bluetooth pairing session as announcer or recipient. startAudioSync
 * can arm a 20 second timeout, then binds the transmitter or receiver service. When the service
 * connects, startPairing builds a BTAudioSyncHelper. The announcer then transmits its Bluetooth
 * address, and the recipient starts receiving. When the recipient's service reports data, onEvent
 * stops receiving and has the helper connect to that address. Pairing results pass through
 * mPairingActionListener, which ends the session and forwards them to the caller. stop, or the
 * timeout, ends the session with a fail code.
 */
package com.sec.android.band.audiosync;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BTAudioSyncManager extends AudioSyncManager
{
    public static final boolean DBG = true;
    public static final int MODE_UNKNOWN = 0x0;
    public static final int MODE_ANNOUNCER = 0x1;
    public static final int MODE_RECIPIENT = 0x2;

    /**
     * In milliseconds: 20 * 1000 = 20000, so the timeout task fires 20 seconds after
     * startAudioSync.
     */
    public static final int TIMEOUT_AUDIOSYNC = 20 * 1000;

    private Context mContext = null;
    private final String LOG_TAG = BTAudioSyncManager.class.getSimpleName();

    private int mMode = MODE_UNKNOWN;
    private BTAudioSyncHelper mBTPairingHelper = null;

    /**
     * The caller's listener. It may be null, and each forward checks for that.
     */
    private AudioSyncActionListener mRootPairingActionListener = null;

    /**
     * False while a session runs; either result sets it and the timeout task reads it. It is
     * volatile because the timer thread reads it while the pairing thread or the caller's thread
     * writes it.
     */
    private volatile boolean mAudioSyncDirty = false;

    /**
     * Marks the session finished first, so the timeout task no longer calls stop, and cancels the
     * timer. Then stops AudioSync before forwarding each result.
     */
    private AudioSyncActionListener mPairingActionListener = new AudioSyncActionListener()
    {
        @Override
        public int onSuccess(Bundle bundle) {

            Log.i(LOG_TAG, "onSuccess()");
            mAudioSyncDirty = true;
            if (mAudioSyncTimer != null) {
                mAudioSyncTimer.cancel();
            }
            audioSyncStop();

            if (mRootPairingActionListener != null ) {
                mRootPairingActionListener.onSuccess(bundle);
            }

            return 0;
        }

        @Override
        public int onFail(int failCode) {
            Log.i(LOG_TAG, "onFail() - fail code = " + failCode);
            mAudioSyncDirty = true;
            if (mAudioSyncTimer != null) {
                mAudioSyncTimer.cancel();
            }
            audioSyncStop();

            if (mRootPairingActionListener != null) {
              mRootPairingActionListener.onFail(failCode);
            }


            return 0;
        }

        @Override
        public int onEvent(String status)
        {
            // Status only. It neither ends the session nor cancels the timer.
            Log.i(LOG_TAG, "onEvent() - status = " + status);
            if (mRootPairingActionListener != null) {
                mRootPairingActionListener.onEvent(status);
            }

            return 0;
        }

    };

    /**
     * Replaced on each arming. A cancelled java.util.Timer cannot schedule again, so
     * startAudioSyncTimeout creates a new one each time.
     */
    Timer mAudioSyncTimer = null;
    /**
     * A TimerTask can be scheduled only once, so each arming schedules a new task that runs this
     * one.
     */
    private TimerTask mAudioSyncTimeoutTask = new TimerTask()
    {
        @Override
        public void run()
        {
            synchronized (BTAudioSyncManager.this) {
                // If a result arrived first, the flag suppresses a late stop. Otherwise stop
                // passes FAILCODE_TIMEOUT to the helper, which reaches the listener through
                // cleanUp or directly.
                if (mAudioSyncDirty == false) {
                    Log.i(LOG_TAG, "AudioSync Timeout.");
                    stop(AudioSyncActionListener.FAILCODE_TIMEOUT);
                }

            }
        }
    };

    public BTAudioSyncManager(Context context, int mode, AudioSyncActionListener listener)
    {
        Log.i(LOG_TAG, "Start BT Pairing Mode = " + mode);
        mMode = mode;
        mContext = context;
        mRootPairingActionListener = listener;
    }

    /**
     * Returns only whether binding began; pairing starts later in onAudioSyncConnected. The timer
     * is armed before binding, so it keeps running even if binding fails.
     */
    @Override
    public boolean startAudioSync() {
        boolean ret = false;

        if (getTimeout()) {
            startAudioSyncTimeout();
        }

        if (mMode == MODE_ANNOUNCER) {
            if (startAudioSyncTransmitter(mContext) == false) {
                Log.i(LOG_TAG, "Registering Audiosync Service is failed.");
            }
            else {
                ret = true;
            }
        }
        else if (mMode == MODE_RECIPIENT) {
            if (startAudioSyncReceiver(mContext) == false) {
                Log.i(LOG_TAG, "Registering Audiosync Service is failed.");
            }
            else {
                ret = true;
            }
        }
        else {
            // MODE_UNKNOWN binds nothing but still reports success.
            ret = true;
        }


        return ret;
    }

    @Override
    protected void onEvent(int code) {
        // 120: external data received by the AudioSync receiver
        if (code == 120) {
            // The received string is the Bluetooth address an announcer sent. Receiving stops
            // before the helper connects to it, and STATUS_AUDIOSYNCMSG_RECEIVED then goes to the
            // caller.
            Log.i(LOG_TAG, "Receive Data : data[" + getReceivedData() + "]");
            if(getReceivedData() != null) {
                String data = getReceivedData();

                stopReceiving();
                // startPairing sets mBTPairingHelper before it calls prepareReceiving, so the
                // helper exists by the time data arrives.
                mBTPairingHelper.connectBTServer(data);
                mPairingActionListener.onEvent(AudioSyncActionListener.STATUS_AUDIOSYNCMSG_RECEIVED);
            }
        }
    }

    @Override
    protected void onAudioSyncConnected()
    {
        Log.i(LOG_TAG, "Audiosync Serivce is connected");
        startPairing();
    }

    @Override
    protected void onAudioSyncDisconnected()
    {
        Log.i(LOG_TAG, "Audiosync Serivce is disconnected");
    }

    /**
     * Returns false only when Bluetooth cannot be enabled. onAudioSyncConnected ignores the
     * result, and the session then ends only through stop or the timeout.
     */
    private boolean startPairing()
    {
        boolean ret = true;
        mBTPairingHelper = new BTAudioSyncHelper(mContext, mMode, mPairingActionListener);

        if (mBTPairingHelper.enableDisable(true) == false)
        {
            Log.e(LOG_TAG, "BT has not been enabled.");
            ret = false;
        }
        else {
            if (mMode == MODE_ANNOUNCER) {
                // The announcer sends its local adapter address for the recipient to connect to.
                // The helper starts the AcceptThread, either at once or once Bluetooth is on.
                sendBluetoothPairingData(mBTPairingHelper.getAnnounceData());
            }
            else if (mMode == MODE_RECIPIENT) {
                prepareReceiving();
            }
        }

        return ret;
    }

    /**
     * The helper is stopped first so the listener can get onFail with reasonCode. audioSyncStop
     * may then run a second time after onFail, and that call finds the services already cleared.
     */
    @Override
    public void stop(int reasonCode) {
        if ( mBTPairingHelper != null ) {
            mBTPairingHelper.stop(reasonCode);
        }

        if(mAudioSyncTimer != null) {
            mAudioSyncTimer.cancel();
        }

        audioSyncStop();

    }

    private void startAudioSyncTimeout() {
        // A timeout still armed from an earlier start is dropped first.
        if (mAudioSyncTimer != null) {
            mAudioSyncTimer.cancel();
        }
        mAudioSyncTimer = new Timer();
        // Reset so that a result from an earlier session does not suppress the new timeout.
        mAudioSyncDirty = false;
        mAudioSyncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mAudioSyncTimeoutTask.run();
            }
        }, TIMEOUT_AUDIOSYNC);
    }
}
