package com.brilera.isp.controller.dao.identity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The grades (with their classes) a teacher teaches. Two Gradeinfo values are the same when their
 * toString values match.
 */
public class Gradeinfo {
	private ArrayList<Grade> grades;

	public Gradeinfo() {
	}

	public Gradeinfo(ArrayList<Grade> grades) {
		this.grades = grades;
	}

	public ArrayList<Grade> getGrades() {
		return grades;
	}

	/**
	 * Creates the list on first add, so a Gradeinfo built with the no-argument constructor needs
	 * no setup.
	 */
	public void addGrade(Grade grade) {
		if (grades == null) {
			grades = new ArrayList<Grade>();
		}
		grades.add(grade);
	}

	/**
	 * Each grade's toString followed by a semicolon, e.g. "g1:c1,c2,;g2:c3,;".
	 */
	public String toString() {
		// Stays empty when grades is null or has no entries.
		String string = "";
		if (grades != null) {
			Iterator<Grade> i = grades.iterator();
			while (i.hasNext()) {
				string += i.next().toString() + ";";
			}
		}
		return string;
	}
}
