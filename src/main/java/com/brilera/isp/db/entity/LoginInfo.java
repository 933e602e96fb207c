/*
 * Holds one signed-in user's record: status and identity codes, ISP and school ids, tokens, mobile
 * numbers, account, role, audit state and a nested IMInfo. Instances are built empty, from an id,
 * or from twenty values, and parseJsonObject then fills most fields from the "model" object of a
 * JSON reply. The id, mUrl, mTicket, mPwd and mSchoolName fields are set only through constructors
 * or setters, never by the parse. The class implements Serializable, so its non-transient fields
 * are written by Java serialization.
 */
package com.brilera.isp.db.entity;

import com.brilera.isp.entity.IMInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo implements Serializable {

    /**
     * Record key, kept as a boxed Long so it can be null; only the constructors and setId assign
     * it.
     */
    private Long id;
    private Integer mStatus;
    private Integer mUserIdentity;
    private Long mISPID;
    private String mEduToken;
    private String mSchoolID;
    private String mLinkMobile;
    private String mBindMobile;
    private String mUrl;
    private String mFirstPassTime;
    private String mToken;
    private String mAccount;
    private String mUserNickName;
    private String mAuditStatus;
    private String mTicket;
    private String mIMPwd;
    private String mRoleCode;
    private String mRelType;
    private String mAuthUrl;
    private String mPwd;
    /**
     * Filled from the "imgSign" key by parseJsonObject; it is not part of the twenty-argument
     * constructor.
     */
    private String mUserIcon;

    //im info.
    private IMInfo mImInfo;

    /**
     * Set only through setmSchoolName; neither constructor nor parseJsonObject writes it.
     */
    private String mSchoolName;

    /**
     * Leaves every field null, ready for parseJsonObject or the setters.
     */
    public LoginInfo() {
    }

    public LoginInfo(Long id) {
        this.id = id;
    }

    /**
     * Assigns id through mPwd in declaration order, while mUserIcon, mImInfo and mSchoolName stay
     * null.
     */
    public LoginInfo(Long id, Integer mStatus, Integer mUserIdentity, Long mISPID, String mEduToken, String mSchoolID, String mLinkMobile, String mBindMobile, String mUrl, String mFirstPassTime, String mToken, String mAccount, String mUserNickName, String mAuditStatus, String mTicket, String mIMPwd, String mRoleCode, String mRelType, String mAuthUrl, String mPwd) {
        this.id = id;
        this.mStatus = mStatus;
        this.mUserIdentity = mUserIdentity;
        this.mISPID = mISPID;
        this.mEduToken = mEduToken;
        this.mSchoolID = mSchoolID;
        this.mLinkMobile = mLinkMobile;
        this.mBindMobile = mBindMobile;
        this.mUrl = mUrl;
        this.mFirstPassTime = mFirstPassTime;
        this.mToken = mToken;
        this.mAccount = mAccount;
        this.mUserNickName = mUserNickName;
        this.mAuditStatus = mAuditStatus;
        this.mTicket = mTicket;
        this.mIMPwd = mIMPwd;
        this.mRoleCode = mRoleCode;
        this.mRelType = mRelType;
        this.mAuthUrl = mAuthUrl;
        this.mPwd = mPwd;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMStatus() {
        return mStatus;
    }

    public void setMStatus(Integer mStatus) {
        this.mStatus = mStatus;
    }

    public Integer getMUserIdentity() {
        return mUserIdentity;
    }

    public void setMUserIdentity(Integer mUserIdentity) {
        this.mUserIdentity = mUserIdentity;
    }

    public Long getMISPID() {
        return mISPID;
    }

    public void setMISPID(Long mISPID) {
        this.mISPID = mISPID;
    }

    public String getMEduToken() {
        return mEduToken;
    }

    public void setMEduToken(String mEduToken) {
        this.mEduToken = mEduToken;
    }

    public String getMSchoolID() {
        return mSchoolID;
    }

    public void setMSchoolID(String mSchoolID) {
        this.mSchoolID = mSchoolID;
    }

    public String getMLinkMobile() {
        return mLinkMobile;
    }

    public void setMLinkMobile(String mLinkMobile) {
        this.mLinkMobile = mLinkMobile;
    }

    public String getMBindMobile() {
        return mBindMobile;
    }

    public void setMBindMobile(String mBindMobile) {
        this.mBindMobile = mBindMobile;
    }

    public String getMUrl() {
        return mUrl;
    }

    public void setMUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getMFirstPassTime() {
        return mFirstPassTime;
    }

    public void setMFirstPassTime(String mFirstPassTime) {
        this.mFirstPassTime = mFirstPassTime;
    }

    public String getMToken() {
        return mToken;
    }

    public void setMToken(String mToken) {
        this.mToken = mToken;
    }

    public String getMAccount() {
        return mAccount;
    }

    public void setMAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    public String getMUserNickName() {
        return mUserNickName;
    }

    public void setMUserNickName(String mUserNickName) {
        this.mUserNickName = mUserNickName;
    }

    public String getMAuditStatus() {
        return mAuditStatus;
    }

    public void setMAuditStatus(String mAuditStatus) {
        this.mAuditStatus = mAuditStatus;
    }

    public String getMTicket() {
        return mTicket;
    }

    public void setMTicket(String mTicket) {
        this.mTicket = mTicket;
    }

    public String getMIMPwd() {
        return mIMPwd;
    }

    public void setMIMPwd(String mIMPwd) {
        this.mIMPwd = mIMPwd;
    }

    public String getMRoleCode() {
        return mRoleCode;
    }

    public void setMRoleCode(String mRoleCode) {
        this.mRoleCode = mRoleCode;
    }

    public String getMRelType() {
        return mRelType;
    }

    public void setMRelType(String mRelType) {
        this.mRelType = mRelType;
    }

    public String getMAuthUrl() {
        return mAuthUrl;
    }

    public void setMAuthUrl(String mAuthUrl) {
        this.mAuthUrl = mAuthUrl;
    }

    public String getMPwd() {
        return mPwd;
    }

    public void setMPwd(String mPwd) {
        this.mPwd = mPwd;
    }


    /**
     * Every read is a strict get, so a missing key or a value that cannot be converted throws
     * JSONException at that step. Setters that already ran keep their new values and later fields
     * keep their old ones. The method throws rather than catching, so the caller must handle a
     * malformed reply.
     */
    public void parseJsonObject(JSONObject jsonObject) throws JSONException {
        JSONObject model = jsonObject.getJSONObject("model");
        setMAccount(model.getString("account"));

        // The display nickname comes from the "username" key, not from "account", which feeds
        // mAccount above.
        setMUserNickName(model.getString("username"));
        setMAuditStatus(model.getString("auditstatus"));
        setMBindMobile(model.getString("bindmobile"));
        setMEduToken(model.getString("eduToken"));
        setMFirstPassTime(model.getString("firstPassTime"));
        // ispid must convert to a long; org.json accepts both numbers and numeric strings here.
        setMISPID(model.getLong("ispid"));
        setMLinkMobile(model.getString("linkmobile"));
        setMSchoolID(model.getString("schoolid"));
        // status and useridentity are stored as boxed Integers, so getMStatus returns null until a
        // parse or a setter assigns it.
        setMStatus(model.getInt("status"));
        setMToken(model.getString("token"));
        // roleCode is read as an int and stored as its decimal text, so 3 becomes "3"; a value
        // such as "admin" throws instead of being kept.
        setMRoleCode(String.valueOf(model.getInt("roleCode")));
        setMUserIdentity(model.getInt("useridentity"));
        setMIMPwd(model.getString("impwd"));
        // relType takes the same int-to-string path as roleCode.
        setMRelType(String.valueOf(model.getInt("relType")));
        setMAuthUrl(model.getString("authUrl"));
        setmUserIcon(model.getString("imgSign"));

        // "im" must be a nested JSON object, and a missing key throws before mImInfo is replaced.
        IMInfo info = new IMInfo(model.getJSONObject("im"));
        setmImInfo(info);

    }

    public IMInfo getmImInfo() {
        return mImInfo;
    }

    public void setmImInfo(IMInfo mImInfo) {
        this.mImInfo = mImInfo;
    }

    public String getmUserIcon() {
        return mUserIcon;
    }

    public void setmUserIcon(String mUserIcon) {
        this.mUserIcon = mUserIcon;
    }

    public String getmSchoolName() {
        return mSchoolName;
    }

    public void setmSchoolName(String mSchoolName) {
        this.mSchoolName = mSchoolName;
    }
}
