/*
 * Contract for crash-handler and activity registration and for logging a tagged message at a
 * level; each call returns a boolean.
 */
package com.brilera.common.utils.log.manager;

import android.app.Activity;

public interface ILogManager {

	public boolean registerCrashHandler();

	public boolean unregisterCrashHandler();

	public boolean registerActivity(Activity ac);

	public boolean unregisterActivity(Activity ac);

	/**
	 * 记录日志
	 */
	public boolean log(String tag, String msg, int level);
}
