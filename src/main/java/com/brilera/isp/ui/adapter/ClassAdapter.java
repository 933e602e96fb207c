/*
 * Shows the classes as check boxes and records the checked ones in a map keyed by class code. The
 * map is shared with the caller, which sees changes immediately and can also read them in list
 * order through getResult.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brilera.isp.R;
import com.brilera.isp.controller.dao.identity.ClassInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级列表 adapter
 * 
 */
public class ClassAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
	private ArrayList<ClassInfo> classes;	//数据源
	private LayoutInflater  inflater;
	/**
	 * 已选班级，以班级编码为键，勾选时直接修改
	 */
	private HashMap<String,ClassInfo> selected;

	public ClassAdapter(Context context, ArrayList<ClassInfo> classes,HashMap<String,ClassInfo> selected) {
		this.classes = classes;
		inflater = LayoutInflater.from(context);
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public ClassInfo getItem(int position) {
		return classes.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 按列表顺序返回已选的班级
	 */
	public ArrayList<ClassInfo> getResult() {
		ArrayList<ClassInfo> result = new ArrayList<ClassInfo>();
		for(ClassInfo classInfo : classes){
			if(selected.containsKey(classInfo.getClasscode()))
				result.add(selected.get(classInfo.getClasscode()));
		}
		return result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row is freshly inflated, so its check box has no listener until one is attached
		// below.
		View lView = inflater.inflate(R.layout.item_identitysubclass2, parent, false);
		CheckBox checkBox = (CheckBox) lView.findViewById(R.id.checkclass);
		ClassInfo classInfo = getItem(position);
		checkBox.setText(classInfo.getClassname());
		checkBox.setTag(classInfo);
		// The checked state is set before the listener is attached, so restoring it does not fire
		// onCheckedChanged.
		checkBox.setChecked(selected.containsKey(classInfo.getClasscode()));
		checkBox.setOnCheckedChangeListener(this);
		return lView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ClassInfo classInfo = (ClassInfo) buttonView.getTag();
		if(isChecked){
			// An existing entry for the same code is kept, so the first stored ClassInfo stays.
			if(!selected.containsKey(classInfo.getClasscode()))
				selected.put(classInfo.getClasscode(), classInfo);
		}else{
			selected.remove(classInfo.getClasscode());
		}
	}
}
