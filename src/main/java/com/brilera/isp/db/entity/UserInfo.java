/*
 * Holds one user's account, profile, school, class and verification data as plain fields with
 * accessors. The long userId is the identity used by equals and hashCode, while the boxed id is a
 * separate key that may be null. Objects come from the no-argument constructor plus setters, from
 * an id-only constructor, or from a full constructor that fills every field except token and
 * sortLetters. Because equality ignores every field but userId, two copies of the same user with
 * different profile data count as equal in sets and maps.
 */
package com.brilera.isp.db.entity;

public class UserInfo {

    /**
     * Primitive long, so it defaults to 0 and is never null. It is the only value equals and
     * hashCode look at.
     */
    private long userId;
    /**
     * 登录帐号
     */
    private String loginAccount;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 生日
     */
    private String birth;
    /**
     * 头像
     */
    private String imgSign;
    /**
     * 联系电话
     */
    private String contactPhone;
    /**
     * 性别
     */
    private Integer sex;

    /**
     * 学校名称
     */
    private String schoolName;
    /**
     * 所在学校的id
     */
    private Long schoolId;
    /**
     * 教职工岗位
     */
    private Long jobDepartment;
    /**
     * 年级ID
     */
    private Long gradeId;

    /**
     * 年级名称
     */
    private String gradeName;

    /**
     * 班级ID
     */
    private Long classId;
    /**
     * 班级名称
     */
    private String className;
    /**
     * 入学年限
     */
    private Integer enterSchoolYears;
    /**
     * 教育阶段
     */
    private Integer phaseType;
    /**
     * 教育局短信号
     */
    private String eduPhone;
    /**
     * 证件类型
     */
    private Integer identifyType;
    /**
     * 证件号码
     */
    private String identifyNumber;
    /**
     * 岗位
     */
    private String job;
    /**
     * 身份角色代码
     */
    private Integer roleCode;
    /**
     * 教育卡
     */
    private String eduCard;
    /**
     * 入院年份(教职工)
     */
    private Integer enterYears;
    /**
     * 认证状态
     */
    private Integer verifyStatus;
    /**
     * jid信息
     */
    private String jid;
    /**
     * 是否需要校验更新应用
     */
    private Integer shouldUpdate;
    /**
     * 已验证的信息列表
     */
    private String authInfo;
    /**
     * 老师专供的科目
     */
    private String userTeaSubject;

    /**
     * 当前用户token
     */
    private String token;

    /**
     * Not set by any constructor; filled only through setSortLetters.
     */
    private String sortLetters;

    /**
     * Boxed and separate from userId; it stays null after the no-argument constructor and is not
     * part of equality.
     */
    private Long id;

    /**
     * Leaves every field at its default: userId 0, all boxed and String fields null.
     */
    public UserInfo() {
    }

    /**
     * Only id is set, so userId stays 0 and this object equals any other UserInfo whose userId is
     * also 0.
     */
    public UserInfo(Long id) {
        this.id = id;
    }

    /**
     * Copies each argument into the field of the same name in the declared order; token and
     * sortLetters are not parameters and remain null.
     */
    public UserInfo(Long id, long userId, String loginAccount, String nickName, String birth,
                    String imgSign, String contactPhone, Integer sex, String schoolName,
                    Long schoolId, Long jobDepartment, Long gradeId, String gradeName, Long classId,
                    String className, Integer enterSchoolYears, Integer phaseType, String eduPhone,
                    Integer identifyType, String identifyNumber, String job, Integer roleCode,
                    String eduCard, Integer enterYears, Integer verifyStatus, String jid,
                    Integer shouldUpdate, String authInfo, String userTeaSubject) {
        // Assigns id first, then userId; both are kept apart, and only userId affects equality.
        this.id = id;
        this.userId = userId;
        this.loginAccount = loginAccount;
        this.nickName = nickName;
        this.birth = birth;
        this.imgSign = imgSign;
        this.contactPhone = contactPhone;
        this.sex = sex;
        this.schoolName = schoolName;
        this.schoolId = schoolId;
        this.jobDepartment = jobDepartment;
        this.gradeId = gradeId;
        this.gradeName = gradeName;
        this.classId = classId;
        this.className = className;
        this.enterSchoolYears = enterSchoolYears;
        this.phaseType = phaseType;
        this.eduPhone = eduPhone;
        this.identifyType = identifyType;
        this.identifyNumber = identifyNumber;
        this.job = job;
        this.roleCode = roleCode;
        this.eduCard = eduCard;
        this.enterYears = enterYears;
        this.verifyStatus = verifyStatus;
        this.jid = jid;
        this.shouldUpdate = shouldUpdate;
        this.authInfo = authInfo;
        this.userTeaSubject = userTeaSubject;
    }

    /**
     * May return null when the object was built without an id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns 0 for a user whose id was never set, since the field is primitive.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getImgSign() {
        return imgSign;
    }

    public void setImgSign(String imgSign) {
        this.imgSign = imgSign;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public Long getJobDepartment() {
        return jobDepartment;
    }

    public void setJobDepartment(Long jobDepartment) {
        this.jobDepartment = jobDepartment;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Integer getEnterSchoolYears() {
        return enterSchoolYears;
    }

    public void setEnterSchoolYears(Integer enterSchoolYears) {
        this.enterSchoolYears = enterSchoolYears;
    }

    public Integer getPhaseType() {
        return phaseType;
    }

    public void setPhaseType(Integer phaseType) {
        this.phaseType = phaseType;
    }

    public String getEduPhone() {
        return eduPhone;
    }

    public void setEduPhone(String eduPhone) {
        this.eduPhone = eduPhone;
    }

    public Integer getIdentifyType() {
        return identifyType;
    }

    public void setIdentifyType(Integer identifyType) {
        this.identifyType = identifyType;
    }

    public String getIdentifyNumber() {
        return identifyNumber;
    }

    public void setIdentifyNumber(String identifyNumber) {
        this.identifyNumber = identifyNumber;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public Integer getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(Integer roleCode) {
        this.roleCode = roleCode;
    }

    public String getEduCard() {
        return eduCard;
    }

    public void setEduCard(String eduCard) {
        this.eduCard = eduCard;
    }

    public Integer getEnterYears() {
        return enterYears;
    }

    public void setEnterYears(Integer enterYears) {
        this.enterYears = enterYears;
    }

    public Integer getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(Integer verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public Integer getShouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(Integer shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getUserTeaSubject() {
        return userTeaSubject;
    }

    public void setUserTeaSubject(String userTeaSubject) {
        this.userTeaSubject = userTeaSubject;
    }

    /**
     * Token is set only here; neither constructor takes it, so it is null until this is called.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when o is a UserInfo, or a subclass of it, with the same userId; all other fields,
        // including id and token, are ignored.
        return o != null
                && o instanceof UserInfo
                && getUserId() == ((UserInfo) o).getUserId();
    }

    /**
     * Folds the 64-bit userId into 32 bits by XOR-ing its high half onto its low half, which is
     * the same mix Long.hashCode uses. For example, userId 4294967297 has high half 1 and low half
     * 1, giving hash 0, while userId 5 hashes to 5.
     */
    @Override
    public int hashCode() {
        // must agree with equals(), which compares userId only
        return (int) (getUserId() ^ (getUserId() >>> 32));
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Stored as given with no validation; nothing in this class derives it from the name fields.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
