/*
 * Models a reply listing accounts the user can switch to: success flag, error code and message,
 * and a list of account entries. Each entry carries a user name, an integer ispid, a token string,
 * an image sign and a login account. Values are stored by the setters and returned unchanged by
 * the getters; the outer and nested classes are Serializable.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 切换账号实体类
 */
public class GetSwitchAccountListResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 200
     * errorMsg : 登录成功
     * model : [{"userName":"sysadmin1","ispid":3415,"token":"<token>","imgSign":"headImage","loginAccount":"string"}]
     */

    private boolean success;
    private int errorCode;
    private String errorMsg;
    /**
     * userName : sysadmin1
     * ispid : 3415
     * token : <token>
     * imgSign : headImage
     * loginAccount : string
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
     * Keeps the caller's list reference; a null or empty list is stored as given.
     */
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
     * Serializable, like the outer response.
     */
    public static class ModelEntity implements Serializable {
        private String userName;
        /**
         * Primitive int, so it reads 0 if never set.
         */
        private int ispid;
        /**
         * Each account carries its own token in this plain String field, and it is included
         * whenever the object goes through Java serialization.
         */
        private String token;
        private String imgSign;
        private String loginAccount;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setIspid(int ispid) {
            this.ispid = ispid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setImgSign(String imgSign) {
            // Stored as received; the class does not resolve it to an image.
            this.imgSign = imgSign;
        }

        /**
         * Kept apart from userName; the class does not link the two strings.
         */
        public void setLoginAccount(String loginAccount) {
            this.loginAccount = loginAccount;
        }

        public String getUserName() {
            return userName;
        }

        public int getIspid() {
            return ispid;
        }

        public String getToken() {
            return token;
        }

        public String getImgSign() {
            return imgSign;
        }

        public String getLoginAccount() {
            return loginAccount;
        }
    }
}
