/*
 * Builds each campus-bulletin row from two objects for the same position: the MessageInfo returned
 * by getItem and the ServiceNumberItem returned by getRow, both inherited from
 * ServiceNumberRowAdapter. A row view is inflated once and then reused, with its child views
 * cached in a ViewHolder1 stored in the view's tag. The message supplies the time, the sender or
 * sendee line, the send date and the id. The row item supplies the title, image, content and link.
 * Tapping a row packs the notice data into a map and passes it to UIHelper.switchPage.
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
import com.brilera.isp.ui.activity.commonInfo.CampusBulletinActivity;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;

/**
 * Shows a conversation's campus bulletins as a list, one card per notice (ServiceNumberRowAdapter), in
 * the order the conversation returns them.
 */
public class CampusBulletinAdapter extends ServiceNumberRowAdapter {

    /**
     * Used for image loading and by the click handler, which casts it to CampusBulletinActivity,
     * so any other context makes a tap throw ClassCastException.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Sets display mode
     */
    private int[] resIds = new int[] { R.layout.item_campus_bulletin };

    public CampusBulletinAdapter(Context context, Conversation conversation) {
        super(conversation);
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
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
        final ServiceNumber.ServiceNumberItem item = getRow(position);

        // The server time is shown when StringUtil.notEmpty accepts it; otherwise the local time
        // is used.
        long timeInt = StringUtil.notEmpty(msg.getMsgSeverTime()) ? msg
                .getMsgSeverTime() : msg.getMsgLacalTime();
        // A missing title falls back to a fixed placeholder, and that same string is passed on in
        // the click map.
        final String titleStr = StringUtil.notEmpty(item.getTitle()) ? item.getTitle() : "[无主题]";
        String photoStr = item.getImage();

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

            // Storing the holder in the tag is what lets the else branch recover it when the list
            // hands this view back for reuse.
            convertView.setTag(viewHolder1);
        } else {
            viewHolder1 = (ViewHolder1) convertView.getTag();
        }

        viewHolder1.mLocalTime.setText(DateFormatUtils.getVisbleTime(timeInt));

        viewHolder1.noticeTitle.setText(titleStr);

        // Visibility is set in both branches because a reused row may still show the previous
        // notice's image.
        if (StringUtil.notEmpty(photoStr)) {
            viewHolder1.noticeImage.setVisibility(View.VISIBLE);
            ImageLoaderManager.displayTopCropImageNotice(context, photoStr, viewHolder1.noticeImage);
        } else {
            viewHolder1.noticeImage.setVisibility(View.GONE);
        }

        // The wrapper has cut a one-notice body to 120 characters and unescaped it.
        viewHolder1.noticeContent.setText(item.getContent());

        // The current user id is turned into a string and compared with the relation id. On a
        // match the row shows the sendee label, and the row is made visible only if a sendee
        // exists. Otherwise it shows the sender, or is hidden when there is none.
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
        		viewHolder1.noticeSender.setVisibility(View.VISIBLE);
        	} else {
        		viewHolder1.noticeSender.setVisibility(View.GONE);
        	}
        }

        if (StringUtil.notEmpty(msg.getImportantMsgSendDate())) {
            // Keeps only the month and day of a value stored as yyyy-MM-dd HH:mm:ss.
            viewHolder1.noticeSendDate.setText(DateFormatUtils.changeFormat(msg
                    .getImportantMsgSendDate(), "yyyy-MM-dd HH:mm:ss",
                    "MM-dd"));
        } else {
            viewHolder1.noticeSendDate.setVisibility(View.INVISIBLE);
        }

        // A fresh listener is attached on every bind so the captured msg, item and title match the
        // row's current position, not the position it had before reuse.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<String, Object> bulletinMap = new HashMap<String, Object>();
                // The keys and the page code 6 must match what the target page reads from the map.
                bulletinMap.put("noticeId", msg.getMsgId());
                bulletinMap.put("noticeType", 100011);
                bulletinMap.put("noticeTitle", titleStr);
                bulletinMap.put("baseUrl", item.getUrl());

                UIHelper.switchPage((CampusBulletinActivity) context,
                        6, bulletinMap);
            }
        });

        return convertView;
    }
}
