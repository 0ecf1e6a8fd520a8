package com.dalretra.book.c000000553203.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * Requests and abandons audio focus for music playback through the
 * AudioManager.
 * 
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	Context mContext;
	AudioManager mAudioManager;

	public AudioFocusHelper(Context ctx) {
		mContext = ctx;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Requests Audio Focus */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public boolean requestFocus() {
		// True only when the system answers AUDIOFOCUS_REQUEST_GRANTED for a permanent
		// music-stream gain; any other result returns false.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
	}

	/** Abandons Audio Focus */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public boolean abandonFocus() {
		// The same listener instance must be passed as in requestFocus() so the system can match
		// and release that request.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
				.abandonAudioFocus(this);
	}

	/**
	 * Focus changes are ignored.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
