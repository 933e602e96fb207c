/*
 * Shows each message of a conversation as one row with a time, a title and a content text. Count
 * and items are read straight from the conversation on each call, so every change to it must be
 * followed by a notify. The time is the server time when present, otherwise the local time. The
 * content is parsed into ServiceNumber items on each bind, and only the first item is shown.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.List;

/**
 * 成绩通知列表: 每条消息一行, 显示成绩通知的标题和内容
 */
public class ZZScoreNoticeAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private Conversation conversation;

	public ZZScoreNoticeAdapter(Context context, Conversation conversation) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.conversation = conversation;
	}

	@Override
	public int getCount() {
		// Reads the live conversation; the count can differ from what the list last saw if
		// messages arrive without a notify.
		return conversation.getMsgCount();
	}

	@Override
	public Object getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageInfo msg = (MessageInfo) getItem(position);
		long timeInt;
		// Uses the server time when StringUtil.notEmpty accepts it, and falls back to the local
		// time otherwise.
		if (StringUtil.notEmpty(msg.getMsgSeverTime())) {
			timeInt = msg.getMsgSeverTime();
		} else {
			timeInt = msg.getMsgLacalTime();
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_zz_score_notice, null);
			viewHolder = new ViewHolder();
			viewHolder.mLocalTime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.scoreTitle = (TextView) convertView.findViewById(R.id.scoreTitle);
			viewHolder.scoreContent = (TextView) convertView.findViewById(R.id.scoreDetail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mLocalTime.setText(DateFormatUtils.getVisbleTime(timeInt));

		// 消息内容是成绩条目的JSON数组, 显示第一条
		List<ServiceNumber.ServiceNumberItem> items = new ServiceNumber().getServiceNumberList(msg.getMsgContent());
		if (items.size() > 0) {
			viewHolder.scoreTitle.setText(items.get(0).getTitle());
			viewHolder.scoreContent.setText(items.get(0).getContent());
		} else {
			// Cleared so that a recycled row does not keep the previous message's text when this
			// message yields no items.
			viewHolder.scoreTitle.setText("");
			viewHolder.scoreContent.setText("");
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mLocalTime;
		TextView scoreTitle;
		TextView scoreContent;
	}
}
