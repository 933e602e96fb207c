/*
 * Forwards the camera shutter event to the handler set beforehand as message 3, once, then drops
 * the handler so later shutters send nothing.
 */
package com.brilera.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

public class ShutterCallback implements Camera.ShutterCallback {

	private Handler handler;

	public void setHandler(Handler mHandler) {
		this.handler = mHandler;
	}

	@Override
	public void onShutter() {
		if(handler != null) {
			Message msg = handler.obtainMessage(3);
			msg.sendToTarget();
			handler = null;
		}
	}
}
