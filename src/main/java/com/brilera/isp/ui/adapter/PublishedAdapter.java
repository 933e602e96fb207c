/*
 * Lists the items the current user has published, and every row shows that user's name and avatar,
 * a shortened time and the item's title. The constructor looks up the name and the avatar resource
 * once. changeListItems appends further pages. getView fills each row and, only when the adapter
 * was built with type 5, calls updateItemHeader to show a today, yesterday or earlier header where
 * the day bucket differs from the row before. Tapping an avatar opens the user-info screen for the
 * current user.
 */
package com.brilera.isp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.PublishedInfo;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.fragment.UserInfoFragment;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.ISPDbUtils;

import java.util.ArrayList;

/**
 * 发送过的消息列表
 */
public class PublishedAdapter extends ArrayAdapter<PublishedInfo> implements
		View.OnClickListener {
	private ArrayList<PublishedInfo> listItems;
	/**
	 * Drawable id resolved from "h" plus the stored head-image value; getIdentifier yields 0 when
	 * no such drawable exists.
	 */
	private int headrid;
	private Activity mContext;
	private String myName;
	/**
	 * Only the value 5 turns on the day headers in getView.
	 */
	private int msgtype;

	public PublishedAdapter(Activity contactsListActivity,
			ArrayList<PublishedInfo> contactInfos,int type) {
		super(contactsListActivity, R.layout.item_applist);
		listItems = contactInfos;
		this.mContext = contactsListActivity;
		myName = ISPDbUtils.getContactNameFromIspid(mContext, ISPApplication
				.getInstance().getispId());
		this.msgtype=type;
		String headimage = "h" + ISPDbUtils.getHeadImageFromIspid(mContext, 
				ISPApplication.getInstance().getispId());
		headrid = mContext.getResources().getIdentifier(headimage,
				"drawable", ISPApplication.getInstance().getPackageName());
	}

	/**
	 * After the first list is adopted, later lists are appended to it rather than replacing it, so
	 * repeated calls grow the list page by page.
	 */
	public void changeListItems(ArrayList<PublishedInfo> items) {
		if (listItems == null)
			listItems = items;
		else
			listItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be attached before any data arrives.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public PublishedInfo getItem(int index) {
		return listItems.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	// 0 = today, 1 = yesterday, >1 = earlier
	private int getheaderrid(int time){
		// A negative day delay maps to -1, which updateItemHeader treats as "no header".
		return 0 == time ? R.string.listheader_today:
			1 == time ? R.string.listheader_yesterday:
			time > 1 ? R.string.listheader_before: -1;
	}

	private void updateItemHeader(View  header, TextView headertext,
			int timecha,int p) {
		// For rows after the first, the header depends on the previous row's day delay; the first
		// row shows a header whenever its delay maps to a string.
		if(p > 0) {
			PublishedInfo info = getItem(p-1);
			int precha = DateFormatUtils.getDayDelay(DateFormatUtils.
	 				dateStringToLong(info.getTime(), "yyyy-MM-dd HH:mm:ss"));
			// From the third row on, once the previous row is already older than yesterday, no
			// further header appears. For delays 0,0,1,3,5: row 0 shows today, row 1 none, row 2
			// yesterday, row 3 earlier, and row 4 none even though 5 differs from 3.
			if(precha > 1 && p > 1)
				header.setVisibility(View.GONE);
			else if(timecha != precha) { 
	 			header.setVisibility(View.VISIBLE);
	 			headertext.setText(getheaderrid(timecha));	
	 		}else { 	
	 			header.setVisibility(View.GONE);
	 		}
		}else {
			int rid = getheaderrid(timecha);
			if(rid != -1) {	
					header.setVisibility(View.VISIBLE);
					headertext.setText(rid);
			}else { 	
				header.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public View getView(int p, View view, ViewGroup parent) {
		View lView;
		// Recycled rows are reused, so every field and the header visibility must be set again
		// below.
		if (view != null) 
			lView = view;
		else 
			lView = mContext.getLayoutInflater().inflate(
					R.layout.item_applist, parent, false);
		PublishedInfo info = getItem(p);
		TextView name = (TextView) lView.findViewById(R.id.name);
		TextView date = (TextView) lView.findViewById(R.id.date);
		TextView description = (TextView) lView.findViewById(R.id.description);
		ImageView avatar = (ImageView) lView.findViewById(R.id.avatar);
		View header = lView.findViewById(R.id.appheader);
		TextView headertext = (TextView) lView.findViewById(R.id.header_text);
		name.setTextColor(Color.GRAY);
		String datetime = info.getTime();
		// Any exception in this block skips the remaining setters for this row.
		try{
			long currenttime = DateFormatUtils.
					dateStringToLong(datetime, "yyyy-MM-dd HH:mm:ss");
	 		int timecha = DateFormatUtils.getDayDelay(currenttime);
	 		if(this.msgtype==5) {
				updateItemHeader(header, headertext, timecha,p);
	 		}
	 		try{
		 		// With the "yyyy-MM-dd HH:mm:ss" pattern, a same-day item keeps "HH:mm", the first
		 		// five characters after the space, and older items keep only the "yyyy-MM-dd"
		 		// part.
		 		if(0 == timecha) {
		 			datetime = datetime.split(" ")[1];
		 			datetime = datetime.substring(0, 5);
		 		}else{
		 			datetime = datetime.split(" ")[0];	
		 		}
	 		
	 		}catch(Exception e){
				e.printStackTrace();
			}
			name.setText(myName);
			avatar.setImageResource(headrid);
			avatar.setOnClickListener(this);
			date.setText(datetime);
			description.setText(info.getTitle());
		}catch(Exception e){
			e.printStackTrace();
		}
	 		
		// The row's tag carries its data item for whoever handles clicks on the row.
		lView.setTag(info);
		return lView;
	}

	@Override
	public void onClick(View v) {
		// The avatar is the only view registered with this listener. It passes the current user's
		// Jid as "isp_id" and names the fragment for ContainerActivity to host.
		if (v.getId() == R.id.avatar) {
			Intent intent = new Intent(mContext, ContainerActivity.class).setAction(
 					"com.brilera.isp.action.USERINFOVIEW");
 			intent.putExtra("isp_id", 
 					ISPApplication.getInstance().getJid());
 			intent.putExtra("fragmentname",  UserInfoFragment.class.getName());
 			
 			mContext.startActivity(intent);
		}
	}

}
