/*
 * Forwards the three connection status callbacks from the IM interface to the shared
 * ISPMessageManager, with no logic of its own.
 */
package com.brilera.isp.messages;

import com.brilera.isp.messages.iminterface.IMStatusListener;

public class ISPStatusListenerImpl implements IMStatusListener {

	private ISPMessageManager ispMessageManager;

	public ISPStatusListenerImpl(ISPMessageManager ispMessageManager) {
		this.ispMessageManager = ispMessageManager;
	}

	@Override
	public void Iamonline() {
		ispMessageManager.online();

	}

	@Override
	public void Iamoffline(int state) {
		// The state code reaches the manager unchanged, and its meaning is decided there.
		ispMessageManager.Iamoffline(state);

	}

	@Override
	public void onForcereferral() {
		ispMessageManager.onForcereferral();
	}

}
