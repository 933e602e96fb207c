package com.brilera.isp.controller.dao.identity;

/**
 * Home address of a guardian: city, area and street address.
 */
public class HomeaddressInfo {
	/**
	 * Codes and names are kept apart; getAllAddress uses only the names and the street address.
	 */
	private String citycode;
	private String cityname;
	private String areacode;
	private String areaname;
	private String address;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * City, area and street joined, leaving out the parts that are not set.
	 */
	public CharSequence getAllAddress() {
		// Parts are joined with no separator: city "A", area "B", address "C" give "ABC". When
		// none is set the result is empty.
		StringBuilder sb = new StringBuilder();
		if (cityname != null)
			sb.append(cityname);
		if (areaname != null)
			sb.append(areaname);
		if (address != null)
			sb.append(address);
		return sb.toString();
	}
}
