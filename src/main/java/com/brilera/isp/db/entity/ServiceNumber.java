/*
 * Turns a stored MessageInfo into a ServiceNumber holding display-ready ServiceNumberItem rows.
 * getServiceNumber first copies the date, database id and message id, then picks a wrapper by
 * message type. Each wrapper either parses a JSON array of items when the message flag is 1, or
 * builds one item from the MessageInfo fields, and then replaces mServiceNumberList. URLs are
 * built from BuildConfiguration H5 addresses plus the application's current token. Because the
 * wrappers set fields on this instance and return it, reusing one object for several messages
 * overwrites the earlier results.
 */
package com.brilera.isp.db.entity;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;

/**
 * 将一条Message 解析成ServiceNumberItem 如果消息是列表则是多个 反之 一个
 */
public class ServiceNumber {
    /**
     * Database row id; set to 0 when the source MessageInfo has no id.
     */
    private long mId;
    private String mMsgID;
    private String mMsgDate;
    /**
     * Replaced wholesale by every wrapper; stays null until getServiceNumber has run for a handled
     * type.
     */
    private List<ServiceNumberItem> mServiceNumberList;

    /**
     * 获取消息时间
     * @return
     */
    public String getmMsgDate() {
        return mMsgDate;
    }

    /**
     * 设置消息时间
     * @param mMsgDate
     */
    public void setmMsgDate(String mMsgDate) {
        this.mMsgDate = mMsgDate;
    }

    /**
     * 获取消息的列表项目（ServiceNumberItem）
     * @return
     */
    public List<ServiceNumberItem> getmServiceNumberList() {
        return mServiceNumberList;
    }

    /**
     * 设置消息的列表列表项目（ServiceNumberItem）
     * @param mServiceNumberList
     */
    public void setmServiceNumberList(List<ServiceNumberItem> mServiceNumberList) {
        this.mServiceNumberList = mServiceNumberList;
    }

    /**
     * 获取消息ID
     * @return
     */
    public String getmMsgID() {
        return mMsgID;
    }

    /**
     * 设置消息ID
     * @param mMsgID
     */
    public void setmMsgID(String mMsgID) {
        this.mMsgID = mMsgID;
    }

    /**
     * 获取数据库ID
     * @return
     */
    public long getmId() {
        return mId;
    }

    /**
     * 设置消息的数据库ID
     * @param mId
     */
    public void setmId(long mId) {
        this.mId = mId;
    }

    /**
     * 获取消息content中 多条消息列表抽出来
     * @param noticeContent
     * @return
     */
    public List<ServiceNumberItem> getServiceNumberList(String noticeContent) {
        // Expects noticeContent to be a JSON array text, because getAsJsonArray throws for objects
        // or primitives. Each element is bound by Gson to a ServiceNumberItem by matching JSON
        // keys to field names. An empty array gives an empty list.
        Gson gson = new Gson();
        JsonParser jsonParser = new JsonParser();
        JsonArray jsonArray = jsonParser.parse(noticeContent).getAsJsonArray();
        ArrayList<ServiceNumberItem> items = new ArrayList<>();
        for (int j = 0; j < jsonArray.size(); j++) {
            JsonElement element = jsonArray.get(j);
            ServiceNumberItem item = gson.fromJson(element, ServiceNumberItem.class);
            items.add(item);
        }
        return items;
    }

    /**
     * 消息List 数量 1封装成一个消息ServiceNumber
     * 通过传入MessageInfo来封装一系列消息
     * @param messageInfo
     * @return 返回本类
     */
    public ServiceNumber getServiceNumber(MessageInfo messageInfo) {
        // Prefers the server time when StringUtil.notEmpty accepts it and falls back to the local
        // time; either way it is formatted by DateFormatUtils.getVisbleTime into mMsgDate.
        long timeInt = StringUtil.notEmpty(messageInfo.getMsgSeverTime()) ? messageInfo.getMsgSeverTime() : messageInfo.getMsgLacalTime();
        setmMsgDate(DateFormatUtils.getVisbleTime(timeInt));
        setmId(messageInfo.getId() == null ? 0 : messageInfo.getId());
        setmMsgID(messageInfo.getMsgId());
        // Date and ids are set before this switch, so they are filled even when an unknown type
        // returns null.
        switch (messageInfo.getMessageType()) {
            case 4://学校公告 校园公告
                return wrapperSchoolNoticeToServiceNumberItemList(messageInfo);
            case 5:// 作业
                return wrapperHomeworkToServiceNumberItemList(messageInfo);
            case 9://教育新闻
                // If the education-news wrapper throws JSONException, the trace is printed and
                // control breaks out of the switch to the call after it, which builds the item
                // list with the growth-score wrapper instead.
                try {
                    return wrapperEduNewToServiceNumberItemList(messageInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 11://早知\儿童成长
                return wrapperZZScoreToServiceNumberItemList(messageInfo);
            case 12: //学生服务
                return wrapperStuServiceToServiceNumberItemList(messageInfo);

            default:
                return null;
        }
        return wrapperZZScoreToServiceNumberItemList(messageInfo);
    }

    /**
     * 获取服务list
     * @param messageInfo
     * @return
     */
    private ServiceNumber wrapperStuServiceToServiceNumberItemList(MessageInfo messageInfo) {
        // Items without a URL are left untouched: their URL is not wrapped and their content is
        // not unescaped.
        List<ServiceNumberItem> items = getServiceNumberList(messageInfo.getMsgContent());
        for (ServiceNumberItem smitem : items) {
            if (StringUtil.notEmpty(smitem.getUrl())) {
                smitem.setUrl(getFormatH5Url(smitem.getUrl()));
                smitem.setContent(StringEscapeUtils.unescapeHtml4(smitem.getContent()));
            }
        }
        setmServiceNumberList(items);
        return this;
    }

    /**
     * 获取校园公告list
     * @param messageInfo
     * @return
     */
    private ServiceNumber wrapperSchoolNoticeToServiceNumberItemList(MessageInfo messageInfo) {
        ArrayList<ServiceNumberItem> items = new ArrayList<>();
        ServiceNumberItem item = new ServiceNumberItem();
        String passportUrl = BuildConfiguration.H5_PASSPORT_URL;
        String token = RRTApplication.getInstance().getToken();
        String mainUrl = BuildConfiguration.H5_MAIN_URL;

        // Flag 1 means msgContent holds a JSON list of notices; each item's own id becomes the
        // notice page name in the jump URL.
        if (messageInfo.getMessageFlag() == 1) {
            items.addAll(getServiceNumberList(messageInfo.getMsgContent()));
            for (ServiceNumberItem listItem : items) {
                listItem.setContent(StringEscapeUtils.unescapeHtml4(listItem.getContent()));
                listItem.setTitle(StringEscapeUtils.unescapeHtml4(listItem.getTitle()));
                listItem.setUrl(String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/zz/notice/%s.html", passportUrl, token, mainUrl, listItem.getId()));
            }
        } else {
            // A notice with an empty title is shown as "[无主题]".
            item.setTitle(StringUtil.notEmpty(messageInfo.getMsgNoticeTitle()) ? messageInfo.getMsgNoticeTitle() : "[无主题]");
            // Content longer than 120 characters is cut to its first 120 characters plus "...", so
            // a 150-character body becomes 123 characters before unescaping.
            item.setContent(StringEscapeUtils.unescapeHtml4(messageInfo.getMsgContent().length() > 120 ? messageInfo.getMsgContent().substring(0, 120) + "..." : messageInfo.getMsgContent()));
            // The send date is converted from the "yyyy-MM-dd HH:mm:ss" pattern to month-day only;
            // when it is missing, an empty string is stored so the field is never null.
            if (StringUtil.notEmpty(messageInfo.getImportantMsgSendDate())) {
                item.setSubTitle1(DateFormatUtils.changeFormat(messageInfo.getImportantMsgSendDate(), "yyyy-MM-dd HH:mm:ss", "MM-dd"));
            } else {
                item.setSubTitle1("");
            }

            item.setTitle(StringEscapeUtils.unescapeHtml4(item.getTitle()));
            item.setContent(StringEscapeUtils.unescapeHtml4(item.getContent()));
            item.setImage(messageInfo.getMsgPictureUrl());
            item.setSubTitle(StringEscapeUtils.unescapeHtml4(messageInfo.getImportantMsgSendee()));
            item.setSubTitle2(StringEscapeUtils.unescapeHtml4(messageInfo.getImportantMsgSender()));
            // A single notice links by the message id, whereas list items link by each item id.
            item.setUrl(String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/zz/notice/%s.html", passportUrl, token, mainUrl, messageInfo.getMsgId()));

            items.add(item);
        }
        setmServiceNumberList(items);
        return this;
    }

    /**
     * 获取作业list
     * @param messageInfo
     * @return
     */
    private ServiceNumber wrapperHomeworkToServiceNumberItemList(MessageInfo messageInfo) {
        ArrayList<ServiceNumberItem> items = new ArrayList<>();

        ServiceNumberItem item = new ServiceNumberItem();
        //#### 作业 ####
        String passportUrl = BuildConfiguration.H5_PASSPORT_URL;
        String token = RRTApplication.getInstance().getToken();
        String mainUrl = BuildConfiguration.H5_MAIN_URL;
        // Same two branches as school notices, but the page path is zz/homework instead of
        // zz/notice.
        if (messageInfo.getMessageFlag() == 1) {
            //list, 循环
            items.addAll(getServiceNumberList(messageInfo.getMsgContent()));
            for (ServiceNumberItem listItem : items) {
                listItem.setContent(StringEscapeUtils.unescapeHtml4(listItem.getContent()));
                listItem.setTitle(StringEscapeUtils.unescapeHtml4(listItem.getTitle()));
                listItem.setUrl(String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/zz/homework/%s.html", passportUrl, token, mainUrl, listItem.getId()));
            }
        } else {
            String bodyStr;
            // Uses the same 120-character cut and "..." suffix as notices, so a 121-character body
            // becomes 123 characters.
            if (messageInfo.getMsgContent().length() > 120) {
                bodyStr = new String(messageInfo.getMsgContent().substring(0, 120).concat("..."));
            } else {
                bodyStr = messageInfo.getMsgContent();
            }
            item.setContent(StringEscapeUtils.unescapeHtml4(bodyStr));
            item.setTitle(StringEscapeUtils.unescapeHtml4(messageInfo.getMsgNoticeTitle()));
            if (StringUtil.notEmpty(messageInfo.getImportantMsgSendDate())) {
                item.setSubTitle1(DateFormatUtils.changeFormat(messageInfo.getImportantMsgSendDate(), "yyyy-MM-dd HH:mm:ss", "MM-dd"));
            } else {
                item.setSubTitle1("");
            }
            item.setSubTitle(StringEscapeUtils.unescapeHtml4(messageInfo.getImportantMsgSendee()));
            item.setSubTitle2(StringEscapeUtils.unescapeHtml4(messageInfo.getImportantMsgSender()));
            item.setUrl(String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/zz/homework/%s.html", passportUrl, token, mainUrl, messageInfo.getMsgId()));
            items.add(item);

        }
        setmServiceNumberList(items);
        return this;
    }

    /**
     * 封装教育新闻消息内容
     * @param messageInfo
     * @return
     * @throws JSONException
     */
    private ServiceNumber wrapperEduNewToServiceNumberItemList(MessageInfo messageInfo) throws JSONException {
        ArrayList<ServiceNumberItem> items = new ArrayList<>();
        if (messageInfo.getMessageFlag() == 1) {
            items.addAll(getServiceNumberList(messageInfo.getMsgContent()));
            for (ServiceNumberItem item : items) {
                // Each listed news item keeps its own URL, with only the pass marker appended by
                // createEduNewUrl.
                String url = createEduNewUrl(item.getUrl());
                item.setUrl(url);
                item.setTitle(StringEscapeUtils.unescapeHtml4(item.getTitle()));
                item.setContent(StringEscapeUtils.unescapeHtml4(item.getContent()));
            }
        } else {
            ServiceNumberItem item = new ServiceNumberItem();

            item.setImage(messageInfo.getMsgPictureUrl()); // 多条消息时为预览图 一条消息内容时为内容图
            item.setTitle(StringEscapeUtils.unescapeHtml4(messageInfo.getMsgNoticeTitle()));
            item.setContent(StringEscapeUtils.unescapeHtml4(messageInfo.getMsgContent()));
            // A single news item takes its link from the dedicated edu-news URL field, not from
            // msgContent.
            item.setUrl(createEduNewUrl(messageInfo.getEduNewsUrl()));

            items.add(item);
        }
        setmServiceNumberList(items);

        return this;
    }

    /**
     * 获取教育新闻 教育新闻H5
     * @param featureUrl
     * @return
     */
    private String createEduNewUrl(String featureUrl) {

        // Appends "?xzInfo=pass" unless that text is already present, so "/news/7" becomes
        // "/news/7?xzInfo=pass" and a second call leaves it unchanged. featureUrl must be non-null
        // because contains is called on it.
        return !featureUrl.contains("?xzInfo=pass") ? String.format("%s?xzInfo=pass", featureUrl) : featureUrl;
    }

    /**
     * 早知\儿童成长 消息封装
     *
     * @param messageInfo
     * @return
     */
    private ServiceNumber wrapperZZScoreToServiceNumberItemList(MessageInfo messageInfo) {
        ArrayList<ServiceNumberItem> items = new ArrayList<>();
        ServiceNumberItem item = new ServiceNumberItem();

        String passportUrl = BuildConfiguration.H5_PASSPORT_URL;
        String token = RRTApplication.getInstance().getToken();
        String mainUrl = BuildConfiguration.H5_MAIN_URL;

        // Every item, whether listed or single, links to the same score list page; the item ids
        // are not used.
        if (messageInfo.getMessageFlag() == 1) {
            items.addAll(getServiceNumberList(messageInfo.getMsgContent()));
            for (ServiceNumberItem listItem : items) {
                listItem.setTitle(StringEscapeUtils.unescapeHtml4(listItem.getTitle()));
                listItem.setContent(StringEscapeUtils.unescapeHtml4(listItem.getContent()));
                listItem.setUrl(getFormatH5Url("/zz/score/0.action"));
            }
        } else {
            // Full-width characters are folded to half-width by ToDBC before HTML unescaping.
            item.setContent(StringEscapeUtils.unescapeHtml4(ToDBC(messageInfo.getMsgContent())));
            item.setTitle(StringEscapeUtils.unescapeHtml4(messageInfo.getMsgNoticeTitle()));
            item.setUrl(getFormatH5Url("/zz/score/0.action"));//H5 的url 早知儿童列表
            items.add(item);
        }
        setmServiceNumberList(items);
        return this;
    }

    /**
     * Wraps a main-site path in the passport jump URL that carries the current token. The path is
     * joined after the main URL with a "/", so "p.action" ends as MAIN/p.action inside the
     * intoMyCenterUrl parameter.
     */
    private String getFormatH5Url(String url) {
        String passportUrl = BuildConfiguration.H5_PASSPORT_URL;
        String token = RRTApplication.getInstance().getToken();
        String mainUrl = BuildConfiguration.H5_MAIN_URL;
        return String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/%s", passportUrl, token, mainUrl, url);
    }

    /**
     * 全角转半角的方法
     *
     * @param input String.
     * @return 半角字符串
     */
    public static String ToDBC(String input) {
        // Works on a copy of the characters, so the input string is not changed. input must be
        // non-null.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space U+3000, which is mapped to an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // The full-width forms 65281 to 65374 (U+FF01 to U+FF5E) are shifted down by 65248
            // onto ASCII 33 to 126, so the full-width exclamation mark at 65281 becomes '!' at 33.
            // All other characters are kept.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    /**
     * A non-static inner row; Gson fills its fields from JSON keys with the same names, and the
     * wrappers set the rest.
     */
    public class ServiceNumberItem {
        private String title;
        private String content;
        private String image;
        private String subTitle;
        private String subTitle1;
        private String subTitle2;
        private String thirdTitle;
        private String footTitle;
        private String url;
        private String icon;
        /**
         * Numeric id from the JSON list, used as the page name in notice and homework jump URLs.
         */
        private int id;

        public ServiceNumberItem() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setFootTitle(String footTitle) {
            this.footTitle = footTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getFootTitle() {
            return footTitle;
        }

        public String getThirdTitle() {
            return thirdTitle;
        }

        public void setThirdTitle(String thirdTitle) {
            this.thirdTitle = thirdTitle;
        }

        public String getSubTitle1() {
            return subTitle1;
        }

        public void setSubTitle1(String subTitle1) {
            this.subTitle1 = subTitle1;
        }

        public String getSubTitle2() {
            return subTitle2;
        }

        public void setSubTitle2(String subTitle2) {
            this.subTitle2 = subTitle2;
        }
    }

}
