package com.brilera.isp.entity;

/**
 * 联系人及群组搜索结果
 */
public class ContactSearchResultInfo {

    /**
     * 用户id或群组id
     */
    private Long id;
    private String name;
    /**
     * 登录账号
     */
    private String userName;
    private String imgUrl;
    private String info;
    /**
     * 0 联系人，1 群组
     */
    private int type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 类型和id相同即为同一结果，搜索时用于去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactSearchResultInfo)) {
            return false;
        }
        ContactSearchResultInfo other = (ContactSearchResultInfo) o;
        return type == other.type && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return 31 * type + (id == null ? 0 : id.hashCode());
    }
}
