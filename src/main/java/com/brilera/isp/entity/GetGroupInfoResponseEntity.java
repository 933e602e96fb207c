/*
 * Models a reply describing one group: success flag, error code and message, and a model with the
 * group's full name, organisation, school, the ids and names of its admin and master, and the id
 * and title of a linked work item and notice. Values go in through the setters and come out
 * unchanged through the getters, and both classes are Serializable.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

/**
 * 获取群信息实体类
 */
public class GetGroupInfoResponseEntity implements Serializable {


    /**
     * success : true
     * errorCode : 200
     * errorMsg : 登录成功
     * model : {"groupAllName":"XX学校4作业1班","orgName":"XX学校","orgType":"0","adminId":123,"schoolName":"XX学校","adminName":null,"masterId":123,"masterName":"测试老师","workId":1,"workTitle":"试题库","noticeId":1,"noticeTitle":"测试通知"}
     */

    private boolean success;
    /**
     * Primitive int, so a code that is never set reads as 0.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * groupAllName : XX学校4作业1班
     * orgName : XX学校
     * orgType : 0
     * adminId : 123
     * schoolName : XX学校
     * adminName : null
     * masterId : 123
     * masterName : 测试老师
     * workId : 1
     * workTitle : 试题库
     * noticeId : 1
     * noticeTitle : 测试通知
     */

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

    /**
     * Stored as given; a null model stays null.
     */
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
        private String groupAllName;
        private String orgName;
        /**
         * Kept as a String even though the sample value is a digit, so compare it as text, e.g.
         * "0".
         */
        private String orgType;
        /**
         * adminId is a long while masterId, workId and noticeId are int, so code that copies one
         * id into another must respect the narrower range.
         */
        private long adminId;
        private String schoolName;
        /**
         * Declared as Object and shown as null in the sample, so callers must check for null and
         * cast or call toString before using it as text.
         */
        private Object adminName;
        private int masterId;
        private String masterName;
        /**
         * Defaults to 0 when never set; the class has no separate flag for absence, so 0 may mean
         * unset.
         */
        private int workId;
        private String workTitle;
        /**
         * Like workId, it reads 0 when never set.
         */
        private int noticeId;
        private String noticeTitle;

        public void setGroupAllName(String groupAllName) {
            this.groupAllName = groupAllName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setOrgType(String orgType) {
            this.orgType = orgType;
        }

        public void setAdminId(long adminId) {
            this.adminId = adminId;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public void setAdminName(Object adminName) {
            this.adminName = adminName;
        }

        public void setMasterId(int masterId) {
            this.masterId = masterId;
        }

        public void setMasterName(String masterName) {
            this.masterName = masterName;
        }

        public void setWorkId(int workId) {
            this.workId = workId;
        }

        public void setWorkTitle(String workTitle) {
            this.workTitle = workTitle;
        }

        public void setNoticeId(int noticeId) {
            this.noticeId = noticeId;
        }

        public void setNoticeTitle(String noticeTitle) {
            this.noticeTitle = noticeTitle;
        }

        public String getGroupAllName() {
            return groupAllName;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getOrgType() {
            return orgType;
        }

        public long getAdminId() {
            return adminId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        /**
         * Returns the raw Object with no conversion.
         */
        public Object getAdminName() {
            return adminName;
        }

        public int getMasterId() {
            return masterId;
        }

        public String getMasterName() {
            return masterName;
        }

        public int getWorkId() {
            return workId;
        }

        public String getWorkTitle() {
            return workTitle;
        }

        public int getNoticeId() {
            return noticeId;
        }

        public String getNoticeTitle() {
            return noticeTitle;
        }
    }
}
