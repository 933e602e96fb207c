/*
 * Gives the app's activities a shared base. onCreate wraps the subclass's layoutId() content in a
 * common frame with a header bar, sets up loading, empty and error overlays, and registers a
 * receiver for an ordered IM broadcast. Unless setIsChecked(false) came first, it also registers a
 * callback for IM connection status. Broadcast codes and status values lead to dialogs that either
 * log the user out, or clear local contact data and call reloadData. reloadData logs the chat,
 * contact and group managers out, logs in again with stored credentials, then reloads contacts,
 * groups and conversations. The two inner listener classes show a loading dialog when built and
 * dismiss it before passing the network result to overridable hooks.
 */
package com.brilera.isp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.brilera.common.utils.log.manager.LogManager;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.entity.UserDetailResponseEntity;
import com.brilera.isp.im.IMUtil;
import com.brilera.isp.im.StatusChangedCallBack;
import com.brilera.isp.im.XmppConnectionManager;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.data.ContactManager;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.manager.data.UserInfoManager;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.NetworkLister;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.fragment.DataLoadingDialog;
import com.brilera.isp.ui.widget.loading.VaryViewHelperController;
import com.brilera.isp.ui.widget.views.CustomDialog;
import com.brilera.isp.ui.widget.views.SingleToast;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.Notifier;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * onCreate calls layoutId() and getLoadingTargetView(), so both must work before any subclass code
 * that runs after super.onCreate.
 */
public abstract class BaseActivity extends FragmentActivity implements
        OnClickListener {

	/**
	 * Holds the application context rather than the activity. It goes to the singleton managers
	 * and preferences, while dialogs are built with the activity because they need a window.
	 */
	protected Context mContext;
	
	protected PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Holds only the most recently shown loading dialog. dismissLoadingDialog closes that one and
	 * clears the field.
	 */
	private DialogFragment mDialogFragment;
	private View mActionBarView;
	/**
	 * Read once in onCreate, so isShowTopActionBar(true) must be called before super.onCreate.
	 * Left false, the header bar is hidden with GONE.
	 */
	private boolean isShowTopActionBar;
	/**
	 * Stays null when layoutId() returns 0, because no content view is inflated then.
	 */
	protected View mMainView;
	
	private BroadcastReceiver imReceiver = null;
	
	/**
	 * 控制是否要进行im状态判断
	 */
	private boolean isChecked = true;

	/**
	 * Guards the conflict dialog so it opens at most once per activity instance, and is the lock
	 * used in showConflictDialog. onDestroy resets it to false.
	 */
	protected AtomicBoolean isConflict = new AtomicBoolean(false);

	/**
	 * True while the leave-group dialog is open, so repeated leave broadcasts do not stack
	 * dialogs. It is cleared by that dialog's button or by onDestroy.
	 */
	private boolean isKicked=false;
	
	/**
	 * Kept so that onDestroy can remove the same instance from XmppConnectionManager.
	 */
	private StatusChangedCallBack statusChangedCallBack = null;
	
	/**
	 * Returning null turns off the loading, empty and error overlays; every toggle method then
	 * does nothing.
	 */
	protected abstract View getLoadingTargetView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterActivity in onDestroy.
		LogManager.getManager(getApplicationContext()).registerActivity(this);
		mContext = getApplicationContext();
		// The base layout is inflated without a parent because it becomes the whole content view.
		View root = getLayoutInflater().inflate(R.layout.layout_base, null);
		mSingleToast = new SingleToast(getApplicationContext());
		mActionBarView = root.findViewById(R.id.headActionbar);
		mActionBarView.setVisibility(isShowTopActionBar ? View.VISIBLE : View.GONE);
		int id = layoutId();
		// With 0 no content is added and mMainView stays null; only a stack trace is printed.
		if (id == 0) {
			try {
				throw new Exception("没有设置视图文件");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Inflating against root gives the view root's layout params, but attachToRoot is
			// false so the returned view is the content itself, which is then added by hand.
			mMainView = getLayoutInflater().inflate(id,
					(ViewGroup) root, false);
			((ViewGroup) root).addView(mMainView);
		}

        setContentView(root);
		// setupViews runs after setContentView so findViewById can see both layouts. Its
		// exceptions are caught so the rest of onCreate still runs.
		try {
			setupViews();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Exception", e.toString());
		}
		if (getLoadingTargetView() != null) {
			mVaryViewHelperController = new VaryViewHelperController(
					getLoadingTargetView());
		}
		// The receiver is registered whatever isChecked is; only the status check below depends on
		// it.
		this.initIMReceiver();

		if(this.isChecked){
			// 检查imManager与本身连接状态
			if (RRTApplication.getInstance().getLoginInfo() == null) {
				RRTApplication.getInstance().exceptionLogout();
				reLogin(this);
			} else {
				// im状态改变时对应界面的相应操作
				statusChangedCallBack = new StatusChangedCallBack() {
					@Override
					public void onStatusChanged(int status) {
						Logger.d("nick", "status:" + status);
						// Status 9 opens the conflict dialog only while none is shown. Login info
						// is checked again on the main thread, so the dialog is skipped if it is
						// gone by then.
						if (status == 9 && !isConflict.get()) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (RRTApplication.getInstance()
											.getLoginInfo() != null) {
										showConflictDialog();
									}
								}
							});
						}
						// Statuses 1 and 3 only show or hide the progress bar of MainTabActivity's
						// message fragment; other activities ignore them.
						if (status == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (BaseActivity.this instanceof MainTabActivity) {
										((MainTabActivity) BaseActivity.this)
												.getMessageFragment()
												.showProcessBar();
									}
								}
							});
						}
						if (status == 3) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (BaseActivity.this instanceof MainTabActivity) {
										((MainTabActivity) BaseActivity.this)
												.getMessageFragment()
												.hideProcessBar();
									}
								}
							});
						}
					}
				};
				XmppConnectionManager.getInstance().addStatusChangedCallBack(
						statusChangedCallBack);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause in onPause bracket the visible period
		// of each activity.
		StatService.onResume(this);
		if (RRTApplication.getInstance() != null) {
			// The application instance is null-checked before its notifier is reset.
			RRTApplication.getInstance().getNotifier().reset();
		}
	}
	
	@Override
	protected void onPause() {
		// Offline messages are saved before super.onPause so the save happens while the activity
		// is still fully active.
		ChatManager.getInstance(mContext).saveOfflineMsg();
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * 初始化 是否要进行im状态判断
	 * 
	 * @param isCheck
	 */
	public void setIsChecked(boolean isCheck) {
		// Must be called before super.onCreate to skip the status check. onDestroy reads the same
		// flag to decide whether to remove the callback.
		isChecked = isCheck;
	}

	/**
	 * 初始化 状态接收器
	 */
	private void initIMReceiver() {

		imReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Bundle bundle = null;
				bundle = intent.getExtras();
				// getInt returns 0 for a missing "code", and 0 matches no branch below, so such a
				// broadcast is only aborted.
				int code = bundle.getInt("code");

				// Aborting the ordered broadcast keeps it from lower-priority receivers, so only
				// the highest-priority registered activity reacts.
				abortBroadcast();

				if (code == 1) {
					String reason = bundle.getString("reason");
					// Code 1 opens the conflict dialog only when the reason text contains
					// "conflict".
					if (StringUtil.notEmpty(reason) && reason.contains("conflict")) {
						showConflictDialog();
					}
				} else if (code == 2) {
					// For code 2, -1 marks a missing page. Nothing happens unless a page is given
					// and login info is present.
					int page = bundle.getInt("page", -1);
					if (page!=-1&&RRTApplication.getInstance().getLoginInfo() != null) {//首先是登陆成功才能跳转
						// The pending leave-group dialog is dismissed before the reload so it does
						// not stay over the switched page.
						if(isKicked&&kickedDialog!=null){
							kickedDialog.dismiss();
						}
						
						// The full reload starts asynchronously before the page switch, so the new
						// page can open before the reloaded data arrives.
						reloadData(BaseActivity.this);
						UIHelper.switchPage(BaseActivity.this, page, null);
					}

				} else if (code == 3) {
					String gid = bundle.getString("gid");
					showLeaveGroupDialog(gid);
				} else if (code == 4) {
					String gid = bundle.getString("gid");
					showMoveClassDialog(gid);
				} else if (code == 5) {
				    
				    // Codes 5 and 6 carry the group JID, the member's user id and the message id
				    // to reuse.
				    String gid = bundle.getString("gid");
                    String uid = bundle.getString("uid");
                    String msgId = bundle.getString("msgId");
                    reloadAddMembersAndSendMsg(gid,uid,msgId);
				} else if (code == 6) {

                    String gid = bundle.getString("gid");
                    String uid = bundle.getString("uid");
                    String msgId = bundle.getString("msgId");
                    reloadKickMembersAndSendMsg(gid,uid,msgId);
                } else if (code == 7) {
                    // Code 7 reloads everything without switching page.
                    reloadData(BaseActivity.this);
				}
				
			}
		};
		
		IntentFilter intentFilter = new IntentFilter("com.brilera.isp.action.IM");
		// testtemp is incremented after each use, so every later registration gets a higher
		// priority and receives the ordered broadcast first.
		intentFilter.setPriority(AppContants.testtemp++);
		// Unregistered in onDestroy; this registration happens once per onCreate.
		this.registerReceiver(imReceiver, intentFilter);
	}

    private void reloadKickMembersAndSendMsg(String gid, String uid, String msgId) {
        String grid = gid.split("@")[0];
        UserInfo userInfo = DBHelper.getInstance(mContext).getUserInfoById(Long.parseLong(uid));
        GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(grid);
        // Without a local record of the user, nothing is removed and generateKickMemberMsg adds no
        // message either.
        if(userInfo!=null){
            ContactManager.getInstance(mContext).remove(gid, userInfo);
            GroupManager.getInstance(mContext).remove(grid, userInfo);
        }
        generateKickMemberMsg(gid, uid, msgId, userInfo, groupInfo);
    }

    /**
     * Builds an already-read system message with local and server time both set to now. It goes to
     * IMUtil.notifyApp with type 7 and tag "DELETEMEMBER", and only when both the user and the
     * group were found.
     */
    private void generateKickMemberMsg(String gid, String uid, String msgId, UserInfo userInfo, GroupInfo groupInfo) {
        if(userInfo!=null&&groupInfo!=null){
            MessageInfo msgInfo = new MessageInfo();
            msgInfo.setIsRead(1);
            msgInfo.setMsgLacalTime(System.currentTimeMillis());
            msgInfo.setMsgSeverTime(System.currentTimeMillis());
            msgInfo.setMsgId(msgId);
            msgInfo.setMGroupId(gid);
            msgInfo.setRelationName("系统消息");
            msgInfo.setMGroupName(groupInfo.getGroupName());
            msgInfo.setMsgContent(userInfo.getNickName()+"已退出群！");
            msgInfo.setFromStatus(1);
            // The session id is the current user's JID followed directly by the group JID.
            msgInfo.setMsgSessionID(RRTApplication.getInstance().getJid() + gid);
            // The relation id is the member's uid with a fixed suffix added after "@".
            msgInfo.setRelationId(uid + "@chat.example");
            msgInfo.setMessageCode(43);
            msgInfo.setMessageType(7);
            IMUtil.notifyApp(msgInfo, 7, "DELETEMEMBER");
        }
    }

    /**
     * Adds a member to the group and posts a join message. If the user is not stored locally, the
     * details are fetched first without a loading dialog.
     */
    private void reloadAddMembersAndSendMsg(final String gid, final String uid, final String msgId) {

        String grid = gid.split("@")[0];
        UserInfo userInfo = DBHelper.getInstance(mContext).getUserInfoById(Long.parseLong(uid));
        final GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(grid);
        if(userInfo==null){
            // Both error hooks are overridden empty, so a failed lookup changes nothing and shows
            // no toast.
            UserHttpManager.getInstance(mContext).getUserDetail(uid, new AbsNetworkLoadedListener<UserDetailResponseEntity>(false) {
                @Override
                protected void onNetWorkRequestSuccess(UserDetailResponseEntity response) {
                    super.onNetWorkRequestSuccess(response);
                    UserInfo userInfo = new UserInfo();
                    String domain = RRTApplication.getInstance().getLoginInfo().getIm().getDomain();
                    userInfo.setJid(String.valueOf(response.getModel().getIspId()).concat("@")
                            .concat(domain));
                    userInfo.setUserId(response.getModel().getIspId());
                    userInfo.setLoginAccount(response.getModel().getLoginAccount());
                    userInfo.setImgSign(response.getModel().getImgSign());
                    userInfo.setNickName(response.getModel().getUserName());
                    String roleCode = response.getModel().getRoleCode();
                    // An empty role code becomes -1; any other value must parse as an int.
                    userInfo.setRoleCode(StringUtil.notEmpty(roleCode)?Integer.parseInt(roleCode):-1);
                    userInfo.setShouldUpdate(0);
                    // The object saveUserInfo returns replaces the local one; if it is null,
                    // nothing is added and no message is posted.
                    userInfo = UserInfoManager.getInstance(mContext).saveUserInfo(uid,userInfo);
                    if(userInfo!=null){
                        ContactManager.getInstance(mContext).add(gid, userInfo);
                        GroupManager.getInstance(mContext).add(gid, userInfo);
                        generateAddMemberMsg(userInfo,groupInfo, msgId,gid,uid);
                    }
                }
                @Override
                protected void onNetWorkRequestError(VolleyError volleyError) {

                }
                @Override
                protected void onNetWorkRequestFail(int errorCode, String errorMsg) {

                }
            });
        }else{
            // A user already stored locally is added at once, with no network request.
            ContactManager.getInstance(mContext).add(gid, userInfo);
            GroupManager.getInstance(mContext).add(gid, userInfo);
            generateAddMemberMsg(userInfo,groupInfo, msgId,gid,uid);
        }
    }

    /**
     * Mirrors generateKickMemberMsg, with message type 8 and tag "ADDMEMBER". groupInfo is read
     * before any user lookup, so a group missing locally means no message.
     */
    private void generateAddMemberMsg(UserInfo userInfo,GroupInfo groupInfo,String msgId,String gid,String uid) {
        if(userInfo!=null&&groupInfo!=null){
            MessageInfo msgInfo = new MessageInfo();
            msgInfo.setIsRead(1);
            msgInfo.setMsgLacalTime(System.currentTimeMillis());
            msgInfo.setMsgSeverTime(System.currentTimeMillis());
            msgInfo.setMsgId(msgId);
            msgInfo.setMGroupId(gid);
            msgInfo.setMGroupName(groupInfo.getGroupName());
            msgInfo.setMsgContent(userInfo.getNickName()+"已加入群！");
            msgInfo.setFromStatus(1);
            msgInfo.setMsgSessionID(RRTApplication.getInstance().getJid() + gid);
            msgInfo.setRelationName("系统消息");
            msgInfo.setRelationId(uid + "@chat.example");
            msgInfo.setMessageCode(43);
            msgInfo.setMessageType(8);
            IMUtil.notifyApp(msgInfo, 8, "ADDMEMBER");
        }
    }
	
	private void showMoveClassDialog(final String gid){
		// The auth-changed flag is set as soon as the dialog opens, before the user confirms.
		ShareUtils.getInstance().setAuthChanged(RRTApplication.getInstance().getApplicationContext(), true);
        AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(this);
        conflictBuilder.setTitle("你的电子档案已更新，即将为你刷新通讯录。");
        conflictBuilder.setPositiveButton(R.string.string_kown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming runs reloadData(gid, ...), which clears the local contact tables
                // before logging in again.
                reloadData(gid, BaseActivity.this);
            }
        });

        conflictBuilder.setCancelable(false);
        conflictBuilder.create().show();
	}
	
	private void showLeaveGroupDialog(final String gid){
		ShareUtils.getInstance().setAuthChanged(RRTApplication.getInstance().getApplicationContext(), true);
		// Local contact data is deleted on every leave broadcast, even when the dialog is already
		// showing.
		deleteData(gid);
        if(!isKicked){
            isKicked = true;
            AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(this);
            conflictBuilder.setTitle("你的电子档案已更新，即将为你刷新通讯录。");
            conflictBuilder.setPositiveButton(R.string.string_kown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    reloadData(gid, BaseActivity.this);
                    isKicked = false;
                }
            });

            conflictBuilder.setCancelable(false);
            // Kept in kickedDialog so that a code 2 broadcast can dismiss it.
            kickedDialog = conflictBuilder.create();
            kickedDialog.show();
        }
	}
	
	/**
	 * Holds the last dialog from showLeaveGroupDialog or showAuthChangeDialog.
	 */
	private AlertDialog kickedDialog = null;
	/**
	 * The same non-cancelable prompt as the leave dialog, but confirming reloads without clearing
	 * local data, and switches to the page only if the app is in the foreground.
	 */
	private void showAuthChangeDialog(final int page){

		ShareUtils.getInstance().setAuthChanged(RRTApplication.getInstance().getApplicationContext(), true);
		AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(this);
		conflictBuilder.setTitle("你的电子档案已更新，即将为你刷新通讯录。");
        conflictBuilder.setPositiveButton(R.string.string_kown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reloadData(BaseActivity.this);
                if(Notifier.isAppRunningForeground(BaseActivity.this)){
                    UIHelper.switchPage(BaseActivity.this, page, null);
                }
            }
        });
        conflictBuilder.setCancelable(false);
		kickedDialog = conflictBuilder.create();
        kickedDialog.show();
	}

	
	/**
	 * Marks auth as changed, empties the chat, contact and group managers, then starts doLogin.
	 * The managers are cleared before the new login's data is loaded.
	 */
	protected void reloadData(Activity activity){
		ShareUtils.getInstance().setAuthChanged(mContext, true);
        ChatManager.getInstance(mContext).logout();
        ContactManager.getInstance(mContext).logout();
        GroupManager.getInstance(mContext).logout();
        doLogin(activity);
    }
	
	/**
	 * Clears the contact tables and sets the first-login flag to false for the current user id
	 * before the full reload.
	 */
	protected void reloadData(String gid, Activity activity){
		deleteData(gid);
		ShareUtils.getInstance().saveIsFirstLogin(RRTApplication.getInstance(), String.valueOf(RRTApplication.getInstance().getUserId_2()), false);
		this.reloadData(activity);
    }
	
	private void deleteData(String gid){
		// Both contact tables are deleted through DBHelper.
		DBHelper.getInstance(mContext).deleteContactInfo();
		DBHelper.getInstance(mContext).deleteContactInfoUserInfoRes();
	}
	
	
	
	
	 /**
	  * Logs in again without a loading dialog. Success with a stored model, a failure and a Volley
	  * error all lead to doLoginSuccess; only an unsuccessful response stops the reload.
	  */
	 private void doLogin(final Activity activity) {
	        String userName = ShareUtils.getInstance().findApplicaitonStringData(RRTApplication
	                .getInstance(), "user");
	        String pwd = ShareUtils.getInstance().findApplicaitonStringData(RRTApplication.getInstance(), "pwd");
	        final String mboileToken = ShareUtils.getInstance().findMobileUserToken(mContext);
	        final AbsNetworkLoadedListener<LoginInfoResponseEntity> listener = new AbsNetworkLoadedListener<LoginInfoResponseEntity>(false) {
	            @Override
	            protected void onNetWorkRequestSuccess(LoginInfoResponseEntity response) {
	                super.onNetWorkRequestSuccess(response);
	                // saveLoginInfo returns true when the response was not successful.
	                boolean ret = saveLoginInfo(response);
	                if(!ret){
	                	//加载获取初始化通讯录的数据
	                	doLoginSuccess(activity);
	                }
	            }

	            @Override
	            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
	            	doLoginSuccess(activity);
	            }

	            @Override
	            protected void onNetWorkRequestError(VolleyError volleyError) {
	            	doLoginSuccess(activity);
	            }
	        };
	        // Stored user name and password take precedence over the mobile token. With neither,
	        // no request is sent and nothing is reloaded.
	        if (userName != null && pwd != null) {
	            UserHttpManager.getInstance(mContext).login(userName, pwd, listener);
	        } else if (mboileToken != null) {
	            UserHttpManager.getInstance(mContext).chooseUserLogin(mboileToken, listener);
	        }
	    }
	 
	 /**
	  * Starts the contact, group and message loads together and refreshes MainTabActivity once now
	  * and once more from each load's callback.
	  */
	 private void doLoginSuccess(Activity activity){
		 reLoadContact(activity);
		 reloadGroups(activity);
		 reloadMsgData(activity);
		 goToMainTab(activity);
	 }
	 /**
	  * On success it stores the model as login info, sets the first-login flag, and returns false.
	  * On an unsuccessful response it stores nothing and returns true.
	  */
	 private boolean saveLoginInfo(LoginInfoResponseEntity responseEntity) {
		 boolean ret = false;
	        if (responseEntity.isSuccess()) {
	            RRTApplication.getInstance().setLoginInfo(responseEntity.getModel());
	            ShareUtils.getInstance().saveIsFirstLogin(RRTApplication.getInstance(), true);
	            ret = false;
	        }else{
	        	ret = true;
	        }
			return ret;
	    }
	 
	 /**
	  * Acts only when the given activity is a MainTabActivity and the static instance is set; it
	  * refreshes that static instance.
	  */
	 private void goToMainTab(Activity activity){
		 if (activity != null && activity instanceof MainTabActivity) {
				if (MainTabActivity.instance != null) {
					MainTabActivity.instance.refresh();
				}
			}
	 }
	 
	 /**
	  * Both outcomes refresh the main tab, so an error still redraws whatever conversations are
	  * loaded.
	  */
	 protected void reloadMsgData(final Activity activity) {
		 ChatManager.getInstance(mContext).asyncloadAllConversations(new EMCallback() {
				@Override
				public void onSuccess() {
					goToMainTab(activity);
				}
				@Override
				public void onError() {
					goToMainTab(activity);
				}
			});
	 }

	 protected void reLoadContact(final Activity activity) {
		 // The first-login flag for the current user is set to true before the request, and the
		 // error callbacks set it back to false.
		 ShareUtils.getInstance().saveIsFirstLogin(RRTApplication.getInstance(), String.valueOf(RRTApplication.getInstance().getUserId_2()), true);
			// A user role of 1 loads through getStuContactList; every other role uses
			// getTeaContactList.
			if(RRTApplication.getInstance().getUserRole() == 1){
				ContactManager.getInstance(mContext).getStuContactList(true,new EMCallback() {
					@Override
					public void onSuccess() {
						goToMainTab(activity);
					}
					@Override
					public void onError() {
						ShareUtils.getInstance().saveIsFirstLogin(RRTApplication.getInstance(), String.valueOf(RRTApplication.getInstance().getUserId_2()), false);
						goToMainTab(activity);
					}
				});
				
			}else{
				ContactManager.getInstance(mContext).getTeaContactList(true,new EMCallback() {
					
					@Override
					public void onSuccess() {
						goToMainTab(activity);
						
					}
					
					@Override
					public void onError() {
						ShareUtils.getInstance().saveIsFirstLogin(RRTApplication.getInstance(), String.valueOf(RRTApplication.getInstance().getUserId_2()), false);
						goToMainTab(activity);
					}
				});
			}
	    }

	 /**
	  * Requests each group's member list with a null callback. It runs on a background thread
	  * started from reloadGroups.
	  */
	 private void loadGroupMembers() {
		 List<GroupInfo> ginfos = GroupManager.getInstance(mContext).getGroupList();
		 for(GroupInfo g : ginfos){
			 GroupManager.getInstance(mContext).getMemberListFromServer(g.getGroupJid(), null);
		 }
	 }
	 
	 /**
	  * Loads all orgs. On success it refreshes the main tab, clears chat state, then starts two
	  * unrelated background threads: one rejoins the group rooms, the other fetches member lists.
	  */
	 protected void reloadGroups(final Activity activity){
		 GroupManager.getInstance(mContext).loadAllOrgs(true,new EMCallback() {
				@Override
				public void onSuccess() {
					
					goToMainTab(activity);
					// clearChat runs before the rooms are joined again on the thread below.
					XmppConnectionManager.getInstance().clearChat();
					new Thread(new Runnable() {
						public void run() {
							// Collects every group JID from the freshly loaded list and passes
							// them to loginRooms in one call. A failure is only logged, and the
							// thread ends.
							ArrayList<String> rooms = new ArrayList<String>();
							List<GroupInfo> infos = GroupManager.getInstance(mContext).getGroupList();
							String room = null;
							for (GroupInfo groupInfo : infos) {
								room = groupInfo.getGroupJid();
								rooms.add(room);
							}
							try {
								XmppConnectionManager.getInstance().loginRooms(rooms);
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e("login rooms", "error");
							}
						}
					}).start();
					
					// No order is kept between this thread and the room-joining thread.
					new Thread(new Runnable() {
						public void run() {
							loadGroupMembers();
						}
					}).start();
				}
				@Override
				public void onError() {
					goToMainTab(activity);
				}
			});
	 }

	/**
	 * 冲突(下线)提醒窗口
	 */
	private void showConflictDialog() {

		// The check and set happen inside one synchronized block, so when the status callback and
		// the broadcast both arrive, the second caller returns without a second dialog.
		synchronized (isConflict) {
			if (!isConflict.get()) {
				isConflict.set(true);
			} else {
				return;
			}

			// Logout happens before the dialog is built, so the user is logged out even if showing
			// it throws and is only logged.
			RRTApplication.getInstance().conflictLogout();
			try {
				AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(
						BaseActivity.this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// After a 200 ms delay it opens page 21 with NEW_TASK and
								// CLEAR_TASK, which clears the task's back stack. It then finishes
								// the static MainTabActivity if set, otherwise this activity.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										UIHelper.switchPage(BaseActivity.this, 21, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										if (MainTabActivity.instance != null) {
											MainTabActivity.instance.finish();
										} else {
											BaseActivity.this.finish();
										}
									}
								}, 200);
							}
						});

				// 冲突界面按返回键不消失
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
			} catch (Exception e) {
				Logger.e("###", "---------color conflictBuilder error"
						+ e.getMessage());
			}
		}

	}

	/**
	 * Takes effect only if called before super.onCreate.
	 */
	public void isShowTopActionBar(boolean isShow) {
		isShowTopActionBar = isShow;
	}

	/**
	 * Returns the header view whether it is visible or not.
	 */
	protected View getTopActionBar() {
		return mActionBarView;
	}

	/**
	 * 初始化时显示的加载框
	 */
	protected void showLoadingDialog() {
		// Shows the dialog with an empty message string.
		showLoadingDialog("");
	}

	/**
	 * 初始化时显示的加载框
	 */
	protected void showLoadingDialog(String loadingString) {
		// Each call creates a new DataLoadingDialog. Exceptions from show, such as a commit after
		// the state is saved, are caught and logged.
		try {
			mDialogFragment = null;
			mDialogFragment = new DataLoadingDialog(loadingString);
			mDialogFragment.show(getSupportFragmentManager(), "");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("e", e.getLocalizedMessage());
		}
	}

	/**
	 * dismissAllowingStateLoss also works after onSaveInstanceState, and clearing the field makes
	 * a second call a no-op.
	 */
	protected void dismissLoadingDialog() {
		try {
			if (mDialogFragment != null) {
				mDialogFragment.dismissAllowingStateLoss();
				mDialogFragment = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("e", e.getLocalizedMessage());
		}
	}

	/**
	 * Returning 0 leaves the content area empty.
	 */
	protected abstract int layoutId();

	protected void setupViews() {
		// 清空下拉刷新的提示文字与图标
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		if (mPullRefreshScrollView != null) {
			// Blanking every label and removing the drawable makes the pull header show no text or
			// icon.
			mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"");
			mPullRefreshScrollView.getLoadingLayoutProxy()
					.setPullLabel("");
			mPullRefreshScrollView.getLoadingLayoutProxy()
					.setRefreshingLabel("");
			mPullRefreshScrollView.getLoadingLayoutProxy()
					.setReleaseLabel("");
			mPullRefreshScrollView.getLoadingLayoutProxy()
					.setLoadingDrawable(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Glide's memory cache is cleared each time any activity using this base is destroyed.
		Glide.get(this).clearMemory();
		isConflict.set(false);
		isKicked = false;
		// Nulling the field after unregistering keeps a second unregister from happening.
		if(imReceiver!=null){
			unregisterReceiver(imReceiver);
			imReceiver = null;
		}
		LogManager.getManager(getApplicationContext()).unregisterActivity(this);
		mVaryViewHelperController = null;
		// The status callback is removed only while isChecked is still true; otherwise it was
		// never added.
		if(this.isChecked&&statusChangedCallBack!=null){
			XmppConnectionManager.getInstance().removeStatusChangedCallBack(statusChangedCallBack);
			statusChangedCallBack=null;
		}
		super.onDestroy();
	}

	/**
	 * Marks auth as changed and logs in again with stored credentials behind a loading dialog.
	 * Failure of any kind leads to the login page.
	 */
	public void reLogin(final Activity activity) {
		ShareUtils.getInstance().setAuthChanged(mContext, true);
		
		String userName = ShareUtils.getInstance().findApplicaitonStringData(mContext, "user");
        String pwd = ShareUtils.getInstance().findApplicaitonStringData(mContext, "pwd");
        String mboileToken = ShareUtils.getInstance().findMobileUserToken(mContext);
        // With neither a full user name and password pair nor a token, it goes straight to the
        // login page.
        if ((userName == null || pwd == null) && mboileToken == null) {
            gotoLoginPage(activity);
        }else{
        	
        	AbsNetworkLoadedListener<LoginInfoResponseEntity> absNetworkLoadedListener = new AbsNetworkLoadedListener<LoginInfoResponseEntity>("登陆中，请稍后...") {
                @Override
                protected void onNetWorkRequestSuccess(LoginInfoResponseEntity response) {
                    super.onNetWorkRequestSuccess(response);
                    boolean ret = saveLoginInfo(response);
                    if (ret) {
                        gotoLoginPage(activity);
                    }else{
                    	// On success it sets the first-login flag to false, opens page 1 with
                    	// CLEAR_TOP, and finishes this activity, not the one passed in.
                    	ShareUtils.getInstance().saveIsFirstLogin(RRTApplication.getInstance(),""+RRTApplication.getInstance().getUserId_2(),false);
                    	UIHelper.switchPage(activity, 1, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		finish();
                    }
                }

				@Override
				protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
					// super shows the error toast before the login page opens; in
					// onNetWorkRequestError super shows the mapped Volley message.
					super.onNetWorkRequestFail(errorCode, errorMsg);
					gotoLoginPage(activity);
				}

				@Override
				protected void onNetWorkRequestError(VolleyError volleyError) {
					super.onNetWorkRequestError(volleyError);
					gotoLoginPage(activity);
				}
            };

            if (userName != null && pwd != null) {
            	UserHttpManager.getInstance(mContext).login(userName, pwd, absNetworkLoadedListener);
        	} else if (mboileToken != null) {
                UserHttpManager.getInstance(mContext).chooseUserLogin(mboileToken, absNetworkLoadedListener);
            }
        }
	}
	
	/**
	 * Sets the first-login flag to false for the current user id, opens page 40, and finishes the
	 * given activity.
	 */
	private void gotoLoginPage(Activity activity){
		ShareUtils.getInstance().saveIsFirstLogin(BaseActivity.this, ""+RRTApplication.getInstance().getUserId_2(), false);
		UIHelper.switchPage(activity, 40, null);
		activity.finish();
	}

	/**
	 * Created in onCreate, so every toast method needs onCreate to have run.
	 */
	SingleToast mSingleToast;
	/**
	 * Created in onCreate or lazily by the toggle methods, and set to null in onDestroy.
	 */
	private VaryViewHelperController mVaryViewHelperController = null;

	public BaseActivity() {
		super();
	}

	/**
	 * Uses the existing controller or, if there is a target view, creates one. true shows the
	 * loading view with msg; false restores the original content. With no target view it does
	 * nothing.
	 */
	protected void toggleShowLoading(boolean toggle, String msg) {
		if (mVaryViewHelperController != null) {
			if (toggle) {
				this.mVaryViewHelperController.showLoading(msg);
			} else {
				this.mVaryViewHelperController.restore();
			}
			return;
		}
		if (getLoadingTargetView() == null) {
			return;
		}
		mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
		if (toggle) {
			this.mVaryViewHelperController.showLoading(msg);
		} else {
			this.mVaryViewHelperController.restore();
		}
	}

	/**
	 * Same lazy pattern, showing the empty view with its click listener.
	 */
	protected void toggleShowEmpty(boolean toggle, String msg,OnClickListener onClickListener) {
		if (mVaryViewHelperController != null) {
			if (toggle) {
				this.mVaryViewHelperController.showEmpty(msg,onClickListener);
			} else {
				this.mVaryViewHelperController.restore();
			}
			return;
		}
		if (getLoadingTargetView() == null) {
			return;
		}
		mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
		if (toggle) {
			this.mVaryViewHelperController.showEmpty(msg,onClickListener);
		} else {
			this.mVaryViewHelperController.restore();
		}
	}

	/**
	 * Same lazy pattern, showing the error view.
	 */
	protected void toggleShowError(boolean toggle, String msg, OnClickListener onClickListener) {
		if (mVaryViewHelperController != null) {
			if (toggle) {
				this.mVaryViewHelperController.showError(msg, onClickListener);
			} else {
				this.mVaryViewHelperController.restore();
			}
			return;
		}
		if (getLoadingTargetView() == null) {
			return;
		}
		mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
		if (toggle) {
			this.mVaryViewHelperController.showError(msg, onClickListener);
		} else {
			this.mVaryViewHelperController.restore();
		}
	}

	/**
	 * Same lazy pattern, showing the network-error view.
	 */
	protected void toggleNetworkError(boolean toggle, OnClickListener onClickListener) {
		if (mVaryViewHelperController != null) {
			if (toggle) {
				this.mVaryViewHelperController.showNetworkError(onClickListener);
			} else {
				this.mVaryViewHelperController.restore();
			}
			return;
		}
		if (getLoadingTargetView() == null) {
			return;
		}
		mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
		if (toggle) {
			this.mVaryViewHelperController.showNetworkError(onClickListener);
		} else {
			this.mVaryViewHelperController.restore();
		}
	}

	public void showError(String msg) {
		this.toggleShowError(true, msg, null);
	}

	/**
	 * Shows the same error overlay as showError, with no retry listener.
	 */
	public void showException(String msg) {
		this.toggleShowError(true, msg, null);
	}

	public void showNetError() {
		this.toggleNetworkError(true, null);
	}

	public void showLoading(String msg) {
		this.toggleShowLoading(true, msg);
	}

	public void showLoading() {
		this.toggleShowLoading(true, null);
	}

	public void hideLoading() {
		this.toggleShowLoading(false, null);
	}

	/**
	 * Uses no cancel listener and the default button labels.
	 */
	protected void showDialog(String title, String msg, DialogInterface.OnClickListener clickOk) {
		this.showDialog(title, msg, clickOk, null);
	}

	protected void showDialog(String title, String msg, DialogInterface.OnClickListener clickOk,
			DialogInterface.OnClickListener clickCancel) {
		this.showDialog(title, msg, clickOk, clickCancel, "确定", "取消");
	}

	protected void showDialog(String title, String msg,
			DialogInterface.OnClickListener clickOk,
			DialogInterface.OnClickListener clickCancel, String okButton,
			String cannelButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is shown first, and only then is its title divider recolored.
		AlertDialog dialog = builder.setTitle(title).setMessage(msg)
				.setPositiveButton(okButton, clickOk)
				.setNegativeButton(cannelButton, clickCancel).show();
		CustomDialog.dialogTitleLineColor(this, dialog);// 设置标题分隔线颜色
	}

	private void showErrorMsg(VolleyError error) {
		// NoConnectionError extends Volley's NetworkError, so it must be checked before the
		// NetworkError branch. Error types not listed show no toast.
		if (error instanceof TimeoutError) {
			this.showButtomToast(R.string.http_exception_error);
		} else if (error instanceof ServerError) {
			this.showButtomToast(R.string.server_exception_error);
		} else if (error instanceof NoConnectionError) {
			// A no-connection error whose message contains "ECONNREFUSED" gets the server-error
			// text instead of the not-connected text.
			if (error.getMessage() != null && error.getMessage().contains("ECONNREFUSED")) {
				this.showButtomToast(R.string.server_exception_error);
			} else {
				this.showButtomToast(R.string.network_not_connected);
			}
		} else if (error instanceof NetworkError) {
			this.showButtomToast(R.string.socket_exception_error);
		} else if (error instanceof ParseError) {
			this.showButtomToast(R.string.json_parser_failed);
		}
	}

	public void showButtomToast(String msg) {
		mSingleToast.showButtomToast(msg);
	}
	
	public void showMiddleToast(int id) {
		mSingleToast.showMiddleToast(id);
	}

	public void showMiddleToast(String msg) {
		mSingleToast.showMiddleToast(msg);
	}

    public void showButtomToast(int messageId) {
        mSingleToast.showButtomToast(messageId);
    }

    /**
     * Adapts NetworkLister JSON callbacks. It handles the loading dialog and the default error
     * toast, then calls the two abstract hooks.
     */
    public abstract class NetWorkRequestHandle implements NetworkLister {

		private int mRequestTag;
		private boolean mShouldDiss = true;
		private boolean mIsDisableSysTips = false;

		/**
		 * This constructor always shows a loading dialog.
		 */
		public NetWorkRequestHandle() {
			super();
			BaseActivity.this.showLoadingDialog();
		}

		/**
		 * When isDialog is false no dialog is shown, but mShouldDiss stays true, so completion
		 * still dismisses any loading dialog the activity is tracking.
		 */
		public NetWorkRequestHandle(String loadingString, boolean isDialog) {
			super();
			if (isDialog) {
				BaseActivity.this.showLoadingDialog(loadingString);
			}
		}

		public NetWorkRequestHandle(String loadingString, boolean isDialog,boolean shouldDiss) {
			super();
			if (isDialog) {
				BaseActivity.this.showLoadingDialog(loadingString);
			}
			// Passing false leaves the dialog open after the response, so the caller must dismiss
			// it.
			mShouldDiss = shouldDiss;
		}

		public void setDisableSysTips(boolean isDisable) {
			mIsDisableSysTips = isDisable;
		}

		@Override
		public void handleSuccess(JSONObject response) {
			if (mShouldDiss) {
				BaseActivity.this.dismissLoadingDialog();
			}
			this.onNetWorkRequestSuccess(response);
		}

		/**
		 * The toast appears unless setDisableSysTips(true) was called. An empty message is
		 * replaced by a default text for both the toast and the hook.
		 */
		@Override
		public void handleError(int errorCode, String errorMsg) {
			if (mShouldDiss) {
				BaseActivity.this.dismissLoadingDialog();
			}

			if (!mIsDisableSysTips) {
				if(StringUtil.notEmpty(errorMsg)){
					BaseActivity.this.showButtomToast(errorMsg);
				}else{
					BaseActivity.this.showButtomToast("服务器开小差啦");
				}
			}
			if(StringUtil.notEmpty(errorMsg)){
				this.onNetWorkRequestFail(errorCode, errorMsg);
			}else{
				this.onNetWorkRequestFail(errorCode, "服务器开小差啦");
			}
		}

		@Override
		public void handleError(VolleyError error) {
			if (mShouldDiss) {
				BaseActivity.this.dismissLoadingDialog();
			}
			// A Volley error shows no toast and reaches the hook as code 1000 with an empty
			// message.
			this.onNetWorkRequestFail(1000, "");
		}

		protected abstract void onNetWorkRequestSuccess(JSONObject response);

		protected abstract void onNetWorkRequestFail(int errorCode,String errorMsg);

	}

	/**
	 * Listener for typed results. The loading dialog is shown in the constructor, so the listener
	 * must be created on the main thread while the activity can show fragments.
	 */
	public abstract class AbsNetworkLoadedListener<T> implements BaseNetworkLoadedListener<T> {

		private boolean mShouldShowDialog;

		/**
		 * This constructor always shows the dialog with an empty message.
		 */
		public AbsNetworkLoadedListener() {
			super();
			mShouldShowDialog = true;
			if (mShouldShowDialog) {
				BaseActivity.this.showLoadingDialog();
			}
		}

		public AbsNetworkLoadedListener(boolean shouldShowDialog) {
			super();
			this.mShouldShowDialog = shouldShowDialog;
			if (mShouldShowDialog) {
				BaseActivity.this.showLoadingDialog();
			}
		}

		public AbsNetworkLoadedListener(boolean shouldShowDialog, String msg) {
			super();
			this.mShouldShowDialog = shouldShowDialog;
			if (mShouldShowDialog) {
				BaseActivity.this.showLoadingDialog(msg);
			}
		}
		
		public AbsNetworkLoadedListener(String msg) {
			super();
			mShouldShowDialog = true;
			if (mShouldShowDialog) {
				BaseActivity.this.showLoadingDialog(msg);
			}
		}

		@Override
		public final void onSuccess(T data) {
			if (mShouldShowDialog) {
				BaseActivity.this.dismissLoadingDialog();
			}
			this.onNetWorkRequestSuccess(data);
		}

		@Override
		public final void onError(int errorCode,String msg) {
			if (mShouldShowDialog) {
				BaseActivity.this.dismissLoadingDialog();
			}
			this.onNetWorkRequestFail(errorCode, msg);
		}

		@Override
		public final void onException(VolleyError error) {
			if (mShouldShowDialog) {
				BaseActivity.this.dismissLoadingDialog();
			}
			this.onNetWorkRequestError(error);
		}

		/**
		 * Does nothing by default, so overriding it is what makes a success useful.
		 */
		protected void onNetWorkRequestSuccess(T response) {

		}

		/**
		 * By default shows errorMsg as a bottom toast; overrides that skip super show nothing.
		 */
		protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
			BaseActivity.this.showButtomToast(errorMsg);
		}

		/**
		 * By default maps the Volley error type to a bottom toast through showErrorMsg.
		 */
		protected void onNetWorkRequestError(VolleyError volleyError) {
			BaseActivity.this.showErrorMsg(volleyError);
		}
	}
}
