/*
 * Builds a notice card for each message of a conversation, pairing the message from getItem with
 * the row data from getRow at the same position. The message supplies the time, the send date and
 * the sender or recipient line, while the row supplies the title, body text, image and link. Each
 * bind also installs a click listener that gathers the message id, a fixed type code, the row's
 * link and a title into a map for UIHelper.switchPage.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.ui.activity.commonInfo.HomeWorkNoticeActivity;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;

/**
 * Renders one row per homework of a conversation (ServiceNumberRowAdapter) as a homework notice card;
 * tapping a row opens its page.
 */
public class HomeWorkNoticeAdapter extends ServiceNumberRowAdapter {

	private Context context;

	private LayoutInflater inflater;

	public HomeWorkNoticeAdapter(Context context, 
			Conversation conversation) {
		// The conversation is handed only to the parent; this class keeps just the context and an
		// inflater.
		super(conversation);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageInfo msg = (MessageInfo) getItem(position);
		final ServiceNumber.ServiceNumberItem item = getRow(position);
		long timeInt = 0l;

		// Prefers the server time and falls back to the local time when the server time is
		// reported empty.
		if (StringUtil.notEmpty(msg.getMsgSeverTime())) {
			timeInt = msg.getMsgSeverTime();
		} else {
			timeInt = msg.getMsgLacalTime();
		}
		String iconStr = item.getImage();
		ViewHolder viewHolder ;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_work_notice, null);
			viewHolder = new ViewHolder();
			viewHolder.mLocalTime = (TextView) convertView
					.findViewById(R.id.time);
			viewHolder.homeworkTitle = (TextView) convertView.findViewById(R.id.hworkTitle);
			viewHolder.homeworkImage = (ImageView) convertView.findViewById(R.id.hworkImage);
			viewHolder.homeworkContent = (TextView) convertView.findViewById(R.id.hworkDetail);
			viewHolder.homeworkSendDate = (TextView) convertView.findViewById(R.id.hworksendDate);
			viewHolder.lookDetail = (TextView) convertView.findViewById(R.id.lookDetailView);
			viewHolder.homeworkSender = (TextView) convertView.findViewById(R.id.hworksender);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String timeString = DateFormatUtils.getVisbleTime(timeInt);

		viewHolder.mLocalTime.setText(timeString);

		// The wrapper has cut a one-homework body to 120 characters and unescaped it.
		viewHolder.homeworkContent.setText(item.getContent());

		viewHolder.homeworkTitle.setText(item.getTitle());

		// The send date is parsed as yyyy-MM-dd HH:mm:ss and reduced to its MM-dd part; when it is
		// missing, INVISIBLE hides the view but keeps its space in the card.
		if(StringUtil.notEmpty(msg.getImportantMsgSendDate())){
			viewHolder.homeworkSendDate.setText(DateFormatUtils.changeFormat(msg.getImportantMsgSendDate(),
                    "yyyy-MM-dd HH:mm:ss", "MM-dd"));
			viewHolder.homeworkSendDate.setVisibility(View.VISIBLE);
		} else {
			viewHolder.homeworkSendDate.setVisibility(View.INVISIBLE);
		}
		//判断发送者还是接收者
		if(String.valueOf(RRTApplication.getInstance().getUserId_2()).equals(msg.getRelationId())){
			//从我发出，发给别人的信息
			if(StringUtil.notEmpty(msg.getImportantMsgSendee())){
				// In this branch the line names the recipients, and in the other branch it names
				// the sender; each is hidden with INVISIBLE when blank.
				viewHolder.homeworkSender.setText("接收人:"+msg.getImportantMsgSendee());
				viewHolder.homeworkSender.setVisibility(View.VISIBLE);
			} else{
				viewHolder.homeworkSender.setVisibility(View.INVISIBLE);
			}
		} else {
			if(StringUtil.notEmpty(msg.getImportantMsgSender())){
				viewHolder.homeworkSender.setText("发送者:" + msg.getImportantMsgSender());
				viewHolder.homeworkSender.setVisibility(View.VISIBLE);
			} else {
				viewHolder.homeworkSender.setVisibility(View.INVISIBLE);
			}
		}
		// Without an image URL the image view is removed with GONE, so the card closes up around
		// the text.
		if(StringUtil.notEmpty(iconStr)) {
			ImageLoaderManager.displayTopCropImage(context, iconStr, viewHolder.homeworkImage);
			viewHolder.homeworkImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.homeworkImage.setVisibility(View.GONE);
		}

		// A new listener is set on every bind so that a recycled row opens the message it now
		// shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("homeworkID",msg.getMsgId());
				hashMap.put("homeworkType",100011);
				hashMap.put("baseUrl", item.getUrl());

				if(StringUtil.notEmpty(item.getTitle())){
					hashMap.put("homeworkTitle",item.getTitle());
				} else{
					// An empty title is replaced by a fixed placeholder so the opened page always
					// receives a homeworkTitle entry.
					hashMap.put("homeworkTitle","无主题");
				}

				// Precondition: the context given to the constructor must be a
				// HomeWorkNoticeActivity, otherwise this cast throws when a card is tapped.
				UIHelper.switchPage((HomeWorkNoticeActivity)context, 6,hashMap);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView mLocalTime;
		TextView homeworkTitle;
		TextView homeworkSender;
		ImageView homeworkImage;
		TextView homeworkContent;
		TextView homeworkSendDate;
		TextView lookDetail;
	}


}
