/*
 * Plays the default notification sound and a short vibration for an incoming message. The alert is
 * gated by the night quiet hours, a one-second throttle and the ringer mode. Which sound setting
 * applies depends on whether the message has a group id.
 */
package com.brilera.isp.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.db.entity.MessageInfo;

/**
 * 新消息提示音和震动, 按"新消息提醒"里的设置: 单聊声音、班级群聊声音、震动; 免打扰时段不提示
 */
public class BeepManager {

	// 两次提示的最短间隔
	private static final long MIN_INTERVAL = 1000;

	private Context mContext;
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	private Ringtone mRingtone;
	private long mLastBeepTime;

	public BeepManager(Context context) {
		mContext = context.getApplicationContext();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public synchronized void playBeepSoundAndVibrate(Context context, MessageInfo info) {
		if (CommonUtils.isDisturb(context)) {
			return;
		}
		if (System.currentTimeMillis() - mLastBeepTime < MIN_INTERVAL) {
			return;
		}
		// The time is stored before the ringer check, so a call dropped for silent mode still
		// opens a new window: calls at 0 and 600 ms beep once, and a call at 1000 ms beeps again.
		mLastBeepTime = System.currentTimeMillis();
		// 静音模式下不响也不震
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			return;
		}
		boolean isGroup = info != null && StringUtil.notEmpty(info.getMGroupId());
		boolean playSound = isGroup ? AccountInfo.getVtalkSound(context) : AccountInfo.getMsgSound(context);
		if (playSound) {
			// The ringtone is fetched lazily and kept; a null result is retried on the next call,
			// and close drops it so it is fetched again.
			if (mRingtone == null) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mRingtone = RingtoneManager.getRingtone(mContext, uri);
			}
			if (mRingtone != null && !mRingtone.isPlaying()) {
				mRingtone.play();
			}
		}
		if (AccountInfo.getVibrate(context) && mVibrator != null) {
			// Wait 0 ms, vibrate 180, pause 80, vibrate 120; repeat index -1 plays the pattern
			// once.
			mVibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
	}

	public synchronized void close() {
		if (mRingtone != null && mRingtone.isPlaying()) {
			mRingtone.stop();
		}
		mRingtone = null;
	}
}
