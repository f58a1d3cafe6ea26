package com.sec.android.band.audiosync;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

/**
 * The host's part: the air between this room's speakers (what any AudioTrack plays) and
 * microphones (what any AudioRecord captures). Sound plays at four times real time; a microphone
 * waits a moment for sound and otherwise hears silence.
 */
public class Air implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource {
    private static final int BYTES_PER_SECOND = 44100 * 2;
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    private int read = 0;
    private long played = 0;

    public static Air open() {
        Air air = new Air();
        ShadowAudioTrack.addAudioDataListener(air);
        ShadowAudioRecord.setSource(air);
        return air;
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
        synchronized (this) {
            sound.write(data, 0, data.length);
            played += data.length;
            notifyAll();
        }
        try {
            Thread.sleep(data.length * 1000L / BYTES_PER_SECOND / 4);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** How many bytes of sound were played so far. */
    public synchronized long played() {
        return played;
    }

    @Override
    public synchronized int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        long until = System.currentTimeMillis() + 200;
        while (sound.size() - read < sizeInBytes && System.currentTimeMillis() < until) {
            try {
                wait(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        int available = Math.min(sound.size() - read, sizeInBytes);
        if (available <= 0) {
            java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
            return sizeInBytes;
        }
        byte[] all = sound.toByteArray();
        System.arraycopy(all, read, audioData, offsetInBytes, available);
        sound.reset();
        sound.write(all, read + available, all.length - read - available);
        read = 0;
        return available;
    }
}
