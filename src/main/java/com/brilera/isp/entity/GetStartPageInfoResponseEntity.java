package com.brilera.isp.entity;

import java.io.Serializable;

/**
 * 客户端启动页配置信息
 */
public class GetStartPageInfoResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     * model : {"version":1,"startPageUrl":"string","startDate":"string","endDate":"string"}
     */
    private boolean success;
    private int errorCode;
    private String errorMsg;
    private ModelEntity model;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setModel(ModelEntity model) {
        this.model = model;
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

    public ModelEntity getModel() {
        return model;
    }

    public static class ModelEntity implements Serializable {
        private int version;
        private String startPageUrl;
        private String startDate;
        private String endDate;

        public void setVersion(int version) {
            this.version = version;
        }

        public void setStartPageUrl(String startPageUrl) {
            this.startPageUrl = startPageUrl;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public int getVersion() {
            return version;
        }

        public String getStartPageUrl() {
            return startPageUrl;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
