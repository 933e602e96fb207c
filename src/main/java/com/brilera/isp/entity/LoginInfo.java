/*
 * LoginInfo holds one user's login result, filled from a server JSON reply whose fields sit under
 * a nested "model" object. parseJsonObject reads each key in a fixed order through the setters and
 * builds an IMInfo from the "im" sub-object. The getters and setters then give the rest of the
 * program plain access to the parsed values. mTicket is the one field the parser never touches, so
 * it stays null until setmTicket is called. A missing or unreadable key stops parsing at that
 * point, because the JSONException ends the whole try block.
 */
package com.brilera.isp.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo extends SerializableEntity {
	/**
	 * An explicit serialVersionUID keeps the serialized form's identifier fixed when fields are
	 * added or removed; otherwise Java would compute a new one and refuse to read older streams.
	 */
	private static final long serialVersionUID = -3354608720763952965L;

	private String mEduToken;
	private String mSchoolID;
	private String mLinkMobile;
	private String mIMPwd;
	private int mStatus;
	private String mBindMobile;
	private String mUrl;
	private int mUserIdentity;
	private String mFirstPassTime;
	private String mToken;
	private String mAccount;
	private String mAuditStatus;
	private long mISPID;
	private String mUserNickName;
	/**
	 * Not filled by parseJsonObject; it only gets a value through setmTicket.
	 */
	private String mTicket;
	private IMInfo mImInfo;
	private String mRoleCode;
	private String mRelType;//（1：学生、2：老师、3：家长）
	private String mAuthUrl;//若是教师扫一扫，就跳到教师扫一扫页面；若是家长，就返回此字符串

	public String getmRelType() {
		return mRelType;
	}

	public void setmRelType(String mRelType) {
		this.mRelType = mRelType;
	}

	public String getmAuthUrl() {
		return mAuthUrl;
	}

	public void setmAuthUrl(String mAuthUrl) {
		this.mAuthUrl = mAuthUrl;
	}

	/**
	 * Static accessor for the class's serialization identifier; it does not depend on any instance
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public LoginInfo(JSONObject object) {
		super(object);
	}

	@Override
	public SerializableEntity parseJsonObject(JSONObject object) {
		try {
			// All keys are read from this nested object, not the top level, so a reply without
			// "model" fails here before any field is set.
			JSONObject model = object.getJSONObject("model");
			// Each getString/getInt/getLong throws JSONException if its key is absent, so the
			// order of these calls decides which fields are already filled when a key is missing:
			// if "token" is absent, account through status are set and token onward stay at their
			// defaults.
			setmAccount(model.getString("account"));
			setmUserNickName(model.getString("username"));
			setmAuditStatus(model.getString("auditstatus"));
			setmBindMobile(model.getString("bindmobile"));
			setmEduToken(model.getString("eduToken"));
			setmFirstPassTime(model.getString("firstPassTime"));
			// ISP id is read as a long here, while MyUserDetail keeps its ISP id as a String.
			setmISPID(model.getLong("ispid"));
			setmLinkMobile(model.getString("linkmobile"));
			setmSchoolID(model.getString("schoolid"));
			setmStatus(model.getInt("status"));
			setmToken(model.getString("token"));
			setmUrl(model.getString("url"));
			setmRoleCode(model.getString("roleCode"));
			setmUserIdentity(model.getInt("useridentity"));
			setmIMPwd(model.getString("impwd"));
			setmRelType(model.getString("relType"));
			setmAuthUrl(model.getString("authUrl"));
			// The "im" key is read last, so a missing "im" still leaves every scalar field above
			// populated.
			IMInfo imInfo = new IMInfo(model.getJSONObject("im"));
			setmImInfo(imInfo);
		} catch (JSONException e) {
			// The failure is only printed, not rethrown, so the caller gets back a partly filled
			// object and cannot tell from the return value that parsing stopped early.
			e.printStackTrace();
		}

		// Returns the same instance in every case, including after a JSONException, so callers can
		// chain on the result.
		return this;
	}

	@Override
	public String toString() {
		// The text covers only the core account fields; mIMPwd, mTicket, mImInfo, mRoleCode,
		// mRelType and mAuthUrl are left out of the output.
		return "LoginInfo [mEduToken=" + mEduToken + ", mSchoolID="
				+ mSchoolID + ", mLinkMobile=" + mLinkMobile + ", mStatus="
				+ mStatus + ", mBindMobile=" + mBindMobile + ", mUrl=" + mUrl
				+ ", mUserIdentity=" + mUserIdentity + ", mFirstPassTime="
				+ mFirstPassTime + ", mToken=" + mToken + ", mAccount="
				+ mAccount + ", mAuditStatus=" + mAuditStatus + ", mISPID="
				+ mISPID + "mUserNickName=" + mUserNickName + "]";
	}

	public String getmIMPwd() {
		return mIMPwd;
	}

	public void setmIMPwd(String mIMPwd) {
		this.mIMPwd = mIMPwd;
	}

	public String getmTicket() {
		return mTicket;
	}

	public void setmTicket(String mTicket) {
		this.mTicket = mTicket;
	}

	public IMInfo getmImInfo() {
		return mImInfo;
	}

	public void setmImInfo(IMInfo mImInfo) {
		this.mImInfo = mImInfo;
	}

	public String getmEduToken() {
		return mEduToken;
	}

	public void setmEduToken(String mEduToken) {
		this.mEduToken = mEduToken;
	}

	public String getmSchoolID() {
		return mSchoolID;
	}

	public void setmSchoolID(String mSchoolID) {
		this.mSchoolID = mSchoolID;
	}

	public String getmLinkMobile() {
		return mLinkMobile;
	}

	public void setmLinkMobile(String mLinkMobile) {
		this.mLinkMobile = mLinkMobile;
	}

	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public String getmBindMobile() {
		return mBindMobile;
	}

	public void setmBindMobile(String mBindMobile) {
		this.mBindMobile = mBindMobile;
	}

	public String getmUrl() {
		return mUrl;
	}
	
	public String getmRoleCode(){
		return mRoleCode;
	}

	public void setmRoleCode(String mRoleCode) {
		this.mRoleCode = mRoleCode;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public int getmUserIdentity() {
		return mUserIdentity;
	}

	public void setmUserIdentity(int mUserIdentity) {
		this.mUserIdentity = mUserIdentity;
	}

	public String getmFirstPassTime() {
		return mFirstPassTime;
	}

	public void setmFirstPassTime(String mFirstPassTime) {
		this.mFirstPassTime = mFirstPassTime;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	public String getmAccount() {
		return mAccount;
	}

	public void setmAccount(String mAccount) {
		this.mAccount = mAccount;
	}

	public String getmAuditStatus() {
		return mAuditStatus;
	}

	public void setmAuditStatus(String mAuditStatus) {
		this.mAuditStatus = mAuditStatus;
	}

	public long getmISPID() {
		return mISPID;
	}

	public void setmISPID(long mISPID) {
		this.mISPID = mISPID;
	}

	public String getmUserNickName() {
		return mUserNickName;
	}

	public void setmUserNickName(String mUserNickName) {
		this.mUserNickName = mUserNickName;
	}

}
