/*
 * Holds an organization's area, city, office type and organization, each as a code and a name, and
 * lets it travel between Android components as a Parcelable. writeToParcel writes the eight
 * strings in a fixed order and CREATOR reads them back in that same order; the two must change
 * together, since a parcel carries no field names.
 */
package com.brilera.isp.controller.dao.identity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An organization (office) picked in the identity screens, with its area, city and office type.
 */
public class OrganizeInfo implements Parcelable {
	private String areacode;
	private String areaname;
	private String citycode;
	private String cityname;
	private String officetypecode;
	private String officetypename;
	private String orgcode;
	private String orgname;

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

	public String getOfficetypecode() {
		return officetypecode;
	}

	public void setOfficetypecode(String officetypecode) {
		this.officetypecode = officetypecode;
	}

	public String getOfficetypename() {
		return officetypename;
	}

	public void setOfficetypename(String officetypename) {
		this.officetypename = officetypename;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public static final Parcelable.Creator<OrganizeInfo> CREATOR = new Parcelable.Creator<OrganizeInfo>() {

		@Override
		public OrganizeInfo createFromParcel(Parcel source) {
			// Fields are filled directly rather than through setters; each readString returns the
			// next value written, so the order below mirrors writeToParcel line for line.
			OrganizeInfo info = new OrganizeInfo();
			info.areacode = source.readString();
			info.areaname = source.readString();
			info.citycode = source.readString();
			info.cityname = source.readString();
			info.officetypecode = source.readString();
			info.officetypename = source.readString();
			info.orgcode = source.readString();
			info.orgname = source.readString();
			return info;
		}

		@Override
		public OrganizeInfo[] newArray(int size) {
			return new OrganizeInfo[size];
		}
	};

	/**
	 * 0 means the parcel holds no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Areacode goes first and orgname last; adding a field means appending it here and reading
		// it at the same place in createFromParcel.
		dest.writeString(areacode);
		dest.writeString(areaname);
		dest.writeString(citycode);
		dest.writeString(cityname);
		dest.writeString(officetypecode);
		dest.writeString(officetypename);
		dest.writeString(orgcode);
		dest.writeString(orgname);
	}
}
