/*
 * Models a reply made of a success flag, a numeric error code with its message, and one nested
 * model that carries the user's role, id, school, region ids and enterYears. Values go in through
 * the setters and come back unchanged through the getters, and the outer and nested classes both
 * implement Serializable so the whole object can be written with Java serialization.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

/**
 * 注册步骤1实体类
 */
public class ChecknamepsptResponseEntity implements Serializable {


    /**
     * success : true
     * errorCode : 200
     * errorMsg : 登录成功
     * model : {"roleCode":1,"uuid":"e0fc76b1-5bbd-4a01-b2c2-e9f0760ed12b","schoolId":"O000000001","provinceId":"85801c3d08dc41cca1075ef53d0dc4a7","cityId":"f6d99ed5320f4c11be6eced45c099e6d","countyId":"e349d9f24a8749bb8add84c52791dd1e","enterYears":"1"}
     */

    private boolean success;
    /**
     * Primitive int, so when nothing sets it the value stays 0 rather than null; check isSuccess
     * before trusting it.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * roleCode : 1
     * uuid : e0fc76b1-5bbd-4a01-b2c2-e9f0760ed12b
     * schoolId : O000000001
     * provinceId : 85801c3d08dc41cca1075ef53d0dc4a7
     * cityId : f6d99ed5320f4c11be6eced45c099e6d
     * countyId : e349d9f24a8749bb8add84c52791dd1e
     * enterYears : 1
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
     * Stores the reference as given, so a null model is kept and getModel then returns null.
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

    /**
     * Every field here, the region ids and enterYears included, is a String, so numeric-looking
     * values such as the sample roleCode 1 must be compared as text.
     */
    public static class ModelEntity implements Serializable {
        private String roleCode;
        private String uuid;
        private String schoolId;
        private String provinceId;
        private String cityId;
        private String countyId;
        private String enterYears;

        public void setRoleCode(String roleCode) {
            this.roleCode = roleCode;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setProvinceId(String provinceId) {
            this.provinceId = provinceId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public void setCountyId(String countyId) {
            this.countyId = countyId;
        }

        public void setEnterYears(String enterYears) {
            this.enterYears = enterYears;
        }

        public String getRoleCode() {
            return roleCode;
        }

        public String getUuid() {
            return uuid;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public String getProvinceId() {
            return provinceId;
        }

        public String getCityId() {
            return cityId;
        }

        public String getCountyId() {
            return countyId;
        }

        /**
         * Returned as stored, with no conversion to a number; null until setEnterYears is called.
         */
        public String getEnterYears() {
            return enterYears;
        }
    }
}
