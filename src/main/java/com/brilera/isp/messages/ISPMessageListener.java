/*
 * Receives Smack chat messages and sorts them by type: an error message is only logged, and every
 * other message goes to the shared ISPMessageManager.
 */
package com.brilera.isp.messages;

import com.brilera.isp.util.Logger;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class ISPMessageListener implements MessageListener {

	private static final String TAG = ISPMessageListener.class.getSimpleName();
	private ISPMessageManager ispMessageManager;

	public ISPMessageListener(ISPMessageManager ispMessageManager) {
		this.ispMessageManager = ispMessageManager;
	}

	public void processMessage(Chat chat, Message message) {
		// Only Message.Type.error stops here, so chat, normal, headline and any other type fall
		// through to the manager.
		if (message.getType() == Message.Type.error) {
			// The error's text form is logged under this class's simple name as the tag.
			String error = message.getError().toString();
			Logger.logI(TAG, error.toString());
		} else {
			ispMessageManager.processMessage(message);
		}
	}

}
