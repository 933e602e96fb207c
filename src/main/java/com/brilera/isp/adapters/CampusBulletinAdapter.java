package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.ui.activity.commonInfo.CampusBulletinActivity;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Shows a conversation's campus bulletins as a list, one card per message, in the order the
 * conversation returns them.
 */
public class CampusBulletinAdapter extends BaseAdapter {

    private Context context;
    private Conversation conversation;
    private LayoutInflater inflater;
    
    private static final int CONTENT_MAX_SIZE = 120;

    /**
     * Sets display mode
     */
    private int[] resIds = new int[] { R.layout.item_campus_bulletin };

    public CampusBulletinAdapter(Context context, Conversation conversation) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.conversation = conversation;
    }

    @Override
    public int getCount() {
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

    private static class ViewHolder1 {
        TextView mLocalTime;
        TextView noticeTitle;
        TextView noticeContent;
        ImageView noticeImage;
        TextView noticeSender;
        TextView noticeSendDate;
        TextView lookDetail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageInfo msg = (MessageInfo) getItem(position);

        // Server time is preferred; the local time is used only when the server time is empty.
        long timeInt = StringUtil.notEmpty(msg.getMsgSeverTime()) ? msg
                .getMsgSeverTime() : msg.getMsgLacalTime();
        String titleStr = msg.getMsgNoticeTitle();
        String photoStr = msg.getMsgPictureUrl();
        String bodyStr = msg.getMsgContent();

        // Only one layout is used here, so any recycled view always carries a ViewHolder1 tag.
        ViewHolder1 viewHolder1 = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_campus_bulletin, null);
            viewHolder1 = new ViewHolder1();
            viewHolder1.mLocalTime = (TextView) convertView.findViewById(R.id.time);

            viewHolder1.noticeTitle = (TextView) convertView.findViewById(R.id.noticeTitle);

            viewHolder1.noticeImage = (ImageView) convertView
                    .findViewById(R.id.noticeImage);
            viewHolder1.noticeContent = (TextView) convertView
                    .findViewById(R.id.noticeDetail);
            viewHolder1.noticeSender = (TextView) convertView
                    .findViewById(R.id.noticeSender);
            viewHolder1.noticeSendDate = (TextView) convertView
                    .findViewById(R.id.noticeSendDate);
            viewHolder1.lookDetail = (TextView) convertView.findViewById(R.id.lookDetailView);

            convertView.setTag(viewHolder1);
        } else {
            viewHolder1 = (ViewHolder1) convertView.getTag();
        }

        viewHolder1.mLocalTime.setText(DateFormatUtils.getVisbleTime(timeInt));

        // A blank or missing title is shown as the fixed "[无主题]" text instead.
        viewHolder1.noticeTitle.setText(StringUtil.notEmpty(titleStr) ? titleStr
                : "[无主题]");

        // The image view is hidden when there is no picture URL, so a recycled row never keeps a
        // picture from an earlier message.
        if (StringUtil.notEmpty(photoStr)) {
            viewHolder1.noticeImage.setVisibility(View.VISIBLE);
            ImageLoaderManager.displayTopCropImageNotice(context, photoStr, viewHolder1.noticeImage);
        } else {
            viewHolder1.noticeImage.setVisibility(View.GONE);
        }

        // The body is cut to 120 characters and "..." is added before HTML entities are unescaped.
        // A 200-character body shows 120 characters plus "...". An entity that spans the cut point
        // stays partly escaped.
        viewHolder1.noticeContent.setText(StringEscapeUtils
        		.unescapeHtml4(bodyStr.length() > CONTENT_MAX_SIZE ? bodyStr
                        .substring(0, CONTENT_MAX_SIZE)
                        + "..." : bodyStr));

        // If the message's relation id matches the current user's id, the row names the receiver;
        // otherwise it names the sender.
        if (String.valueOf(RRTApplication.getInstance().getUserId_2())
                .equals(msg.getRelationId())) {
            viewHolder1.noticeSender.setText("接收人:"
                    + msg.getImportantMsgSendee());

            if (StringUtil.notEmpty(msg.getImportantMsgSendee())) {
                viewHolder1.noticeSender.setVisibility(View.VISIBLE);
            }
        } else {
        	if (StringUtil.notEmpty(msg.getImportantMsgSender())) {
        		viewHolder1.noticeSender.setText("发送者:"
                        + msg.getImportantMsgSender());
        	} else {
        		viewHolder1.noticeSender.setVisibility(View.VISIBLE);
        	}
        }

        // The send date is turned from the "yyyy-MM-dd HH:mm:ss" format into "MM-dd". When it is
        // empty the view is made invisible but keeps its space.
        if (StringUtil.notEmpty(msg.getImportantMsgSendDate())) {
            viewHolder1.noticeSendDate.setText(DateFormatUtils.changeFormat(msg
                    .getImportantMsgSendDate(), "yyyy-MM-dd HH:mm:ss",
                    "MM-dd"));
        } else {
            viewHolder1.noticeSendDate.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on every bind, so the click always opens the message shown in the
        // row now.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<String, Object> bulletinMap = new HashMap<String, Object>();
                bulletinMap.put("noticeId", msg.getMsgId());
                bulletinMap.put("noticeType", 100011);
                bulletinMap.put("noticeTitle", msg.getMsgNoticeTitle());

                // The context is cast to CampusBulletinActivity, so this adapter only works when
                // it is built with that activity.
                UIHelper.switchPage((CampusBulletinActivity) context,
                        6, bulletinMap);
            }
        });

        return convertView;
    }
}
