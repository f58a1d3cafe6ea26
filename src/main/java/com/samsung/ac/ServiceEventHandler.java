package com.samsung.ac;

import android.os.Handler;
import android.os.Message;

/**
 * Moves binder callback codes onto the thread that built the handler: sendEvent posts the code,
 * and handleEvent receives it there.
 */
public abstract class ServiceEventHandler extends Handler {

    public abstract void handleEvent(int resultCode);

    public void sendEvent(int resultCode) {
        sendMessage(obtainMessage(resultCode));
    }

    @Override
    public void handleMessage(Message msg) {
        handleEvent(msg.what);
    }
}
