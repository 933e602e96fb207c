package com.brilera.isp.entity;

import java.io.Serializable;

import java.util.List;

/**
 * 作业科目列表
 */
public class HomeWork2SubjectResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     * model : [{"subjectName":"string","subjectCode":"string","teachSub":"string"}]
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
        private String subjectName;
        private String subjectCode;
        private String teachSub;

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public void setSubjectCode(String subjectCode) {
            this.subjectCode = subjectCode;
        }

        public void setTeachSub(String teachSub) {
            this.teachSub = teachSub;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getSubjectCode() {
            return subjectCode;
        }

        public String getTeachSub() {
            return teachSub;
        }
    }
}
