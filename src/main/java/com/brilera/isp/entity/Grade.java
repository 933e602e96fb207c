/*
 * Holds one grade's name, id and an integer print flag, filled from JSON by parseJsonObject, which
 * returns null and keeps the values on this object.
 */
package com.brilera.isp.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** [ 年级 ] <br/> 
 * [包含 年级名称、ID、相对打印标识] <br/>
 */
public class Grade extends SerializableEntity{

	private static final long serialVersionUID = 6402963105589095972L;
	// 年级名称
	private String mGradeName;
	// 年级ID
	private String mGradeID;
	// 打印标识
	private int mRelType;
	
	public String getmGradeName() {
		return mGradeName;
	}
	public void setmGradeName(String mGradeName) {
		this.mGradeName = mGradeName;
	}
	public String getmGradeID() {
		return mGradeID;
	}
	public void setmGradeID(String mGradeID) {
		this.mGradeID = mGradeID;
	}
	public int getmRelType() {
		return mRelType;
	}
	public void setmRelType(int mRelType) {
		this.mRelType = mRelType;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public Grade(JSONObject object){
		super(object);
	}
	@Override
	public SerializableEntity parseJsonObject(JSONObject mJsonObject) {
		try{
			setmGradeName(mJsonObject.getString("gradeName"));
			// getInt needs a number here; if relType is missing or not numeric, the exception
			// stops parsing before gradeId, leaving mGradeID unset and mRelType unchanged.
			setmRelType(mJsonObject.getInt("relType"));
			setmGradeID(mJsonObject.getString("gradeId"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}
	
}
