package com.brilera.isp.entity;

import java.io.Serializable;

/**
 * 资讯的收藏和赞的信息
 */
public class EduNewInfoResponseEntity implements Serializable {

    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     * model : {"title":"string","content":"string","imgUrl":"string","isFaverite":true,"isLike":true,"status":0,"faveriteCount":0,"likeCount":0}
     */
    private boolean success;
    private int errorCode;
    private String errorMsg;
    private EduNewModel model;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setModel(EduNewModel model) {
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

    public EduNewModel getModel() {
        return model;
    }

    public static class EduNewModel implements Serializable {
        private String title;
        private String content;
        private String imgUrl;
        private boolean isFaverite;
        private boolean isLike;
        private int status;
        private int faveriteCount;
        private int likeCount;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setIsFaverite(boolean isFaverite) {
            this.isFaverite = isFaverite;
        }

        public void setIsLike(boolean isLike) {
            this.isLike = isLike;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setFaveriteCount(int faveriteCount) {
            this.faveriteCount = faveriteCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public boolean isFaverite() {
            return isFaverite;
        }

        public boolean isLike() {
            return isLike;
        }

        /**
         * 0 时显示收藏、点赞和分享菜单，其它值隐藏
         */
        public int isStatus() {
            return status;
        }

        public int getFaveriteCount() {
            return faveriteCount;
        }

        public int getLikeCount() {
            return likeCount;
        }
    }
}
