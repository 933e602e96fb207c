/*
 * Writes log messages to logcat and can install a process-wide uncaught exception handler that
 * logs the crash with its stack trace, finishes each registered Activity, then passes the
 * exception to the handler that was the default before registration. registerCrashHandler and
 * unregisterCrashHandler pair up: a second register without an unregister returns false.
 * Unregister restores the previous handler only if this one is still the default. Activities are
 * kept in a list without duplicates. All list and handler access is synchronized on this instance.
 */
package com.brilera.common.utils.log.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ILogManager 的实现: 记录日志到 logcat; 崩溃时记下异常、关闭登记过的 Activity, 再交给原来的处理器
 */
public class LogManagerImpl implements ILogManager {

	private static final String TAG = "LogManager";

	private final Context mContext;
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Thread.UncaughtExceptionHandler mCrashHandler;

	public LogManagerImpl(Context context) {
		// Keeps the application context when one is available, so this long-lived manager does not
		// hold an Activity; otherwise the given context is kept as is.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	public synchronized boolean registerCrashHandler() {
		if (mCrashHandler != null) {
			return false;
		}
		// Saved before installing so the crash handler can chain to it; if there was no default
		// handler this is null, and a crash is then only logged and the activities finished.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		mCrashHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				log(TAG, "crash in " + mContext.getPackageName() + " thread " + thread.getName()
						+ "\n" + Log.getStackTraceString(ex), Log.ERROR);
				finishActivities();
				if (mDefaultHandler != null) {
					mDefaultHandler.uncaughtException(thread, ex);
				}
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
		return true;
	}

	@Override
	public synchronized boolean unregisterCrashHandler() {
		if (mCrashHandler == null) {
			return false;
		}
		// 只在当前处理器仍是自己时才恢复, 以免覆盖后来登记的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() == mCrashHandler) {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
		}
		mCrashHandler = null;
		mDefaultHandler = null;
		return true;
	}

	@Override
	public synchronized boolean registerActivity(Activity ac) {
		if (ac == null || mActivities.contains(ac)) {
			return false;
		}
		return mActivities.add(ac);
	}

	@Override
	public synchronized boolean unregisterActivity(Activity ac) {
		return mActivities.remove(ac);
	}

	/**
	 * 记录日志, level 取 android.util.Log 的级别 (Log.DEBUG, Log.ERROR ...)
	 */
	@Override
	public boolean log(String tag, String msg, int level) {
		if (msg == null) {
			return false;
		}
		// Log.println returns the number of bytes written, so true means something reached the
		// log; a null msg returns false before the call.
		return Log.println(level, tag, msg) > 0;
	}

	private synchronized void finishActivities() {
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after finishing, so a later crash does not finish them again and the list drops
		// its references.
		mActivities.clear();
	}
}
