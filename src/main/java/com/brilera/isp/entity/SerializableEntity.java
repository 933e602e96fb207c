/*
 * Base for entities built from a JSONObject, which the one-argument constructor passes to the
 * subclass's parseJsonObject.
 */
package com.brilera.isp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class SerializableEntity implements Serializable,Parcelable {
	private static final long serialVersionUID = -6815608671195900656L;

	public SerializableEntity(){
	}
	public SerializableEntity(JSONObject json){
		// Runs before subclass field initializers, so any field that has an initializer overwrites
		// what parseJsonObject assigned.
		parseJsonObject(json);
	}
	
	
	public abstract SerializableEntity parseJsonObject(JSONObject json);

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
}
