/*
 * Receives download results: completion for a message id, a timeout, or a failure code.
 */
package com.brilera.isp.util.upload;

public interface DownloadListener extends FailListener{
	void onDownloadComplete(String messageId);
	void onDownloadTimeout();
}
