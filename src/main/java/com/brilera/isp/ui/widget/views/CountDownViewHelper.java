/*
 * Runs a countdown on a view, disabling it while the timer runs and re-enabling it when the timer
 * finishes or is cancelled. A TextView also shows the remaining seconds, then a fixed prompt.
 */
package com.brilera.isp.ui.widget.views;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.brilera.isp.util.Logger;

/**
 * <p>
 * 创建一个重新获取的按钮助手，它可以是一个button，也可以是一个TextView
 * </p>
 */
public class CountDownViewHelper {

 
	private static final String DEFAULT_STRING = "获取验证码";
	private android.os.CountDownTimer countDownTimer;
	private OnFinishListener listener;

	private View view;

	public CountDownViewHelper(final View view, final String defaultFormat, int max,
			int interval) {
		this.view = view;
		// Both arguments are seconds converted to milliseconds. The tick interval is 10 ms short
		// of a full interval, so an interval of 1 gives 990 ms.
		countDownTimer = new android.os.CountDownTimer(max * 1000,
				interval * 1000 - 10) {
			@Override
			public void onTick(long time) {
				if(view instanceof TextView){
					// Adding 15 ms before whole-second division absorbs small timer lag: 59990 ms
					// shows 60, and 58985 ms shows 59.
					String s = String.format(defaultFormat, (time+15)/1000);
					((TextView)view).setText(s);
				}
				Logger.d("CountDownButtonHelper", "time = " + time
						+ " text = " + (time+15)/1000);
			}

			@Override
			public void onFinish() {
				view.setEnabled(true);
				if(view instanceof TextView){
					((TextView)view).setText(DEFAULT_STRING);
				}
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	/**
	 * 开启倒计时
	 */
	public void start() {
		view.setEnabled(false);
		countDownTimer.start();
	}

	/**
	 * 关闭倒计时
	 */
	public void cancel() {
		view.setEnabled(true);
		countDownTimer.cancel();
	}

	/**
	 * 设置倒计时完成的监听
	 * 
	 * @param listener
	 */
	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public interface OnFinishListener {
		public void finish();
	}
}
