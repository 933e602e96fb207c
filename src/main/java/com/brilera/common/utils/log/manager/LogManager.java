/*
 * Hands out one shared ILogManager, a LogManagerImpl built from the first non-null context; a null
 * context returns null and creates nothing.
 */
package com.brilera.common.utils.log.manager;

import android.content.Context;

public class LogManager {

	private static ILogManager sManager;

	public static synchronized ILogManager getManager(Context context) {
		if (context == null) {
			return null;
		}
		if (sManager == null) {
			synchronized (LogManager.class) {
				if (sManager == null) {
					sManager = new LogManagerImpl(context);
				}
			}
		}
		return sManager;
	}
}
