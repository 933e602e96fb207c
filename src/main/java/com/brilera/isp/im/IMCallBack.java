/*
 * Callbacks for IM work: JSON on success, progress or error per message id.
 */
package com.brilera.isp.im;

public interface IMCallBack {
    public void onSuccess(String json);
    public void onProgress(String msgId,int progress);
    public void onError(String msgId,String error);
}
