/*
 * Shows a one-to-one conversation screen whose header names the other party and whose top-right
 * button opens that contact's info page. The launching intent gives the party's id under "isp_id"
 * and may give a "nickname". When either is missing, ISPDbUtils looks it up, using "thread_id" for
 * the id and the id for the name. If the intent carries a "notification" extra, leaving by back
 * also starts MainTabActivity. When the user leaves the app, the current intent's extras and
 * action go to IspNotificationManager.
 */
package com.brilera.isp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.ui.fragment.ContactInfoFragment;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.Logger;

public class ConversationActivity extends ISPActivity implements
        View.OnClickListener, View.OnTouchListener {
    public static final String TAG = ConversationActivity.class
            .getSimpleName();
    protected TextView mFreeCallButton;
    protected TextView mNameText;
    protected TextView mBackButton;
    /**
     * Id of the other party. updateContactNameHeader resolves it when the intent lacks "isp_id",
     * and it is passed on to the contact info screen.
     */
    private String mAddresseeNumber;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_conversation);

        init();
    }

    private void init() {
        // The layout's cancel slot is reused as a visible "view info" button; onClick tells the
        // two buttons apart by reference.
        mFreeCallButton = (TextView) findViewById(R.id.btn_cancel);
        mFreeCallButton.setVisibility(View.VISIBLE);
        mFreeCallButton.setText(R.string.viewinfo);
        mFreeCallButton.setOnClickListener(this);
        mNameText = (TextView) findViewById(R.id.header);
        mBackButton = (TextView) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);

        Intent localIntent = getIntent();

        handleIntent(localIntent);

    }

    private void handleIntent(Intent intent) {
        // Overwritten on every intent, including ones from onNewIntent, so a null here makes
        // updateContactNameHeader look the id up by thread again.
        mAddresseeNumber = intent.getStringExtra("isp_id");
        String name = null;
        if (intent.hasExtra("nickname")) {
            name = intent.getStringExtra("nickname");
        }

        // Lookup failures are only printed, so the header text is left as it was.
        try {
            updateContactNameHeader(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // A screen opened from a notification hands over to MainTabActivity, cleared to top.
            // NO_USER_ACTION stops this internal hop from firing onUserLeaveHint on the screen in
            // front.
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

    private void updateContactNameHeader(String nickname) {
        String name = nickname;
        // A missing "thread_id" defaults to 0, and that is the value the lookup receives when
        // neither id extra is present.
        int threadid = getIntent().getIntExtra("thread_id", 0);
        if (mAddresseeNumber == null) {
            mAddresseeNumber = ISPDbUtils.getIspidByThreadId(this, threadid);
        }
        // update window header
        if ((TextUtils.isEmpty(name))) {
            Logger.logI(TAG, "ispid=" + mAddresseeNumber);
            name = ISPDbUtils.getContactNameFromIspid(this, mAddresseeNumber);
        }
        mNameText.setText(name);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        // The new intent must be set first, because updateContactNameHeader reads "thread_id"
        // through getIntent().
        setIntent(paramIntent);
        super.onNewIntent(paramIntent);
        handleIntent(paramIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // Passes the current intent's extras and action so the running notification refers to this
        // conversation.
        IspNotificationManager
                .getInstance()
                .showRunningNotification(this,
                        getIntent().getExtras(), getIntent().getAction());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch events unconsumed, for normal handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mBackButton) {

            try {
                if (getIntent().hasExtra("notification")) {
                    startActivity(new Intent(getApplicationContext(), MainTabActivity.class).addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if (v == mFreeCallButton) {
            // ContainerActivity picks the fragment to show from "fragmentname", and "isp_id" tells
            // it which contact.
            Intent intent = new Intent(this, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("isp_id", mAddresseeNumber);
            intent.putExtra("fragmentname",
                    ContactInfoFragment.class.getName());
            startActivity(intent);
        }
    }
}
