/*
 * Processes group chat messages and owns an optional WorkerThread that queues group listener
 * items. initWorker must run before listenerMuc, because the worker stays null until then.
 * freeListener releases the worker and clears it, so another initWorker is needed before items can
 * be queued again. Error messages are only logged, and all others go to the manager one at a time.
 */
package com.brilera.isp.messages;

import com.brilera.isp.messages.iminterface.IMConnectionImpl;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.concurrent.WorkerThread;

import org.jivesoftware.smack.packet.Message;

public class ISPMucMessageListenerManager {

	private WorkerThread worker;

	private ISPMessageManager ispMessageManager;

	private static String TAG = ISPMucMessageListenerManager.class
			.getSimpleName();

	public ISPMucMessageListenerManager(ISPMessageManager ispMessageManager) {

		this.ispMessageManager = ispMessageManager;
	}

	/**
	 * This can be called repeatedly: with no worker it just leaves the field null.
	 */
	public void freeListener() {
		if (null != worker) {
			this.worker.free();

		}
		worker = null;
	}

	/**
	 * Throws a NullPointerException if initWorker has not run or freeListener has since cleared
	 * the worker.
	 */
	public void listenerMuc(IMConnectionImpl.MucMessageListener item) {
		this.worker.put(item);
	}

	public void initWorker(int size) {
		// Replaces any existing worker reference. The size argument is passed straight to the
		// WorkerThread constructor.
		worker = new WorkerThread(size);
	}

	public void processMessage(Message message) {
		if (message.getType() == Message.Type.error) {
			String error = message.getError().toString();
			Logger.logI(TAG, error.toString());
		} else {
			// With a null manager a non-error message is dropped without any notice.
			if (ispMessageManager!=null) {
				try {
					// Locking on the manager instance lets only one thread run processGroupMessage
					// at a time, and it also shuts out any other code that synchronizes on the
					// same instance.
					synchronized (ispMessageManager) {
						ispMessageManager.processGroupMessage(message);
					}
				} catch (Exception e) {
					// Any exception from group processing is printed and swallowed, so a failing
					// message does not stop the caller's thread.
					e.printStackTrace();
				}
			}
			
		}

	}

}
