/*
 * Shows a group conversation as three tabs (chat, messages and group apps), each built from the
 * launching intent's extras. The group id comes from "grid". If that is missing, it is looked up
 * from "thread_id" and written back into the intent, so every tab's bundle carries it. onNewIntent
 * repeats the same resolution and rebuilds the tabs, so one instance can switch groups. The header
 * shows "grname" and the top-right button opens GroupInfoFragment in ContainerActivity. When the
 * intent came from a notification, back also starts MainTabActivity.
 */
package com.brilera.isp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.ui.fragment.GrappListFragment;
import com.brilera.isp.ui.fragment.GroupChatFragment;
import com.brilera.isp.ui.fragment.GroupInfoFragment;
import com.brilera.isp.ui.fragment.TicketsFragment;
import com.brilera.isp.ui.widget.FragmentTabHost;
import com.brilera.isp.ui.widget.FragmentTabWidget;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.Utils;
import com.brilera.knowyou.uiquery.CocoQuery;

public class GroupConversationActivity extends ISPActivity implements
        FragmentTabHost.OnTabChangeListener, View.OnClickListener {
    public static final String TAG = GroupConversationActivity.class
            .getSimpleName();
    private FragmentTabHost tabHost;
    /**
     * Resolved group id, also sent to the group info screen.
     */
    private String mAddresseeNumber;

    private FragmentTabWidget tabWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        q = new CocoQuery(this);
        setContentView(R.layout.layout_conversation_group);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The tab host must be bound to the fragment manager before init adds tabs.
        tabHost.setup(getSupportFragmentManager());
        tabWidget = tabHost.getTabWidget();
        tabHost.setOnTabChangedListener(this);
        Intent localIntent = getIntent();
        mAddresseeNumber = localIntent
                .getStringExtra("grid");
        if (mAddresseeNumber == null) {
            mAddresseeNumber = ISPDbUtils.getIspidByThreadId(this,
                    localIntent.getIntExtra(
                            "thread_id", 0));
            // Writing the looked-up id into the intent makes it part of getExtras(), which init
            // passes to every tab fragment.
            localIntent.putExtra("grid",
                    mAddresseeNumber);
            setIntent(localIntent);
        }

        q.id(R.id.header).text(
                localIntent.getStringExtra("grname"));

        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mAddresseeNumber = intent
                .getStringExtra("grid");
        if (mAddresseeNumber == null) {
            mAddresseeNumber = ISPDbUtils.getIspidByThreadId(this,
                    intent.getIntExtra(
                            "thread_id", 0));
            intent.putExtra("grid",
                    mAddresseeNumber);
        }
        // Stored before init, because init reads the extras through getIntent().
        setIntent(intent);
        q.id(R.id.header).text(
                intent.getStringExtra("grname"));
        init();
    }

    private void init() {
        q.id(R.id.btn_back).clicked(this);
        q.id(R.id.btn_cancel).text(R.string.viewinfo).visible().clicked(this);
        // Clears the old tabs so that a rebuild on a new intent does not add a second set.
        tabHost.clearAllTabs();
        // All three tabs get this same extras bundle, including "grid".
        Bundle b = getIntent().getExtras();
        setIndicator(0, R.string.groupconversation,
                R.drawable.grapp_tab_left,
                GroupChatFragment.class.getName(), b);
        setIndicator(1, R.string.groupmesage,
                R.drawable.grapp_tab_center, TicketsFragment.class.getName(),
                b);
        setIndicator(2, R.string.groupapp,
                R.drawable.grapp_tab_right, GrappListFragment.class.getName(),
                b);
    }

    private void setIndicator(int index, int name, int img,
                              String fragmentname, Bundle b) {
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with the widget as parent but not attaching gives the indicator its layout
        // params without adding it to the widget here.
        View tabIndicator = layoutInflater.inflate(
                R.layout.indicator_grouptab, tabWidget, false);// 载入自定义样式布局文件
        TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);
        title.setText(name); // 设置文字
        title.setBackgroundResource(img);

        // The tab tag is the localized label text, and onTabChanged receives that value.
        FragmentTabHost.TabSpec spec = tabHost.newTabSpec(getString(name))
                .setIndicator(tabIndicator).setContent(fragmentname, b);
        tabHost.addTab(spec);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Only logs the selected tab id.
        Utils.dout(tabId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Same as the back button: a notification launch also starts MainTabActivity cleared
            // to top, with NO_USER_ACTION so this hop does not trigger onUserLeaveHint.
            if (getIntent().hasExtra("notification")) {
                startActivity(new Intent(getApplicationContext(),
                        MainTabActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                Intent intent = new Intent(this, ContainerActivity.class);
                // NO_USER_ACTION keeps opening the info screen from firing onUserLeaveHint, so no
                // running notification is posted.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname",
                        GroupInfoFragment.class.getName());
                intent.putExtra("grid", mAddresseeNumber);
                startActivity(intent);
            }
            break;

            case R.id.btn_back: {
                try {
                    if (getIntent().hasExtra("notification")) {
                        startActivity(new Intent(getApplicationContext(),
                                MainTabActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            }

            default:
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Hands the current intent, with its resolved "grid", to IspNotificationManager.
        IspNotificationManager
                .getInstance()
                .showRunningNotification(this,
                        getIntent().getExtras(), getIntent().getAction());
    }
}
