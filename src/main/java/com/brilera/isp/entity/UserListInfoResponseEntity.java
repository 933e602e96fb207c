/*
 * Holds a user-list response: a success flag, an integer error code with its message, and a list
 * of user records, each with contact phone, login account, numeric id and name. Fields are only
 * set and read through plain accessors with no checks, so unset strings and the list read as null
 * and unset numbers as 0.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

public class UserListInfoResponseEntity implements Serializable {

    private boolean success;
    private int errorCode;
    private String errorMsg;

    /**
     * Null until setModel is called; the given list reference is stored as is, so later changes by
     * the caller show through getModel.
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

    /**
     * Serializable like the outer class, because a serialized response also writes out every
     * record in its list.
     */
    public static class ModelEntity implements Serializable {
        private String contactPhone;
        private String loginAccount;
        private int userId;
        private String userName;

        public void setContactPhone(String contactPhone) {
            this.contactPhone = contactPhone;
        }

        public void setLoginAccount(String loginAccount) {
            this.loginAccount = loginAccount;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getLoginAccount() {
            return loginAccount;
        }

        public int getUserId() {
            return userId;
        }
        public String getUserName() {
            return userName;
        }
    }


}
