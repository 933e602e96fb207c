/*
 * Holds one class's id, code, name, monitor flag and subject list, and can be passed between
 * Android components as a Parcelable. writeToParcel and CREATOR move the four strings and then the
 * subject list in the same order, so both must change together. Subjects can be added one at a
 * time through addSubjects, which creates the list on first use.
 */
package com.brilera.isp.controller.dao.identity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One class of a grade, with the subjects taught in it. Two classes are equal when their
 * classcode matches, like Grade with its gradecode.
 */
public class ClassInfo implements Parcelable {
	private String classid;
	private String classcode;
	private String classname;
	private String ismonitor;
	private ArrayList<SubjectInfo> subjects;

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClasscode() {
		return classcode;
	}

	public void setClasscode(String classcode) {
		this.classcode = classcode;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getIsmonitor() {
		return ismonitor;
	}

	public void setIsmonitor(String ismonitor) {
		this.ismonitor = ismonitor;
	}

	public ArrayList<SubjectInfo> getSubjects() {
		return subjects;
	}

	public void setSubjects(ArrayList<SubjectInfo> subjects) {
		this.subjects = subjects;
	}

	public void addSubjects(SubjectInfo subject) {
		if (subjects == null) {
			subjects = new ArrayList<SubjectInfo>();
		}
		subjects.add(subject);
	}

	/**
	 * The classcode, as Grade.toString lists its classes.
	 */
	public String toString() {
		return classcode;
	}

	public static final Parcelable.Creator<ClassInfo> CREATOR = new Parcelable.Creator<ClassInfo>() {

		@Override
		public ClassInfo createFromParcel(Parcel source) {
			ClassInfo info = new ClassInfo();
			info.classid = source.readString();
			info.classcode = source.readString();
			info.classname = source.readString();
			info.ismonitor = source.readString();
			// The list is created before reading, so a ClassInfo read from a parcel always has a
			// non-null subjects list, even when no subjects were written.
			info.subjects = new ArrayList<SubjectInfo>();
			source.readTypedList(info.subjects, SubjectInfo.CREATOR);
			return info;
		}

		@Override
		public ClassInfo[] newArray(int size) {
			return new ClassInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(classid);
		dest.writeString(classcode);
		dest.writeString(classname);
		dest.writeString(ismonitor);
		// Written last, after the four strings, matching the read order in createFromParcel.
		dest.writeTypedList(subjects);
	}

	@Override
	public boolean equals(Object o) {
		// Only classcode counts; classid, classname, ismonitor and subjects are ignored.
		if (o instanceof ClassInfo)
			return this.classcode.equals(((ClassInfo) o).getClasscode());
		else
			return super.equals(o);
	}
}
