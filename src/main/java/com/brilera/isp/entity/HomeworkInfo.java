/*
 * Holds one homework item: content, class, grade, subject, dates, state, creator, id, and an
 * optional attachment link, organisation name, read flag and image list. The constructor passes
 * its JSON object to parseJsonObject, which writes the fields and returns null. Eleven keys are
 * required and read first; the optional keys are checked with has and read after them, so a
 * missing required key also leaves every optional field unset. mAcceptUserNames and mClassName are
 * filled only through their setters.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于封装作业的信息
 *
 */
public class HomeworkInfo implements Serializable {

	private static final long serialVersionUID = -2522381432564373321L;
	
	private String mPcFileUrl;
	private String mClass;
	private String mGrade;
	private String mContent;
	private String mSubjectName;
	private String mSubjectID;
	private String mSubmitDate;
	private String mCreateDate;
	private String mState;
	private long mCreateor;
	private long mHomeworkID;
	private String mCreaterName;
	private String mOrgName;
	
	/*
	 * 因信息推送而获得的作业实体需要一个标识判断是否被老师查阅
	 */
	private int mReadFlag;
	
	private ArrayList<String> mAcceptUserNames;
	/**
	 * 班级名称
	 */
	private String mClassName;
	
	/**
	 * Null when imgparams is absent or empty; otherwise it holds one string per array element, in
	 * order.
	 */
	private ArrayList<String> mImgParams;
	
	/**
	 * No empty constructor, so every instance starts from JSON.
	 */
	public HomeworkInfo(JSONObject mJsonObject){
		parseJsonObject(mJsonObject);
	}
	
	/**
	 * Public, so it can be called again on the same object; keys present in the new JSON overwrite
	 * fields, while absent optional ones keep their old values.
	 */
	public SerializableEntity parseJsonObject(JSONObject mJsonObject){
		try{
			setmContent(mJsonObject.getString("content"));
			setmClass(mJsonObject.getString("classs"));
			setmGrade(mJsonObject.getString("grade"));
			setmSubjectID(mJsonObject.getString("subjectId"));
			setmSubjectName(mJsonObject.getString("subjectName"));
			setmSubmitDate(mJsonObject.getString("submitTime"));
			setmCreateDate(mJsonObject.getString("ctDate"));
			setmState(mJsonObject.getString("state"));
			// creator and hId go through getLong, so they must be numeric; a failure here leaves
			// ctName and all optional fields unset.
			setmCreateor(mJsonObject.getLong("creator"));
			setmHomeworkID(mJsonObject.getLong("hId"));
			setmCreaterName(mJsonObject.getString("ctName"));
			// Optional keys are each read only when present, so absent ones leave the field null
			// or 0 without raising an exception.
			if(mJsonObject.has("annexUrl")){
				setmPcFileUrl(mJsonObject.getString("annexUrl"));
			}
			if (mJsonObject.has("orgName")) {
				setmOrgName(mJsonObject.getString("orgName"));
			}
			if (mJsonObject.has("readFlag")) {
				setmReadFlag(mJsonObject.getInt("readFlag"));
			}
			/*
			 * 通过extend获取班级名称，
			 */
			if(mJsonObject.has("extendMsg")){
				// extendMsg holds JSON as a string, so it is parsed a second time; malformed text
				// throws and skips the image list below.
				String extendMsgJson =  mJsonObject.getString("extendMsg");
				JSONObject jsonObject = new JSONObject(extendMsgJson);
				setmOrgName(jsonObject.getString("className"));
			}
			//获取老师发布作业的图片
			if (mJsonObject.has("imgparams")) {
				JSONArray array = mJsonObject.getJSONArray("imgparams");
				// Checking the length first keeps mImgParams null for an empty array, so callers
				// test for null rather than for an empty list.
				if (array.length() != 0) {
					mImgParams = new ArrayList<String>();
					
					for (int i = 0; i < array.length(); i++) {
						mImgParams.add(array.getString(i));
					}
				}
			}
		}catch(JSONException e){
			// Any JSONException ends parsing at the failing key; values already set remain, and
			// the object is still constructed.
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	public String getmCreaterName() {
		return mCreaterName;
	}

	public void setmCreaterName(String mCreaterName) {
		this.mCreaterName = mCreaterName;
	}

	public String getmOrgName() {
		return mOrgName;
	}

	public void setmOrgName(String mOrgName) {
		this.mOrgName = mOrgName;
	}

	public String getmPcFileUrl() {
		return mPcFileUrl;
	}

	public void setmPcFileUrl(String mPcFileUrl) {
		this.mPcFileUrl = mPcFileUrl;
	}

	public ArrayList<String> getmAcceptUserNames() {
		return mAcceptUserNames;
	}

	public void setmAcceptUserNames(ArrayList<String> mAcceptUserNames) {
		this.mAcceptUserNames = mAcceptUserNames;
	}

	public String getmSubjectID() {
		return mSubjectID;
	}
	public void setmSubjectID(String mSubjectID) {
		this.mSubjectID = mSubjectID;
	}
	public String getmSubjectName() {
		return mSubjectName;
	}
	public void setmSubjectName(String mSubjectName) {
		this.mSubjectName = mSubjectName;
	}
	public String getmSubmitDate() {
		return mSubmitDate;
	}
	public void setmSubmitDate(String mSubmitDate) {
		this.mSubmitDate = mSubmitDate;
	}
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	public String getmGrade() {
		return mGrade;
	}
	public void setmGrade(String mGrade) {
		this.mGrade = mGrade;
	}
	public String getmClass() {
		return mClass;
	}
	public void setmClass(String mClass) {
		this.mClass = mClass;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getmCreateDate() {
		return mCreateDate;
	}

	public void setmCreateDate(String mCreateDate) {
		this.mCreateDate = mCreateDate;
	}

	public String getmState() {
		return mState;
	}

	public void setmState(String mState) {
		this.mState = mState;
	}

	public long getmHomeworkID() {
		return mHomeworkID;
	}

	public void setmHomeworkID(long mHomeworkID) {
		this.mHomeworkID = mHomeworkID;
	}

	public long getmCreateor() {
		return mCreateor;
	}

	public void setmCreateor(long mCreateor) {
		this.mCreateor = mCreateor;
	}

	public int getmReadFlag() {
		return mReadFlag;
	}

	public void setmReadFlag(int mReadFlag) {
		this.mReadFlag = mReadFlag;
	}

	public String getmClassName() {
		return mClassName;
	}

	public void setmClassName(String mClassName) {
		this.mClassName = mClassName;
	}

	public ArrayList<String> getmImgParams() {
		return mImgParams;
	}
	
	public void setmImgParams(ArrayList<String> mImgParams) {
		this.mImgParams = mImgParams;
	}

	
}
