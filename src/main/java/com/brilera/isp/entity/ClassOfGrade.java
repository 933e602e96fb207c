/*
 * Holds one grade's id and name plus its classes, read from a JSON object whose classInfo array
 * lists each class. parseJsonObject writes into this object's fields and returns null, so callers
 * use the getters after it. A missing key stops parsing there, and fields not yet reached keep
 * their old values.
 */
package com.brilera.isp.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** [年级的实体类，包括班级列表]<br/> 
 */
public class ClassOfGrade extends SerializableEntity{

	private static final long serialVersionUID = -388557530845602379L;
	private String mGradeId;
	private String mGradeName;
	ArrayList<Classes> mClasses;
	
	
	public ClassOfGrade(JSONObject object) {
		super(object);
	}
	public ClassOfGrade() {
	}
	
	@Override
	public SerializableEntity parseJsonObject(JSONObject mJsonObject) {
		try{
			setmGradeId(mJsonObject.getString("gradeId"));
			setmGradeName(mJsonObject.getString("gradeName"));
			
			JSONArray array = mJsonObject.getJSONArray("classInfo");
			// Assigned before the loop, so if entry three of five fails, this field is left
			// holding the first two.
			mClasses = new ArrayList<Classes>();
			for (int i = 0; i < array.length(); i++) {
				Classes classes = new Classes();
				JSONObject jo = array.getJSONObject(i);
				// classId is stored as the class code, not as mClassId.
				classes.setmClassCode(jo.getString("classId"));
				classes.setmClassname(jo.getString("className"));
				mClasses.add(classes);
			}
			setmClasses(mClasses);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}

	public String getmGradeId() {
		return mGradeId;
	}

	public void setmGradeId(String mGradeId) {
		this.mGradeId = mGradeId;
	}

	public String getmGradeName() {
		return mGradeName;
	}

	public void setmGradeName(String mGradeName) {
		this.mGradeName = mGradeName;
	}

	public ArrayList<Classes> getmClasses() {
		return mClasses;
	}

	public void setmClasses(ArrayList<Classes> mClasses) {
		this.mClasses = mClasses;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
