/*
 * Reads and sets the music stream volume through one static AudioManager. Each method fetches it
 * from the given Context on first use and reuses it on later calls.
 */
package com.sun.util;

import android.content.Context;
import android.media.AudioManager;

public class SystemMediaVolumnUtil {

	static AudioManager mAudioManager;

	public static int getSystemMediaVolume(Context context) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getSystemMediaMaxVolumn(Context context) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static void setSystemMediaVolumn(Context context, int volumn) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		// The value is passed straight through; its range runs from zero to the result of
		// getSystemMediaMaxVolumn. FLAG_PLAY_SOUND makes the system play a sound when the volume
		// changes.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn,
				AudioManager.FLAG_PLAY_SOUND);
	}

}
