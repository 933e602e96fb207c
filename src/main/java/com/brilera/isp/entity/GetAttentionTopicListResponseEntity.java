/*
 * Models a reply for a list of followed topics: success flag, error code and message, and a model
 * that pairs a total count with the topic entries themselves. Each entry carries an integer theme
 * id and status plus image, name and link strings. Values pass through the setters and come back
 * unchanged from the getters, and every nested class is Serializable along with the outer one.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 关注专题列表实体类
 */
public class GetAttentionTopicListResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 200
     * errorMsg : 登录成功
     * model : {"total":3,"infoCollections":[{"themeId":0,"status":1,"themeImg":"string","themeName":"string","infoURL":"string"},{"themeId":0,"status":1,"themeImg":"string","themeName":"string","infoURL":"string"},{"themeId":0,"status":1,"themeImg":"string","themeName":"string","infoURL":"string"}]}
     */

    private boolean success;
    private int errorCode;
    private String errorMsg;
    /**
     * total : 3
     * infoCollections : [{"themeId":0,"status":1,"themeImg":"string","themeName":"string","infoURL":"string"},{"themeId":0,"status":1,"themeImg":"string","themeName":"string","infoURL":"string"},{"themeId":0,"status":1,"themeImg":"string","themeName":"string","infoURL":"string"}]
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
     * Stores the model as given; getModel is null until this is called.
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
         * Stored independently of the list: in the sample total is 3 with three entries, but
         * nothing here keeps the two in step, so use getInfoCollections().size() when the real
         * count matters.
         */
        private int total;
        /**
         * themeId : 0
         * status : 1
         * themeImg : string
         * themeName : string
         * infoURL : string
         */

        private List<InfoCollectionsEntity> infoCollections;

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Keeps the passed list reference with no copy and no null check.
         */
        public void setInfoCollections(List<InfoCollectionsEntity>
                                               infoCollections) {
            this.infoCollections = infoCollections;
        }

        public int getTotal() {
            return total;
        }

        public List<InfoCollectionsEntity> getInfoCollections() {
            return infoCollections;
        }

        /**
         * Serializable, like the outer response.
         */
        public static class InfoCollectionsEntity implements Serializable {
            private int themeId;
            /**
             * Integer status; every sample entry shows 1 and the class gives no meaning to other
             * values, so interpretation is left to the caller.
             */
            private int status;
            private String themeImg;
            private String themeName;
            /**
             * Link kept as a raw string; nothing here validates or encodes it.
             */
            private String infoURL;

            public void setThemeId(int themeId) {
                this.themeId = themeId;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setThemeImg(String themeImg) {
                this.themeImg = themeImg;
            }

            public void setThemeName(String themeName) {
                this.themeName = themeName;
            }

            public void setInfoURL(String infoURL) {
                this.infoURL = infoURL;
            }

            /**
             * Defaults to 0 when unset, and the sample uses 0 for all three entries, so themeId
             * alone may not tell entries apart.
             */
            public int getThemeId() {
                return themeId;
            }

            public int getStatus() {
                return status;
            }

            public String getThemeImg() {
                return themeImg;
            }

            public String getThemeName() {
                return themeName;
            }

            public String getInfoURL() {
                return infoURL;
            }
        }
    }
}
