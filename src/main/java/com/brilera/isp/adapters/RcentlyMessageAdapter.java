/*
 * Builds each row of a recent-messages list from a MessageInfo. The message type picks the row's
 * name and avatar, and the message code picks the preview text. The time comes from the server
 * timestamp or the local one. The unread badge comes from the chat conversation with the same
 * session id. Rows reuse their child views through a ViewHolder kept in the view's tag. Group
 * names are looked up through GroupManager, user avatars through UserInfoManager, and photos are
 * loaded by ImageLoaderManager.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.manager.data.UserInfoManager;
import com.brilera.isp.ui.widget.views.BadgeView;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.SmileUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Works on the inherited mList and mContext, and each position indexes straight into mList.
 */
public class RcentlyMessageAdapter extends CommonBaseAdapter<MessageInfo> {

    public RcentlyMessageAdapter(Context mContext, List<MessageInfo> mList) {
        super(mContext, mList);
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated. The badge
     * is created once per row view and then reused with it.
     */
    private static class ViewHolder {
        TextView tvNick;
        ImageView ivHead;
        TextView tvTime;
        TextView tvContent;
        TextView tvCount;
        BadgeView badgeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.messages_item, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            // The badge is not part of the layout; it is built in code, tied to the count text
            // view and placed at its top right.
            holder.badgeView = new BadgeView(mContext);
            holder.badgeView.setTargetView(holder.tvCount);
            holder.badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            convertView.setTag(holder);
        } else {
            // A recycled row can still show another item's data, so each field below has to be set
            // again on every call.
            holder = (ViewHolder) convertView.getTag();
        }

        MessageInfo item = mList.get(position);
        // The message type sets the name and avatar. Type 2 is a single contact whose avatar is
        // looked up. Types 3, 6, 7, 8 and 10 take their name from setGroupTalkTitle and use the
        // group icon. Types 4, 5, 9, 11 and 12 use a fixed string resource and icon.
        switch (item.getMessageType()) {
            case 1:
                holder.tvNick.setText(item.getRelationName());
                holder.ivHead.setImageResource(R.drawable.rrt_group);
                break;
            case 2:
                holder.tvNick.setText(item.getRelationName());
                // Only the part before the first "@" is used as the user key; for example,
                // "1001@host" becomes "1001".
                String jid = item.getRelationId().split("@")[0];
                UserInfo userInfo = UserInfoManager.getInstance(mContext)
                        .getUserInfo(jid);
                // The default avatar is shown when no user is cached or the user has an empty
                // image sign.
                if (userInfo != null
                        && StringUtil.notEmpty(userInfo.getImgSign())) {
                    displayPhoto(userInfo.getImgSign(), holder.ivHead);
                } else {
                    holder.ivHead.setImageResource(R.drawable.default_avatar);
                }
                break;
            case 3:
            case 10:
                setGroupTalkTitle(position, holder);
                holder.ivHead.setImageResource(R.drawable.chat_group);
                break;
            case 4:
                holder.ivHead.setImageResource(R.drawable.notice);
                holder.tvNick.setText(mContext.getResources().getString(
                        R.string.msg_school_notice));
                break;
            case 5:
                holder.ivHead.setImageResource(R.drawable.assignment);
                holder.tvNick.setText(mContext.getResources().getString(
                        R.string.msg_homework_notice));
                break;
            case 6:
                setGroupTalkTitle(position, holder);
                holder.ivHead.setImageResource(R.drawable.chat_group);
                break;
            case 7:
            case 8:
                setGroupTalkTitle(position, holder);
                holder.ivHead.setImageResource(R.drawable.chat_group);
                break;
            case 9:
                holder.ivHead.setImageResource(R.drawable.edu_news_icon);
                holder.tvNick.setText(mContext.getResources().getString(
                        R.string.msg_edu_news));
                break;
            case 11:
                holder.ivHead.setImageResource(R.drawable.zz_score);
                holder.tvNick.setText(mContext.getResources().getString(
                        R.string.msg_score_news));
                break;
            case 12:
                holder.ivHead.setImageResource(R.drawable.student_service);
                holder.tvNick.setText(mContext.getResources().getString(
                        R.string.msg_stu_service));
                break;
            default:
                break;
        }

        // Holds the preview text and starts empty so that optional prefixes can be appended.
        String title = "";
        // The message code picks the preview form. Codes outside 40–49 leave tvContent as it was.
        switch (item.getMessageCode()) {
            case 40:
                // For type 3 messages with a relation name and fromStatus 1, the sender's name and
                // a colon go first, giving "name:text".
                if (3 == item.getMessageType() && (StringUtil.notEmpty(item.getRelationName())) && (1 == item.getFromStatus())) {
                    title += item.getRelationName() + ":";
                }
                title += item.getMsgContent();
                // The text is parsed as HTML first, and SmileUtils then turns it into a Spannable
                // for display.
                Spannable span = SmileUtils.getSmiledText(mContext, Html.fromHtml(title));
                holder.tvContent.setText(span);
                break;
            case 41:
                if (3 == item.getMessageType() && (StringUtil.notEmpty(item.getRelationName())) && (1 == item.getFromStatus())) {
                    title += item.getRelationName() + ":";
                }
                // An image message shows a string resource in place of its content, after the same
                // optional name prefix.
                title += mContext.getString(R.string.msg_code_img);
                holder.tvContent.setText(title);
                break;
            case 42:
                // Shows a fixed label, followed by the notice title or an image label when the
                // title is empty.
                title = "[群通知]";
                if (item != null) {
                    title = "[群通知] "
                            + (StringUtil.notEmpty(item.getMsgNoticeTitle()) ? item
                            .getMsgNoticeTitle() : "[图片]");
                }
                holder.tvContent.setText(title);
                break;
            case 43:
                holder.tvContent.setText(item.getMsgContent());
                break;
            case 44:
                // For type 5, the preview comes from the first entry that ServiceNumber parses out
                // of the message. A non-empty subTitle2 gives "subTitle2: [title]", and an entry
                // with only content gives "label: [content]".
                if (item.getMessageType() == 5) {// 作业
                    title = "作业";
                    ServiceNumber s = new ServiceNumber().getServiceNumber(item);
                    ServiceNumber.ServiceNumberItem si = s
                            .getmServiceNumberList().get(0);
                    if (si != null) {
                        if (StringUtil.notEmpty(si.getSubTitle2())) {
                            title = si.getSubTitle2()
                                    + ": [" + si.getTitle() + "]";
                        } else if (StringUtil.notEmpty(si.getTitle())) {// 标题
                            title = StringUtil.notEmpty(si.getTitle()) ? item
                                    .getMsgNoticeTitle() : " [作业]";
                        } else if (StringUtil.notEmpty(si.getContent())) {
                            title = title
                                    + ": [" + si.getContent() + "]";
                        }
                    }
                } else if (item.getMessageType() == 10) {
                    title = "作业";
                    if (item != null) {
                        if (StringUtil.notEmpty(item
                                .getImportantMsgSender())) {
                            title = item
                                    .getImportantMsgSender() + ": [" + item.getMsgNoticeTitle() + "]";
                        } else if (StringUtil.notEmpty(item
                                .getMsgNoticeTitle())) {// 标题
                            title = StringUtil.notEmpty(item
                                    .getMsgNoticeTitle()) ? item
                                    .getMsgNoticeTitle() : " [作业]";
                        } else if (StringUtil.notEmpty(item.getMsgContent())) {
                            title = title
                                    + ": [" + item.getMsgContent() + "]";
                        }
                    }
                }
                // Titles can carry HTML entities, which are unescaped before display, e.g. "&amp;"
                // becomes "&".
                holder.tvContent.setText(StringEscapeUtils.unescapeHtml4(title));
                break;
            case 45:
                // The school notice starts from a fixed label. With the first entry's subTitle2,
                // the result is "subTitle2: content"; without it, a fixed prefix comes before the
                // content. Empty content is replaced by an image label.
                title = "校园公告";
                ServiceNumber scn = new ServiceNumber()
                        .getServiceNumber(item);
                ServiceNumber.ServiceNumberItem noticeItem = scn.getmServiceNumberList().get(0);
                if (noticeItem != null) {
                    if (StringUtil.notEmpty(noticeItem.getSubTitle2())) {
                        title = noticeItem.getSubTitle2()
                                + ": "
                                + (StringUtil.notEmpty(noticeItem.getContent()) ? noticeItem
                                .getContent() : "[图片]");
                    } else {
                        title = "[校园公告] "
                                + (StringUtil.notEmpty(noticeItem.getContent()) ? noticeItem
                                .getContent() : "[图片]");
                    }
                }
                holder.tvContent.setText(StringEscapeUtils.unescapeHtml4(title));
                break;
            case 46:
                // A share message gets the same name prefix as code 40. If there is an edu-news
                // URL that does not contain "tpage", a tag goes before the notice title. Otherwise
                // the whole title is replaced by the notice title, so the prefix is dropped.
                if (3 == item.getMessageType() && (StringUtil.notEmpty(item.getRelationName())) && (1==item.getFromStatus())) {
                    title += item.getRelationName() + ":";
                }
                if (StringUtil.notEmpty(item.getEduNewsUrl()) && !item.getEduNewsUrl().contains("tpage")) {
                    title = title + "[分享] "+ item.getMsgNoticeTitle();
                } else {
                    title = item.getMsgNoticeTitle();
                }
                holder.tvContent.setText(StringEscapeUtils.unescapeHtml4(title));
                break;
            case 47:
                // Shows the first service entry's content after HTML entities are unescaped.
                ServiceNumber ps = new ServiceNumber().getServiceNumber(item);
                ServiceNumber.ServiceNumberItem pi = ps
                        .getmServiceNumberList().get(0);
                holder.tvContent.setText(StringEscapeUtils.unescapeHtml4(pi.getContent()));
                break;
            case 48:
                // Sets the first service entry's title; a null entry leaves tvContent unchanged.
                ServiceNumber service = new ServiceNumber().getServiceNumber(item);
                ServiceNumber.ServiceNumberItem si = service
                        .getmServiceNumberList().get(0);
                if (si != null) {
                    holder.tvContent.setText(si.getTitle());
                }
                Logger.d("nick", "ZZSTUSERVICE");
                break;
            case 49:
                // Uses the first entry's title, or an image label if the title is empty; a null
                // entry keeps the fixed label.
                title = "[小知资讯]";
                ServiceNumber ss = new ServiceNumber().getServiceNumber(item);
                ServiceNumber.ServiceNumberItem ssi = ss
                        .getmServiceNumberList().get(0);
                if (ssi != null) {
                    title = StringUtil.notEmpty(ssi.getTitle()) ? ssi
                            .getTitle() : "[图片]";
                }
                holder.tvContent.setText(StringEscapeUtils.unescapeHtml4(title));
                break;
        }

        // The server time is preferred whenever StringUtil.notEmpty accepts it; otherwise the
        // local time is used, and DateFormatUtils formats the result.
        long msgTime = 0;
        if (StringUtil.notEmpty(item.getMsgSeverTime())) {
            msgTime = item.getMsgSeverTime();
        } else {
            msgTime = item.getMsgLacalTime();
        }
        holder.tvTime.setText(DateFormatUtils
                .getRecentlyMsgVisbleTime(msgTime));
        // The unread count is read from the ChatManager conversation for this message's session
        // id. For example, 150 shows as "99+", 5 shows as 5, and 0 hides the badge.
        int unReadMsgCount = ChatManager.getInstance(mContext)
                .getConversation(item.getMsgSessionID()).getUnreadMsgCount();
        if (unReadMsgCount > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
            if (unReadMsgCount > 99)
                holder.badgeView.setBadgeCountText("99+");
            else
                holder.badgeView.setBadgeCount(unReadMsgCount);
        } else {
            // INVISIBLE keeps the badge's space in the layout, unlike GONE.
            holder.badgeView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    // Shows the local group name if known, else the name stored with the message
    private void setGroupTalkTitle(int position, ViewHolder holder) {
        // Reads the item again by position. The group id is cut at "@" for the GroupManager
        // lookup. A locally known group name overrides the name stored with the message, and that
        // stored name is used when the lookup returns null.
        MessageInfo message = mList.get(position);
        if (StringUtil.notEmpty(message.getMGroupId())) {
            GroupInfo groupInfo = GroupManager.getInstance(mContext)
                    .getGroupInfo(message.getMGroupId().split("@")[0]);
            String id = message.getMGroupName();
            if (groupInfo != null) {
                id = groupInfo.getGroupName();
            }
            holder.tvNick.setText(id);
        } else if (message != null) {
            holder.tvNick.setText(message.getMGroupName());
        }
    }

    /**
     * Hands the URL, the target view and the adapter's context to ImageLoaderManager.
     */
    private void displayPhoto(String url, ImageView imageView) {
        ImageLoaderManager.displayImagePhoto(mContext, url, imageView);
    }

}
