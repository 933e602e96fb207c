/*
 * Holds one class's name, code, optional id and an optional combined name. The JSONObject
 * constructor reads classcode and classname, then reads classId only when it is present.
 * parseJsonObject does nothing and returns null, so ClassOfGrade and GradeClassTree build empty
 * instances and fill them through setters.
 */
package com.brilera.isp.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** [班级实体类] <br/> 
 */
public class Classes extends SerializableEntity{

	private static final long serialVersionUID = 8407619810258103882L;
	private String mClassname;
	private String mClassCode;
	private String mClassId;
	/*
	 * 班级所属年级名称
	 */
	private String mClassAllName;
	
	public String getmClassAllName() {
		return mClassAllName;
	}
	public void setmClassAllName(String mClassAllName) {
		this.mClassAllName = mClassAllName;
	}
	
	public Classes() {
		super();
	}
	public Classes(JSONObject mJsonObject) {
		super(mJsonObject);
		// If classcode is missing, the exception skips classname and classId too, leaving all
		// three unset.
		try {
			setmClassCode(mJsonObject.getString("classcode"));
			setmClassname(mJsonObject.getString("classname"));
			// An absent classId leaves mClassId null rather than failing.
			if (mJsonObject.has("classId")) {
				setmClassId(mJsonObject.getString("classId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getmClassname() {
		return mClassname;
	}
	public void setmClassname(String mClassname) {
		this.mClassname = mClassname;
	}
	public String getmClassCode() {
		return mClassCode;
	}
	public void setmClassCode(String mClassCode) {
		this.mClassCode = mClassCode;
	}
	
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getmClassId() {
		return mClassId;
	}
	
	public void setmClassId(String mClassId) {
		this.mClassId = mClassId;
	}
	@Override
	public SerializableEntity parseJsonObject(JSONObject mJsonObject) {
		return null;
	}
}
