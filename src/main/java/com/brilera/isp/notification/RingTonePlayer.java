/*
 * Plays the system's default notification sound, keeping no more than one MediaPlayer alive at a
 * time. Both methods are synchronized on the instance, so a start on one thread and a stop on
 * another cannot interleave on mMediaPlayer.
 */
package com.brilera.isp.notification;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 播放新消息提示音（系统默认通知铃声）
 */
public class RingTonePlayer {
	private Context mContext;
	private MediaPlayer mMediaPlayer;

	public RingTonePlayer(Context context) {
		mContext = context;
	}

	/**
	 * 播放一次提示音；上一次还在播放时先停止
	 */
	public synchronized void startMediaPlayer() {
		// The previous player is released first, so a repeated call restarts the sound instead of
		// leaving a second player running.
		stopPlayer();
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mMediaPlayer = MediaPlayer.create(mContext, uri);
		// MediaPlayer.create returns null when the URI cannot be prepared, and then nothing plays.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public synchronized void stopPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
