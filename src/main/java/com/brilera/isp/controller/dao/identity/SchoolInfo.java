/*
 * Holds a school's area, city, school type and school, each as a code and a name, and travels
 * between Android components as a Parcelable. toString joins only the four codes, so two objects
 * with equal codes but different names give the same string. writeToParcel and CREATOR move all
 * eight strings in one fixed order, so they must change together.
 */
package com.brilera.isp.controller.dao.identity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school picked in the identity screens, with its area, city and school type. Two schools
 * are the same when their toString values match.
 */
public class SchoolInfo implements Parcelable {
	private String areacode;
	private String areaname;
	private String citycode;
	private String cityname;
	private String schooltypecode;
	private String schooltypename;
	private String schoolcode;
	private String schoolname;

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getSchooltypecode() {
		return schooltypecode;
	}

	public void setSchooltypecode(String schooltypecode) {
		this.schooltypecode = schooltypecode;
	}

	public String getSchooltypename() {
		return schooltypename;
	}

	public void setSchooltypename(String schooltypename) {
		this.schooltypename = schooltypename;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	/**
	 * The codes only, e.g. "a1:c1:l:s1", so a school is told apart by area, city, type and code.
	 */
	public String toString() {
		// String concatenation turns an unset code into the text "null"; e.g. with only schoolcode
		// s1 set this gives "null:null:null:s1".
		return areacode + ":" + citycode + ":" + schooltypecode + ":" + schoolcode;
	}

	public static final Parcelable.Creator<SchoolInfo> CREATOR = new Parcelable.Creator<SchoolInfo>() {

		@Override
		public SchoolInfo createFromParcel(Parcel source) {
			// Each readString returns the next value in write order, so areacode is read first and
			// schoolname last, mirroring writeToParcel.
			SchoolInfo info = new SchoolInfo();
			info.areacode = source.readString();
			info.areaname = source.readString();
			info.citycode = source.readString();
			info.cityname = source.readString();
			info.schooltypecode = source.readString();
			info.schooltypename = source.readString();
			info.schoolcode = source.readString();
			info.schoolname = source.readString();
			return info;
		}

		@Override
		public SchoolInfo[] newArray(int size) {
			return new SchoolInfo[size];
		}
	};

	/**
	 * 0: the parcel carries no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// The order here fixes the parcel layout; createFromParcel must read the same eight
		// strings in the same sequence.
		dest.writeString(areacode);
		dest.writeString(areaname);
		dest.writeString(citycode);
		dest.writeString(cityname);
		dest.writeString(schooltypecode);
		dest.writeString(schooltypename);
		dest.writeString(schoolcode);
		dest.writeString(schoolname);
	}
}
