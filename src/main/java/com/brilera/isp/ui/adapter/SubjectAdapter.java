/*
 * Lists subjects, with each row showing the subject name and the class names chosen for it. The
 * choices come from a SparseArray keyed by row position, and the names are joined with "、".
 * changeSelect swaps in a new map and redraws the list.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.SubjectInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubjectAdapter extends BaseAdapter{
	private List<SubjectInfo> subjectInfos;	//数据源
	private Context mContext;
	/**
	 * Keys are list positions, not subject ids, so the map only matches while the subject order
	 * stays the same.
	 */
	private SparseArray<ArrayList<ClassInfo>> selected;

	public SubjectAdapter(Context context, List<SubjectInfo> subjectInfos,
			SparseArray<ArrayList<ClassInfo>> selected) {
		mContext = context;
		this.subjectInfos = subjectInfos;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return subjectInfos.size();
	}

	@Override
	public SubjectInfo getItem(int position) {
		return subjectInfos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View lView;
		if(convertView != null)
			lView = convertView;
		else
			lView = LayoutInflater.from(mContext).inflate(
					R.layout.item_identitygrade, parent, false);
		TextView name = (TextView) lView.findViewById(R.id.name);
		SubjectInfo subjectInfo = getItem(position);
		name.setText(subjectInfo.getSubjectname());
		TextView subject = (TextView) lView.findViewById(R.id.textgrade);
		// indexOfKey returns a negative value when the key is absent. Rows with no entry are
		// cleared so a recycled view does not keep another subject's text.
		if(selected.indexOfKey(position) > -1){
			ArrayList<ClassInfo> classes = selected.get(position);
			String result = "";
			ClassInfo   type;
			for (Iterator<ClassInfo> iterator = classes.iterator(); iterator.hasNext();) {
				type = iterator.next();
				// The separator is added only between names, so A, B and C give "A、B、C" and an
				// empty list gives "".
				if(!TextUtils.isEmpty(result))
					result = result.concat("、");
				result = result.concat(type.getClassname());
			}
			subject.setText(result);
		}else{
			subject.setText("");
		}	
		return lView;		
	}
	
	public void changeSelect(SparseArray<ArrayList<ClassInfo>> selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}
	
}
