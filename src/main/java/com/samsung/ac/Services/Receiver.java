/*
 * Runs a bound service that records mono 16-bit audio at 44100 Hz on a worker thread and feeds
 * each buffer to native rx* decoding, until a recognized object type appears. At that point it
 * stores the decoded string and broadcasts an event to every registered ICallback. Clients drive
 * it through the IReceiver binder: startReceiving spawns the worker, stop clears mRunning and
 * waits briefly for it, and getReceivedString returns the latest object. mRunning and mStopping
 * are shared between binder threads and the worker, which exits when mRunning drops and clears
 * mStopping as it finishes.
 */
package com.samsung.ac.Services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

public class Receiver extends Service {

    public static final int SAMPLE_RATE = 44100;
    /**
     * Upper bound in milliseconds for stop to wait on the worker; after it, stop returns even if
     * the thread is still running.
     */
    private static final int THREAD_WAIT_TIMEOUT = 1500;

    private boolean mRunning = false;
    private boolean mStopping = false;
    private Thread mThread = null;
    private int mBufSize;
    private String mReceivedString = null;

    static {
        // All rx* native methods need this library, so it is loaded when the class is initialized.
        System.loadLibrary("ac_rx");
    }

    /**
     * RemoteCallbackList drops callbacks whose process has died, so dead clients do not linger in
     * the broadcast.
     */
    private final RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();

    private void eventHandler(int event) {
        // beginBroadcast takes a snapshot of the callbacks and must be paired with
        // finishBroadcast; a callback that throws RemoteException is logged and the rest still get
        // the event.
        final int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).eventHandler(event);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * The event that the managers wait for when an object of this type is decoded, or 0.
     */
    private static int getReceivedEvent(int objectType) {
        switch (objectType) {
            case Transmitter.OBJECT_TYPE_WIFI_DIR:
                return 119;
            case Transmitter.OBJECT_TYPE_BT:
                return 120;
            case Transmitter.OBJECT_TYPE_SMART_SWITCH:
                return 121;
            default:
                return 0;
        }
    }

    private Thread createThread() {
        return new Thread() {
            @Override
            public void run() {
                AudioRecord audioRecord = null;

                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                mBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize may return a smaller size or a negative error code; either way
                // the buffer becomes 44100 bytes, which at 2 bytes per mono sample holds 22050
                // samples, half a second of audio.
                if (mBufSize < SAMPLE_RATE) {
                    mBufSize = SAMPLE_RATE;
                }
                try {
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufSize);
                } catch (Exception e) {
                    Log.e("ac", "Audio init error: illegal argument, sample rate = "
                            + Integer.toString(SAMPLE_RATE));
                    e.printStackTrace();
                }
                // A recorder that failed to initialize reports 205, then the generic failure 4.
                if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    if (audioRecord != null) {
                        audioRecord.release();
                    }
                    eventHandler(205);
                    eventHandler(4);
                    mRunning = false;
                    mThread = null;
                    return;
                }
                rxInit();
                audioRecord.startRecording();
                byte[] data = new byte[mBufSize];
                while (mRunning) {
                    int read = audioRecord.read(data, 0, mBufSize);
                    // mRunning is checked again after the blocking read so a buffer read after
                    // stop is not decoded.
                    if (mRunning && read > 0) {
                        int objectType = rxSetData(data, read);
                        int event = getReceivedEvent(objectType);
                        if (event != 0) {
                            // The string is stored before the broadcast so a callback that calls
                            // getReceivedString sees the new object.
                            mReceivedString = rxGetObject();
                            Log.d("Receiver::", "received object type " + objectType);
                            eventHandler(event);
                        }
                    }
                }
                rxDestroy();
                audioRecord.stop();
                audioRecord.release();
                // Clearing mStopping only after release keeps isReceiving true until the
                // microphone is freed, so startReceiving cannot start a second recorder over this
                // one.
                mStopping = false;
                mThread = null;
            }
        };
    }

    private final IReceiver.Stub mBinder = new IReceiver.Stub() {

        @Override
        public boolean startReceiving() {
            if (isReceiving()) {
                return false;
            }
            Log.d("Receiver::", "startReceiving");
            mReceivedString = null;
            mRunning = true;
            mThread = createThread();
            mThread.start();
            return true;
        }

        @Override
        public boolean isReceiving() {
            return mRunning || mStopping;
        }

        @Override
        public String getReceivedString() {
            return mReceivedString;
        }

        @Override
        public void stop() {
            Thread thread = mThread;
            if (mRunning) {
                mStopping = true;
                mRunning = false;
            }
            // Skipping the join on the worker itself keeps a thread from waiting out the full
            // timeout on its own end, as when a callback calls stop from inside eventHandler.
            if (thread != null && thread != Thread.currentThread()) {
                try {
                    thread.join(THREAD_WAIT_TIMEOUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void registerCallback(ICallback cb) {
            if (cb != null)
                mCallbacks.register(cb);
        }

        @Override
        public void unregisterCallback(ICallback cb) {
            if (cb != null)
                mCallbacks.unregister(cb);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the worker so it does not keep recording after the service is gone; any
            // exception is ignored so super.onDestroy still runs.
            if (mBinder.isReceiving()) {
                mBinder.stop();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public native boolean rxInit();

    public native int rxSetData(byte[] data, int length);

    public native String rxGetObject();

    public native void rxDestroy();
}
