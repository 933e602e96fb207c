/*
 * Lists a group's shared items in a GroupAppListFragment whose list comes from the
 * "getgrpsharedoc" request. Each row shows an icon chosen by sharetype and the share name followed
 * by its count in grey. Tapping a row does nothing, and pull-to-refresh is turned off.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.brilera.core.ViewHolder;
import com.brilera.isp.R;
import com.brilera.isp.ui.widget.StyledText;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ShareFragment extends GroupAppListFragment<ShareFragment.ShareViewHolder>{
	static class ShareViewHolder extends ViewHolder {
		private final ImageView contactBadge = imageView(R.id.avatar);
		private final TextView name = textView(R.id.from);

		public ShareViewHolder(CocoQuery q, View view) {
			super(q, view);
			// This row layout never shows the subject view.
			gone(view(R.id.subject));
		}
	}

	@Override
	protected ShareViewHolder newView(int position) {
		return new ShareViewHolder(q, q.inflate(v, R.layout.item_grappshare, null));
	}

	@Override
	protected void fillView(XmlDom item, ShareViewHolder viewHolder) {
		final String shareType = item.attr("sharetype");
		// Only "sharepic" and "sharedoc" set an icon. Any other type leaves the image as it is.
		if (shareType.equals("sharepic")) {
			viewHolder.contactBadge.setImageResource(R.drawable.grapp_share_image);
		} else if (shareType.equals("sharedoc")) {
			viewHolder.contactBadge.setImageResource(R.drawable.grapp_share_text);
		} 
		// For example, sharename "Notes" with sharecount "4" gives "Notes (4)", with "(4)" in
		// grey.
		StyledText text = new StyledText();
		text.append(item.attr("sharename") + " ");
		text.foreground("(" + item.attr("sharecount") + ")", R.color.grey);
		viewHolder.name.setText(text);
	}

	@Override
	protected String url() {
		// The request name handed to GroupAppListFragment for loading this list.
		return "getgrpsharedoc";
	}

	public static Intent getIntent(Context context, Intent prototype) {
		return getIntent(ShareFragment.class, context, prototype);
	}

	@Override
	protected void onListItemClick(XmlDom item, int position, View view) {
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		// The base setup runs first, then pull-to-refresh is switched off.
		super.setupUI(view, savedInstanceState);
		//关闭下拉刷新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
}
