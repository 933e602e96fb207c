/*
 * Drives a chat screen: it opens or creates a conversation thread from the launching intent, lists
 * that thread's messages from the content provider, and lets the user type text with inline face
 * images, send a captured or picked photo, or open group web pages from an options grid.
 * handleIntent queries the thread's messages and hands the cursor to updateCursor, which installs
 * a ConversationAdapter on the list. A ContentObserver registered in onResume and removed in
 * onPause keeps the list at the bottom or reloads it when messages change. The static
 * currentThread and sIsKeyboardShown are shared by all instances: the first names the thread on
 * screen (0 for none), the second is written by KeyboardShownLayout while measuring. Outgoing text
 * and images go to the ISPMessageManager through the fragment's Handler, and camera or picker
 * results return through onActivityResult with request code 0.
 */
package com.brilera.isp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.database.MessageCount;
import com.brilera.isp.database.MessagecountItem;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.messages.messagebody.ISPMessageBody;
import com.brilera.isp.messages.messagebody.ISPMessageBodyFormat;
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.ui.activity.WebViewActitivy;
import com.brilera.isp.ui.adapter.ConversationAdapter;
import com.brilera.isp.ui.dialog.ReloginDialog;
import com.brilera.isp.ui.widget.CircleFlowIndicator;
import com.brilera.isp.ui.widget.LocationEditText;
import com.brilera.isp.ui.widget.MyImageSpan;
import com.brilera.isp.ui.widget.TextWatcherAdapter;
import com.brilera.isp.util.Constants;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.Utils;
import com.brilera.isp.util.picture.ImageUtils;
import com.brilera.isp.util.picture.ThumbnailUtils;
import com.brilera.isp.util.upload.UploadUtil;
import com.ralsarex.uam.jslt.api.util.CommUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 会话界面的基类，负责聊天界面的展现逻辑：<br>
 * <br>1. 核心用户界面逻辑在里面实现，界面初始化在setupUI里；<br>
 * <br>2. 子类可重写功能函数实现个性化展示；<br>
 */
@SuppressLint("NewApi")
public class ConversationFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * 根据可见区域高度判断软键盘是否显示的布局
     */
    public static class KeyboardShownLayout extends LinearLayout {
        public KeyboardShownLayout(Context context) {
            super(context);
        }

        public KeyboardShownLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public KeyboardShownLayout(Context context, AttributeSet attrs,
                int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Infers keyboard visibility from the height the parent offers. The screen height minus
         * the top of the visible window frame is compared with the proposed height, and a gap
         * above 128 pixels counts as a keyboard. Example: a 1920 screen with a top of 72 gives
         * 1848; a proposed 1000 leaves 848, so the flag becomes true. Measuring is the same in
         * both branches; only the shared static flag differs. The context must be an Activity or
         * the cast fails.
         */
        @SuppressLint("DrawAllocation")
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
            Activity activity = (Activity) getContext();
            Rect rect = new Rect();
            activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top; // 获取状态栏高度
            int screenHeight = activity.getWindowManager().getDefaultDisplay()
                    .getHeight();
            int usableHeight = screenHeight - statusBarHeight;
            if ((usableHeight - proposedheight) > 128) {
                sIsKeyboardShown = true;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                sIsKeyboardShown = false;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Tracks the selected page and the current scroll state of the emotion pager so that scroll
     * progress can be forwarded to the page indicator.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Index of the last selected page, set in onPageSelected; it starts at the first page.
         */
        private int current = 0;

        /**
         * Last scroll state reported by the pager, one of the ViewPager SCROLL_STATE constants.
         */
        private int currentstate = 0;

        /* (non-Javadoc)
         * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            currentstate = state;
        }

        /* (non-Javadoc)
         * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Only nonzero offsets that arrive while the pager is settling reach the indicator;
            // idle and dragging frames are ignored.
            if (arg1 != 0.000000f) {
                switch (currentstate) {
                case ViewPager.SCROLL_STATE_IDLE:
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    indicator.onScrolled(arg2, current - arg0, current, 0);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                default:
                    break;
                }
            }
        }

        /**
         * Only the selected index is kept; it is the reference page used when offsets are passed
         * to the indicator.
         */
        @Override
        public void onPageSelected(int arg0) {
            current = arg0;
        }
    }

    /**
     * Adapter for the options grid: each cell shows an icon and a label taken from a map, and
     * cells up to the isgroup position are clickable while later ones are shown disabled. Clicks
     * start the camera or the image picker, or open a group web page built by getGrappUrl.
     */
    class PopupAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Query-string fragments; getGrappUrl joins PARAM, GROUPID, GROUPTYPE, SCHOOLNO, TAG and
         * GOTAG in that order.
         */
        private static final String GOTAG = "&goTag=";

        private static final String GROUPID = "&groupID=";

        private static final String GROUPTYPE = "&groupType=";

        private static final String PARAM = "?param=";

        private static final String SCHOOLNO = "&schoolNo=";

        private static final String TAG = "&tag=";

        private static final String TOKEN = "TOKEN=";

        private static final String USERNAME = "USERNAME=";


        /**
         * Cell data; each map must hold an Integer under "itemImage" and a String under
         * "itemText", as initPopupView builds them.
         */
        private final List<Map<String, Object>> items;

        private final Activity mContext;

        /**
         * Highest clickable position; any position greater than this is rendered disabled with no
         * listener.
         */
        private final int isgroup;

        PopupAdapter(List<Map<String, Object>> items, Activity context, int isgrp) {
            this.items = items;
            mContext = context;
            isgroup = isgrp;
        }

	        @Override
		public void onClick(View v) {
            // The position was stored as the icon's tag in getView, and only enabled cells have a
            // listener, so only clickable positions reach here.
            int position = (Integer) v.getTag();
            switch (position) {
            // Camera capture writes into a fresh temporary uri, kept in mLastCaptureUri so
            // onActivityResult can read or delete the file. Nothing starts if no temporary uri can
            // be made.
            case 0:
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE").addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                mLastCaptureUri = ImageUtils.getTempUri();
                if (mLastCaptureUri != null) {
                    intent.putExtra("output", mLastCaptureUri);
                    startActivityForResult(intent, 0);
                }

                break;
            case 1:
                Intent imageIntent = new Intent()
                                    .setType("image/*")
                                    .setAction(Intent.ACTION_GET_CONTENT).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The picker also reserves a temporary uri: onActivityResult deletes it when the
                // picker returns its own data uri and falls back to it otherwise.
                mLastCaptureUri = ImageUtils.getTempUri();
                if (mLastCaptureUri != null) {
                    String title = getString(R.string.msg_options_load_library);
                    Intent intentload = createChooser(imageIntent, title, null);
                    startActivityForResult(intentload, 0);
                }
                break;
            // Cases 2 to 5 open the same group-app endpoint, whose base comes from the "GRPAPP"
            // entry of the "servershare" preferences, and differ only in the goTag value; with no
            // stored entry the URL starts with the bare path.
            case 2:
                // 发布讨论；
                String url = context.getSharedPreferences("servershare", Context.MODE_PRIVATE).getString("GRPAPP", "")
                                    .concat("/CloudApp/service/groupapp_control.action");
                url = getGrappUrl(url, "grspeak");
                // Opens the page in the web view activity with an empty title.
                WebViewActitivy.open(getActivity(), "", url);
                break;
            case 3:
                // 投票调查；
                String voteurl = context.getSharedPreferences("servershare", Context.MODE_PRIVATE).getString("GRPAPP", "")
                                            .concat("/CloudApp/service/groupapp_control.action");
                voteurl = getGrappUrl(voteurl, "grvote");
                WebViewActitivy.open(getActivity(), "", voteurl);
                break;
            case 4:
                // 活动预告；
                String acturl = context.getSharedPreferences("servershare", Context.MODE_PRIVATE).getString("GRPAPP", "")
                                        .concat("/CloudApp/service/groupapp_control.action");
                acturl = getGrappUrl(acturl, "gract");
                WebViewActitivy.open(getActivity(), "", acturl);
                break;
            case 5:
                // 在线问卷；
                String surl = context.getSharedPreferences("servershare", Context.MODE_PRIVATE).getString("GRPAPP", "")
                                    .concat("/CloudApp/service/groupapp_control.action");
                surl = getGrappUrl(surl, "grsurvey");
                WebViewActitivy.open(getActivity(), "", surl);
                break;
            default:
                break;
            }
        }

        /**
         * Builds the group-app URL by appending one query string to the base. The user's jid is
         * encrypted by CommUtil with a constant key to form param. Example with tag "grvote":
         * base?param=E&groupID=G&groupType=T&schoolNo=S&tag=1&goTag=grvote, where G is
         * mAddresseeNumber, T the group type looked up for G and S the school id.
         */
        public String getGrappUrl(String url, String grtag) {
            String newurl = url;
            final String key = "<ENCRYPTION_KEY>";

            String ispid = CommUtil.encrypt(key, ISPApplication.getInstance().getJid());
            String param = PARAM.concat(ispid).concat(GROUPID).concat(mAddresseeNumber).concat(GROUPTYPE)
                                .concat(String.valueOf(ISPDbUtils.getGroupTypeByGrid(mContext, mAddresseeNumber)))
                                .concat(SCHOOLNO).concat(ISPApplication.getInstance().getSchoolId()).concat(TAG).concat("1")
                                .concat(GOTAG).concat(grtag);
            newurl = newurl.concat(param);

            return newurl;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled view when one is given, otherwise inflates item_msgpop; the icon,
         * not the whole cell, carries the click listener.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View lView = null;
            if (v != null) {
                lView = v;
            } else {
                lView = mContext.getLayoutInflater().inflate(R.layout.item_msgpop, parent, false);
            }

            ImageView icon = (ImageView) lView.findViewById(R.id.item_image);
            TextView itemtext = (TextView) lView.findViewById(R.id.item_text);
            Map<String, Object> item = (Map<String, Object>) getItem(position);
            int image = (Integer) item.get("itemImage");
            String text = (String) item.get("itemText");
            icon.setImageResource(image);

            // Example: with isgroup 1, positions 0 and 1 stay clickable and 2 onward are disabled;
            // with 5, positions 0 to 5 are clickable.
            if (position > (isgroup)) {
                // 超出可用范围的选项不可点击；
                icon.setEnabled(false);
                icon.setOnClickListener(null);
            } else {
                // The tag is set again on every bind because a recycled view may still carry the
                // position it showed before.
                icon.setTag(position);
                icon.setEnabled(true);
                icon.setOnClickListener(this);
            }

            itemtext.setText(text);

            return lView;
        }

    }

    /**
     * getThreadId. <br>
     *
     * @return the mThreadId 获取聊天窗口ID
     */
    public static int getCurrentThreadid() {
        // Reads the shared currentThread; onResume sets it to this screen's thread, and onPause
        // and onDestroy reset it to 0.
        return currentThread;
    }

    /**
     * Static, so every instance reads and writes the same value and the latest writer wins.
     */
    protected static int currentThread = 0;

    /**
     * Written by KeyboardShownLayout on each measure pass and read by onClick to decide whether to
     * delay showing a panel.
     */
    protected static boolean sIsKeyboardShown;

    /**
     * 查询所需字段
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "datetime",
            "type",
            "body",
            "status",
            "read",
            "thread_id",
            "address",
            "extra_status",
            "has_extras",
            "message_id"};

    /** The conversation list view. */
    protected ListView listView;

    /** The m addressee number. */
    public String mAddresseeNumber;

    /** The m send button. */
    protected Button mSendButton;

    /** The m face button. */
    protected ImageButton mFaceButton;

    /** The m options button. */
    protected ImageButton mOptionsButton;

    /** The m message edit. */
    protected LocationEditText mMessageEdit;

    /** The m thread id. */
    protected int mThreadId = 0;

    /** The is new message. */
    protected boolean isNewMessage;

    /** The user media uri. */
    protected Uri userMediaUri;

    /** The new message observer. */
    protected ContentObserver newMessageObserver = null;

    /** The m imm. */
    protected InputMethodManager mImm;

    /** The handler. */
    protected Handler handler = new Handler();

    /** The m is typing. */
    protected boolean mIsTyping = false;

    /** The m is stoped typing. */
    protected boolean mIsStopedTyping = true;

    /** The m last capture uri. */
    protected Uri mLastCaptureUri = null;

    /**
     * @see com.brilera.core.BaseFragment#layoutId()
     */
    @Override
    public int layoutId() {
        // Layout for this screen; it must contain android.R.id.list and the ids looked up in
        // initControls, initPopupView and initEmotionView.
        return R.layout.layout_conversationlist;
    }

    /**
     * @see android.support.v4.app.Fragment#onViewStateRestored(android.os.Bundle)
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the capture uri only if none is set yet, so a uri chosen after creation is not
        // overwritten; this lets a photo result still be found after the fragment was recreated
        // while the camera was open.
        if (savedInstanceState != null && mLastCaptureUri == null) {
            mLastCaptureUri = savedInstanceState.getParcelable("last_capture_uri");
        }
    }

    /**
     * Keeps the pending capture uri across recreation under the same key that onViewStateRestored
     * reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mLastCaptureUri != null) {
            outState.putParcelable("last_capture_uri", mLastCaptureUri);
        }
    }

    /**
     * 负责数据拉取，封装后的界面元素初始化，以及界面相关的数据绑定、检查和更新；
     */
    @Override
    protected void setupUI(View aView, Bundle savedInstanceState) throws Exception {
         // The list and the input manager are fetched before initControls, which attaches a touch
         // listener to the list and whose handlers call hideKeyboard; handleIntent runs last
         // because updateCursor needs the list.
         listView = (ListView) v.findViewById(android.R.id.list);
         mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

         initControls();

         handleIntent(getActivity().getIntent());
    }

    /**
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The options button toggles the popup grid. When the keyboard is up, the grid appears 150
        // ms later, giving the keyboard, hidden right after posting, time to close first; the face
        // panel is closed either way.
        if (v == mOptionsButton) {
            if (popupGridView.getVisibility() == View.VISIBLE) {
                hidePopupView();
            } else {
                if (sIsKeyboardShown) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            popupGridView.setVisibility(View.VISIBLE);
                            scrollDown();
                        }
                    }, 150);
                } else {
                    popupGridView.setVisibility(View.VISIBLE);
                    scrollDown();
                }

                hideKeyboard();
                hideFacePan();
            }
        } else if (v == mSendButton) {
            doSendMessage();
        } else if (v == mFaceButton) {
            // The face button does the same for the emotion panel, tested against GONE rather than
            // VISIBLE, and closes the popup grid instead.
            if (emotionLayout.getVisibility() == View.GONE) {
                if (sIsKeyboardShown) { // 如果键盘显示;
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            emotionLayout.setVisibility(View.VISIBLE);
                            scrollDown();
                        }
                    }, 150);
                } else {
                    emotionLayout.setVisibility(View.VISIBLE);
                    scrollDown();
                }

                hideKeyboard();
                hidePopupView();
            } else {
                hideFacePan();
            }
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Closes the cursor held by the list adapter before the view is torn down; the cast
        // expects the ConversationAdapter that updateCursor installs.
        ConversationAdapter adapter = (ConversationAdapter) listView
                .getAdapter();
        if (null != adapter) {
            Cursor cursor = adapter.getCursor();
            if (null != cursor) {
                DbUtils.closeCursor(cursor);
            }
        }
        super.onDestroyView();
    }

    /**
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Clears the shared thread marker once this fragment is destroyed.
        currentThread = 0;
        super.onDestroy();
    }

    /**
     * @see android.support.v4.app.Fragment#onHiddenChanged(boolean)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideKeyboard();
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // Pausing reverses onResume: the thread marker is cleared, the message observer is
        // unregistered, messages still unread in this thread are marked read, and the status
        // listener is removed. Exceptions from the database steps are only logged, so the listener
        // is still removed.
        super.onPause();
        hideKeyboard();
        // 标记当前聊天界面为null;
        currentThread = 0;

        try {
           listenForMessages(false);
           updaeReadStatus(false);
        } catch (Exception e) {
           e.printStackTrace();
        }

        ISPMessageManager.removeStatusListener(this);
    }

    /**
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // Both panels start hidden whenever the screen returns.
        super.onResume();
        hideFacePan();
        hidePopupView();

        currentThread = mThreadId; // 标记当前聊天界面；
        listenForMessages(true);

        Intent intent = getActivity().getIntent();
        // If the pending notification belongs to this thread, it is cancelled and the thread
        // marked read; otherwise a read_status extra decides, and only a false value marks
        // anything read, since updaeReadStatus does nothing for true.
        if( mThreadId == IspNotificationManager.getInstance().getNotifyThreadid() ){

        	IspNotificationManager.getInstance().cancelNotification();

        	updaeReadStatus(false);
        }else if (intent.hasExtra("read_status")){
        	updaeReadStatus(intent.getBooleanExtra("read_status", false));
        }

        // Paired with removeStatusListener in onPause.
        ISPMessageManager.addStatusListener(this);
    }

    @Override
    public void onForcereferral() {
        // Shows the relogin dialog through BaseDialog on the activity's support fragment manager.
        DialogFragment d = ReloginDialog.newInstance();
        BaseDialog.show(getActivity().getSupportFragmentManager(), d);
    }

    /**
     * updaeReadStatus. <br>
     * 更新当前会话的已读未读状态；
     */
    protected void updaeReadStatus(boolean read) {
        // Only the false case does work: every message in this thread with read 0 and a type other
        // than 1 is set to read 1. The number of rows changed then lowers the badge, e.g. 3
        // updated rows add -3 to the "msgreadcount" item. A true argument changes nothing.
        if (!read) { // 未读;

            ContentValues values = new ContentValues();
            values.put("read", 1);

            // Arguments fill the selection's placeholders in order: read, thread_id, type.
            String[] selectionArgs = new String[3];
            selectionArgs[0] = "0";
            selectionArgs[1] = String.valueOf(mThreadId);
            selectionArgs[2] = String.valueOf(1);

            int r = context
                    .getContentResolver()
                    .update(
                            IspDatabaseProvider.Messages.CONTENT_URI,
                            values,
                            "read=? AND thread_id=? AND type<>?", selectionArgs);

            // 同步减少未读消息角标计数
            if(r > 0){
                try {
                    MessageCount.getInstance().incMessagesBadgesCount(
                            new MessagecountItem("msgreadcount", -r, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Handle intent.
     *
     * @param intent
     *            the intent
     */
    protected void handleIntent(Intent intent) {
        // Only the VIEW action loads a conversation; for any other action the list is left as it
        // is, though currentThread is still set from mThreadId.
        Utils.dout(intent.getExtras());
            if (intent.getAction().equals(
                    "com.brilera.isp.action.VIEW")) {
                mThreadId = intent.getIntExtra("thread_id", 0);
                // A thread id of 0 means no thread row exists yet, so one is inserted into the
                // threads table with the intent's type and t_id and the current time as lastdate.
                if( mThreadId == 0 ){
                    //生成thread_id;
                    int t_id = intent.getIntExtra("t_id", 0);
                    int type = intent.getIntExtra("type", 0);

                    ContentValues thcv = new ContentValues();

                    thcv.put("lastdate", System.currentTimeMillis());
                    thcv.put("type", type);
                    thcv.put("t_id", t_id);

                    Uri tuir = context.getContentResolver().insert(IspDatabaseProvider.Threads.CONTENT_URI, thcv );

                    // The new id is the second path segment of the returned uri, e.g. a path of
                    // /threads/42 gives the segments threads and 42, so the id is 42.
                    String thrid = tuir.getPathSegments().get(1);
                    mThreadId = Integer.parseInt(thrid);
                    // Writing the id back into the intent makes later calls, such as the
                    // observer's reload, reuse this thread instead of inserting another.
                    intent.putExtra("thread_id", mThreadId);
                }

                // The addressee comes from the isp_id extra, or is looked up from the thread when
                // that extra is absent.
                mAddresseeNumber = intent.getStringExtra("isp_id");
                if( mAddresseeNumber == null ){
                    mAddresseeNumber = ISPDbUtils.getIspidByThreadId(context, mThreadId);
                }

                // 显示历史消息
                Cursor cursor = context.getContentResolver().query(
                        IspDatabaseProvider.Messages.CONTENT_URI, PROJECTION,
                        "thread_id=?",
                        new String[] { String.valueOf(mThreadId) },
                        "_id ASC");
                // Messages arrive oldest first by _id, and the group flag passed to the adapter is
                // false on this path.
                if (cursor != null) {
                    updateCursor(cursor, false);
                }
            }
        currentThread = mThreadId;
    }

    /**
     * updateCursor. <br>
     * @param paramCursor 游标
     * @param isgroup 传给会话适配器的群组标志
     */
    public void updateCursor(Cursor paramCursor,
            boolean isgroup) {
        // The notification uri makes the cursor report changes to the messages table.
        paramCursor.setNotificationUri(context.getContentResolver(), IspDatabaseProvider.Messages.CONTENT_URI);
        ConversationAdapter localConversationAdapter = new ConversationAdapter(mAddresseeNumber, getActivity(), paramCursor, isgroup);
        // The old cursor is taken before the adapter is replaced and closed only afterwards, so
        // the list never holds a closed cursor.
        CursorAdapter localCursorAdapter = (CursorAdapter) listView.getAdapter();
        Cursor localCursor = null;

        if (localCursorAdapter != null) {
            localCursor = localCursorAdapter.getCursor();
        }

        listView.setAdapter(localConversationAdapter);

        DbUtils.closeCursor(localCursor);

        // Both branches register the observer; listenForMessages skips a second registration, so
        // calling it on every reload adds no observers.
        if (paramCursor.getCount() == 0) {
            listenForMessages(true);
        } else {
            listenForMessages(true);
        }

        // Every reload ends scrolled to the newest message.
        scrollDown();
    }

    /**
     * Send message.
     */
    protected void doSendMessage() {
        // Nothing is sent without an addressee, a message manager and non-empty text. The Editable
        // is turned into a message body before the field is cleared, so its face spans are still
        // present when converted; the send itself runs later on the handler, while the field is
        // cleared at once.
        if (this.mAddresseeNumber != null) {
            try {
                final Editable msg = mMessageEdit.getText();

                String messagetext = msg.toString();
                final ISPMessageManager manager = ISPApplication
                        .getInstance().getMessagesManager();
                if (manager != null) {
                    if (messagetext != null && messagetext.length() > 0) {
                        final ISPMessageBody body = messageFormatter.stringMessageToMessageBody(msg);
                        handler.post(new Runnable() {
                            public void run() {
                                manager.sendMessage(mThreadId, mAddresseeNumber, body);
                            }
                        });
                        mMessageEdit.setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Scroll down.
     */
    protected void scrollDown() {
        // Runs after a 300 ms delay; selecting the position equal to the item count moves the list
        // to its end.
        handler.postDelayed(new Runnable() {
            public void run() {
                int i = listView.getCount();
                if (listView.getSelectedItemPosition() != i) {
                    listView.setSelection(i);
                }
            }

        }, 300);
    }

    /**
     * Listen for messages.
     *
     * @param listenForAllMessages
     *            true 注册消息监听，false 注销监听
     */
    public void listenForMessages(boolean listenForAllMessages) {
        // Registration happens at most once: the null check keeps a single observer until it is
        // unregistered.
        if (listenForAllMessages) {
            if (newMessageObserver == null) {
                Handler handler = new Handler();
                // When messages change and the list has rows, it follows new messages only if the
                // user is near the bottom: with 50 rows, a last visible position of 47 or more
                // scrolls down, 46 does not. An empty list instead reloads the conversation from
                // the activity intent.
                newMessageObserver = new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        if( listView.getAdapter() != null && listView.getAdapter().getCount() != 0 ){
                            try {
                                if( listView.getLastVisiblePosition() >= listView.getCount() - 3 ){
                                    scrollDown();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            handleIntent(getActivity().getIntent()); // 列表为空时重新加载会话
                        }
                    }
                };
                // Registered on the application context's resolver for the messages uri and its
                // descendants, so a notification for any uri under it triggers onChange.
                context.getApplicationContext().getContentResolver()
                        .registerContentObserver(
                                IspDatabaseProvider.Messages.CONTENT_URI, true,
                                newMessageObserver);
            }
        } else {
            // The field is cleared in finally, so a later registration creates a fresh observer
            // even if unregistering threw.
            try {
                if ( newMessageObserver != null ) {
                    context.getApplicationContext().getContentResolver()
                            .unregisterContentObserver(newMessageObserver);
                }
                newMessageObserver = null;
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            } finally {
                newMessageObserver = null;
            }
        }
    }

    /** The old managed cursor ref. */
    Cursor oldManagedCursorRef = null;

    /** The m adapter context menu info. */
    protected AdapterView.AdapterContextMenuInfo mAdapterContextMenuInfo = null;

    /**
     * Hide keyboard.
     */
    protected void hideKeyboard() {
        // Uses the message field's window token; mImm and mMessageEdit must already be set by
        // setupUI.
        mImm.hideSoftInputFromWindow(mMessageEdit.getWindowToken(), 0);
    }

    /**
     * Keeps the send button enabled only while the text has non-whitespace content, e.g. "  "
     * disables it and " hi" enables it.
     */
    protected final TextWatcher mMessageEditWatcher = new TextWatcherAdapter() {
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (TextUtils.isEmpty(s.toString().trim())) {
                mSendButton.setEnabled(false);
            } else {
                mSendButton.setEnabled(true);
            }
        }
    };

    /** The message format. */
    protected ISPMessageBodyFormat messageFormatter = ISPMessageFormatManager
            .getInstance();

    /**
     * Map keys for popup cells; they must equal the literal keys PopupAdapter.getView reads.
     */
    private static final String KEY_TEXT = "itemText";

    private static final String KEY_IMAGE = "itemImage";

    /** The popup grid view. */
    protected GridView popupGridView;

    /**
     * Hide popup view.
     */
    protected void hidePopupView() {
        popupGridView.setVisibility(View.GONE);
    }

    protected void hideFacePan() {
        emotionLayout.setVisibility(View.GONE);
    }

    /**
     * Send image message.
     *
     * @param path
     *            the path
     */
    protected void sendImageMessage(String path) {
        // Like doSendMessage, the send is posted to the handler and skipped when there is no
        // addressee or no manager.
        if (mAddresseeNumber != null) {
            final String appath = path;
            final ISPMessageManager manager = ISPApplication
                    .getInstance().getMessagesManager();
            if (manager != null) {
                handler.post(new Runnable() {
                    public void run() {
                        manager.sendImageMessage(mThreadId, mAddresseeNumber,
                                appath);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        hideKeyboard();

        // Request code 0 is shared by the camera and the picker. A data uri means the picker
        // answered, so the unused temporary file is deleted; otherwise the camera wrote into the
        // temporary uri.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            if (data != null && data.getData() != null) {
                userMediaUri = data.getData();
                ImageUtils.deleteTempImageFile(mLastCaptureUri);
            } else {
                userMediaUri = mLastCaptureUri;
            }

            try {
                // Uris the media matcher does not recognise (-1) are classified by file extension;
                // images found that way are cropped, the uncropped file is deleted and the cropped
                // uri replaces it and goes to UploadUtil. If cropping yields no uri, the original
                // is kept. A final value of 2 is resolved to a file path and sent.
                int matchValue = Constants.mediaUriMatcher
                        .match(userMediaUri);
                if (matchValue == -1) {
                    String path = userMediaUri.getPath();
                    matchValue = getFileType(path);
                    if (matchValue == 2) {
                        Uri uri = ImageUtils.cropUserImage(context,
                                userMediaUri);
                        if (uri != null) {
                            ImageUtils.deleteTempImageFile(userMediaUri);
                            userMediaUri = uri;
                            UploadUtil.insertImage(userMediaUri);
                        }
                    }
                }

                if (matchValue == 2) {
                    String path = getPath(userMediaUri);
                    sendImageMessage(path);
                }
            } catch (OutOfMemoryError e) {
                // Decoding a large image can exhaust memory; the error is logged and nothing is
                // sent.
                System.gc();
                e.printStackTrace();
            }

        } else {
            // Cancelled or failed results discard the reserved temporary file.
            ImageUtils.deleteTempImageFile(mLastCaptureUri);
        }
    }

    /**
     * 根据文件扩展名判断类型：2 图片，1 视频，3 音频，-1 未知
     */
    protected int getFileType(String filePath) {
        // Maps the extension to a MIME type and classifies by its prefix: "photo.jpg" gives
        // image/jpeg and 2, "clip.mp4" gives video/mp4 and 1, and a path with no or an unknown
        // extension gives -1.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mtype = null;
        if (MimeTypeMap.getSingleton().hasExtension(extension)) {
            mtype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);
        }

        int type = -1;
        if (mtype != null) {
            if (mtype.startsWith("image")) {
                type = 2;
            } else if (mtype.startsWith("video")) {
                type = 1;
            } else if (mtype.startsWith("audio")) {
                type = 3;
            }
        }

        return type;
    }

    /**
     * 构建选择器Intent
     */
    public static Intent createChooser(Intent intent, CharSequence title, Intent[] intents) {
        // Wraps the intent in a chooser; the title and the initial intents are added only when
        // given, and PopupAdapter passes no initial intents.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        if (title != null) {
            chooser.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (intents != null && intents.length > 0) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        }
        return chooser;
    }

    /**
     * getPath. <br>
     *
     * @param uri
     *            传入的Uri
     * @return 路径
     */
    public String getPath(Uri uri) {
        // Starts from the uri's own path and replaces it with the _data column when the query
        // returns a cursor with a first row; otherwise the uri's path is returned. The cursor is
        // closed in both cases.
        String imgPath = uri.getPath();
        String[] proj = { "_data" };
        Cursor cursor = context.getContentResolver().query(uri,
                proj, null, null, null);

        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
        if (null != cursor && cursor.moveToFirst()) {
            // 最后根据索引值获取图片路径
            int column_index = cursor
                    .getColumnIndexOrThrow("_data");

            imgPath = cursor.getString(column_index);
        }
        DbUtils.closeCursor(cursor);

        return imgPath;
    }

    /**
     * Builds one cell per name in popup_names, paired with the icon at the same index; the array
     * may hold at most eight names, since only eight icons are listed.
     */
    private void initPopupView(Activity mActivity) {
        popupGridView = (GridView) v.findViewById(R.id.msg_gridview);

        ArrayList<Map<String, Object>> itemdata = new ArrayList<Map<String, Object>>();
        int[] iconres = { R.drawable.msg_post_takephoto, R.drawable.msg_post_pic,
                R.drawable.msg_post_notice, R.drawable.msg_post_vote,
                R.drawable.msg_post_active, R.drawable.msg_post_work,
                R.drawable.msg_post_file, R.drawable.msg_post_location };
        String[] appnames = getResources().getStringArray(R.array.popup_names);
        int len = appnames.length;
        for (int i = 0; i < len; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(KEY_IMAGE, iconres[i]);
            item.put(KEY_TEXT, appnames[i]);
            itemdata.add(item);
        }

        // 会话界面只开放前两项，其它界面开放到第六项
        if (getActivity().getIntent().getAction().equals(
                "com.brilera.isp.action.VIEW")) {
            PopupAdapter popupAdapter = new PopupAdapter(itemdata, mActivity, 1);
            popupGridView.setAdapter(popupAdapter);
        } else {
            PopupAdapter popupAdapter = new PopupAdapter(itemdata, mActivity, 5);
            popupGridView.setAdapter(popupAdapter);
        }
    }

    /**
     * Wires the input bar and panels. Touching the message field closes both panels and scrolls to
     * the end, and touching the list closes the keyboard and both panels.
     */
    protected void initControls() {
        mFaceButton = (ImageButton) v.findViewById(R.id.emotionbutton);
        mFaceButton.setOnClickListener(this);

        initPopupView(getActivity());
        initEmotionView(getActivity());

        mOptionsButton = (ImageButton) v.findViewById(R.id.btn_options);
        mOptionsButton.setOnClickListener(this);

        mSendButton = (Button) v.findViewById(R.id.btn_send);
        mSendButton.setOnClickListener(this);

        mMessageEdit = (LocationEditText) v.findViewById(R.id.send_text);
        // Plain multi-line text; the key listener capitalises sentences and turns on auto-text.
        mMessageEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mMessageEdit.addTextChangedListener(mMessageEditWatcher);
        TextKeyListener keyListener = new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, true);
        mMessageEdit.setKeyListener(keyListener);
        mMessageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hidePopupView();
                hideFacePan();
                scrollDown();
                // Returning false leaves the touch to the field itself, so focus and the keyboard
                // still work.
                return false;
            }
        });
        mMessageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopupView();
                hideFacePan();
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                hideFacePan();
                hidePopupView();
                // Returning false lets the list scroll and handle clicks as usual.
                return false;
            }
        });
        // The fragment supplies the list's context menu.
        listView.setOnCreateContextMenuListener(this);
    }

    /**
     * Panel holding the emotion pager and its indicator; its GONE state is what onClick checks.
     */
    protected LinearLayout emotionLayout;

    /** The viewpager. */
    protected ViewPager viewpager;

    /** The indicator. */
    protected CircleFlowIndicator indicator;

    /**
     * Resource type name passed to getIdentifier.
     */
    private static String DRAW = "drawable";

    /**
     * getEmotion. <br>
     *
     * @param cati
     * @param i
     * @return 表情图片的资源ID
     */
    private int getEmotion(int cati, int i) {
        // Each page holds 20 faces, so page and slot give a running number, padded to three digits
        // and prefixed with f, e.g. page 1 slot 5 gives 25 and the drawable name f025.
        // getIdentifier returns 0 when no such drawable exists.
        int imgid = cati * 20 + i;
        String path = "f".concat(new DecimalFormat("000").format(imgid));
        return getResources().getIdentifier(path, DRAW,
                context.getPackageName());
    }

    /**
     * Map key that SimpleAdapter binds to the emotionitem image view.
     */
    private static final String KEY_EMOTION = "image";

    /**
     * 构建一页表情Gridview
     */
    private GridView getGridView(final int index) {
        // Builds one page: 20 face cells followed by a delete cell at position 20, 21 cells in
        // all; the list's initial capacity of 35 does not change that count.
        final GridView gridview = (GridView) LayoutInflater.from(context)
                .inflate(R.layout.layout_emotion, null);

        final List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(
                35);
        for (int i = 0; i < 20; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put(KEY_EMOTION, getEmotion(index, i));
            listItems.add(listItem);
        }
        Map<String, Object> delete = new HashMap<String, Object>();
        delete.put(KEY_EMOTION, R.drawable.msg_emotiondelete);
        listItems.add(delete);

        SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
                R.layout.item_emotion, new String[] { KEY_EMOTION },
                new int[] { R.id.emotionitem });
        gridview.setAdapter(simpleAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Delete removes what precedes the cursor. If an ImageSpan covers the character
                // before it, everything from the span's start to the cursor is removed, so a face
                // goes in one step; otherwise one character goes. At position 0 nothing happens.
                // The grid is not clickable during the edit and is restored in finally.
                if (position == 20) { // 删除键
                    try {
                        final int selection = mMessageEdit.getSelectionStart();
                        if (selection == 0) {
                            return;
                        }

                        gridview.setClickable(false);
                        Editable edit = mMessageEdit.getText();
                        ImageSpan spans[] = edit.getSpans(selection - 1, selection, ImageSpan.class);
                        if((spans != null) && (spans.length > 0))
                           edit.delete(edit.getSpanStart(spans[0]), selection);
                        else
                           edit.delete(selection - 1, selection);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        gridview.setClickable(true);
                    }
                    return;
                }

                // A face's global index is page times 20 plus position, e.g. page 2, position 3
                // gives 43; the same index tags the span and selects the face text from
                // messageFormatter.
                final int index1 = index * 20 + position;
                Map<String, Object> map = listItems.get(position);
                int rImg = (Integer) map.get(KEY_EMOTION);
                // A 0 id means getEmotion found no drawable, and the cell inserts nothing.
                if (rImg != 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rImg);
                    // The bitmap is scaled by ThumbnailUtils.transformFace to FACE_SIZE before it
                    // is wrapped in the span.
                    bitmap = ThumbnailUtils.transformFace(bitmap, ThumbnailUtils.FACE_SIZE, 2);
                    final MyImageSpan imageSpan = new MyImageSpan(context,
                            bitmap);
                    imageSpan.setTag(String.valueOf(index1));
                    // The face text is inserted at the cursor with the image span covering all of
                    // it, so the field shows the image while the text carries the face into
                    // doSendMessage's conversion.
                    SpannableString string = new SpannableString(messageFormatter
                            .getFaceString(index1));
                    string.setSpan(imageSpan, 0, string.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mMessageEdit.getText().insert(
                            mMessageEdit.getSelectionStart(), string);
                }
            }
        });

        return gridview;
    }

    /**
     * Creates three face pages (pages 0, 1 and 2, faces 0 to 59) up front and serves them from a
     * fixed list.
     */
    private void initEmotionView(Activity mActivity) {
        emotionLayout = (LinearLayout) v.findViewById(R.id.emotionlayout);
        viewpager = (ViewPager) v.findViewById(R.id.emotionpager);
        indicator = (CircleFlowIndicator) v.findViewById(R.id.viewflowindic);

        final ArrayList<GridView> grids = new ArrayList<GridView>();
        GridView gView1 = getGridView(0);
        GridView gView2 = getGridView(1);
        GridView gView3 = getGridView(2);

        grids.add(gView1);
        grids.add(gView2);
        grids.add(gView3);

        // The adapter adds and removes the prebuilt grids themselves, so each page object is its
        // own view and isViewFromObject compares identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(grids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(grids.get(position));
                return grids.get(position);
            }
        };
        viewpager.setAdapter(mPagerAdapter);
        viewpager.setOnPageChangeListener(new GuidePageChangeListener());
        // The indicator is given the pager and the page count.
        indicator.setViewFlow(viewpager,grids.size());
    }

    /**
     * getStatusIcon. <br>
     * 根据消息状态返回消息指示信息；
     * @param status 消息状态
     * @return 返回图标
     */
    @Deprecated
    private Bitmap getDeliveryIcon(int status) {
        Bitmap icon = null;
        // Maps a delivery status to a cached icon: -1, 0, 1 and 2 each have an image, and any
        // other status gives null.
        switch (status) {
        case -1:
            icon = q.getCachedImage(R.drawable.ic_msg_error);
            break;
        case 0:
            icon = q.getCachedImage(R.drawable.ic_msg_clock);
            break;
        case 1:
            icon = q.getCachedImage(R.drawable.ic_msg_arrow);
            break;
        case 2:
            icon = q.getCachedImage(R.drawable.ic_msg_check);
            break;
        default:
            icon = null;
            break;
        }

        return icon;
    }

}
