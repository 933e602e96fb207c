package com.brilera.isp.entity;

import java.io.Serializable;

/**
 * 通用返回体，只有是否成功、错误码和错误信息
 */
public class CommonResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     */
    private boolean success;
    private int errorCode;
    private String errorMsg;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
