/*
 * MyUserDetail holds a user's personal profile, parsed from a server reply whose fields sit under
 * a nested "model" object. parseJsonObject first reads a run of required string keys through the
 * setters. It then handles three special cases: relType is converted to an int only when it is not
 * empty, firstPassTime is read only when present, and needConfirm is read as a boolean into
 * mAuthAgain. Every field except mRelType and mAuthAgain is stored as a String, including the ISP
 * id and the year values. A missing required key stops parsing at that key, and the fields after
 * it keep their defaults.
 */
package com.brilera.isp.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:个人详细信息
 */
public class MyUserDetail extends SerializableEntity {

	/**
	 * Fixed label "User", exposed only through the static getTag.
	 */
	private static final String TAG = "User";

	private String mContactPhone; //联系电话
	private String mBirthday;   //生日
	private String mSex;  //2-->女
	private String mSchoolName;  //学校名称
	private String mJobDepartment; //2、语文教研组
	private String mGradeID;   //年级gradeId:GJDM0013
	private String mClassID;  //班级cayssId:XZID0189
	private String mImgSign; //图片是否签过名
	private String mEnterSchoolYears; //13
	private String mPhaseType;  //DM2012004-->高中
	private String mIdentifyType; //身份证类型
	private String mEduPhone; //资源的手机号
	private String mJob; 
	private String mRoleCode;
	private String mEduCard; //资源学生卡
	private String mLoginAccount; //登录账号
	private String mEnterYears; 
	private String mGradeName;
	/**
	 * Kept as a String here, unlike the long ISP id in LoginInfo, so comparing the two needs a
	 * conversion.
	 */
	private String mISPID;
	private String mNickName; //真实姓名
	private String mUserName; 
	private String mClassName;
	private String mSchoolID;
	private String mVerifyStatus;
	/**
	 * Optional in the reply; stays null when the "firstPassTime" key is absent.
	 */
	private String firstPassTime;
	/**
	 * Filled from the "needConfirm" key, not from a key of the same name.
	 */
	private boolean mAuthAgain;


	/**
	 * Stays 0 when the reply carries an empty relType, so 0 means "not given" next to the
	 * documented 1, 2 and 3.
	 */
	private int mRelType;  //关系类型:1(学生),2(老师),3(家长)


	/**
	 * The parent constructor receives the raw reply object.
	 */
	public MyUserDetail(JSONObject object) {
		super(object);
	}
	
	// 获取relType
	public int getmRelType() {
		return mRelType;
	}

	// 设置relType
	public void setmRelType(int mRelType) {
		this.mRelType = mRelType;
	}
	

	public String getmContactPhone() {
		return mContactPhone;
	}

	public void setmContactPhone(String mContactPhone) {
		this.mContactPhone = mContactPhone;
	}

	public String getmBirthday() {
		return mBirthday;
	}

	public void setmBirthday(String mBirthday) {
		this.mBirthday = mBirthday;
	}

	public String getmSex() {
		return mSex;
	}

	public void setmSex(String mSex) {
		this.mSex = mSex;
	}

	public String getmSchoolName() {
		return mSchoolName;
	}

	public void setmSchoolName(String mSchoolName) {
		this.mSchoolName = mSchoolName;
	}

	public String getmJobDepartment() {
		return mJobDepartment;
	}

	public void setmJobDepartment(String mJobDepartment) {
		this.mJobDepartment = mJobDepartment;
	}

	public String getmGradeID() {
		return mGradeID;
	}

	public void setmGradeID(String mGradeID) {
		this.mGradeID = mGradeID;
	}

	public String getmClassID() {
		return mClassID;
	}

	public void setmClassID(String mClassID) {
		this.mClassID = mClassID;
	}

	public String getmImgSign() {
		return mImgSign;
	}

	public void setmImgSign(String mImgSign) {
		this.mImgSign= mImgSign;
	}

	public String getmEnterSchoolYears() {
		return mEnterSchoolYears;
	}

	public void setmEnterSchoolYears(String mEnterSchoolYears) {
		this.mEnterSchoolYears = mEnterSchoolYears;
	}

	public String getmPhaseType() {
		return mPhaseType;
	}

	public void setmPhaseType(String mPhaseType) {
		this.mPhaseType = mPhaseType;
	}

	public String getmIdentifyType(){
		return mIdentifyType;
	}

	public void setmIdentifyType(String mIdentifyType){
		this.mIdentifyType = mIdentifyType;
	}

	public String getmEduPhone(){
		return mEduPhone;	
	}
	
	public void setmEduPhone(String mEduPhone){
       this.mEduPhone = mEduPhone;	
		
	}

	public String getmJob() {
		return mJob;
	}

	public void setmJob(String mJob) {
		this.mJob = mJob;
	}

	public String getmRoleCode() {
		return mRoleCode;
	}
	
	public void setmRoleCode(String mRoleCode){
		this.mRoleCode = mRoleCode;
	}

	public String getmEduCard(){
		return mEduCard;
	}
	
	public void setmEduCard(String mEduCard){
		this.mEduCard = mEduCard;
	}
	
	public String getmLoginAccount(){
		return mLoginAccount;
	}
	
	public void setmLoginAccount(String mLoginAccount){
		this.mLoginAccount = mLoginAccount;
	}
	
	public String getmEnterYears(){
		return mEnterYears;
	}
	
	public void setmEnterYears(String mEnterYears){
		this.mEnterYears = mEnterYears;
	}
	
	public String getmGradeName(){
		return mGradeName;
	}
	
	public void setmGradeName(String mGradeName){
		this.mGradeName = mGradeName;
	}

	public String getmISPID(){
		return mISPID;
	}
	
	public void setmISPID(String mISPID){
		this.mISPID = mISPID;
	}
	
	public String getmNickName(){
		return mNickName;
	}
	
	public void setmNickName(String mNickName){
		this.mNickName = mNickName;
	}
	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmClassName(){
		return mClassName;		
	}
	
	public void setmClassName(String mClassName){
		this.mClassName = mClassName;
	}

	public String getmSchoolID(){
		return mSchoolID;
		
	}
	
	public void setmSchoolID(String mSchoolID){
		this.mSchoolID = mSchoolID;
	}
	
	public String getmVerifyStatus(){
		return mVerifyStatus;		
	}
	
	public void setmVerifyStatus(String mVerifyStatus){
		this.mVerifyStatus = mVerifyStatus;
	}
	public static String getTag() {
		return TAG;
	}

	public String getFirstPassTime() {
		return firstPassTime;
	}

	public void setFirstPassTime(String firstPassTime) {
		this.firstPassTime = firstPassTime;
	}
	
	public boolean getmAuthAgain() {
		return mAuthAgain;
	}

	public void setmAuthAgain(boolean mAuthAgain) {
		this.mAuthAgain = mAuthAgain;
	}

	@Override
	public SerializableEntity parseJsonObject(JSONObject object) {
		try {
			// Every key below comes from this nested object, so a reply without "model" fails here
			// before any field is set.
			JSONObject model = object.getJSONObject("model");
			// Required keys: each getString throws JSONException when its key is absent, and that
			// skips every later setter. For example, a reply without "job" leaves job,
			// jobDepartment, loginAccount and all fields after them unset.
			setmBirthday(model.getString("birth"));
			setmClassID(model.getString("classId"));
			setmClassName(model.getString("className"));
			setmContactPhone(model.getString("contactPhone"));
			setmEduCard(model.getString("eduCard"));
			setmEduPhone(model.getString("eduPhone"));
			setmEnterSchoolYears(model.getString("enterSchoolYears"));
			setmGradeID(model.getString("gradeId"));
			setmGradeName(model.getString("gradeName"));
			setmIdentifyType(model.getString("identifyType"));
			setmImgSign(model.getString("imgSign"));
			setmISPID(model.getString("ispId"));
			setmEnterYears(model.getString("enterYears"));
			setmJob(model.getString("job"));
			setmJobDepartment(model.getString("jobDepartment"));
			setmLoginAccount(model.getString("loginAccount"));
			setmNickName(model.getString("nickName"));
			setmPhaseType(model.getString("phaseType"));
			setmRoleCode(model.getString("roleCode"));
			setmSchoolID(model.getString("schoolId"));
			setmSchoolName(model.getString("schoolName"));
			setmSex(model.getString("sex"));
			setmUserName(model.getString("userName"));
			setmVerifyStatus(model.getString("verifyStatus"));
			//需要处理一下，关系类型空的问题
			if(!"".equals(model.getString("relType"))){					
				int relType = Integer.parseInt(model.getString("relType"));
				setmRelType(relType);				
			}
			// has() guards this optional key, so its absence does not abort parsing or skip the
			// needConfirm read below.
			if(model.has("firstPassTime")){
				setFirstPassTime(model.getString("firstPassTime"));
			}
			// Read last, so any earlier JSONException leaves mAuthAgain false.
			setmAuthAgain(model.getBoolean("needConfirm"));
		} catch (JSONException e) {
			// The failure is only printed, and the caller still receives this partly filled
			// instance.
			e.printStackTrace();
		}

		// Returns this whether or not parsing completed.
		return this;
	}

	@Override
	public String toString() {
		// Builds a one-line dump of the profile fields. firstPassTime, mAuthAgain and mRelType are
		// not included.
		return "MyUserDetail [mContactPhone=" + mContactPhone + ", mBirthday="
				+ mBirthday + ", mSex=" + mSex + ", mSchoolName="
				+ mSchoolName + ", mJobDepartment=" + mJobDepartment
				+ ", mGradeID=" + mGradeID + ", mClassID=" + mClassID
				+ ", mImgSign=" + mImgSign + ", mEnterSchoolYears="
				+ mEnterSchoolYears + ", mPhaseType=" + mPhaseType
				+ ", mIdentifyNumber=" + ", mEduPhone="
				+ mEduPhone + ", mJob=" + mJob + ", mRoleCode=" + mRoleCode
				+ ", mEduCard=" + mEduCard + ", mLoginAccount="
				+ mLoginAccount + ", mEnterYears=" + mEnterYears
				+ ", mGradeName=" + mGradeName + ", mISPID=" + mISPID
				+ ", mNickName=" + mNickName + ", mUserName=" + mUserName
				+ ", mClassName=" + mClassName + ", mSchoolID=" + mSchoolID
				+ ", mVerifyStatus=" + mVerifyStatus + "]";
	}

}
