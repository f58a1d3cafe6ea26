/*
 * Turns a text or file payload into audio through the native transmit library and plays it as
 * 16-bit mono PCM from a bound Android service, with an optional second thread that records the
 * microphone into the native receive-side library. A client binds, then calls sendMessage or
 * startTransmitting, which start a playback thread that calls txInit once and then loops
 * txGetFrame and AudioTrack.write until stop clears mRunning. The volatile mRunning and mStopping
 * flags are shared between binder threads and the audio thread. The stream volume is saved before
 * playback and restored by stop. Events reach registered remote ICallback clients through the
 * static eventHandlerStatic and the callback that onCreate installs, and onCreate must run before
 * any transmission because it sets audioManager and mBufSize.
 */
package com.samsung.ac.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

/**
 * Bound service whose binder (mBinder) is the only way clients drive transmission; the public
 * methods outside it manage the file path and stream volumes.
 */
public class Transmitter extends Service {

    /**
     * Payload type codes handed to txInit; sendMessage accepts exactly these seven values and
     * rejects any other.
     */
    public static final int OBJECT_TYPE_BT = 6;
    public static final int OBJECT_TYPE_FILE = 1;
    public static final int OBJECT_TYPE_URL = 2;
    public static final int OBJECT_TYPE_TEXT = 3;
    public static final int OBJECT_TYPE_WIFI_CFG = 4;
    public static final int OBJECT_TYPE_WIFI_DIR = 5;
    public static final int OBJECT_TYPE_SMART_SWITCH = 7;

    /**
     * Used for both the playback track and the microphone recorder.
     */
    public static final int SAMPLE_RATE = 44100;
    /**
     * Milliseconds that stop waits for the recording thread to finish.
     */
    private static final int THREAD_WAIT_TIMEOUT = 1500;

    public static final int FRAME_SIZE = 44310;
    /**
     * MIN_VOLUME..MAX_VOLUME and the psycho level bounds match the ranges given for
     * txSetPsychoParams.
     */
    public static final int MAX_VOLUME = 10;
    public static final int MIN_VOLUME = 0;

    public static final int DEF_VOLUME = 5;
    public static final int MIN_PSYCHO_LEVEL = 0;
    public static final int MAX_PSYCHO_LEVEL = 7;
    public static final int DEF_PSYCHO_LEVEL = 3;

    /**
     * Static bridge for event delivery; set in onCreate and cleared in onDestroy. While it is
     * null, events are only logged and dropped.
     */
    public static IEventCallbackTransmitter eventCallbackTransmitter = null;
    /**
     * Written by binder threads and read by the audio loop, hence volatile.
     */
    private volatile boolean mRunning = false;
    /**
     * True from stop until the audio thread has released its track, so isTransmitting stays true
     * during teardown.
     */
    private volatile boolean mStopping = false;
    /**
     * Gates the recording thread; while false, startTransmitting never starts it and
     * isTransmitting ignores the recording flags.
     */
    private boolean mFPEnabled = false;
    private Thread mFPThread = null;
    private boolean mFPRunning = false;
    private boolean mFPStopping = false;
    private boolean mFPLibraryLoaded = false;
    /**
     * Set in onCreate from AudioTrack.getMinBufferSize. It is both the track buffer size and the
     * size of each frame requested from txGetFrame.
     */
    private int mBufSize;
    private int mFPBufSize;
    private int mObjectType = 0;
    public AudioManager audioManager;
    private String mFile;
    private String mText;
    private int mPsychoLevel;
    private int mVolume;
    private int mStreamType = AudioManager.STREAM_ALARM;
    /**
     * Fraction of the stream's maximum volume used during playback; e.g. a maximum of 7 gives
     * (int)(7 * 0.7) = 4.
     */
    public double defaultTrVolume = 0.7;
    public double trVolume = 0.5;
    // -1 until a transmission saves the user's level, so a stop before that restores nothing.
    public int curStreamVol = -1;
    public int trStreamVol = 0;
    private AudioTrack audioTrack = null;
    /**
     * Passed to txInit as its music file argument.
     */
    private String mMusicFile = "/mnt/sdcard/Audio.wav";

    static {
        // Loaded in a static block so the tx native methods are bound before any instance calls
        // them.
        System.loadLibrary("ac_tx");
    }

    /**
     * The thread captures its arguments at creation. When delete is true, a file payload's file at
     * mFile is removed once txInit succeeds.
     */
    private Thread createThread(final int objectType, final String musicFile, final int psychoLevel,
            final int volume, final boolean delete) {
        return new Thread() {
            @Override
            public void run() {
                boolean res;
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // File payloads pass the path in mFile, and every other type passes mText.
                if (objectType == OBJECT_TYPE_FILE)
                    res = txInit(OBJECT_TYPE_FILE, mFile, mBufSize, musicFile, psychoLevel, volume);
                else
                    res = txInit(objectType, mText, mBufSize, musicFile, psychoLevel, volume);
                // If txInit fails, the running state that startTransmitting set is cleared and no
                // event is reported.
                if (res) {
                    if (objectType == OBJECT_TYPE_FILE && delete) {
                        File file = new File(mFile);
                        file.delete();
                    }
                    // The user's level must be saved before it is overridden, so that stop can
                    // restore it.
                    getCurVolume();
                    setTRVolume();

                    try {
                        // The track uses whichever stream type is selected when the thread reaches
                        // this line.
                        audioTrack = new AudioTrack(mStreamType, SAMPLE_RATE,
                                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                mBufSize, AudioTrack.MODE_STREAM);
                        audioTrack.play();

                        byte[] pcm = new byte[mBufSize];
                        // Each pass asks the native side for one mBufSize-byte frame. mRunning is
                        // checked again so a frame produced after stop is not written.
                        while (mRunning) {
                            txGetFrame(pcm);
                            if (mRunning) {
                                audioTrack.write(pcm, 0, pcm.length);
                            }

                        }
                        // Native state is released first, then the track. mStopping is cleared
                        // last, so isTransmitting reports true until the track is released.
                        txDestroy();
                        audioTrack.flush();
                        audioTrack.stop();
                        audioTrack.release();
                        mStopping = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while creating or driving the track clears both flags, so a
                        // new transmission can be started.
                        mRunning = false;
                        mStopping = false;
                    }
                } else {
                    mRunning = false;
                    mStopping = false;
                }
            }
        };
    }

    /**
     * Forwards an integer event code to the bound clients through the instance callback, if one is
     * installed.
     */
    public static void eventHandlerStatic(int event) {

        if (eventCallbackTransmitter == null) {
            Log.w("Transmitter", "no callback reference");
        } else {
            eventCallbackTransmitter.eventHandler(event);
        }
    }

    /**
     * Holds the remote client callbacks; unregisters a client automatically if its process dies.
     */
    private final RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();

    private final ITransmitter.Stub mBinder = new ITransmitter.Stub() {

        @Override
        public boolean startTransmitting(final int objectType) throws RemoteException {
            boolean flag = false;
            if (!isTransmitting()) {
                Log.d("Transmitter::", "startTransmitting");
                mPsychoLevel = DEF_PSYCHO_LEVEL;
                mVolume = DEF_VOLUME;

                Thread audioThread = Transmitter.this.createThread(objectType, mMusicFile,
                        mPsychoLevel, mVolume, false);
                // Set before the thread starts, so a second start right after this one is refused.
                mRunning = true;
                audioThread.start();

                if (mFPEnabled)
                    createFPThread();
                flag = true;
            }
            return flag;
        }

        @Override
        public boolean sendMessage(String msg, int msgType) {
            boolean res = true;

            switch (msgType) {
                case OBJECT_TYPE_TEXT:
                case OBJECT_TYPE_URL:
                    /* NO BREAK */
                case OBJECT_TYPE_WIFI_CFG:
                    /* NO BREAK */
                case OBJECT_TYPE_WIFI_DIR:
                    /* NO BREAK */
                case OBJECT_TYPE_SMART_SWITCH:
                    /* NO BREAK */
                case OBJECT_TYPE_BT:
                    /* NO BREAK */
                case OBJECT_TYPE_FILE:
                    mText = msg;
                    try {
                        this.startTransmitting(msgType);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    res = false;
                    // unsupported object type
                    eventHandlerStatic(109);
                    break;
            }
            return res;
        }

        @Override
        public boolean isTransmitting() {
            return mRunning || mStopping || (mFPEnabled && (mFPRunning || mFPStopping));
        }

        @Override
        public void stop() {
            if (mRunning) {
                mStopping = true;
                mRunning = false;

            }
            // Each stop puts the playback fraction back to 0.7 and restores the saved user volume,
            // if one was saved.
            defaultTrVolume = 0.7;
            setCurVolume();
            if (mFPEnabled && mFPRunning) {
                mFPStopping = true;
                mFPRunning = false;
                if (mFPThread != null) {
                    try {
                        // The wait is bounded, so stop returns after 1500 ms even if the recording
                        // thread has not ended.
                        mFPThread.join(THREAD_WAIT_TIMEOUT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Stop always takes at least 300 ms before returning.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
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

        @Override
        public String getFilePath() throws RemoteException {
            return mFile;
        }

        // Starts a recorder only when no recording thread exists. mFPThread is cleared at the end
        // of a completed recording loop.
        private void createFPThread() {
            if (mFPThread == null) {
                mFPThread = new Thread() {

                    @Override
                    public void run() {
                        AudioRecord audioRecord = null;
                        boolean failure = false;

                        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                        mFPBufSize = AudioRecord.getMinBufferSize(
                                SAMPLE_RATE,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT);
                        // Raises the buffer to at least SAMPLE_RATE bytes; e.g. a platform minimum
                        // of 3584 becomes 44100.
                        if (mFPBufSize < SAMPLE_RATE) {
                            mFPBufSize = SAMPLE_RATE;
                        }
                        try {
                            audioRecord = new AudioRecord(
                                    MediaRecorder.AudioSource.DEFAULT,
                                    SAMPLE_RATE,
                                    AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_DEFAULT,
                                    mFPBufSize);
                        } catch (Exception e) {
                            failure = true;
                            Log.e("ac", "Audio init error: illegal argument, sample rate = "
                                    + Integer.toString(SAMPLE_RATE));
                            e.printStackTrace();
                        }
                        // A recorder that was constructed but did not reach STATE_INITIALIZED is
                        // released and treated like a failed construction.
                        if (audioRecord == null
                                || (audioRecord != null
                                && audioRecord.getState() != AudioRecord.STATE_INITIALIZED)) {
                            failure = true;
                            if (audioRecord != null) {
                                audioRecord.release();
                                audioRecord = null;
                            }
                            // audio recording could not be initialized
                            eventHandlerStatic(205);
                        }
                        if (!failure) {
                            // The recording library is loaded on first use only, and the flag
                            // prevents repeated loading.
                            if (!mFPLibraryLoaded) {
                                System.loadLibrary("ac_fp");
                                mFPLibraryLoaded = true;
                            }
                            if (fpInit()) {
                                audioRecord.startRecording();
                                byte[] data = new byte[mFPBufSize];
                                // mFPRunning is set only after the native side and the recorder
                                // have started, so stop can end the loop only from this point.
                                mFPRunning = true;
                                eventHandlerStatic(113);
                                // Each read fills up to mFPBufSize bytes. Data read after stop is
                                // not passed to fpSetData.
                                while (mFPRunning) {
                                    audioRecord.read(data, 0, mFPBufSize);
                                    if (mFPRunning) {
                                        fpSetData(data);
                                    }
                                }
                                // Reports the end of recording, then releases native state, then
                                // the recorder, and clears mFPStopping last.
                                eventHandlerStatic(102);
                                fpDestroy();
                                audioRecord.stop();
                                audioRecord.release();
                                mFPStopping = false;
                                mFPThread = null;
                            } else {
                                // Native initialization failed, so the recorder opened above is
                                // released and event 4 is reported, the same code as a recorder
                                // failure.
                                eventHandlerStatic(4);
                                audioRecord.release();
                            }
                        } else {
                            eventHandlerStatic(4);
                        }
                    }
                };
                mFPThread.start();
            }
        }

        @Override
        public int getAMType() {
            return mStreamType;
        }

        @Override
        public void setStreamAlarm() {
            // A stream change applies to later tracks and volume calls, including the restore that
            // stop performs.
            mStreamType = AudioManager.STREAM_ALARM;
        }

        @Override
        public void setStreamVoicecall() {
            mStreamType = AudioManager.STREAM_VOICE_CALL;
        }

        @Override
        public void setDefaultTRVolume(double volume) {
            // Clamps to [0, 1]; e.g. 1.4 becomes 1 and -0.2 becomes 0. The next stop resets the
            // value to 0.7.
            if (volume < 0)
                volume = 0;
            else if (volume > 1)
                volume = 1;
            defaultTrVolume = volume;

        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Same value as the binder's getFilePath, for callers that hold the service instance.
     */
    public String getFilePath() {
        return mFile;
    }

    public void setFilePath(String filePath) {

        mFile = filePath;
    }

    /**
     * Records the current level in curStreamVol, which setCurVolume later restores.
     */
    public int getCurVolume() {
        curStreamVol = audioManager.getStreamVolume(mStreamType);
        return curStreamVol;
    }

    public void setTRVolume() {
        // The product is truncated to a whole volume step and set without any UI flags.
        trStreamVol = (int) (audioManager.getStreamMaxVolume(mStreamType) * defaultTrVolume);
        audioManager.setStreamVolume(mStreamType, trStreamVol, 0);
    }

    public void setCurVolume() {
        // Skipped while curStreamVol is still -1. After that, each stop restores the most recently
        // saved level.
        if (curStreamVol >= 0)
            audioManager.setStreamVolume(mStreamType, curStreamVol, 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRunning = false;
        mStopping = false;
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        mBufSize = AudioTrack.getMinBufferSize(
                SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        eventCallbackTransmitter = new IEventCallbackTransmitter() {

            @Override
            public void eventHandler(int event) {
                // beginBroadcast() must always be paired with finishBroadcast(), and broadcasts
                // must not nest, so threads reporting at once take turns. A RemoteException from
                // one client is caught so the remaining clients still receive the event.
                synchronized (mCallbacks) {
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
            }
        };
    }

    @Override
    public void onDestroy() {
        try {
            if (mBinder.isTransmitting()) {
                mBinder.stop();
            }
        } catch (Exception e) {
        }
        // The static reference to this service's callbacks goes with the service.
        eventCallbackTransmitter = null;
        super.onDestroy();
    }

    /**
     * Prepares native encoding of the payload and returns false on failure, in which case the
     * playback thread ends without playing.
     */
    public native boolean txInit(int objectType, String object, int bufSize, String musicFile,
                                 int psychoLevel, int volume);

    /**
     * Fills the given array with the next PCM frame; the playback thread always passes an
     * mBufSize-byte array.
     */
    public native void txGetFrame(byte[] frame);

    public native void txDestroy();

    public native void txEnableEncryption(boolean enabled);

    public native void txEnableCompression(boolean enabled);

    public native void txEnableMasking(boolean enabled);

    public native void txSetPassphrase(String passphrase);

    public native boolean txIsObjectEncrypted();

    // Set psychoacoustic parameters
    // psychoLevel - [0,7]
    // maxVolume - [0,10]
    public native void txSetPsychoParams(String musicFile, int psychoLevel, int maxVolume);

    /**
     * Called only from the recording thread: fpInit first, then fpSetData for each buffer, and
     * fpDestroy at the end.
     */
    public native boolean fpInit();

    public native void fpSetData(byte[] data);

    public native void fpReset();

    public native void fpDestroy();

}
