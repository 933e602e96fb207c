package com.brilera.isp.entity;

import java.io.Serializable;

import java.util.List;

/**
 * 找回账号时按机构查询的学校列表
 */
public class FetchReTackeSchoolResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     * model : [{"id":1,"schoolName":"string","orgId":1}]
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
        private int id;
        private String schoolName;
        private int orgId;

        public void setId(int id) {
            this.id = id;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public int getId() {
            return id;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public int getOrgId() {
            return orgId;
        }
    }
}
