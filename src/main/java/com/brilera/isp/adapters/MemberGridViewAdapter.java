/*
 * Shows each user of the inherited list as a grid cell with nickname and photo, caching the cell's
 * views in a holder kept in the view tag.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.UserInfo;

import java.util.List;

public class MemberGridViewAdapter extends CommonBaseAdapter<UserInfo> {

	public MemberGridViewAdapter(Context mContext, List<UserInfo> mList) {
		super(mContext, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo item = mList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.member_grid_item, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(
					R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(
					R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(item.getNickName());
		// Rebound on every call because a recycled cell would otherwise keep the previous user's
		// photo.
		displayPhoto(item.getImgSign(), holder.photo);
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView photo;
	}

	private void displayPhoto(String url, ImageView imageView) {

		// Photos go through the loader's photo display, unlike the top-crop display the other
		// adapters use for images.
		ImageLoaderManager.displayImagePhoto(mContext, url, imageView);
	}
}
