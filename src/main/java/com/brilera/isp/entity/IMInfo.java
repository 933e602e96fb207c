/*
 * Holds the instant messaging server settings: domain, IP, port, protocol, server type and
 * resource, all as strings. parseJsonObject reads them from a JSON object and, unlike the other
 * entity parsers, returns this, so a call can be chained. toString lists every field in one line.
 */
package com.brilera.isp.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该实体负责即时通讯IM的基本信息
 *
 */
public class IMInfo extends SerializableEntity{

	private static final long serialVersionUID = 4717969135139432367L;
	
	private String mDomain;
	private String mIp;
	private String mResouce;
	/**
	 * Kept as text as read from JSON, so any numeric use needs a conversion.
	 */
	private String mPort;
	private String mProtocol;
	private String mServerType;
	
	public IMInfo(JSONObject object) {
		super(object);
	}
	public IMInfo(){
		
	}
	
	
	
	@Override
	public String toString() {
		return "IMInfo [mDomain=" + mDomain + ", mResouce=" + mResouce
				+ ", mPort=" + mPort + ", mProtocol=" + mProtocol
				+ ", mServerType=" + mServerType + ", mIp=" + mIp + "]";
	}
	
	
	public String getmDomain() {
		return mDomain;
	}

	public void setmDomain(String mDomain) {
		this.mDomain = mDomain;
	}

	public String getmResouce() {
		return mResouce;
	}

	public void setmResouce(String mResouce) {
		this.mResouce = mResouce;
	}

	public String getmPort() {
		return mPort;
	}

	public void setmPort(String mPort) {
		this.mPort = mPort;
	}

	public String getmProtocol() {
		return mProtocol;
	}

	public void setmProtocol(String mProtocol) {
		this.mProtocol = mProtocol;
	}
	public String getmServerType() {
		return mServerType;
	}


	public void setmServerType(String mServerType) {
		this.mServerType = mServerType;
	}

	public String getmIp() {
		return mIp;
	}

	public void setmIp(String mIp) {
		this.mIp = mIp;
	}



	public static long getSerialversionuid() {
		return serialVersionUID;
	}



	@Override
	public SerializableEntity parseJsonObject(JSONObject mJsonObject) {
		try{
			// Keys are read in this order and the first missing one stops parsing, so without port
			// the server type, protocol and resource stay unset, yet this is still returned.
			setmDomain(mJsonObject.getString("domain"));
			setmIp(mJsonObject.getString("ip"));
			setmPort(mJsonObject.getString("port"));
			setmServerType(mJsonObject.getString("serverType"));
			setmProtocol(mJsonObject.getString("protocol"));
			setmResouce(mJsonObject.getString("resource"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return this;
	}

}
