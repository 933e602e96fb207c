/*
 * Models a reply for the user's saved items: success flag, error code and message, and a model
 * that pairs a total count with the saved entries. Each entry has an integer id and status plus
 * image link, title, link and source name strings. Setters store values as given and getters hand
 * them back unchanged; all three classes are Serializable so the whole graph can be written with
 * Java serialization.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取我的收藏实体类
 */
public class GetMyFaveriteListResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 200
     * errorMsg : 登录成功
     * model : {"total":3,"infoCollections":[{"infoId":0,"status":1,"infoImg":"http://\r\nrecitific/12111.png","infoTitle":"name","infoURL":"http://recitific","infoSource":"世界资讯"},{"infoId":1,"status":1,"infoImg":"http://\r\nrecitific/12111.png","infoTitle":"name","infoURL":"http://recitific","infoSource":"世界资讯"},{"infoId":2,"status":1,"infoImg":"http://\r\nrecitific/12111.png","infoTitle":"name","infoURL":"http://recitific","infoSource":"世界资讯"}]}
     */

    private boolean success;
    /**
     * Defaults to 0 when unset; the sample reports 200 on success.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * total : 3
     * infoCollections : [{"infoId":0,"status":1,"infoImg":"http://\r\nrecitific/12111.png","infoTitle":"name","infoURL":"http://recitific","infoSource":"世界资讯"},{"infoId":1,"status":1,"infoImg":"http://\r\nrecitific/12111.png","infoTitle":"name","infoURL":"http://recitific","infoSource":"世界资讯"},{"infoId":2,"status":1,"infoImg":"http://\r\nrecitific/12111.png","infoTitle":"name","infoURL":"http://recitific","infoSource":"世界资讯"}]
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
     * Stored as given; getModel is null until this is called.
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
         * Held apart from the list: the sample gives total 3 with infoId 0, 1 and 2, but nothing
         * here ties total to the list size, so use the list's size() for iteration.
         */
        private int total;
        /**
         * infoId : 0
         * status : 1
         * infoImg : http://\r
         * recitific/12111.png
         * infoTitle : name
         * infoURL : http://recitific
         * infoSource : 世界资讯
         */

        private List<InfoCollectionsEntity> infoCollections;

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Stores the reference without copying, so later changes to the list show through.
         */
        public void setInfoCollections(List<InfoCollectionsEntity> infoCollections) {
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
            private int infoId;
            /**
             * Integer status, 1 for every sample entry; the class attaches no meaning to it.
             */
            private int status;
            /**
             * Kept verbatim; the sample value has a carriage return and line break inside the
             * link, and this class does no trimming, so the text reaches callers exactly as it was
             * set.
             */
            private String infoImg;
            private String infoTitle;
            private String infoURL;
            private String infoSource;

            public void setInfoId(int infoId) {
                this.infoId = infoId;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setInfoImg(String infoImg) {
                this.infoImg = infoImg;
            }

            public void setInfoTitle(String infoTitle) {
                this.infoTitle = infoTitle;
            }

            public void setInfoURL(String infoURL) {
                this.infoURL = infoURL;
            }

            public void setInfoSource(String infoSource) {
                this.infoSource = infoSource;
            }

            /**
             * Defaults to 0, which is also a real id in the sample, so 0 cannot mark an unset
             * entry.
             */
            public int getInfoId() {
                return infoId;
            }

            public int getStatus() {
                return status;
            }

            public String getInfoImg() {
                return infoImg;
            }

            public String getInfoTitle() {
                return infoTitle;
            }

            public String getInfoURL() {
                return infoURL;
            }

            public String getInfoSource() {
                return infoSource;
            }
        }
    }
}
