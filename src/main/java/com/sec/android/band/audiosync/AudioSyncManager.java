/*
 * Binds to the AudioSync transmitter or receiver service and wraps its remote calls for a
 * subclass. startAudioSyncTransmitter or startAudioSyncReceiver begins binding. When the service
 * connects, its interface is stored, mCallback is registered and onAudioSyncConnected is called;
 * from then on the send methods, or prepareReceiving and getReceivedData, can reach it. Result
 * codes from the service go through mCallback to mCallbackHandler.sendEvent, whose handleEvent
 * passes them to onEvent(int). audioSyncStop and stopReceiving stop, unbind and clear whichever
 * service fields are set.
 */
package com.sec.android.band.audiosync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.ac.ServiceEventHandler;
import com.samsung.ac.Services.ICallback;
import com.samsung.ac.Services.IReceiver;
import com.samsung.ac.Services.ITransmitter;
import com.samsung.ac.Services.Receiver;
import com.samsung.ac.Services.Transmitter;

public abstract class AudioSyncManager
{
    private final String LOG_TAG = AudioSyncManager.class.getSimpleName();

    /**
     * Set in onServiceConnected and cleared on disconnect or stop. Null means no transmitter is
     * bound, and every send method checks for that before calling it.
     */
    private ITransmitter mTransmitter = null;
    /**
     * Set and cleared like mTransmitter. prepareReceiving calls it without a null check, so that
     * call may only follow a receiver connection.
     */
    private IReceiver mReceiver = null;
    /**
     * Kept from the last start call and used to unbind. It is only read when a service field is
     * set, which requires an earlier start.
     */
    private Context mContext = null;
    /**
     * Defaults to true. BTAudioSyncManager reads it through getTimeout when starting, to decide
     * whether to arm its timeout.
     */
    private boolean mTimeout = true;

    /**
     * Bridges the binder callback to onEvent(int). mCallback feeds sendEvent, and handleEvent
     * forwards each result code.
     */
    public ServiceEventHandler mCallbackHandler = new ServiceEventHandler()
    {
            @Override public void handleEvent(int resultCode) {    AudioSyncManager.this.onEvent(resultCode);    }
    };

    /**
     * One callback object is registered with both services, so unregisterCallback must be given
     * this same instance.
     */
    private ICallback mCallback = new ICallback.Stub()
    {
        @Override
        public void eventHandler(int resultCode) throws RemoteException
        {
            mCallbackHandler.sendEvent(resultCode);
        }
    };

    private ServiceConnection mTransmitterService = new ServiceConnection()
    {
        // If registerCallback throws, mTransmitter is already set but onAudioSyncConnected is
        // skipped, so no pairing starts from this connection.
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                mTransmitter = ITransmitter.Stub.asInterface(service);
                mTransmitter.registerCallback(mCallback); // Retrieve messages from service
                onAudioSyncConnected();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }

        }

        public void onServiceDisconnected(ComponentName className)
        {
            try
            {
                mTransmitter.unregisterCallback(mCallback);
                mTransmitter.stop();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Cleared even if unregister or stop throws, as on a dead service, so send calls
                // afterwards log "Service is not connected." The disconnect is reported either way.
                mTransmitter = null;
                onAudioSyncDisconnected();
            }
        }
    };

    private ServiceConnection mReceiverService = new ServiceConnection()
    {
        // Mirrors the transmitter connection. Both call the same onAudioSyncConnected, so the
        // subclass decides from its own mode what to start.
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                mReceiver = IReceiver.Stub.asInterface(service);
                mReceiver.registerCallback(mCallback);	// Retrieve messages from service
                onAudioSyncConnected();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {
            try
            {
                mReceiver.unregisterCallback(mCallback);
                mReceiver.stop();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // As on the transmitter side, the field is cleared even when unregister or stop
                // throws.
                mReceiver = null;
                onAudioSyncDisconnected();
            }
        }
    };

    /**
     * Hooks for the subclass. onEvent receives service result codes, and onAudioSyncConnected and
     * onAudioSyncDisconnected follow binding. startAudioSync and stop are the public session
     * controls.
     */
    abstract protected void onEvent(int code);
    abstract public boolean startAudioSync();
    abstract protected void onAudioSyncConnected();
    abstract protected void onAudioSyncDisconnected();
    abstract public void stop(int reasonCode);

    public AudioSyncManager()
    {
    }

    /**
     * Binds through the application context, which is kept for unbindService in audioSyncStop. The
     * return value only says whether binding began; onServiceConnected follows later.
     */
    protected boolean startAudioSyncTransmitter(Context context)
    {
        mContext = context;
        return context.getApplicationContext().bindService(new Intent(context.getApplicationContext(), Transmitter.class),
                                        mTransmitterService,
                                        Context.BIND_AUTO_CREATE);
    }

    /**
     * Same as startAudioSyncTransmitter, for the receiver service. Whichever start runs last sets
     * mContext.
     */
    protected boolean startAudioSyncReceiver(Context context)
    {
        mContext = context;
        return context.getApplicationContext().bindService(new Intent(context.getApplicationContext(), Receiver.class),
                mReceiverService,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Stops and unbinds each bound service and clears its field, so a second call does nothing.
     * Returns false only if a call throws; the remaining steps are then skipped. unbindService
     * does not invoke onServiceDisconnected, so onAudioSyncDisconnected is not called on this
     * path.
     */
    protected boolean audioSyncStop() {
        boolean ret = false;

        try {
            if (mTransmitter != null)
            {
                mTransmitter.stop();
                mContext.getApplicationContext().unbindService(mTransmitterService);
                mTransmitter = null;
            }

            if (mReceiver != null)
            {
                mReceiver.unregisterCallback(mCallback);
                mReceiver.stop();
                mContext.getApplicationContext().unbindService(mReceiverService);
                mReceiver = null;
            }
            ret = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private boolean prepareSendingPairingData() {
        boolean ret = false;
        if (mTransmitter == null)
        {
            Log.i(LOG_TAG, "Service is not connected.");
        }
        else {
            try {
                if (mTransmitter.isTransmitting()) {
                    Log.i(LOG_TAG, "AudioSync stop!");
                    mTransmitter.stop();
                }
                ret = true;
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }


    /**
     * Stops any transmission still running, then hands the string to the service as a
     * Bluetooth-type object. Returns true whenever the service was reached, even if sendMessage
     * reports failure. False means no transmitter was bound or a RemoteException occurred.
     */
    protected boolean sendBluetoothPairingData(String dataToSend)
    {
        boolean ret = false;

        if (mTransmitter == null)
        {
            Log.i(LOG_TAG, "Service is not connected.");
        }
        else
        {
            try {
                if (mTransmitter.isTransmitting()) {
                    Log.i(LOG_TAG, "AudioSync stop!");
                    mTransmitter.stop();
                }
                if (mTransmitter.sendMessage(dataToSend, Transmitter.OBJECT_TYPE_BT)) {
                    Log.i(LOG_TAG, "Sending AudioSync Data [" + dataToSend + "]");
                } else {
                    Log.i(LOG_TAG, "Failed to send.");
                }

                ret = true;
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Same sequence as sendBluetoothPairingData, using the Wi-Fi Direct object type. The payload
     * is not logged here.
     */
    protected boolean sendWiFiPairingData(String dataToSend) {
        boolean ret = false;

        if (mTransmitter == null)
        {
            Log.i(LOG_TAG, "Service is not connected.");
        }
        else
        {
            try {
                if (mTransmitter.isTransmitting()) {
                    Log.i(LOG_TAG, "AudioSync stop!");
                    mTransmitter.stop();
                }
                if (mTransmitter.sendMessage(dataToSend, Transmitter.OBJECT_TYPE_WIFI_DIR))
                {
                    Log.i(LOG_TAG, "Sending AudioSync WiFi Cfg Data");
                }
                else
                {
                    Log.i(LOG_TAG, "Failed to send.");
                }

                ret = true;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Same sequence again, using the smart-switch object type.
     */
    protected boolean sendSmartSwitchPairingData(String dataToSend) {
        boolean ret = false;

        if (mTransmitter == null)
        {
            Log.i(LOG_TAG, "Service is not connected.");
        }
        else
        {
            try {
                if (mTransmitter.isTransmitting()) {
                    Log.i(LOG_TAG, "AudioSync stop!");
                    mTransmitter.stop();
                }
                if (mTransmitter.sendMessage(dataToSend, Transmitter.OBJECT_TYPE_SMART_SWITCH))
                {
                    Log.i(LOG_TAG, "Sending AudioSync Smart Switch WiFi Cfg Data");
                }
                else
                {
                    Log.i(LOG_TAG, "Failed to send.");
                }

                ret = true;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Asks the bound receiver to start listening. Any data arrives later as a result code through
     * mCallback and onEvent.
     */
    protected void prepareReceiving() {
        try {
            Log.i(LOG_TAG, "Start receiving audiosync data.");
            mReceiver.startReceiving();
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unregisters before stopping so no further events arrive, then unbinds. mReceiver is cleared,
     * so audioSyncStop afterwards skips the receiver branch.
     */
    protected void stopReceiving() {
        Log.i(LOG_TAG, "stopReceiving()");

        if(mReceiver != null) {
            try {
                mReceiver.unregisterCallback(mCallback);
                mReceiver.stop();
                mContext.getApplicationContext().unbindService(mReceiverService);
                mReceiver = null;
                Log.i(LOG_TAG, "Receiver is stopped.");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no receiver is bound, when it is not receiving, or when a remote call
     * fails. Otherwise it returns the string the service currently holds.
     */
    protected String getReceivedData() {
        String receivedData = null;

        try {
            if (mReceiver != null)
            {
                if (mReceiver.isReceiving())
                {
                    try {
                        receivedData = mReceiver.getReceivedString();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return receivedData;
    }

    /**
     * startAudioSync reads this at its start, so setTimeout must be called before it to have an
     * effect.
     */
    public boolean getTimeout() {
        return mTimeout;
    }

    public void setTimeout(boolean timeout) {
        this.mTimeout = timeout;
    }
}
