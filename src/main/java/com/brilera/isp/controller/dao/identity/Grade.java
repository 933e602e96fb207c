/*
 * Parcelable grade with a code, a name and a list of classes. The list grows through addClass,
 * which creates it on first use. writeToParcel and CREATOR must write and read the fields in the
 * same order: code, name, then the typed class list.
 */
package com.brilera.isp.controller.dao.identity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class Grade implements Parcelable {
	private String gradecode;
	private String gradename;

	public String getGradecode() {
		return gradecode;
	}

	public void setGradecode(String gradecode) {
		this.gradecode = gradecode;
	}

	public String getGradename() {
		return gradename;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename;
	}

	public ArrayList<ClassInfo> getClasses() {
		return classes;
	}

	public void setClasses(ArrayList<ClassInfo> classes) {
		this.classes = classes;
	}

	private ArrayList<ClassInfo> classes;

	/**
	 * Gives an empty string when there are no classes. Otherwise it gives the code, a colon, then
	 * each class's text followed by a comma. For example, two classes a and b under code G1 give
	 * "G1:a,b,".
	 */
	public String toString() {

		String string = "";
		if (classes != null && classes.size() != 0) {
			Iterator<ClassInfo> i = classes.iterator();
			string = gradecode + ":";
			while (i.hasNext()) {
				ClassInfo g = i.next();
				string += g.toString() + ",";
			}
		}
		return string;
	}

	public void addClass(ClassInfo classinfo) {
		if (classes == null) {
			classes = new ArrayList<ClassInfo>();
		}
		classes.add(classinfo);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them and always fills a fresh list, so
	 * classes is non-null after unparceling.
	 */
	public static final Parcelable.Creator<Grade> CREATOR = new Parcelable.Creator<Grade>() {

		@Override
		public Grade createFromParcel(Parcel source) {
			Grade info = new Grade();
			info.gradecode = source.readString();
			info.gradename = source.readString();
			info.classes = new ArrayList<ClassInfo>();
			source.readTypedList(info.classes, ClassInfo.CREATOR);
			return info;
		}

		@Override
		public Grade[] newArray(int size) {
			return new Grade[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(gradecode);
		dest.writeString(gradename);
		dest.writeTypedList(classes);
	}

	/**
	 * Grades match on gradecode alone, ignoring the name and classes. gradecode must be non-null
	 * on this side.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Grade)
			return this.gradecode.equals(((Grade) o).getGradecode());
		else
			return super.equals(o);
	}
}
