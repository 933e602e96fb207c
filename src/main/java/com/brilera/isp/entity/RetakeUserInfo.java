/*
 * Holds one user's id plus role code, school, enter-year and province, city and county ids, filled
 * from the "model" object of a JSON response by parseJsonObject.
 */
package com.brilera.isp.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class RetakeUserInfo extends SerializableEntity {
	
	/**
	 * Read from the "uuid" key; stays null until parsed.
	 */
	private String uId;

	private int countyId;
	private int roleCole;
	private int enterYears;
	private int schoolId;
	private int cityId;//市ID
	private int provinceId;//省ID
	
	
	
	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public int getCountyId() {
		return countyId;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public int getRoleCole() {
		return roleCole;
	}

	public void setRoleCole(int roleCole) {
		this.roleCole = roleCole;
	}

	public int getEnterYears() {
		return enterYears;
	}

	public void setEnterYears(int enterYears) {
		this.enterYears = enterYears;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	
	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	
	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	

	/**
	 * Hands the JSON to the superclass constructor, which decides what happens with it.
	 */
	public RetakeUserInfo(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public SerializableEntity parseJsonObject(JSONObject jsonObject) {
		
		try {
			// Throws JSONException if "model" is absent or not an object, so no field is set.
			JSONObject json =  jsonObject.getJSONObject("model");
			setuId(json.getString("uuid"));
			setRoleCole(json.getInt("roleCode"));
			setSchoolId(json.getInt("schoolId"));
			setEnterYears(json.getInt("enterYears"));
			setProvinceId(json.getInt("provinceId"));
			setCityId(json.getInt("cityId"));
			setCountyId(json.getInt("countyId"));
		} catch (JSONException e) {
			// The keys are read in order, so a missing "enterYears" leaves uId, roleCole and
			// schoolId set while provinceId, cityId and countyId stay 0.
			e.printStackTrace();
		}
		
		// Returned even when parsing stopped partway.
		return this;
	}

}
