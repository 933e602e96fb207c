/*
 * Lists group-app messages as a GroupAppListFragment, which is given the list type "getgrpapplist"
 * through url(). newView inflates one GrappListHolder per row, fillView fills it from an XmlDom
 * item, and a tap opens the item's url in a web view.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.brilera.core.ViewHolder;
import com.brilera.isp.R;
import com.brilera.isp.ui.activity.WebViewActitivy;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.knowyou.uiquery.CocoQuery;

public class GrappListFragment extends GroupAppListFragment<GrappListFragment.GrappListHolder> {
    /**
     * Returned by url() as the list type.
     */
    private static final String LISTTYPE = "getgrpapplist";

    static class GrappListHolder extends ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;
        final TextView messagedate;

        public GrappListHolder(CocoQuery q, View view) {
            super(q, view);
            icon = imageView(R.id.icon);
            name = textView(R.id.name);
            description = textView(R.id.description);
            messagedate = textView(R.id.messagedate);
        }
    }

    @Override
    protected String url() {
        return LISTTYPE;
    }

    @Override
    protected void fillView(XmlDom item, GrappListHolder viewHolder) {
        try {
            // The discusscount attribute is read but not used. publishtime is parsed with the
            // pattern "yyyy-MM-dd HH:mm:ss" and shown as "MM-dd HH:mm", which drops the year and
            // seconds. Any failure is only printed, and it can leave the row partly filled.
            String msgtype =item.attr("msgtype");
            item.attr("discusscount");
            String date = item.attr("publishtime");
            String publishtime =DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(date,"yyyy-MM-dd HH:mm:ss"),"MM-dd HH:mm");
            String username = item.attr("username");
            String data = item.child("content").text();
            viewHolder.messagedate.setText(publishtime);
            // The name field shows the message content, and the description field shows the
            // poster's username.
            viewHolder.name.setText(data);
            viewHolder.description.setText(username);
            bindGrappIcon(msgtype, viewHolder.icon);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void bindGrappIcon(String messageType, ImageView iconView) {
        // Unknown or missing message types fall back to the same icon as "gract".
        if ("gract".equals(messageType)) {
            iconView.setImageResource(R.drawable.grapp_ic_act);
        } else if ("grvote".equals(messageType)) {
            iconView.setImageResource(R.drawable.grapp_ic_vote);
        } else if ("grsurvey".equals(messageType)) {
            iconView.setImageResource(R.drawable.grapp_ic_survey);
        } else {
            iconView.setImageResource(R.drawable.grapp_ic_act);
        }
    }

    @Override
    protected GrappListHolder newView(int position) {
        return new GrappListHolder(q, q.inflate(v, R.layout.item_grapplist, null));
    }

    public static Intent getIntent(Context from, Intent extras) {
        return getIntent(GrappListFragment.class, from, extras);
    }

    @Override
    protected void onListItemClick(XmlDom item, int position, View v) {
        // Items without a url attribute are ignored. A url is appended to the "GRPAPP" prefix
        // stored in the "servershare" preferences; if that prefix is missing, it is the empty
        // string and the url is used as it is.
        String url = item.attr("url");
        if(url!=null){
            SharedPreferences preferences = context.getSharedPreferences("servershare", Context.MODE_PRIVATE);
            url = preferences.getString("GRPAPP", "").concat(url);
            WebViewActitivy.open(getActivity(), "", url);
        }
    }

}
