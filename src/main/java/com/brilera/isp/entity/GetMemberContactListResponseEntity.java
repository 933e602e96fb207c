/*
 * Models a reply for a member's contact list: success flag, error code and message, and a list of
 * contact entries shaped like the group member entries, with string id, avatar link, name, role
 * label, user name and auth info, plus an integer role type. Setters store values as given and
 * getters return them unchanged; both classes are Serializable.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取联系人列表实体类
 */
public class GetMemberContactListResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 200
     * errorMsg : 获取成功成功
     * model : [{"mjid":"10861e178","himg":"http://recitific.jpeg","name":"老师","mrole":"StudentId","roleType":21,"userName":"string","authInfo":null},{"mjid":"10861e178","himg":"http://recitific.jpg","name":"string","mrole":"StudentId","roleType":21,"userName":"string","authInfo":null}]
     */

    private boolean success;
    private int errorCode;
    private String errorMsg;
    /**
     * mjid : 10861e178
     * himg : http://recitific.jpeg
     * name : 老师
     * mrole : StudentId
     * roleType : 21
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

    /**
     * List reference stored with no copy and no null check.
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

    public List<ModelEntity> getModel() {
        return model;
    }

    public static class ModelEntity implements Serializable {
        private String mjid;
        private String himg;
        private String name;
        private String mrole;
        /**
         * In the sample both entries have roleType 21 with mrole StudentId, a different number
         * from the group user list's 4 for the same label, so do not map labels to numbers across
         * the two responses.
         */
        private int roleType;
        private String userName;
        /**
         * Null in the sample; callers must handle null.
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

    /**
     * These error message accessors sit after the nested class, yet they belong to the outer
     * response, not to ModelEntity.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
