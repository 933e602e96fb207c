/*
 * NoticeItemInfo is a lighter form of a campus notice, filled from a top-level JSON object during
 * construction. parseJsonObject copies the scalar keys, including the raw "imgs" string into
 * mImages, and turns the "imgsParam" array into a String array. The grade, class and target arrays
 * are never filled by parsing and stay null unless their setters are called. An empty imgsParam
 * also leaves mImgParams null.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:返回的单条校园公告详细情况
 */
public class NoticeItemInfo implements Serializable {

	/**
	 * Carries the same numeric value as NoticeInfo's identifier; each class has its own stream
	 * identity, so the values do not clash.
	 */
	private static final long serialVersionUID = -2522381432564373321L;

	// 公告ID
	private String mNID;
	// 公告主题
	private String mSubject;
	// 公告内容
	private String mContent;
	// 公告图片
	private String[] mImgParams;
	// 公告类型
	private String mType;
	// 公告发布的学校
	private String mSchool;
	// 公告的可见年级
	private String[] mGradeParam;
	// 公告的可见班级
	private String[] mClassParam;
	// 公告的可见对象
	private String[] mTarget;
	// 公告发布的状态
	private String mState;
	// 公告图片
	private String mImages;

	// 公告创建者
	private String mCreator;
	// 创建者名字
	private String mCreateName;
	// 公告发布的时间
	private String mDate;

	
	/**
	 * Parsing happens during construction, and its null return is discarded.
	 */
	public NoticeItemInfo(JSONObject object) {
		parseJsonObject(object);
	}

	/**
	 * Reads keys at the top level of the object, not under "model". It always returns null, and on
	 * any missing key it stops and keeps the fields set so far.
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
			// "imgs" is kept as a single string, separate from the per-image array parsed just
			// below.
			setmImages(object.getString("imgs"));
			// Required key: a missing imgsParam throws and leaves mImgParams null.
			JSONArray imgsParam = object.getJSONArray("imgsParam");
			if (imgsParam.length() != 0) {
				// Sized to the JSON array length, so the array has no trailing null slots; three
				// entries give a length-3 array.
				mImgParams = new String[imgsParam.length()];
				for (int i = 0; i < imgsParam.length(); i++) {
					mImgParams[i] = imgsParam.getString(i);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always null; callers use the constructed object.
		return null;
	}

	public String getmImages() {
		return mImages;
	}

	public void setmImages(String mImages) {
		this.mImages = mImages;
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

	// 公告的图片地址
	public String[] getmImgParams() {
		return mImgParams;
	}

	public void setmImgParams(String[] mImgParams) {
		this.mImgParams = mImgParams;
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

	// 公告可见的年级
	public String[] getmGradeParam() {
		// Not filled by parseJsonObject, so this returns null unless setmGradeParam was called.
		return mGradeParam;
	}

	public void setmGradeParam(String[] mGradeParam) {
		this.mGradeParam = mGradeParam;
	}

	// 公告可见的班级
	public String[] getmClassParam() {
		return mClassParam;
	}

	public void setmClassParam(String[] mClassParam) {
		this.mClassParam = mClassParam;
	}

	// 公告可见的用户类型
	public String[] getmTarget() {
		return mTarget;
	}

	public void setmTarget(String[] mTarget) {
		this.mTarget = mTarget;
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

}
