/*
 * Lists a group's speak messages in a GroupAppListFragment that loads them with the "getgrpspeak"
 * request. Each row shows the content text and the username. It also shows the publish time
 * reformatted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", and an avatar drawable found from the
 * poster's stored head image. Tapping a row with a url attribute opens it in a web view, prefixed
 * with the "GRPAPP" server address from the "servershare" preferences.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.brilera.core.ViewHolder;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.ui.activity.WebViewActitivy;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.knowyou.uiquery.CocoQuery;

public class TicketsFragment extends GroupAppListFragment<TicketsFragment.TicketViewHolder> {

	static class TicketViewHolder extends ViewHolder {
		private final ImageView listicon = imageView(R.id.icon);
		private final TextView name = textView(R.id.name);
		private final TextView description = textView(R.id.description);
		private final TextView messagedate = textView(R.id.messagedate);

		public TicketViewHolder(CocoQuery q, View view) {
			super(q, view);
		}
	}

	@Override
	protected TicketViewHolder newView(int position) {
		return new TicketViewHolder(q, q.inflate(v, R.layout.item_grapplist, null));
	}

	@Override
	protected void fillView(XmlDom item, TicketViewHolder viewHolder) {
		viewHolder.name.setText(item.tag("content").text());
		viewHolder.description.setText(item.attr("username"));
		// Parses publishtime with the full pattern, then formats it again without the year and
		// seconds.
		viewHolder.messagedate.setText(DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(item.attr("publishtime"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
		String headimage = ISPDbUtils.getHeadImageFromIspid(getActivity(), item.attr("ispid"));
		if(headimage != null && headimage.length()>0){
			// A one-character value gets "h0" and a longer one gets "h". For example, "7" becomes
			// "h07" and "12" becomes "h12". A null or empty value is left as it is.
			if(headimage.length() == 1){
				headimage = "h0"+headimage;
			}else{
				headimage = "h"+headimage;
			}
		}
		q.v(headimage);
		// A null name is looked up as "", so the identifier lookup is never passed null.
		viewHolder.listicon.setImageResource(getResources().getIdentifier(headimage == null ? "" : headimage, "drawable", ISPApplication.getInstance().getPackageName()));
	}
	
	/**
	 * 应用的图标
	 * 
	 * @param msgtype
	 * @param icon
	 */
	private void bindGrappIcon(String msgtype, ImageView icon) {
		// Calling equals on the literal lets a null msgtype reach the else branch, which uses the
		// activity icon like any unknown type.
		if ("gract".equals(msgtype)) {
			icon.setImageResource(R.drawable.grapp_ic_act);
		} else if ("grvote".equals(msgtype)) {
			icon.setImageResource(R.drawable.grapp_ic_vote);
		} else if ("grsurvey".equals(msgtype)) {
			icon.setImageResource(R.drawable.grapp_ic_survey);
		} else {
			icon.setImageResource(R.drawable.grapp_ic_act);
		}
	}

	@Override
	protected String url() {
		return "getgrpspeak";
	}

	public static Intent getIntent(Context context, Intent prototype) {
		return getIntent(TicketsFragment.class, context, prototype);
	}

	@Override
	protected void onListItemClick(XmlDom item, int position, View view) {
		String grappid = item.attr("url");
		// Rows without a url attribute ignore the tap.
		if (TextUtils.isEmpty(grappid)) {
			return;
		}
		//获取访问的服务器地址
		SharedPreferences serverSPreferences = context.getSharedPreferences("servershare", Context.MODE_PRIVATE);
		// If no server was saved, the default "" makes the url attribute be used on its own.
		String grapp_server = serverSPreferences.getString("GRPAPP", "");
		String urlString = grapp_server.concat(item.attr("url"));
		WebViewActitivy.open(getActivity(), getText(R.string.groupmesage).toString(), urlString);
	}
}
