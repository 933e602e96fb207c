/*
 * Wraps the system Vibrator to play one fixed short pattern, used for messages in the open
 * conversation.
 */
package com.brilera.isp.notification;

import android.content.Context;
import android.os.Vibrator;

public class VibrateManager {
	// Pairs of off/on values
	private static final long[] VIBRATE_LONG = { 0, 100, 200, 300 };
	private Vibrator mVibrator;

	public VibrateManager(Context context) {
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public synchronized void vibrateLong() {
		// A repeat index of -1 plays the pattern once.
		mVibrator
				.vibrate(VIBRATE_LONG, -1);
	}
	
}
