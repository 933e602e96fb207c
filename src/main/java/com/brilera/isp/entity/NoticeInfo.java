/*
 * NoticeInfo holds one campus notice, parsed straight from a top-level JSON object the moment it
 * is constructed. parseJsonObject first copies the scalar keys through the setters. It then copies
 * six JSON arrays into String lists: target, image, grade and class arrays are required, while
 * class-name and file arrays are read only when present. A list is created only for a non-empty
 * array, so an empty or absent array leaves its field null rather than an empty list. Getters
 * return the stored list objects themselves, so callers share them with this instance.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:返回的单条校园公告详细情况
 */
public class NoticeInfo implements Serializable {

	private static final long serialVersionUID = -2522381432564373321L;

	// 公告ID
	private String mNID;
	// 公告主题
	private String mSubject;
	// 公告内容
	private String mContent;
	// 公告图片
	private ArrayList<String> mImgParams;
	// 公告类型
	private String mType;
	// 公告发布的学校
	private String mSchool;
	// 公告的可见年级
	private ArrayList<String> mGradeParam;
	// 公告的可见班级
	private ArrayList<String> mClassParam;
	// 公告的可见班级的班级名
	private ArrayList<String> mClassNameParam;
	// 公告的可见对象
	private ArrayList<String> mTarget;
	// 公告发布的状态
	private String mState;

	// 公告创建者
	private String mCreator;
	// 创建者名字
	private String mCreateName;
	// 公告发布的时间
	private String mDate;
	// 公告的附件
	private ArrayList<String> mFileParam;

	/**
	 * Parsing runs inside the constructor, so the fields are populated, or partly populated on
	 * failure, as soon as construction returns.
	 */
	public NoticeInfo(JSONObject object) {
		parseJsonObject(object);
	}

	/**
	 * Despite the declared return type, this class is not a SerializableEntity; the method fills
	 * fields as a side effect and always returns null.
	 */
	public SerializableEntity parseJsonObject(JSONObject object) {
		try {
			setmContent(object.getString("content"));
			setmCreateName(object.getString("ctName"));
			setmDate(object.getString("ctDate"));
			setmNID(object.getString("nId"));
			setmSchool(object.getString("school"));
			setmState(object.getString("state"));
			setmSubject(object.getString("subject"));
			setmCreator(object.getString("creator"));
			setmType(object.getString("nType"));

			// One JSONArray variable is reused for every array key. Because targetParam is read
			// first, a missing targetParam skips all later arrays, including the optional ones.
			JSONArray imgsParam = object.getJSONArray("targetParam");
			// An empty array leaves mTarget null; callers must check for null before iterating.
			// For example, [] gives null, while ["1","2"] gives a two-element list.
			if (imgsParam.length() != 0) {
				mTarget = new ArrayList<String>();
				for (int i = 0; i < imgsParam.length(); i++) {
					mTarget.add(imgsParam.getString(i));
				}
			}

			imgsParam = object.getJSONArray("imgsParam");
			if (imgsParam.length() != 0) {
				mImgParams = new ArrayList<String>();
				for (int i = 0; i < imgsParam.length(); i++) {
					mImgParams.add(imgsParam.getString(i));
				}
			}

			imgsParam = object.getJSONArray("gradeParam");
			if (imgsParam.length() != 0) {
				mGradeParam = new ArrayList<String>();
				for (int i = 0; i < imgsParam.length(); i++) {
					mGradeParam.add(imgsParam.getString(i));
				}
			}

			// The key is spelled "clasParam" in the reply and must stay that way to match.
			imgsParam = object.getJSONArray("clasParam");
			if (imgsParam.length() != 0) {
				mClassParam = new ArrayList<String>();
				for (int i = 0; i < imgsParam.length(); i++) {
					mClassParam.add(imgsParam.getString(i));
				}
			}

			// has() makes classNames optional, so its absence neither throws nor skips the
			// filesParam block after it.
			if (object.has("classNames")) {
				imgsParam = object.getJSONArray("classNames");
				if (imgsParam.length() != 0) {
					mClassNameParam = new ArrayList<String>();
					for (int i = 0; i < imgsParam.length(); i++) {
						mClassNameParam.add(imgsParam.getString(i));
					}
				}
			}

			if (object.has("filesParam")) {
				imgsParam = object.getJSONArray("filesParam");
				if (imgsParam.length() != 0) {
					mFileParam = new ArrayList<String>();
					for (int i = 0; i < imgsParam.length(); i++) {
						mFileParam.add(imgsParam.getString(i));
					}
				}
			}

		} catch (JSONException e) {
			// The exception is only printed, and fields set before the failing key keep their
			// values.
			e.printStackTrace();
		}
		// Always null; callers use the constructed instance, not this return value.
		return null;
	}

	// 公告ID
	public String getmNID() {
		return mNID;
	}

	public void setmNID(String mNID) {
		this.mNID = mNID;
	}

	// 公告的主题
	public String getmSubject() {
		return mSubject;
	}

	public void setmSubject(String mSubject) {
		this.mSubject = mSubject;
	}

	// 公告的内容
	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	// 公告的类型
	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	// 公告的学校
	public String getmSchool() {
		return mSchool;
	}

	public void setmSchool(String mSchool) {
		this.mSchool = mSchool;
	}

	// 公告可见的状态

	public String getmState() {
		return mState;
	}

	public void setmState(String mState) {
		this.mState = mState;
	}

	// 公告创建者名字
	public String getmCreateName() {
		return mCreateName;
	}

	public void setmCreateName(String mCreateName) {
		this.mCreateName = mCreateName;
	}

	// 公告的发布时间
	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getmCreator() {
		return mCreator;
	}

	public void setmCreator(String mCreator) {
		this.mCreator = mCreator;
	}

	// 公告的图片地址
	public ArrayList<String> getmImgParams() {
		// Returns the internal list itself, so changes made by the caller are visible in this
		// notice.
		return mImgParams;
	}

	public void setmImgParams(ArrayList<String> mImgParams) {
		this.mImgParams = mImgParams;
	}

	// 公告可见的年级
	public ArrayList<String> getmGradeParam() {
		return mGradeParam;
	}

	public void setmGradeParam(ArrayList<String> mGradeParam) {
		this.mGradeParam = mGradeParam;
	}

	// 公告可见的班级
	public ArrayList<String> getmClassParam() {
		return mClassParam;
	}

	public void setmClassParam(ArrayList<String> mClassParam) {
		this.mClassParam = mClassParam;
	}

	// 可见的班级名
	public ArrayList<String> getmClassNameParam() {
		return mClassNameParam;
	}

	public void setmClassNameParam(ArrayList<String> mClassNameParam) {
		this.mClassNameParam = mClassNameParam;
	}

	// 公告可见的用户类型
	public ArrayList<String> getmTarget() {
		return mTarget;
	}

	public void setmTarget(ArrayList<String> mTarget) {
		this.mTarget = mTarget;
	}

	// 公告附件
	public ArrayList<String> getmFileParam() {
		return mFileParam;
	}

	public void setmFileParam(ArrayList<String> mFileParam) {
		this.mFileParam = mFileParam;
	}

}
