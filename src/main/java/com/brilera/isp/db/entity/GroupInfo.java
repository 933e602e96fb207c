/*
 * Holds one group's stored fields together with two in-memory UserInfo lists for members and
 * admins, which sit beside the members and admins strings. Callers fill the lists with putMember,
 * putAdmin or the list setters, and read members by position through getMember and getChildSize.
 * updateMembersOrAdmins drops one user from both lists and rebuilds both strings from the user ids
 * still present. The strings change only through that method or their own setters, so until it
 * runs the strings and the lists can disagree.
 */
package com.brilera.isp.db.entity;

import com.brilera.isp.utils.ContactPinyinComparator;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupInfo {
	
    private Long id;
    private Long groupId;
    private String groupJid;
    private String groupName;
    private String grtype;
    private String schoolName;
    private Integer enterYears;
    private Long masterId;
    private String masterName;
    private String homeworkTitle;
    private String homeworkId;
    private String groupNoticeTitle;
    private String groupNoticeId;
    private Integer orgType;
    private Long creatorId;
    private String creatorJid;
    private Integer size;
    private String members;
    private String admins;
    private String grversion;
    private String province;
    private String city;
    private String area;
    private String adminName;
    private Long adminId;
    
    /**
     * Starts as an empty list so putMember, getMember and getChildSize work without a setter call
     * first; setMemberList can later replace it, with null included.
     */
    private List<UserInfo> memberList = new ArrayList<UserInfo>();
    /**
     * Starts empty for the same reason as memberList; putAdmin and updateMembersOrAdmins call
     * methods on it, so it must stay non-null for them.
     */
    private List<UserInfo> adminList = new ArrayList<UserInfo>();
    private String orgAllName;

    public GroupInfo() {
    }

    public GroupInfo(Long id) {
        this.id = id;
    }

    /**
     * Sets every stored field; memberList and adminList keep their empty starting lists and
     * orgAllName stays null.
     */
    public GroupInfo(Long id, Long groupId, String groupJid, String groupName, String grtype, String schoolName, Integer enterYears, Long masterId, String masterName, String homeworkTitle, String homeworkId, String groupNoticeTitle, String groupNoticeId, Integer orgType, Long creatorId, String creatorJid, Integer size, String members, String admins, String grversion, String province, String city, String area, String adminName, Long adminId) {
        this.id = id;
        this.groupId = groupId;
        this.groupJid = groupJid;
        this.groupName = groupName;
        this.grtype = grtype;
        this.schoolName = schoolName;
        this.enterYears = enterYears;
        this.masterId = masterId;
        this.masterName = masterName;
        this.homeworkTitle = homeworkTitle;
        this.homeworkId = homeworkId;
        this.groupNoticeTitle = groupNoticeTitle;
        this.groupNoticeId = groupNoticeId;
        this.orgType = orgType;
        this.creatorId = creatorId;
        this.creatorJid = creatorJid;
        this.size = size;
        this.members = members;
        this.admins = admins;
        this.grversion = grversion;
        this.province = province;
        this.city = city;
        this.area = area;
        this.adminName = adminName;
        this.adminId = adminId;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupJid() {
        return groupJid;
    }
    public void setGroupJid(String groupJid) {
        this.groupJid = groupJid;
    }

    public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGrtype() {
        return grtype;
    }
    public void setGrtype(String grtype) {
        this.grtype = grtype;
    }

    public String getSchoolName() {
        return schoolName;
    }
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public Integer getEnterYears() {
        return enterYears;
    }
    public void setEnterYears(Integer enterYears) {
        this.enterYears = enterYears;
    }

    public Long getMasterId() {
        return masterId;
    }
    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public String getMasterName() {
        return masterName;
    }
    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getHomeworkTitle() {
        return homeworkTitle;
    }
    public void setHomeworkTitle(String homeworkTitle) {
        this.homeworkTitle = homeworkTitle;
    }

    public String getHomeworkId() {
        return homeworkId;
    }
    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getGroupNoticeTitle() {
        return groupNoticeTitle;
    }
    public void setGroupNoticeTitle(String groupNoticeTitle) {
        this.groupNoticeTitle = groupNoticeTitle;
    }

    public String getGroupNoticeId() {
        return groupNoticeId;
    }
    public void setGroupNoticeId(String groupNoticeId) {
        this.groupNoticeId = groupNoticeId;
    }

    public Integer getOrgType() {
        return orgType;
    }
    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    public Long getCreatorId() {
        return creatorId;
    }
    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorJid() {
        return creatorJid;
    }
    public void setCreatorJid(String creatorJid) {
        this.creatorJid = creatorJid;
    }

    public Integer getSize() {
        return size;
    }
    public void setSize(Integer size) {
        this.size = size;
    }

    public String getMembers() {
        return members;
    }
    public void setMembers(String members) {
        this.members = members;
    }

    public String getAdmins() {
        return admins;
    }
    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public String getGrversion() {
        return grversion;
    }
    public void setGrversion(String grversion) {
        this.grversion = grversion;
    }

    public String getProvince() {
        return province;
    }
    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }
    public void setArea(String area) {
        this.area = area;
    }
    
    public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public Long getAdminId() {
		return adminId;
	}

	public void setAdminId(Long adminId) {
		this.adminId = adminId;
	}

    /**
     * Adds the user only when contains finds no equal entry, so duplicates are judged by
     * UserInfo's equals; insertion order is kept.
     */
    public void putAdmin(UserInfo user){
        if(!adminList.contains(user)){
            adminList.add(user);
        }
    }

    /**
     * Same rule as putAdmin applied to memberList: an equal user already present is not added
     * again, and new users go to the end.
     */
    public void putMember(UserInfo user){
        if(!memberList.contains(user)){
            memberList.add(user);
        }
    }

    /**
     * Returns null when the list is null or the position is at or past the end; with three
     * members, positions 0 to 2 return users and 3 returns null. A negative position passes the
     * check and reaches List.get, which throws IndexOutOfBoundsException.
     */
    public UserInfo getMember(int childPosition){
        if(memberList!=null && childPosition<memberList.size()) {
            return memberList.get(childPosition);
        }
        return null;
    }

    /**
     * Reports 0 instead of failing when setMemberList has stored null.
     */
    public int getChildSize(){
        return memberList !=null?memberList.size():0;
    }

    /**
     * Hands out the live list, so edits by the caller change this group's members directly.
     */
    public List<UserInfo> getMemberList(){
        return memberList;
    }
    /**
     * Sorts the given list in place with ContactPinyinComparator and returns that same list
     * object.
     */
    private List<UserInfo> sort(List<UserInfo> users){
        Collections.sort(users, new ContactPinyinComparator());
        return users;
    }

    public List<UserInfo> getAdminList(){
        return adminList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes on either side are
     * shared; setMemberList below does the same.
     */
    public void setAdminList(List<UserInfo> adminList){
        this.adminList=adminList;
    }

    public void setMemberList(List<UserInfo> memberList){
        this.memberList=memberList;
    }

    /**
     * Scans memberList only, never adminList, and returns the first user whose getUserId matches
     * id numerically, or null when none does; id is unboxed for each entry, so it must be non-null
     * whenever the list has members.
     */
    private UserInfo findUserbyId(Long id){
        Iterator<UserInfo> iterator = memberList.iterator();
        while(iterator.hasNext()){
            UserInfo userInfo = iterator.next();
            if(userInfo.getUserId()==id.longValue()){
                return userInfo;
            }
        }
        return null;
    }

    /**
     * Removes targetUser from both lists by UserInfo's equals, then rewrites admins and members
     * from the ids left, each through StringUtil.listToString. Removal comes first so neither
     * string still names the target; for example admins [1, 2], members [1, 2, 3] and target 2
     * give strings built from [1] and [1, 3].
     */
    public void updateMembersOrAdmins(UserInfo targetUser){
        adminList.remove(targetUser);
        memberList.remove(targetUser);
        List<String> templist =new ArrayList<String >();
        for(UserInfo userInfo :adminList){
            templist.add(String.valueOf(userInfo.getUserId()));
        }
        admins= StringUtil.listToString(templist);
        // One buffer serves both strings, so it must be emptied here or the members string would
        // begin with the admin ids.
        templist.clear();
        for(UserInfo userInfo :memberList){
            templist.add(String.valueOf(userInfo.getUserId()));
        }
        members=StringUtil.listToString(templist);
    }

	public String getOrgAllName() {
		return orgAllName;
	}

	public void setOrgAllName(String orgAllName) {
		this.orgAllName = orgAllName;
	}
}
