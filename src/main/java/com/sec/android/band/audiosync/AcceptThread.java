/*
 * Runs the announcer side of Bluetooth pairing on a BTPairingThread. doPrepare opens an RFCOMM
 * server socket under the shared service name and UUID. doRun then blocks in accept until one peer
 * connects, stores that peer's address and name as the feedback bundle, and closes both sockets.
 * doCleanUp, called from another thread, closes the server socket so that a blocked accept ends
 * with an IOException.
 */
package com.sec.android.band.audiosync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.util.Log;

import java.io.IOException;

public class AcceptThread extends BTPairingThread
{
    /**
     * Null until doPrepare succeeds. doRun and doCleanUp both check it, so a failed prepare leaves
     * nothing open.
     */
    private BluetoothServerSocket mmServerSocket = null;

    protected AcceptThread(BluetoothAdapter btAdapter, AudioSyncActionListener listener) {
        super(btAdapter, listener);
    }


    @Override
    protected boolean doPrepare()
    {
        boolean ret = false;

        if(DBG) Log.i(LOG_TAG, "doPrepare()");

        try
        {
            mmServerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(BTPairingThread.BT_SERVICE_NAME, BT_SERVICE_UUID);
            ret = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public boolean doRun() {
        boolean ret = false;

        if(DBG) Log.i(LOG_TAG, "doRun()");
        if (mmServerSocket != null)
        {
            try
            {
                mBTConnSocket = mmServerSocket.accept();
                if(mBTConnSocket.getRemoteDevice() != null) {
                    setFeedback(prepareFeedbackBundle(mBTConnSocket));
                }

                mBTConnSocket.close();
                if (mmServerSocket != null) {
                    mmServerSocket.close();
                }
                ret = true;
            }
            catch (IOException e)
            {
                // An accept ended by doCleanUp closing the server socket lands here and leaves ret
                // false.
                ;
            }

        }

        return ret;
    }

    @Override
    protected boolean doCleanUp() {
        if(DBG) Log.i(LOG_TAG, "doCleanUp()");

        boolean ret = true;
        if (mmServerSocket != null) {
            try {
                mmServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returning false makes cleanUp report onFail to the listener. When no server socket
            // was ever opened, the result stays true and nothing is reported.
            ret = false;
        }

        return ret;
    }
}
