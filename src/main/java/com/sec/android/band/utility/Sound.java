/*
 * Loads one sound from the app's raw resources into a SoundPool of up to five streams at
 * construction, and play() fires it once at full volume and normal rate.
 */
package com.sec.android.band.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.sec.android.band.R;

public class Sound {
	private SoundPool mSoundPool = null;
	private int mSendBeep;

	@SuppressWarnings("deprecation")
	public Sound(Context context) {
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		this.mSendBeep = this.mSoundPool.load(context, R.raw.bubble, 1);
	}

	public void play() {
		mSoundPool.play(mSendBeep, 1, 1, 0, 0, 1f);
	}
}
