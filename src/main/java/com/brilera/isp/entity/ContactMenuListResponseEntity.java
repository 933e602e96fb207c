/*
 * Models a reply for a contact menu: success flag, error code and message, and a list of entries
 * each made of two strings, grjid and grname. The setters store values as given and the getters
 * return them unchanged; both the outer and nested classes are Serializable.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人菜单列表实体类
 */
public class ContactMenuListResponseEntity implements Serializable {


    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     * model : [{"grjid":"string","grname":"string"}]
     */
    private boolean success;
    private int errorCode;
    private String errorMsg;
    /**
     * grjid : string
     * grname : string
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
     * The list reference is kept as is, so if this is never called getModel returns null, not an
     * empty list.
     */
    public void setModel(List<ModelEntity> model) {
        this.model = model;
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

    public List<ModelEntity> getModel() {
        return model;
    }

    public static class ModelEntity implements Serializable {
        private String grjid;
        private String grname;

        public void setGrjid(String grjid) {
            this.grjid = grjid;
        }

        public void setGrname(String grname) {
            this.grname = grname;
        }

        public String getGrjid() {
            return grjid;
        }

        public String getGrname() {
            return grname;
        }
    }
}
