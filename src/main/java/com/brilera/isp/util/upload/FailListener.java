/*
 * Shared failure callback: UploadUtil passes STATUS_CANCELED and the request task passes 0.
 */
package com.brilera.isp.util.upload;

public interface FailListener {

	void onFail(int i);

}
