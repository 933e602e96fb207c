package com.brilera.isp.entity;

import java.io.Serializable;

import java.util.List;

/**
 * 提问者可视班级列表
 */
public class GetClassTreeResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     * model : [{"classname":"string","classcode":"string"}]
     */
    private boolean success;
    private int errorCode;
    private String errorMsg;
    private List<ModelEntity> model;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setModel(List<ModelEntity> model) {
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

    public List<ModelEntity> getModel() {
        return model;
    }

    public static class ModelEntity implements Serializable {
        private String classname;
        private String classcode;

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public void setClasscode(String classcode) {
            this.classcode = classcode;
        }

        public String getClassname() {
            return classname;
        }

        public String getClasscode() {
            return classcode;
        }
    }
}
