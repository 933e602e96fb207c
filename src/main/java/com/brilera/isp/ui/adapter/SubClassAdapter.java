/*
 * Lists grades, and each row holds one checkbox per class in that grade. The selection list from
 * the caller is shared. Checking or unchecking a box adds or removes that class in place, and
 * getResult hands the same list back. Rows are inflated fresh on every call, so class checkboxes
 * are rebuilt from the current selection each time.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 年级列表 adapter
 * 
 */
public class SubClassAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
	private ArrayList<Grade> grades;	//数据源
	private LayoutInflater  inflater;
	private Context mContext;
	/**
	 * This is the caller's own list and is changed directly. contains and remove depend on how
	 * ClassInfo defines equality.
	 */
	private ArrayList<ClassInfo> selected;

	public SubClassAdapter(Context context, ArrayList<Grade> grades,ArrayList<ClassInfo> selected) {
		this.mContext = context;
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
	
	public ArrayList<ClassInfo> getResult() {
		return selected;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View lView;
		// convertView is ignored, because a reused row would already hold the previous grade's
		// checkboxes and the loop would append more.
		lView = inflater.inflate(R.layout.item_identitysubclass, parent, false);
		TextView name = (TextView) lView.findViewById(R.id.header_text);
		Grade grade = getItem(position);
		name.setText(grade.getGradename());
		LinearLayout content = (LinearLayout) lView.findViewById(R.id.classcontent);
		ArrayList<ClassInfo> infos = grade.getClasses();
		for(Iterator<ClassInfo> iterator = infos.iterator(); iterator.hasNext();){
			// 1px divider between class items
			if(content.getChildCount() > 0){
				View view = new View(mContext);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				content.addView(view);
			}
			ClassInfo classInfo = iterator.next();
			content.addView(getListItem(classInfo));
		}
		return lView;
	}
	
	private View getListItem(ClassInfo classInfo){
		View lView = inflater.inflate(R.layout.item_identitysubclass2, null);
		CheckBox checkBox = (CheckBox) lView.findViewById(R.id.checkclass);
		checkBox.setText(classInfo.getClassname());
		checkBox.setTag(classInfo);
		// The checked state is set before the listener is attached, so restoring it does not feed
		// back into the selection list.
		if(selected.contains(classInfo))
				checkBox.setChecked(true);
		else
			checkBox.setChecked(false);	
		checkBox.setOnCheckedChangeListener(this);
		return lView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in getListItem identifies which class was toggled.
		ClassInfo code = (ClassInfo) buttonView.getTag();
		if(isChecked){
			// The guard keeps the list free of duplicates if a box reports checked again.
			if(!selected.contains(code))
				selected.add(code);
		}else{
			selected.remove(code);
		}
	}
}
