package com.brilera.isp.entity;

import java.io.Serializable;

/**
 * 基础返回体，只有是否成功、错误码和错误信息
 */
public class BaseResponseEntity implements Serializable {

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

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
