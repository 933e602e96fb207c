/*
 * Holds a subject code and name, set only by the constructor and never changed, and sends them
 * through Android parcels, e.g. for ClassInfo's subject list.
 */
package com.brilera.isp.controller.dao.identity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subject taught in a class: its code and name.
 */
public class SubjectInfo implements Parcelable {
	private String subjectcode;
	private String subjectname;

	public SubjectInfo(String subjectcode, String subjectname) {
		this.subjectcode = subjectcode;
		this.subjectname = subjectname;
	}

	public String getSubjectcode() {
		return subjectcode;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public static final Parcelable.Creator<SubjectInfo> CREATOR = new Parcelable.Creator<SubjectInfo>() {

		@Override
		public SubjectInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first string read becomes subjectcode
			// and the second subjectname, matching writeToParcel.
			return new SubjectInfo(source.readString(), source.readString());
		}

		@Override
		public SubjectInfo[] newArray(int size) {
			return new SubjectInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(subjectcode);
		dest.writeString(subjectname);
	}
}
