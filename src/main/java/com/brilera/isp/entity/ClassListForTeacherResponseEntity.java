/*
 * Models a reply that lists classes for a teacher: the usual success flag, error code and message,
 * plus a flat list of entries that pair a class display name with an integer code. Values arrive
 * through the setters and are read back unchanged through the getters. The entry type is
 * Serializable like the outer class, so the list can travel with it under Java serialization.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 老师班级列表实体类
 */
public class ClassListForTeacherResponseEntity implements Serializable {


    /**
     * success : true
     * errorCode : 0
     * errorMsg : 操作成功
     * model : [{"classname":"一年级1班","classCode":11},{"classname":"一年级2班","classCode":12},{"classname":"一年级3班","classCode":13},{"classname":"一年级4班","classCode":14},{"classname":"一年级5班","classCode":15},{"classname":"一年级6班","classCode":16},{"classname":"二年级1班","classCode":21},{"classname":"二年级2班","classCode":22},{"classname":"二年级3班","classCode":23},{"classname":"二年级4班","classCode":24},{"classname":"二年级5班","classCode":25},{"classname":"二年级6班","classCode":26},{"classname":"三年级1班","classCode":31},{"classname":"三年级2班","classCode":32},{"classname":"三年级3班","classCode":33},{"classname":"三年级4班","classCode":34},{"classname":"三年级5班","classCode":35},{"classname":"三年级6班","classCode":36},{"classname":"四年级1班","classCode":41},{"classname":"四年级2班","classCode":42},{"classname":"四年级3班","classCode":43},{"classname":"四年级4班","classCode":44},{"classname":"四年级5班","classCode":45},{"classname":"四年级6班","classCode":46},{"classname":"五年级1班","classCode":51},{"classname":"五年级2班","classCode":52},{"classname":"五年级3班","classCode":53},{"classname":"五年级4班","classCode":54},{"classname":"五年级5班","classCode":55},{"classname":"五年级6班","classCode":56},{"classname":"六年级1班","classCode":61},{"classname":"六年级2班","classCode":62},{"classname":"六年级3班","classCode":63},{"classname":"六年级4班","classCode":64},{"classname":"六年级5班","classCode":65},{"classname":"六年级6班","classCode":66}]
     */
    private boolean success;
    /**
     * Stays 0 when never set, and 0 is also the code the sample reply reports on success, so 0
     * alone does not signal an error.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * classname : 一年级1班
     * classCode : 11
     */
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

    /**
     * Keeps the caller's list reference without copying, so later edits to that list show through
     * getModel.
     */
    public void setModel(List<ModelEntity> model) {
        this.model = model;
    }

    /**
     * Named getSuccess here, while several other responses in this package expose the same flag as
     * isSuccess.
     */
    public boolean getSuccess() {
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
        /**
         * In the sample the tens digit matches the grade and the units digit the class, e.g. 一年级3班
         * carries 13 and 六年级6班 carries 66; nothing here enforces that pattern.
         */
        private int classCode;

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public void setClassCode(int classCode) {
            this.classCode = classCode;
        }

        public String getClassname() {
            return classname;
        }

        public int getClassCode() {
            return classCode;
        }
    }
}
