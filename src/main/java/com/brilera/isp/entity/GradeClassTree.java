/*
 * Holds one grade with its id, name, code, phase type and classes, read from a JSON object whose
 * classList array describes each class. parseJsonObject fills this object's fields and returns
 * null. Each class entry becomes a fresh Classes object built through setters; unlike the JSON
 * constructor of Classes, this reads classId as the id and treats classcode as optional.
 */
package com.brilera.isp.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeClassTree extends SerializableEntity{

	private static final long serialVersionUID = -388557530845602379L;
	private String mGradeId;
	private ArrayList<Classes> mClasses;
	private String mPhaseType;
	private String mGradecode;
	private String mGradename;
	
	public GradeClassTree(JSONObject object) {
		super(object);
	}
	public GradeClassTree() {

	}
	
	@Override
	public SerializableEntity parseJsonObject(JSONObject mJsonObject) {
		try{
			setmGradeId(mJsonObject.getString("gradeId"));
			setmGradename(mJsonObject.getString("gradename"));
			setmGradecode(mJsonObject.getString("gradecode"));
			setmPhaseType(mJsonObject.getString("phaseType"));
			
			JSONArray array = mJsonObject.getJSONArray("classList");
			// Set on the field before the loop, so a bad third entry leaves the first two classes
			// here; an empty classList gives an empty list, not null.
			mClasses = new ArrayList<Classes>();
			for (int i = 0; i < array.length(); i++) {
				Classes classes = new Classes();
				JSONObject jo = array.getJSONObject(i);
				classes.setmClassId(jo.getString("classId"));
				classes.setmClassname(jo.getString("classname"));
				// Entries without classcode keep a null code instead of stopping the whole tree.
				if (jo.has("classcode")) {
					classes.setmClassCode(jo.getString("classcode"));
				}
				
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

	public ArrayList<Classes> getmClasses() {
		return mClasses;
	}

	public void setmClasses(ArrayList<Classes> mClasses) {
		this.mClasses = mClasses;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getmPhaseType() {
		return mPhaseType;
	}
	
	public void setmPhaseType(String mPhaseType) {
		this.mPhaseType = mPhaseType;
	}
	
	public String getmGradecode() {
		return mGradecode;
	}
	
	public void setmGradecode(String mGradecode) {
		this.mGradecode = mGradecode;
	}
	
	public String getmGradename() {
		return mGradename;
	}
	
	public void setmGradename(String mGradename) {
		this.mGradename = mGradename;
	}

}
