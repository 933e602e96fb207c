/*
 * Shows each notice from the inherited list as a row with title, ctName and ctDate. The row's
 * views are looked up again on every bind rather than cached in a holder.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.entity.NoticeListResponseEntity;

import java.util.List;

/**
 * Notice 适配器
 */
public class NoticeAdapter extends CommonBaseAdapter<NoticeListResponseEntity.ModelEntity.NoticesEntity> {

    public NoticeAdapter(Context context, List<NoticeListResponseEntity.ModelEntity.NoticesEntity> notices) {
        super(context, notices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_notice_item, null);
        }

        NoticeListResponseEntity.ModelEntity.NoticesEntity noticeInfo = mList.get(position);

        TextView mNoticeTitle = (TextView) convertView.findViewById(R.id.noticeTitle);
        TextView noticeName = (TextView) convertView.findViewById(R.id.noticeName);
        TextView mNoticeDate = (TextView) convertView.findViewById(R.id.noticeDate);

        // TextUtils.isEmpty covers both a null and an empty subject, and either case shows the
        // group_no_title string resource.
        if (TextUtils.isEmpty(noticeInfo.getSubject())) {
            mNoticeTitle.setText(mContext.getString(R.string.group_no_title));
        } else {
            mNoticeTitle.setText(noticeInfo.getSubject());
        }
        // Both fields are set on every bind so a recycled row never keeps the previous notice's
        // name or date.
        noticeName.setText(noticeInfo.getCtName());
        mNoticeDate.setText(noticeInfo.getCtDate());

        return convertView;
    }
}
