package com.sec.android.band.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.sec.android.band.R;

public class Sound {
	private SoundPool sound_pool = null;
	private int sound_send_beep;

	@SuppressWarnings("deprecation")
	public Sound(Context context) {
		// Up to 5 streams may play at once on the music stream.
		sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		this.sound_send_beep = this.sound_pool.load(context, R.raw.bubble, 1);
	}

	public void play() {
		// Plays once at full volume on both channels at normal rate.
		sound_pool.play(sound_send_beep, 1, 1, 0, 0, 1f);
	}
}
