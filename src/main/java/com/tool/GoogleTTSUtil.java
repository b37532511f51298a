package com.tool;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * One TextToSpeech engine for the whole app, speaking English.
 */
public class GoogleTTSUtil {

	private static TextToSpeech mTextToSpeech;

	/**
	 * Set once the engine has started and accepted the English language.
	 */
	public static boolean initSuccess = false;

	/**
	 * Starts the engine. A working engine is kept; a failed one is shut down and started again.
	 */
	public static void init(Context ctx) {
		if (mTextToSpeech != null) {
			if (initSuccess) {
				return;
			}
			mTextToSpeech.shutdown();
		}
		mTextToSpeech = new TextToSpeech(ctx.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.SUCCESS) {
					initSuccess = false;
					return;
				}
				int result = mTextToSpeech.setLanguage(Locale.ENGLISH);
				initSuccess = result != TextToSpeech.LANG_MISSING_DATA
						&& result != TextToSpeech.LANG_NOT_SUPPORTED;
			}
		});
	}

	/**
	 * Starts the engine if none has been started yet.
	 */
	public static void initContext(Context ctx) {
		if (mTextToSpeech == null) {
			init(ctx);
		}
	}

	/**
	 * Speaks the text, replacing whatever is being spoken. Does nothing until the engine is ready.
	 */
	public static void speak(String text) {
		if (mTextToSpeech == null || !initSuccess) {
			return;
		}
		mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "GoogleTTSUtil");
	}

	/**
	 * Tells the listener when an utterance starts, ends or fails.
	 */
	public static void setOnUtteranceProgressListener(UtteranceProgressListener listener) {
		if (mTextToSpeech != null) {
			mTextToSpeech.setOnUtteranceProgressListener(listener);
		}
	}

	public static boolean isSpeaking() {
		return mTextToSpeech != null && mTextToSpeech.isSpeaking();
	}

	public static void stop() {
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();
		}
	}
}
