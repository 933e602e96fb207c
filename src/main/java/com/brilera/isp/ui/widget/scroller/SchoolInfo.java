/*
 * Value object holding an id, a school name and an organization id, all fixed in the constructor.
 * Only the id and the name have getters.
 */
package com.brilera.isp.ui.widget.scroller;

/**
 * 学校选择器中的一项: 学校id、学校名称、所属机构id
 */
public class SchoolInfo {

    private String id;
    private String schoolName;
    private String orgId;

    public SchoolInfo(String id, String schoolName, String orgId) {
        this.id = id;
        this.schoolName = schoolName;
        this.orgId = orgId;
    }

    public String getId() {
        return id;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
