/*
 * Renders contact search results from the list held by CommonBaseAdapter and highlights the search
 * text in green. A section label appears on the first row and then wherever an item's type differs
 * from the one before it, so the list is expected to be grouped by type. Type 0 rows show the
 * login-account line and fall back to the default avatar, while other types hide that line and
 * fall back to the group icon. setColorText has to be called before rows with non-empty text are
 * bound.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.entity.ContactSearchResultInfo;
import com.brilera.isp.utils.StringUtil;

import java.util.List;

public class ContactSearchAdapter extends CommonBaseAdapter<ContactSearchResultInfo> {
	/**
	 * Text to highlight. getView passes it to String.replace, which throws NullPointerException if
	 * it is still null when a field is non-empty.
	 */
	private String searchText;
	
	public ContactSearchAdapter(Context mContext, List<ContactSearchResultInfo> mList) {
		super(mContext, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactSearchResultInfo item = mList.get(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.contact_search_list_item, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			holder.userNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.llUserName = (LinearLayout) convertView.findViewById(R.id.ll_username);

			holder.info = (TextView) convertView.findViewById(R.id.tvAuthInfo);
			holder.viewSplit = (LinearLayout) convertView.findViewById(R.id.view_split);
			holder.llInfo = (LinearLayout) convertView.findViewById(R.id.ll_info);
			holder.llLabel = (LinearLayout) convertView.findViewById(R.id.ll_label);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The split line is hidden first, so a reused row shows it only when the branch below
		// turns it back on.
		holder.viewSplit.setVisibility(View.GONE);
		// The first row always gets the label text of the first section.
		if (position == 0) {
			holder.llLabel.setVisibility(View.VISIBLE);
			holder.label.setText("联系人");
		} else {
			final ContactSearchResultInfo item1 = mList.get(position - 1);
			final ContactSearchResultInfo item2 = mList.get(position);

			// A label appears only where the type changes. For types 0, 0, 1, 1, labels show at
			// positions 0 and 2, and position 2 also shows the split line.
			if (item1.getType() == item2.getType()) {
				holder.llLabel.setVisibility(View.GONE);
			} else {
				holder.llLabel.setVisibility(View.VISIBLE);
				holder.label.setText("群组");
				holder.viewSplit.setVisibility(View.VISIBLE);
			}
		}

		if (item.getType() == 0) {
			holder.llUserName.setVisibility(View.VISIBLE);
		} else {
			holder.llUserName.setVisibility(View.GONE);
		}

		String loginAccount = item.getUserName();
		if (StringUtil.notEmpty(loginAccount)) {
			// Every occurrence of searchText is wrapped in a green font tag, and Html.fromHtml
			// renders the result. For example, "li" in "alice" becomes "a<font
			// color=green>li</font>ce".
			loginAccount = loginAccount.replace(searchText, "<font color=green>" + searchText + "</font>");
			holder.userName.setText(Html.fromHtml(loginAccount));
		} else {
			holder.userName.setText(loginAccount);
		}

		String name = item.getName();
		if (StringUtil.notEmpty(name)) {
			name = name.replace(searchText, "<font color=green>" + searchText + "</font>");
			holder.userNickName.setText(Html.fromHtml(name));
		} else {
			holder.userNickName.setText(name);
		}

		// An image URL wins. Without one, type 0 gets the default avatar and every other type gets
		// the group icon.
		if (StringUtil.notEmpty(item.getImgUrl())) {
			this.displayPhoto(item.getImgUrl(), holder.photo);
		} else if (item.getType() == 0) {
			holder.photo.setImageResource(R.drawable.default_avatar);
		} else {
			holder.photo.setImageResource(R.drawable.chat_group);
		}

		String info = item.getInfo();
		if (StringUtil.notEmpty(info)) {
			info = info.replace(searchText, "<font color=green>" + searchText + "</font>");
			holder.info.setText(Html.fromHtml(info));
		} else {
			holder.info.setText(info);
		}

		return convertView;
	}

	private void displayPhoto(String url, ImageView imageView) {
		ImageLoaderManager.displayImagePhoto(mContext, url, imageView);
	}

	private static class ViewHolder {
		TextView label;
		TextView userName;
		TextView userNickName;
		ImageView photo;
		TextView info;
		LinearLayout llUserName;
		LinearLayout viewSplit;
        LinearLayout llInfo;
        LinearLayout llLabel;
	}

    /**
     * Affects only rows bound after the call.
     */
    public void setColorText(String text) {
        this.searchText = text;
    }
}
