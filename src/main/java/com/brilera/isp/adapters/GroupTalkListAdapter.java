/*
 * Shows each GroupInfo from the inherited list as a row holding the group's name, reusing recycled
 * rows through a view holder stored in the row's tag.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.db.entity.GroupInfo;

import java.util.List;

public class GroupTalkListAdapter extends CommonBaseAdapter<GroupInfo> {


	public GroupTalkListAdapter(Context mContext, List<GroupInfo> gTalkElements){
		super(mContext, gTalkElements);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupInfo item = mList.get(position);
		ViewHolder holder ;
		// A fresh row looks up its views once and keeps them in the tag, and a recycled row reads
		// them back, so both branches leave holder pointing at this row's views.
		if(convertView == null){
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_group_talk, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_group_talk_name);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_group_talk_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(item.getGroupName());
		return convertView;
	}

	private static class ViewHolder{
		TextView name;
		ImageView photo;
	}
}
