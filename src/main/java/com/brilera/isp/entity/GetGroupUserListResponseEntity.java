/*
 * Models a reply listing a group's members: success flag, error code and message, and a list of
 * member entries. Each entry carries string id, avatar link, display name, role label, user name
 * and auth info, plus an integer role type. Setters store what they get and getters return it
 * unchanged; both classes are Serializable.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取群人员列表实体类
 */
public class GetGroupUserListResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 200
     * errorMsg : 登录成功
     * model : [{"mjid":"10861e178","himg":"http://recitific.jpg","name":"string","mrole":"StudentId","roleType":4,"userName":"string","authInfo":null},{"mjid":"10861e179","himg":"http://recitific.jpg","name":"string","mrole":"ClassTeacherId","roleType":3,"userName":"string","authInfo":null}]
     */

    private boolean success;
    private int errorCode;
    private String errorMsg;
    /**
     * mjid : 10861e178
     * himg : http://recitific.jpg
     * name : string
     * mrole : StudentId
     * roleType : 4
     * userName : string
     * authInfo : null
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
     * Keeps the passed list; if it is null, getModel returns null rather than an empty list.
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

    public static class ModelEntity implements Serializable {
        private String mjid;
        /**
         * Image link stored verbatim; nothing here loads or validates it.
         */
        private String himg;
        private String name;
        /**
         * Role as a text label; in the sample StudentId pairs with roleType 4 and ClassTeacherId
         * with 3, but the class never checks that the two agree.
         */
        private String mrole;
        /**
         * Primitive, so a value that is never set reads as 0.
         */
        private int roleType;
        private String userName;
        /**
         * String field that is null in the sample, so check it before use.
         */
        private String authInfo;

        public void setMjid(String mjid) {
            this.mjid = mjid;
        }

        public void setHimg(String himg) {
            this.himg = himg;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMrole(String mrole) {
            this.mrole = mrole;
        }

        public void setRoleType(int roleType) {
            this.roleType = roleType;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setAuthInfo(String authInfo) {
            this.authInfo = authInfo;
        }

        public String getMjid() {
            return mjid;
        }

        public String getHimg() {
            return himg;
        }

        public String getName() {
            return name;
        }

        public String getMrole() {
            return mrole;
        }

        public int getRoleType() {
            return roleType;
        }

        public String getUserName() {
            return userName;
        }

        public String getAuthInfo() {
            return authInfo;
        }
    }
}
