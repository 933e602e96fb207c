package com.brilera.isp.entity;

import java.io.Serializable;

import java.util.List;

/**
 * 通过手机号码查询的关联用户
 */
public class UserByPhoneResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     * model : {"users":[{"loginAccount":"string","userName":"string","userImg":"string"}]}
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
        private List<UsersEntity> users;

        public void setUsers(List<UsersEntity> users) {
            this.users = users;
        }

        public List<UsersEntity> getUsers() {
            return users;
        }

        public static class UsersEntity implements Serializable {
            private String loginAccount;
            private String userName;
            private String userImg;

            public void setLoginAccount(String loginAccount) {
                this.loginAccount = loginAccount;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public void setUserImg(String userImg) {
                this.userImg = userImg;
            }

            public String getLoginAccount() {
                return loginAccount;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserImg() {
                return userImg;
            }
        }
    }
}
