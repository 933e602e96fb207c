/*
 * Holds one homework subject's code, name and optional teacher default, read from the keys
 * subjectCode, subjectName and teachSub. The JSON constructor calls parseJsonObject, which fills
 * the fields and returns null; the empty constructor leaves all three null so they can be filled
 * through setters.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业学科实体类<br/> 
 */
public class HomeworkSubject implements Serializable {

	private static final long serialVersionUID = -2522381432564373321L;
	private String mSubjectID;
	private String mSubjectName;
	/**
	 * 默认值
	 */
	private String mTeacherDefault;
	
	public HomeworkSubject(){
		
	}
	
	public HomeworkSubject(JSONObject mJsonObject){
		parseJsonObject(mJsonObject);
	}
	
	public SerializableEntity parseJsonObject(JSONObject mJsonObject){
		try{
			setmSubjectID(mJsonObject.getString("subjectCode"));
			setmSubjectName(mJsonObject.getString("subjectName"));
			// teachSub is optional, and mTeacherDefault stays null when it is absent; when
			// subjectCode or subjectName is missing, this check is never reached.
			if(mJsonObject.has("teachSub")){
				setmTeacherDefault(mJsonObject.getString("teachSub"));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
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

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getmTeacherDefault() {
		return mTeacherDefault;
	}

	public void setmTeacherDefault(String mTeacherDefault) {
		this.mTeacherDefault = mTeacherDefault;
	}

	
}
