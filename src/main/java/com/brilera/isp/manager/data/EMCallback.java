/*
 * Callback without arguments that reports whether a contact operation succeeded or failed.
 */
package com.brilera.isp.manager.data;

public interface EMCallback {
    /**
     * 操作成功
     */
    public void onSuccess();

    /**
     * 操作失败
     *
     */
    public void onError();

}
