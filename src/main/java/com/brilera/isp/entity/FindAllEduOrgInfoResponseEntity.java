/*
 * Models a reply that describes education regions as a three-level tree: a model with a version
 * number and provinces, each province holding cities and each city holding counties. Every level
 * carries a row id, its own level id and a display name, and links down to the next level through
 * a list. Readers walk getModel, then getProvince, getCity and getCounty; each nested class is
 * Serializable so the full tree can be written with Java serialization.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取区域学校信息实体类
 */
public class FindAllEduOrgInfoResponseEntity implements Serializable {


    /**
     * success : true
     * errorCode : 200
     * errorMsg : 登录成功
     * model : {"version":2,"province":[{"id":1,"provinceId":1,"orgName":"广东省","city":[{"id":1,"cityId":1,"orgName":"广州市","county":[{"id":1,"countyId":1,"orgName":"天河区"},{"id":3,"countyId":3,"orgName":"越秀区"}]},{"id":2,"cityId":54,"orgName":"韶关市","county":[]}]}]}
     */

    private boolean success;
    /**
     * Defaults to 0 when unset; the sample reports 200 alongside success.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * version : 2
     * province : [{"id":1,"provinceId":1,"orgName":"广东省","city":[{"id":1,"cityId":1,"orgName":"广州市","county":[{"id":1,"countyId":1,"orgName":"天河区"},{"id":3,"countyId":3,"orgName":"越秀区"}]},{"id":2,"cityId":54,"orgName":"韶关市","county":[]}]}]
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
     * Stores the tree root as given; getModel returns null until this is called.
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
        /**
         * Carried as a plain int; this class does no comparison or caching with it.
         */
        private int version;
        /**
         * id : 1
         * provinceId : 1
         * orgName : 广东省
         * city : [{"id":1,"cityId":1,"orgName":"广州市","county":[{"id":1,"countyId":1,"orgName":"天河区"},{"id":3,"countyId":3,"orgName":"越秀区"}]},{"id":2,"cityId":54,"orgName":"韶关市","county":[]}]
         */

        private List<ProvinceEntity> province;

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Keeps the caller's list; a province list may be empty or null, and readers must handle
         * both before iterating.
         */
        public void setProvince(List<ProvinceEntity> province) {
            this.province = province;
        }

        public int getVersion() {
            return version;
        }

        public List<ProvinceEntity> getProvince() {
            return province;
        }

        /**
         * One province node; id and provinceId are separate fields and are not tied together here,
         * so use the one the consuming code expects.
         */
        public static class ProvinceEntity implements Serializable {
            private int id;
            private int provinceId;
            private String orgName;
            /**
             * id : 1
             * cityId : 1
             * orgName : 广州市
             * county : [{"id":1,"countyId":1,"orgName":"天河区"},{"id":3,"countyId":3,"orgName":"越秀区"}]
             */

            private List<CityEntity> city;

            public void setId(int id) {
                this.id = id;
            }

            public void setProvinceId(int provinceId) {
                this.provinceId = provinceId;
            }

            public void setOrgName(String orgName) {
                this.orgName = orgName;
            }

            public void setCity(List<CityEntity> city) {
                this.city = city;
            }

            public int getId() {
                return id;
            }

            public int getProvinceId() {
                return provinceId;
            }

            public String getOrgName() {
                return orgName;
            }

            /**
             * Returns the stored list directly, so modifying it changes this province's cities.
             */
            public List<CityEntity> getCity() {
                return city;
            }

            /**
             * One city node. In the sample the second city has id 2 but cityId 54, which shows
             * that the row id and the level id can differ.
             */
            public static class CityEntity implements Serializable {
                private int id;
                private int cityId;
                private String orgName;
                /**
                 * id : 1
                 * countyId : 1
                 * orgName : 天河区
                 */

                private List<CountyEntity> county;

                public void setId(int id) {
                    this.id = id;
                }

                public void setCityId(int cityId) {
                    this.cityId = cityId;
                }

                public void setOrgName(String orgName) {
                    this.orgName = orgName;
                }

                /**
                 * The county list can be empty: in the sample 韶关市 has county [], so iterate
                 * without assuming at least one entry.
                 */
                public void setCounty(List<CountyEntity> county) {
                    this.county = county;
                }

                public int getId() {
                    return id;
                }

                public int getCityId() {
                    return cityId;
                }

                public String getOrgName() {
                    return orgName;
                }

                public List<CountyEntity> getCounty() {
                    return county;
                }

                /**
                 * Leaf of the tree with no further list; id and countyId are stored independently
                 * even though both equal 3 for 越秀区 in the sample.
                 */
                public static class CountyEntity implements Serializable {
                    private int id;
                    private int countyId;
                    private String orgName;

                    public void setId(int id) {
                        this.id = id;
                    }

                    public void setCountyId(int countyId) {
                        this.countyId = countyId;
                    }

                    public void setOrgName(String orgName) {
                        this.orgName = orgName;
                    }

                    public int getId() {
                        return id;
                    }

                    public int getCountyId() {
                        return countyId;
                    }

                    public String getOrgName() {
                        return orgName;
                    }
                }
            }
        }
    }
}
