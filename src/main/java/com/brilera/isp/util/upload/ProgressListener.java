/*
 * Receives transfer progress as a percentage computed from bytes written over content length.
 */
package com.brilera.isp.util.upload;

public interface ProgressListener {
	public void transferred(int percent);
}
