/*
 * Holds one notice: its id, subject, content, school, state, target, creator name, date and string
 * lists for images, grades and classes. The JSON constructor hands the object to
 * SerializableEntity, and parseJsonObject reads the fixed keys in order, turning the three arrays
 * into String arrays through toStringArray. A JSONException is printed and swallowed, so a bad
 * field leaves a partly filled notice with no signal to the caller.
 */
package com.brilera.isp.db.entity;

import com.brilera.isp.entity.SerializableEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfo extends SerializableEntity {

    /**
     * A pinned value stops Java deserialization from rejecting stored notices over a computed id
     * mismatch.
     */
    private static final long serialVersionUID = -2522381432564373321L;
    private String mContent;

    /**
     * Passes the JSON straight to SerializableEntity; this constructor sets no field of its own.
     */
    public NoticeInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    private String mNID;
    private String mSubject;
    private String[] mImgParams;
    /**
     * No parse step fills mType; it changes only through setmType.
     */
    private String[] mType;
    private String mSchool;
    private String[] mGradeParam;
    private String[] mClassParam;
    private String mTarget;
    private String mState;
    private String mCreateName;
    private String mDate;

    @Override
    public SerializableEntity parseJsonObject(JSONObject jsonObject) {

        // Keys are read strictly in this order, so an error at, say, "school" leaves content,
        // ctName, ctDate and nId set and everything after it untouched.
        try {
            setmContent(jsonObject.getString("content"));
            setmCreateName(jsonObject.getString("ctName"));
            setmDate(jsonObject.getString("ctDate"));
            setmNID(jsonObject.getString("nId"));
            setmSchool(jsonObject.getString("school"));
            setmState(jsonObject.getString("state"));

            setmSubject(jsonObject.getString("subject"));
            setmTarget(jsonObject.getString("target"));
            // A missing array still ends the parse; each array that is read is stored in the
            // image, grade or class field.
            setmImgParams(toStringArray(jsonObject.getJSONArray("imgsParam")));
            setmGradeParam(toStringArray(jsonObject.getJSONArray("gradeParam")));
            setmClassParam(toStringArray(jsonObject.getJSONArray("clasParam")));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The result is always null, and parsed values are reached through this object's getters.
        return null;
    }

    /**
     * Copies each element with getString, so ["a", 2] becomes {"a", "2"} and an empty array gives
     * a zero-length one; a failing element aborts the whole copy.
     */
    private static String[] toStringArray(JSONArray array) throws JSONException {
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    public String getmNID() {
        return mNID;
    }

    public void setmNID(String mNID) {
        this.mNID = mNID;
    }

    public String getmSubject() {
        return mSubject;
    }

    public void setmSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String[] getmImgParams() {
        return mImgParams;
    }

    public void setmImgParams(String[] mImgParams) {
        this.mImgParams = mImgParams;
    }

    public String[] getmType() {
        return mType;
    }

    public void setmType(String[] mType) {
        this.mType = mType;
    }

    public String getmSchool() {
        return mSchool;
    }

    public void setmSchool(String mSchool) {
        this.mSchool = mSchool;
    }

    public String[] getmGradeParam() {
        return mGradeParam;
    }

    public void setmGradeParam(String[] mGradeParam) {
        this.mGradeParam = mGradeParam;
    }

    public String[] getmClassParam() {
        return mClassParam;
    }

    public void setmClassParam(String[] mClassParam) {
        this.mClassParam = mClassParam;
    }

    public String getmTarget() {
        return mTarget;
    }

    public void setmTarget(String mTarget) {
        this.mTarget = mTarget;
    }

    public String getmState() {
        return mState;
    }

    public void setmState(String mState) {
        this.mState = mState;
    }

    public String getmCreateName() {
        return mCreateName;
    }

    public void setmCreateName(String mCreateName) {
        this.mCreateName = mCreateName;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    /**
     * Exposes the serialVersionUID constant through a static getter.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
