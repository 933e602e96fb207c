/*
 * Provides an abstract activity base that wires a shared header bar (title, back and second-left
 * buttons, right text, image or custom view, drop-down menu button), a dismissible notice strip
 * and a drop-down PopupWindow menu. Subclasses react through overridable hooks such as initViews,
 * onRightActionButtonClick, onDownDropMenuSelect and receiverMessageNotice. setupViews binds the
 * header views and routes their clicks through one ClickListener before calling initViews, so the
 * setter helpers work only after it has run. After registering for the IM message broadcast, a
 * screen gets messages of its own session through receiverMessageNotice. Messages of other
 * sessions become a clickable notice strip that opens the matching chat or service-number page and
 * finishes this activity. makeRRTWelcomeMsgInfo writes team welcome messages into the local
 * database after login.
 */
package com.brilera.isp.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.manager.chat.Message;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.commonInfo.ServiceNumberActivity;
import com.brilera.isp.utils.BeepManager;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.Notifier;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.SmileUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclass layouts must contain the header and tip ids looked up in setupViews, since the buttons
 * and the close icon found there are dereferenced at once to attach the click listener.
 */
@SuppressLint("NewApi")
public abstract class CommonBaseActivity extends BaseActivity{

	/**
	 * Single dispatcher for the header buttons and the tip close icon; it routes by view id, so
	 * any view given it must carry one of the ids handled in ClickListener.
	 */
	private ClickListener mClick;
	private TextView mTitleTextView;
	private Button mLeftBtn;
	private Button mRightBtn;	
	private ImageButton mDropMenuBtn;	
	private Button mLeftSecondBtn;	
	private ImageView mRightIV;
	private FrameLayout mRightView;
	private RelativeLayout mRelNoticeTips;
	private ImageView mIvNoticeClose;
	private TextView mTvNotice;
	private View mTopMenuListMainView;
	private ListView mTopMenuListView;
	private ArrayAdapter<String> mArrayAdapter;
	/**
	 * Built on the first menu click and then reused, so its rows stay whatever mTopMenuList held
	 * at that first click.
	 */
	private PopupWindow mTopWindow;
	/**
	 * Rows for the popup, shared by the top and the right menu setup methods, so whichever ran
	 * last before the popup is first built supplies them.
	 */
	private String[] mTopMenuList;
	/**
	 * Kept so that unRsgisterNewMessageBroadcast unregisters exactly the instance that was
	 * registered.
	 */
	private NewMessageBroadcastReceiver mNewMessageReceiver;
	/**
	 * Session that must not raise the other-session tip again: set on registration and to each
	 * session that raised a tip, reset to an empty string on unregister and to null when the tip
	 * is closed.
	 */
	private String mLastSession;
	/**
	 * Created in setupViews and released in onDestroy; plays the beep and vibration for
	 * other-session messages.
	 */
	private BeepManager mBeepManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Styles header fields that setupViews assigns, so those fields must already be bound when
		// super.onCreate returns.
		setHeadActionBarWhiteTheme();
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		mBeepManager = new BeepManager(this);
		mLeftBtn = (Button) findViewById(R.id.HeadLeftBtn);
		mLeftSecondBtn = (Button) findViewById(R.id.HeadSecondBtn);
		mRightBtn = (Button) findViewById(R.id.HeadRightBtn);
		mTitleTextView = (TextView) findViewById(R.id.headTitle);
		mDropMenuBtn = (ImageButton) findViewById(R.id.DownMenuBtn);	
		mRightIV = (ImageView) findViewById(R.id.HeadRightIV);
		mRightView = (FrameLayout) findViewById(R.id.HeadCostomRightView);
		mClick = new ClickListener();
		mLeftBtn.setOnClickListener(mClick);
		mLeftSecondBtn.setOnClickListener(mClick);
		mRightBtn.setOnClickListener(mClick);
		mDropMenuBtn.setOnClickListener(mClick);
		mRelNoticeTips = (RelativeLayout)findViewById(R.id.Tips_notice);
		mIvNoticeClose = (ImageView)findViewById(R.id.Tips_iv_close);
		mTvNotice = (TextView)findViewById(R.id.Tips_tv_notice);
		mIvNoticeClose.setOnClickListener(mClick);
		// Called last so a subclass's initViews can use the bound header fields and the setter
		// helpers.
		initViews();
	}
		
	
	protected abstract void initViews();
	
	protected void setHeadActionBarWhiteTheme(){
		findViewById(R.id.headActionbar).setBackgroundResource(R.drawable.bottom_line_bg);
		// setCompoundDrawables draws nothing without bounds, hence setBounds with the drawable's
		// minimum size before placing the arrow left of the text.
		Drawable drawableLeft = getResources().getDrawable(R.drawable.arrow_blue_norml);
		drawableLeft.setBounds(0, 0,(drawableLeft != null) ? drawableLeft.getMinimumWidth():0, drawableLeft.getMinimumHeight());
		mLeftBtn.setCompoundDrawables(drawableLeft, null, null, null);
		mLeftBtn.setCompoundDrawablePadding(8);
		mTitleTextView.setTextColor(Color.BLACK);
		mLeftBtn.setTextColor(Color.BLACK);
		mLeftSecondBtn.setTextColor(Color.BLACK);
		mRightBtn.setTextColor(getResources().getColor(R.color.blue));
	}
	
	@Override
	protected void onDestroy() {
		// The null check plus reset makes a repeated close impossible once the manager has been
		// released.
		if (mBeepManager != null) {
			mBeepManager.close();
			mBeepManager = null;
		}
		super.onDestroy();
	}
	
	protected void setHeadViewBackgroundColor(int colorId){
		findViewById(R.id.headActionbar).setBackgroundColor(getResources().getColor(colorId));
	}
	
	protected void eableTopTips(String text){
	   // Passes this activity itself as the tip click listener, so the activity type must be a
	   // View.OnClickListener.
	   eableTopTips(text, this);
	}
	
	protected void eableTopTips(String text, View.OnClickListener click){
		// Empty text leaves the strip untouched, whether hidden or still showing older text.
		if(StringUtil.notEmpty(text)){
			mRelNoticeTips.setVisibility(View.VISIBLE);
			mTvNotice.setOnClickListener(click);
			mTvNotice.setText(text);
		}
	}
	
	protected void diableTopTips(){
		mRelNoticeTips.setVisibility(View.GONE);
	}
	
	protected void forbiddenRightBtn(){
		// Shows the button but stops it from reacting to taps, unlike disableRightBtn, which hides
		// it.
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setClickable(false);
	}
	
	protected void setActionBarTitle(String title) {
		this.mTitleTextView.setText(title);
	}
	
	protected void setLeftSecondBtn(String text){
		mLeftSecondBtn.setVisibility(View.VISIBLE);
		mLeftSecondBtn.setText(text);
	}
	protected void disableRightBtn(){
		mRightBtn.setVisibility(View.GONE);
	}

	protected void setEableTopDownDropButton(boolean eable){
		if(eable){
		  this.mDropMenuBtn.setVisibility(View.VISIBLE);
		}else{
		  this.mDropMenuBtn.setVisibility(View.GONE);			
		}
	}
	
	protected void setRightBtn(String text) {
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(text);
	}
	
	protected void disableLeftBtn(){
		mLeftBtn.setVisibility(View.GONE);
	}
	
	protected void disableRightIV(){
		mRightIV.setVisibility(View.GONE);
	}

	
	protected void setLeftSecondBtn(String text,View.OnClickListener clickListener) {
		mLeftSecondBtn.setVisibility(View.VISIBLE);
		mLeftSecondBtn.setText(text);
		// Replaces the shared ClickListener on this button, so onSecondFinishClick no longer runs
		// for it.
		mLeftSecondBtn.setOnClickListener(clickListener);
	}

	
	protected void setRightBtn(String text, View.OnClickListener clickListener) {
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(text);
		// Replaces the shared ClickListener, so onRightActionButtonClick no longer runs for this
		// button.
		mRightBtn.setOnClickListener(clickListener);
	}
	
	protected void setRightCostomView(View view){
		// Each call adds another view to the frame; only disableRightCostomView removes them.
		// Right and centre gravity keeps the view against the header's right edge.
		FrameLayout.LayoutParams layoutParaFF = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParaFF.gravity = Gravity.RIGHT | Gravity.CENTER;
		mRightView.setVisibility(View.VISIBLE);
		mRightView.addView(view);
		view.setLayoutParams(layoutParaFF);
	}
	protected void disableRightCostomView(){
		mRightView.setVisibility(View.GONE);
		mRightView.removeAllViews();
	}
	protected void setRightImageView(int resId,View.OnClickListener clickListener) {
		mRightIV.setVisibility(View.VISIBLE);
		mRightIV.setImageResource(resId);
		mRightIV.setOnClickListener(clickListener);
	}
	
	protected void setRightImageDropDownView(int resId) {
		mRightIV.setVisibility(View.VISIBLE);
		mRightIV.setImageResource(resId);
		// The HeadRightIV case of ClickListener opens the popup 320 pixels wide, using the list
		// set by onCreateRightDownDropMenu.
		mRightIV.setOnClickListener(new ClickListener());
	}
	
	
	public Display getWindowRect(){
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Callers use only the display's width to size and place the popup.
		return windowManager.getDefaultDisplay();
	}
	
	
	private void initPopuptWindow(int windowPopWidth,int windowPopHeight,int leftY){
		// Does nothing without a non-empty list. The first call builds and shows the popup; later
		// calls toggle it, dismissing when showing and showing it again below the action bar
		// otherwise.
		if(mTopMenuList != null && mTopMenuList.length>0){
			if(mTopWindow == null){
				View popupWindow_view = getLayoutInflater().inflate(R.layout.layout_top_menu, null, false);
				popupWindow_view.setMinimumHeight(100);
				// Height is 60 pixels per menu item, so three items give a 180-pixel popup.
				mTopWindow = new PopupWindow(popupWindow_view, windowPopWidth, mTopMenuList.length*60, true);
				mTopMenuListView = (ListView)popupWindow_view.findViewById(R.id.menuList);
				
								
				mArrayAdapter = new ArrayAdapter<String>(this, R.layout.layout_top_menu_item);
				// ArrayAdapter.addAll exists only from API level 11, so older devices add the
				// items one by one.
				if(Build.VERSION.SDK_INT >= 11){
				   mArrayAdapter.addAll(mTopMenuList);
				}else{
					for (String menuItem : mTopMenuList) {
						mArrayAdapter.add(menuItem);
					}
				}
				
				mTopMenuListView.setAdapter(mArrayAdapter);
				mTopMenuListView.setOnItemClickListener(mItemClickListener);
		        
	            mTopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_top_dropdown_bg));
	            // leftY is the horizontal offset from the action bar's left edge, not a vertical
	            // position.
	            mTopWindow.showAsDropDown(getTopActionBar(),leftY,0);
				
			}else{
				if(mTopWindow.isShowing()){
					mTopWindow.dismiss();
				}else{
					mTopWindow.showAsDropDown(getTopActionBar(),leftY,0);
				}
			}			
		}
	}
			
	public void dismissTopWindow() {
		// Does nothing when the popup was never built or is already hidden.
		if(mTopWindow!=null){
			if(mTopWindow.isShowing()){
				mTopWindow.dismiss();
			}
		}
	}
	
	private android.widget.AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {				
		   onDownDropMenuSelect(parent, view, position, id);	
				
		}
		
		
		
	};	
	
	
	
	protected void onCreateTopDwonDropMenu(String[] menuList){
		// A null or empty list hides the button and leaves any earlier list in mTopMenuList.
		if(menuList !=null && menuList.length>0){
			this.mDropMenuBtn.setVisibility(View.VISIBLE);
			this.mTopMenuList = menuList;
		}else{
			this.mDropMenuBtn.setVisibility(View.GONE);
		}
	
	}
	
	protected void onCreateRightDownDropMenu(String[] menuList){
		// Keeps the previous list on null or empty input and never changes any visibility; the
		// list opens from the image set by setRightImageDropDownView.
		if(menuList !=null && menuList.length>0){
			this.mTopMenuList = menuList;
		}		
	}
	
	protected void onDownDropMenuSelect(AdapterView<?> parent, View view,
			int position, long id){		
		// The default only closes the popup; an override that skips the super call leaves it open
		// after a selection.
		this.dismissTopWindow();
		
		
	}
	
	/**
	 * Back-button hook; finishes the activity unless overridden.
	 */
	protected void onActionBarBackClick(){
		finish();
	}
    protected void onSecondFinishClick(){
		finish();
	   }
    
    /**
     * Returns true only when the top activity of the most recent task belongs to another package;
     * with our own package on top, or no task reported, it returns false.
     */
    public boolean isAppForground(Context mContext){
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
		if(!taskList.isEmpty()){
			ComponentName topActivty = taskList.get(0).topActivity;
			if(!topActivty.getPackageName().equals(mContext.getPackageName())){
				return true;
			}
		}
		return false;
	}
    
	 protected void onRightActionButtonClick(){
	   
	 }
	 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back first closes an open popup and consumes the key; only with no popup showing does
		 // it reach the default handling.
		 if(keyCode == KeyEvent.KEYCODE_BACK ){
			 if(mTopWindow != null){
				 if(mTopWindow.isShowing()){
					 mTopWindow.dismiss();
				     return true;
				 }
			 }			 			 
		 }		 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 注册广播当前会话接受其他会话的状态的广播。
	 * @param sessionID 会话ID
	 */
	protected void registerNewMessageBroadcast(String sessionID){
		mLastSession = sessionID;
		mNewMessageReceiver = new NewMessageBroadcastReceiver(sessionID);
		IntentFilter intentFilter = new IntentFilter("com.brilera.isp.action.IM_MESSAGE");
		// Priority 900 sets this receiver's place in the ordered broadcast; since onReceive aborts
		// most messages, lower-priority receivers usually never see them.
		intentFilter.setPriority(900);
		registerReceiver(mNewMessageReceiver, intentFilter);
	}
	
	protected void registerNewMessageBroadcast(String sessionID, int order){
		mLastSession = sessionID;
		mNewMessageReceiver = new NewMessageBroadcastReceiver(sessionID);
		IntentFilter intentFilter = new IntentFilter("com.brilera.isp.action.IM_MESSAGE");
		// 900 + order lets one screen outrank another registered with the plain overload: order 5
		// gives 905, which receives the message before 900 and can abort it.
		intentFilter.setPriority(900 + order);
		registerReceiver(mNewMessageReceiver, intentFilter);
	}
	
	protected void unRsgisterNewMessageBroadcast(){
		// A repeated call skips unregisterReceiver; the empty mLastSession lets the next
		// other-session message raise a tip.
		if(mNewMessageReceiver != null){
			unregisterReceiver(mNewMessageReceiver);
			mNewMessageReceiver = null;
			mLastSession = "";
		}
	}
	
	/**
	 * 显示别的Session来信息的时候的提示（通知）
	 * @param info 消息Entity
	 */
	private void showOtherMsgNotice(final MessageInfo info){
		int status = info.getMessageType();
		// A tip is shown only for code other than 43, fromStatus 1, type other than 10 and a
		// session unlike mLastSession. Recording the session means a burst from one other session
		// raises a single tip until it is closed or another session intervenes.
		if(info.getMessageCode() != 43){
			if(info.getFromStatus() == 1){
				if(info.getMessageType() != 10){
					if(!info.getMsgSessionID().equals(mLastSession)){
						mLastSession = info.getMsgSessionID();
						ServiceNumber.ServiceNumberItem data = null;
						
						// Service-number types carry their item in a ServiceNumber list and only
						// its first entry feeds the text; data stays null for other types and is
						// read only in cases 4, 5, 9, 11 and 12.
						if(info.getMessageType() == 5 || info.getMessageType() == 4
								|| info.getMessageType() == 9 
								|| info.getMessageType() == 11
								|| info.getMessageType() == 12){
							ServiceNumber servNu = new ServiceNumber().getServiceNumber(info);
							data = servNu.getmServiceNumberList().get(0);	
						}
						
						String tipContent = "";
						// Builds the tip line by message type. For chat types 2 and 3, code 46
						// marks a shared item and adds the share tag, and group text is prefixed
						// with the group name when one is known, such as "Group-Sender-text".
						switch (status) {
						case 2:
							if(46 == info.getMessageCode()){
								tipContent = info.getRelationName() + "－[分享]" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
							}else{
								tipContent = info.getRelationName() + "-" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
							}
							break;
						case 3:
							if(46 == info.getMessageCode()){
								tipContent = info.getRelationName() + "- [分享]" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
							}else{
								String groupName = getGroupName(info);
								if(StringUtil.notEmpty(groupName)){
									tipContent = groupName + "-" + info.getRelationName() + "-" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
								}else{
									tipContent = info.getRelationName() + "-" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
								}
							}
							
							break;
						case 6:
							tipContent = "[群通知]" + info.getMsgNoticeTitle();
							break;
						case 4:
							tipContent = "[校园公告]" + data.getTitle();
							break;
						case 5:
							tipContent = "[作业通知]" + "-" + info.getRelationName() + "-[" + data.getTitle()+"]";
							break;	
						case 10:
							String groupName = getGroupName(info);
							if(StringUtil.notEmpty(groupName)){
								tipContent = groupName + "-" + info.getRelationName() + "-" + "[作业通知]" + info.getMsgContent();
							}else{
								tipContent = info.getRelationName() + "-" + "[作业通知]" + info.getMsgContent();
							}
							break;
						case 9 :
							tipContent = "[小知资讯]-" + data.getTitle();
							break;
						case 11:
							tipContent = "[成绩通知]-" + data.getContent();
							break;
						case 12:
							tipContent = "[招生服务]-" + data.getTitle();
							break;
						default:
							tipContent = info.getRelationName() + "-" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
							break;
						}
						
						// Sound and vibration fire only when isAppForground is false, that is,
						// when this app's own activity is on top or no task is reported.
						if(!isAppForground(this.mContext)){
							mBeepManager.playBeepSoundAndVibrate(this,info);
						}	
						// Types 2, 3 or 6, and 1 open page 15 with chatType 1, 2 and 3; the
						// service types open ServiceNumberActivity; type 10 opens page 26. Each of
						// these then finishes this screen, while other types do nothing.
						eableTopTips(tipContent, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Map<String, Object> map = new HashMap<String, Object>();
										if (info.getMessageType() == 2) {
											map.put("chatTitle", info.getRelationName()); // 聊天标题
											map.put("chatType", 1); // 聊天类型
											// chatId is the part of the JID before '@', so
											// "12345@host" gives "12345"; the full JID goes in
											// chatJid.
											map.put("chatId", info.getRelationId().split("@")[0]); // 聊天对象id
											map.put("chatJid", info.getRelationId()); // 聊天对象jid
											map.put("lastUnreadMsgId", info.getMsgId()); // 最后未读消息id
											UIHelper.switchPage(CommonBaseActivity.this, 15, map, Intent.FLAG_ACTIVITY_CLEAR_TOP);
											CommonBaseActivity.this.finish();
										} else  if(info.getMessageType() == 3 || info.getMessageType() == 6){
											map.put("chatTitle", info.getMGroupName()); // 聊天标题
											map.put("chatType", 2); // 聊天类型
											map.put("chatId", info.getMGroupId().split("@")[0]); // 聊天对象id
											map.put("chatJid", info.getMGroupId()); // 聊天对象jid
											map.put("lastUnreadMsgId", info.getMsgId()); // 最后未读消息id
											UIHelper.switchPage(CommonBaseActivity.this, 15, map, Intent.FLAG_ACTIVITY_CLEAR_TOP);
											CommonBaseActivity.this.finish();
										} else if(info.getMessageType() == 1){
											// Unlike the chat branches above, type 1 sends neither
											// lastUnreadMsgId nor the CLEAR_TOP flag.
											map.put("chatType", 3); // 聊天类型
											map.put("chatTitle", info.getRelationName()); // 聊天标题
											map.put("chatId", info.getRelationId().split("@")[0]); // 聊天对象id
											map.put("chatJid", info.getRelationId()); // 聊天对象jid
											UIHelper.switchPage(CommonBaseActivity.this, 15, map);
											CommonBaseActivity.this.finish();
										}else if(info.getMessageType() == 4){
											startServiceNumberPage("校园公告", 4, "schoolNotice");
											CommonBaseActivity.this.finish();
										}else if(info.getMessageType() == 9){
											startServiceNumberPage("教育资讯", 9, "eduInfo");
											CommonBaseActivity.this.finish();
										}else if(info.getMessageType() == 5){
											startServiceNumberPage("作业通知",5,"homework");
											CommonBaseActivity.this.finish();
										}else if(info.getMessageType() == 10){
											UIHelper.switchPage(CommonBaseActivity.this, 26, null);
											CommonBaseActivity.this.finish();
										}else if(info.getMessageType() == 11){
											startServiceNumberPage("成绩通知",11,"zzScore");
											CommonBaseActivity.this.finish();
										}else if(info.getMessageType() == 12){
											startServiceNumberPage("招生服务",12,"enrollmentService");
											CommonBaseActivity.this.finish();
										}
									}
								});
					}
				}
			}
		}
	}
	/**
	 * 打开服务号内容
	 * @param title 标题
	 * @param type 类型
	 * @param sessionType 会话类型
	 */
	
	public void startServiceNumberPage(String title,int type, String sessionType){
		// The page receives title, type and session type as the extras SMTitle, SMType and
		// sessionType.
		Bundle bundle = new Bundle();
		bundle.putString("SMTitle", title);
		bundle.putInt("SMType", type);
		bundle.putString("sessionType", sessionType);
		Intent intent = new Intent(this , ServiceNumberActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 接受广播收到的消息Entity 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Overwritten by each broadcast this receiver handles.
		 */
		private MessageInfo mMessageInfo;
		/**
		 * Messages whose session id matches this value go to receiverMessageNotice instead of the
		 * tip strip.
		 */
		private String mSessionID;
		private NewMessageBroadcastReceiver(String sessionID){
			mSessionID = sessionID;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message arrives as a Serializable extra under "data"; a broadcast without it is
			// ignored.
			mMessageInfo = (MessageInfo) intent.getSerializableExtra("data");
			if(mMessageInfo != null){
				// Types 7 and 8 keep travelling down the ordered broadcast; every other type is
				// aborted here, so lower-priority receivers miss it while this receiver still
				// handles it below.
				if(mMessageInfo.getMessageType() != 7 
						&& mMessageInfo.getMessageType() != 8){
					abortBroadcast();
                }
				if(mMessageInfo.getMsgSessionID().equals(mSessionID)){
					receiverMessageNotice(mMessageInfo);
				}else{
					showOtherMsgNotice(mMessageInfo);
				}
            }
		}
	
	}

	/**
	 * 获取群组名称
	 * @param messageInfo
	 * @return
	 */
	private String getGroupName(MessageInfo messageInfo) {
		String groupName = "";
		
		// Prefers the locally stored name for the group id before '@' and falls back to the name
		// carried in the message; with no group id it returns the message's own group name.
		if(StringUtil.notEmpty(messageInfo.getMGroupId())){
			GroupManager manager = GroupManager.getInstance(mContext);
			GroupInfo info = manager.getGroupInfo(messageInfo.getMGroupId().split("@")[0]);
			groupName = info != null ? info.getGroupName() : messageInfo.getMGroupName();
		}else{
			groupName = messageInfo != null ? messageInfo.getMGroupName() : "";
		}
		return groupName;
	}
	

	/**
	 * Hook for messages of the registered session; empty by default, so a subclass overrides it to
	 * show them in place.
	 */
	protected void receiverMessageNotice(MessageInfo info){
		
	}
	
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.HeadLeftBtn:
				onActionBarBackClick();			
				break;
			case R.id.HeadSecondBtn:
				onSecondFinishClick();			
					break;
			case R.id.HeadRightBtn:
				onRightActionButtonClick();
				break;
			case R.id.HeadRightIV:
				// Right-image menu: 320 pixels wide and shifted horizontally by the full screen
				// width.
				initPopuptWindow(320, 130, getWindowRect().getWidth());
				break;	
			case R.id.DownMenuBtn:
				// Half the screen wide, offset by half the remaining width to centre it: a
				// 1080-pixel screen gives a 540-pixel popup at offset 270.
				initPopuptWindow(getWindowRect().getWidth()/2, 260, (getWindowRect().getWidth() - getWindowRect().getWidth()/2)/2);
				break;
			case R.id.Tips_iv_close:
				diableTopTips();
				// Clearing mLastSession lets the next message from that same session raise a tip
				// again.
				mLastSession = null;
			}
		}
	}
	
	protected void makeRRTWelcomeMsgInfo(LoginInfoResponseEntity.ModelEntity entryInfo) {
		Notifier notifier = RRTApplication.getInstance().getNotifier();
		// A pending audit status of -1 adds a verification prompt with the auth link; its id is
		// the current time in milliseconds, so each call produces a different id.
		if(entryInfo !=null && entryInfo.getAuditstatus() == -1){
			MessageInfo msg = Message.createReceiveMessage(1);
			msg.setMsgId(System.currentTimeMillis()+"");
			String appName = mContext.getResources().getString(R.string.app_name);
			msg.setMsgContent("知之团队欢迎你！请立即进行教育身份认证，享受更多服务，认证后才可以进入所在班级收发学校公告和作业通知，与班里老师同学互动，赶快<a href=\"" 
				+ entryInfo.getAuthUrl() + "\">点击认证</a>");
			msg.setIsRead(0);
			msg.setSendState(0);
			msg.setRelationName(appName+"团队");
			msg.setRelationId("000000");
			// The session id is the user's JID followed by 000000, matching the team sender's
			// relation id.
			msg.setMsgSessionID(RRTApplication.getInstance().getJid()+ "000000");
			msg.setMessageCode(40);	
			msg.setMsgLacalTime(System.currentTimeMillis());
		    msg.setMsgSeverTime(System.currentTimeMillis());
		    DBHelper.getInstance(mContext).insertOrReplace(msg);
		    notifier.viberateAndPlayTone(msg);
		}
		 // Without login info ispId becomes -1, so the flag key reads isAddRRTMsg_-1.
		 long ispId = entryInfo !=null ? entryInfo.getIspid() : -1L;
		boolean isAddRRTMsg = ShareUtils.getInstance().findMsgBooleanData(mContext, "isAddRRTMsg_"+ ispId);
		// Version code 80 forces the check to run even when the flag is already set.
		boolean isUpdateApp = CommonUtils.getVersionCode(this) == 80;
		if(!isAddRRTMsg || isUpdateApp){
			String userName = "100000";
			// An existing row with message id 100000 prevents a second copy of the help message.
			MessageInfo msgInfo = DBHelper.getInstance(mContext).getMessageInfoByMsgId(userName);
			if(msgInfo == null){
				// Only accounts whose audit status is not -1 get the help message, and the flag is
				// set only after it is inserted, so a -1 account repeats the check on later calls.
				if(entryInfo != null && entryInfo.getAuditstatus() != -1){
				MessageInfo msg = Message.createReceiveMessage(1);
				msg.setMsgId(userName);
				String appName = mContext.getResources().getString(R.string.app_name);
				msg.setMsgContent("欢迎来到知之，如果你在使用知之过程中，" +
						"发现作业、公告、成绩或聊天消息提醒不及时，请参考你的手机型号进行设置，" +
						"<a href=\"" + AppContants.createHelpUrl() + "\">查看详情</a>");
				msg.setIsRead(0);
				msg.setSendState(0);
				msg.setRelationName(appName+"团队");
				msg.setRelationId("000000");
				msg.setMsgSessionID(RRTApplication.getInstance().getJid()+ "000000");
				msg.setMessageCode(40);	
				msg.setMsgLacalTime(System.currentTimeMillis());
			    msg.setMsgSeverTime(System.currentTimeMillis());
			    DBHelper.getInstance(mContext).insertOrReplace(msg);
				ShareUtils.getInstance().setMsgBooleanData(mContext, "isAddRRTMsg_" + entryInfo.getIspid(), true);
			    notifier.viberateAndPlayTone(msg);
			    }
			}
			
		}
	}
	
	
}
