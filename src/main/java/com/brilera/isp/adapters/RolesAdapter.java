/*
 * Shows a list of user roles, each row with a nickname, an avatar and a check mark. The mark
 * appears only on the row whose position equals the index passed to setSelectLoginUser. Rows reuse
 * their child views through a ViewHolder kept in the view's tag.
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

public class RolesAdapter extends CommonBaseAdapter<UserInfo> {
	/**
	 * The position of the checked row; -1 matches no position, so no row is checked at first.
	 */
	private int mCheckStatesIndex = -1;

	public RolesAdapter(Context mContext, List<UserInfo> rolesUserList) {
		super(mContext, rolesUserList);
	}

	/**
	 * Only stores the index. Rows show the change the next time getView runs for them.
	 */
	public void setSelectLoginUser(int index) {
		mCheckStatesIndex = index;
	}

	private static class ViewHolder {
		ImageView ivHead;
		ImageView mSelectImage;
		TextView tvNick;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		UserInfo user = mList.get(i);
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.roles_item, null);
			vh.ivHead = (ImageView) view.findViewById(R.id.iv_role_head);
			vh.tvNick = (TextView) view.findViewById(R.id.tv_role_nick);
			vh.mSelectImage = (ImageView) view
					.findViewById(R.id.accountSelectImageView);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		vh.tvNick.setText(user.getNickName());
		displayPhoto(user.getImgSign(),vh.ivHead);
		// GONE takes the mark out of the layout on unchecked rows, and a recycled row has it
		// turned back on only when it is the selected one.
		if (i == mCheckStatesIndex) {
			vh.mSelectImage.setVisibility(View.VISIBLE);
		} else {
			vh.mSelectImage.setVisibility(View.GONE);
		}
		return view;
	}
	
	private void displayPhoto(String url, ImageView imageView) {
		ImageLoaderManager.displayImagePhoto(mContext, url, imageView);
	}

}
