package com.samsung.ac.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.sec.android.band.audiosync.Air;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioModemTest {
    private final List<Integer> events = new CopyOnWriteArrayList<Integer>();
    private final ICallback.Stub callback = new ICallback.Stub() {
        @Override
        public void eventHandler(int event) {
            events.add(event);
        }
    };

    private ITransmitter transmitter() {
        return ITransmitter.Stub.asInterface(Robolectric.buildService(Transmitter.class).create().get().onBind(new Intent()));
    }

    private IReceiver receiver() throws Exception {
        IReceiver receiver = IReceiver.Stub.asInterface(Robolectric.buildService(Receiver.class).create().get().onBind(new Intent()));
        receiver.registerCallback(callback);
        return receiver;
    }

    private void awaitEvent(int event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void transmitterPlaysFramesUntilStopped() throws Exception {
        Air air = Air.open();
        ITransmitter transmitter = transmitter();
        transmitter.registerCallback(callback);

        assertFalse(transmitter.sendMessage("hello", 99));
        assertEquals(List.of(109), events);
        Thread.sleep(200);
        assertEquals(0, air.played());
        assertFalse(transmitter.isTransmitting());

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // a stop before any transmission leaves the user's level alone
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        transmitter.stop();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        transmitter.setStreamVoicecall();
        assertEquals(AudioManager.STREAM_VOICE_CALL, transmitter.getAMType());
        transmitter.setStreamAlarm();
        assertEquals(AudioManager.STREAM_ALARM, transmitter.getAMType());
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        transmitter.setDefaultTRVolume(2.0);

        assertTrue(transmitter.sendMessage("00:11:22:33:44:55", 6));
        // a second start right away is refused, so one audio thread drives the encoder
        assertFalse(transmitter.startTransmitting(6));
        Thread.sleep(300);
        assertTrue(transmitter.isTransmitting());
        assertTrue(air.played() > 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        transmitter.stop();
        Thread.sleep(300);
        assertFalse(transmitter.isTransmitting());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void receiverDecodesWhatTheTransmitterPlayed() throws Exception {
        Air.open();
        IReceiver receiver = receiver();
        assertTrue(receiver.startReceiving());
        assertTrue(receiver.isReceiving());
        Thread.sleep(1000);
        assertTrue(events.isEmpty());
        assertNull(receiver.getReceivedString());

        ITransmitter transmitter = transmitter();
        transmitter.sendMessage("00:11:22:33:44:55", 6);
        awaitEvent(120);
        transmitter.stop();
        assertEquals(120, (int) events.get(0));
        assertEquals("00:11:22:33:44:55", receiver.getReceivedString());
        receiver.stop();
        assertFalse(receiver.isReceiving());
    }
}
