/*
 * Forwards group membership callbacks from the IM interface straight to the shared
 * ISPMessageManager, which does all the handling.
 */
package com.brilera.isp.messages;

import com.brilera.isp.messages.iminterface.IMGroupMemStatusListener;

public class ISPGroupMemStatusListenerImpl implements IMGroupMemStatusListener {
	private ISPMessageManager ispMessageManager;

	public ISPGroupMemStatusListenerImpl(ISPMessageManager ispMessageManager) {
		// The manager must be non-null, because each callback calls it without a check and would
		// throw a NullPointerException.
		this.ispMessageManager = ispMessageManager;
	}

	@Override
	public void onUserjoined(String userString) {
		ispMessageManager.userJoined(userString);
	}

	@Override
	public void onUserlived(String userString) {
		// Calls userLived with the same string, unchanged.
		ispMessageManager.userLived(userString);
	}

}
