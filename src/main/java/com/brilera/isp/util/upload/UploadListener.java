/*
 * Upload outcome callbacks; completion reports the extension-suffixed id that the request task
 * builds.
 */
package com.brilera.isp.util.upload;

public interface UploadListener extends FailListener {
	
	void onUploadComplete(String eventId);
	void onSendingTimeout();
	void onUploadTimeout();
	
}
