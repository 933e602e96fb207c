/*
 * Shows news rows in three layouts. getItemViewType maps send state 47 to type 2, states 48 and 49
 * to type 1, and every other state to type 0. getViewTypeCount returns 3, so the list reuses a
 * view only for a row of the same type, which keeps the tag casts in getView valid. Each type has
 * its own holder class, and resIds is indexed by type. Titles and bodies are HTML-unescaped with
 * commons-lang3. A tap opens page 6 with the item's URL through UIHelper.switchPage, which needs
 * the context to be an Activity.
 */
package com.brilera.isp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * News list, one row per news item (ServiceNumberRowAdapter), with three row layouts, picked by each
 * message's send state in getItemViewType.
 */
public class EduNewsAdapter extends ServiceNumberRowAdapter {

	private Context context;
	private LayoutInflater inflater;

    /**
     * Appended to the image URL only in layout 1, so "img" becomes "img_100x100.jpg".
     */
    private final String imageSufix = "_100x100.jpg";
	
	/**
	 * Sets display mode
	 * */
	private int[] resIds = new int[] { R.layout.item_edu_news,
			R.layout.item_edu_news_no_img,
			R.layout.item_edu_news_only };

	public EduNewsAdapter(Context context, Conversation conversation) {
		super(conversation);
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Logs the conversation's message count once, at error level, when the adapter is created.
		Logger.e("EDU", "conversation SIZE = " + conversation.getAllMessages().size());
	}

	/**
	 * ViewHolder1<br/>
	 * 带图片
	 * */
	private static class ViewHolder1 {
		TextView time;
		ImageView photo;
		TextView body;
	}

	/**
	 * Holder for layout 1. linearLayout is the row whose background drawable depends on the send
	 * state.
	 */
	private static class ViewHolder2 {
		TextView body;
		ImageView photo;
		RelativeLayout linearLayout;
	}

	/**
	 * ViewHolder3<br/>
	 * 带正文
	 * */
	private static class ViewHolder3 {
		TextView time;
		TextView body;
		ImageView photo;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageInfo msg = (MessageInfo) getItem(position);
		final ServiceNumber.ServiceNumberItem item = getRow(position);

		long timeInt = StringUtil.notEmpty(msg.getMsgSeverTime()) ? msg
				.getMsgSeverTime() : msg.getMsgLacalTime();
		String titleStr = item.getTitle();
		String photoStr = item.getImage();
		String bodyStr = item.getContent();
		
		// The type is computed before inflation so that resIds[type] and the holder class created
		// below agree.
		int type = getItemViewType(position);
		
		Logger.d("EduNewsAdapter", "type:"+type);

		ViewHolder1 viewHolder1 = null;
		ViewHolder2 viewHolder2 = null;
		ViewHolder3 viewHolder3 = null;
		if (convertView == null) {
			convertView = inflater.inflate(resIds[type], null);
			switch (type) {
			case 0:
				viewHolder1 = new ViewHolder1();
				viewHolder1.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder1.photo = (ImageView) convertView
						.findViewById(R.id.photo);
				viewHolder1.body = (TextView) convertView.findViewById(R.id.body);
				convertView.setTag(viewHolder1);
				break;
			case 1:
				viewHolder2 = new ViewHolder2();
				viewHolder2.body = (TextView) convertView.findViewById(R.id.body);
				viewHolder2.photo = (ImageView) convertView
						.findViewById(R.id.photo);
				viewHolder2.linearLayout = (RelativeLayout) convertView
						.findViewById(R.id.item_edu_middle);
				convertView.setTag(viewHolder2);
				break;
			case 2:
				viewHolder3 = new ViewHolder3();
				viewHolder3.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder3.body = (TextView) convertView.findViewById(R.id.body);
				viewHolder3.photo = (ImageView) convertView
						.findViewById(R.id.photo);
				viewHolder3.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(viewHolder3);
				break;
			default:
				break;
			}
		} else {
			// Each cast relies on the list reusing only views of the same type, which
			// getViewTypeCount and getItemViewType ensure.
			switch (type) {
			case 0:
				viewHolder1 = (ViewHolder1) convertView.getTag();
				break;
			case 1:
				viewHolder2 = (ViewHolder2) convertView.getTag();
				break;
			case 2:
				viewHolder3 = (ViewHolder3) convertView.getTag();
				break;
			default:
				break;
			}
		}

		switch (type) {
		case 0:
			viewHolder1.time.setText(DateFormatUtils.getVisbleTime(timeInt));
			// Layouts 0 and 2 load the image URL as given, with no suffix and no visibility
			// change.
			ImageLoaderManager.displayImage(context,
					photoStr, viewHolder1.photo);
			viewHolder1.body.setText(StringEscapeUtils
	        		.unescapeHtml4(titleStr));
			break;
		case 1:
			// The photo is hidden when there is no URL, and its visibility is reset both ways
			// because the view may be reused.
			if(StringUtil.notEmpty(photoStr)){
				viewHolder2.photo.setVisibility(View.VISIBLE);
				ImageLoaderManager.displayImage(context,
	                    photoStr + imageSufix, viewHolder2.photo);
			}else{
				viewHolder2.photo.setVisibility(View.GONE);
			}
			
			viewHolder2.body.setText(StringEscapeUtils
					.unescapeHtml4(titleStr));
			// State 49 gets the middle background, while state 48, the other state mapped to type
			// 1, gets the plain one.
			if(msg.getSendState() == 49){
				viewHolder2.linearLayout
						.setBackgroundResource(R.drawable.item_edu_second_mid_bg);
			}else{
				viewHolder2.linearLayout
						.setBackgroundResource(R.drawable.item_edu_second_bg);
			}
			break;
		case 2:
			viewHolder3.time.setText(DateFormatUtils.getVisbleTime(timeInt));
			ImageLoaderManager.displayImage(context,
					photoStr, viewHolder3.photo);
			viewHolder3.body.setText(StringEscapeUtils
	        		.unescapeHtml4(titleStr));
			viewHolder3.content.setText(StringEscapeUtils
	        		.unescapeHtml4(bodyStr));
			break;
		default:
			break;
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HashMap<String, Object> eduNewsMap = new HashMap<String, Object>();
				eduNewsMap.put("baseUrl", item.getUrl());
				// The page code goes in as a string, unlike the int 6 passed to switchPage.
				eduNewsMap.put("H5Type", String.valueOf(20001));

				// Throws ClassCastException if the adapter was built with a context that is not an
				// Activity.
				UIHelper.switchPage((Activity) context,
						6, eduNewsMap);
			}
		});

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must be one more than the highest type getItemViewType returns, which is 2.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The default of 0 covers every send state other than 47, 48 and 49.
		int type = 0;
		MessageInfo msg = (MessageInfo) getItem(position);
		
		Logger.d("EduNewsAdapter", "state:"+msg.getSendState()+"type:"+msg.getMessageType()+"msgSessionId:"+msg.getMsgSessionID());
		
		if (msg.getSendState() == 47) {
			type  = 2;
		}else if(msg.getSendState() == 48 || msg.getSendState() == 49){
			type = 1;
		}
		
		return type;
	}
}
