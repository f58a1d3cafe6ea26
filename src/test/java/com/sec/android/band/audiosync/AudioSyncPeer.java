/*
 * Plays a second phone by creating the Transmitter and Receiver services through Robolectric and
 * calling them over their AIDL stubs. Both use the same Air as the host's audio, so text announced
 * here reaches the host and text the host plays is decoded here.
 */
package com.sec.android.band.audiosync;

import android.content.Intent;

import com.samsung.ac.Services.ICallback;
import com.samsung.ac.Services.IReceiver;
import com.samsung.ac.Services.ITransmitter;
import com.samsung.ac.Services.Receiver;
import com.samsung.ac.Services.Transmitter;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The other phone in the room: its own Transmitter and Receiver, on the same air. */
public class AudioSyncPeer {
    /**
     * Every callback code the receiver reports during listen, in arrival order; it is filled from
     * the callback while listen polls it.
     */
    public final List<Integer> events = new CopyOnWriteArrayList<Integer>();

    public ITransmitter announce(String text, int type) throws Exception {
        ITransmitter transmitter = ITransmitter.Stub.asInterface(
                Robolectric.buildService(Transmitter.class).create().get().onBind(new Intent()));
        transmitter.sendMessage(text, type);
        return transmitter;
    }

    /** Listens until an object arrives, and gives its text. */
    public String listen(int event) throws Exception {
        IReceiver receiver = IReceiver.Stub.asInterface(
                Robolectric.buildService(Receiver.class).create().get().onBind(new Intent()));
        receiver.registerCallback(new ICallback.Stub() {
            @Override
            public void eventHandler(int code) {
                events.add(code);
            }
        });
        receiver.startReceiving();
        // Waits at most 200 × 50 ms, about 10 s, for the given event, then reads the string
        // whether or not the event came.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        String text = receiver.getReceivedString();
        receiver.stop();
        return text;
    }
}
