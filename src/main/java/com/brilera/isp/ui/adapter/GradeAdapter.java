/*
 * Lists the grades and, next to each, the names of the classes chosen for it, which are looked up
 * in a separate selected-grades list. changeSelect swaps that list and redraws.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;

import java.util.ArrayList;

/**
 * 年级列表 adapter，每个年级后面显示已选的班级
 * 
 */
public class GradeAdapter extends BaseAdapter {
	private ArrayList<Grade> grades;	//数据源
	private LayoutInflater  inflater;
	/**
	 * 已选的年级（带已选班级）
	 */
	private ArrayList<Grade> selected;

	public GradeAdapter(Context context, ArrayList<Grade> grades,ArrayList<Grade> selected) {
		this.grades = grades;
		inflater = LayoutInflater.from(context);
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return grades.size();
	}

	@Override
	public Grade getItem(int position) {
		return grades.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the selected list and redraws the rows so the class names follow the new selection.
	 */
	public void changeSelect(ArrayList<Grade> selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View lView = convertView;
		if(lView == null)
			lView = inflater.inflate(R.layout.item_identitygrade, parent, false);
		Grade grade = getItem(position);
		((TextView) lView.findViewById(R.id.name)).setText(grade.getGradename());
		// Stays empty when the grade is not selected or has no classes.
		String classes = "";
		// 已选年级按 gradecode 比较
		int index = selected.indexOf(grade);
		if(index >= 0 && selected.get(index).getClasses() != null){
			// For example, classes "A" and "B" give "A B " before the trim, which leaves "A B".
			for(ClassInfo classInfo : selected.get(index).getClasses()){
				classes += classInfo.getClassname() + " ";
			}
		}
		((TextView) lView.findViewById(R.id.textgrade)).setText(classes.trim());
		return lView;
	}
}
