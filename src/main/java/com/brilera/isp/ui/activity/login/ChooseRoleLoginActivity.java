/*
 * Shows a list of accounts or roles and logs the user in as the one tapped. The "flag" extra picks
 * where the list comes from and how a tap logs in. With 22 it comes from a
 * UserByPhoneResponseEntity and logs in by account and password. With 40 it comes from a
 * NoPasswdLoginResponseEntity and logs in by token. Otherwise it is fetched from the server, and
 * with flag 2 a tap logs out and logs back in with that account's token. Every successful login
 * ends in handleSuccess, which stores the login and opens page 1.
 */
package com.brilera.isp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.RolesAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.GetSwitchAccountListResponseEntity;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.entity.NoPasswdLoginResponseEntity;
import com.brilera.isp.entity.UserByPhoneResponseEntity;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.DesEncrypt;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 选择角色登入activity
 */
public class ChooseRoleLoginActivity extends CommonBaseActivity {

    private SwipeMenuListView mRecentMsgListView;
    private RolesAdapter mRolesAdapter;
    private TextView mFindMyAccount;
    /**
     * Rows shown by RolesAdapter. Each parse method clears and refills this same object instead of
     * replacing it, because it is the one handed to the adapter in initViews.
     */
    private ArrayList<UserInfo> mRolesUserList = new ArrayList<>();
    /**
     * Kept in a field so the login callbacks can set it back on the list after handleSuccess has
     * removed it or a request has failed.
     */
    private AdapterView.OnItemClickListener adapterListener;
    private View mErrorTipLayout;
    private TextView mErrorTextView;
    /**
     * Parsed from the "flag" string extra; 22, 40 and 2 select the list source and the login path
     * used on a tap.
     */
    private int flag;
    /**
     * Taps accepted less than this many milliseconds after the previous accepted tap are ignored.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts at 0, so the first tap is always accepted, because the current epoch time is far
     * above 1000 ms.
     */
    private long lastClickTime = 0;


    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are already in place when the base class's onCreate
        // runs.
        isShowTopActionBar(true);
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Integer.parseInt throws NumberFormatException if the extra is missing (null) or is not
        // numeric.
        flag = Integer.parseInt(getIntent().getStringExtra("flag"));
        // The runtime type of this extra depends on flag: UserByPhoneResponseEntity for 22,
        // NoPasswdLoginResponseEntity for 40.
        Serializable userInfo = getIntent().getSerializableExtra("userList");

        if (flag == 22) {
            // A ClassCastException is thrown here if flag is 22 but the extra is of another type.
            UserByPhoneResponseEntity userByPhoneResponseEntity = (UserByPhoneResponseEntity) userInfo;
            parseObjectWithPwd(userByPhoneResponseEntity);
            findViewById(R.id.findaccountTips).setVisibility(View.VISIBLE);
            setActionBarTitle(getString(R.string.choose_role_login));
        } else if(flag == 40 && StringUtil.notEmpty(userInfo)) {
	        NoPasswdLoginResponseEntity noPasswdLoginResponseEntity = (NoPasswdLoginResponseEntity) userInfo;
	        parseObject(noPasswdLoginResponseEntity);
	        findViewById(R.id.findaccountTips).setVisibility(View.VISIBLE);
	        setActionBarTitle(getString(R.string.choose_role_login));
        }else {
            setActionBarTitle(getString(R.string.swicth_account_login));
            findViewById(R.id.findaccountTips).setVisibility(View.GONE);
            // Asynchronous; mRolesUserList stays empty until the response arrives and is parsed.
            requestSwitchAccountList();
        }
        mRecentMsgListView = (SwipeMenuListView) findViewById(R.id.role_list);
        mFindMyAccount = (TextView) findViewById(R.id.find_my_account);
        mFindMyAccount.setOnClickListener(this);

        mRolesAdapter = new RolesAdapter(ChooseRoleLoginActivity.this, mRolesUserList);
        mRecentMsgListView.setAdapter(mRolesAdapter);
        adapterListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The highlight moves on every tap, even one that the delay check below then
                // ignores.
                mRolesAdapter.setSelectLoginUser(position);
                mRolesAdapter.notifyDataSetChanged();
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Example: if the last accepted tap was at 4500 ms and this one is at 5000 ms, the
                // difference of 500 is not above 1000, so no login is started.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    if (flag == 22) {
                        // For flag 22 the row's token holds the "userPwd" extra (see
                        // parseObjectWithPwd), so it is passed here as the password.
                        requestLogin(mRolesUserList.get(position).getLoginAccount(), mRolesUserList.get(position).getToken());
                    } else if (flag == 40) {
	                    requestLogin(mRolesUserList.get(position).getToken());
                    } else {
                        //切换账号登入
                        if ((flag == 2)) {
                            if (mRolesUserList != null && position < mRolesUserList.size() && mRolesUserList.get(position) != null && mRolesUserList.get(position).getLoginAccount() != null) {
                                // Tapping the account that is already logged in does nothing, and
                                // nothing happens while no login info is set.
                                if (RRTApplication.getInstance().getLoginInfo() != null && !(mRolesUserList.get(position).getLoginAccount().equals(RRTApplication.getInstance().getLoginInfo().getAccount()))) {
                                    RRTApplication.getInstance().logout();
                                    // Read before posting, so the delayed task logs in with this
                                    // row's token even if the list changes during the delay.
                                    final String token = mRolesUserList.get(position).getToken();
                                    //退出登录1秒后用新账号的token重新登入
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestLogin(token);
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                }
            }
        };
        mRecentMsgListView.setOnItemClickListener(adapterListener);
        mErrorTipLayout = findViewById(R.id.error_tips_layout);
        mErrorTextView = (TextView) findViewById(R.id.error_tips_text);
        findViewById(R.id.myLoginContentView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mErrorTipLayout.setVisibility(View.INVISIBLE);
				// Returning false leaves the touch unconsumed, so the content view still handles
				// it normally after the error tip is hidden.
				return false;
			}
		});
    }
	/**
	 * 切换账户角色列表
	 *
	 */
	private void requestSwitchAccountList() {
		// Uses the token of the session that is currently logged in to ask for the accounts it can
		// switch to.
		UserHttpManager.getInstance(mContext).getSwitchAccountList(RRTApplication.getInstance().getToken(),
				new BaseActivity.AbsNetworkLoadedListener<GetSwitchAccountListResponseEntity>() {
					@Override
					protected void onNetWorkRequestSuccess(GetSwitchAccountListResponseEntity getSwitchAccountListResponseEntity) {
						super.onNetWorkRequestSuccess(getSwitchAccountListResponseEntity);
						parseObject(getSwitchAccountListResponseEntity);
						// Selects the row whose account equals the logged-in account; if several
						// rows match, the last match stays selected.
						for (int i = 0; i < mRolesUserList.size(); i++) {
							if (mRolesUserList.get(i).getLoginAccount().equals(RRTApplication.getInstance().getLoginInfo().getAccount())) {
								mRolesAdapter.setSelectLoginUser(i);
							}
						}
						mRolesAdapter.notifyDataSetChanged();
					}

					@Override
					protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
						super.onNetWorkRequestFail(errorCode, errorMsg);
					}

					@Override
					protected void onNetWorkRequestError(VolleyError volleyError) {
						super.onNetWorkRequestError(volleyError);
					}
				});
	}

	/**
	 * 解析切换账户列表中的用户
	 *
	 * @param getSwitchAccountListResponseEntity
	 */
	private void parseObject(GetSwitchAccountListResponseEntity getSwitchAccountListResponseEntity) {
		mRolesUserList.clear();
		// Maps each model entry to a row: userName becomes the nick name and ispid becomes the
		// user id.
		for (GetSwitchAccountListResponseEntity.ModelEntity entity : getSwitchAccountListResponseEntity.getModel()) {
			UserInfo userInfo = new UserInfo();
			userInfo.setToken(entity.getToken());
			userInfo.setImgSign(entity.getImgSign());
			userInfo.setNickName(entity.getUserName());
			userInfo.setLoginAccount(entity.getLoginAccount());
			userInfo.setUserId(entity.getIspid());
			mRolesUserList.add(userInfo);
		}
	}

    @Override
    protected int layoutId() {
        return R.layout.login_choose_role;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_my_account:
                // Opens page 39 through UIHelper with no extras.
                UIHelper.switchPage(this, 39, null);
                break;
            default:
                break;
        }
    }

    private void parseObject(String userListJson) {
        mRolesUserList.clear();
        List<Map<String, Object>> allUsers = StringUtil.getList(userListJson);
        if (allUsers != null && allUsers.size() > 0) {
            for (int i = 0; i < allUsers.size(); i++) {
                UserInfo userInfo = new UserInfo();
                userInfo.setToken(String.valueOf(allUsers.get(i).get("token")));
                userInfo.setImgSign(String.valueOf(allUsers.get(i).get("imgSign")));
                userInfo.setNickName(String.valueOf(allUsers.get(i).get("userName")));
                userInfo.setLoginAccount(allUsers.get(i).get("loginAccount").toString());
                userInfo.setUserId(Long.valueOf(allUsers.get(i).get("ispid").toString()));
                mRolesUserList.add(userInfo);
            }
        }
    }

    private void parseObject(NoPasswdLoginResponseEntity noPasswdLoginResponseEntity) {
	    mRolesUserList.clear();
	    // Same field mapping as the switch-account parser, applied to the password-free login
	    // response.
	    for (NoPasswdLoginResponseEntity.ModelEntity entity : noPasswdLoginResponseEntity.getModel()) {
		    UserInfo userInfo = new UserInfo();
		    userInfo.setToken(entity.getToken());
		    userInfo.setImgSign(entity.getImgSign());
		    userInfo.setNickName(entity.getUserName());
		    userInfo.setLoginAccount(entity.getLoginAccount());
		    userInfo.setUserId(entity.getIspid());
		    mRolesUserList.add(userInfo);
	    }
    }

    private void parseJsonObjectWithPwd(String userListJson){
        mRolesUserList.clear();
        String userPwd = getIntent().getStringExtra("userPwd");
        List<Map<String, Object>> allUsers = StringUtil.getList(userListJson);
        if (allUsers != null && allUsers.size() > 0) {
            for (int i = 0; i < allUsers.size(); i++) {
                UserInfo userInfo = new UserInfo();
                userInfo.setToken(userPwd);
                userInfo.setImgSign(String.valueOf(allUsers.get(i).get("userImg")));
                userInfo.setNickName(String.valueOf(allUsers.get(i).get("userName")));
                userInfo.setLoginAccount(allUsers.get(i).get("loginAccount").toString());
                mRolesUserList.add(userInfo);
            }
        }
    }

    /**
     * Every row gets the "userPwd" extra as its token. requestLogin(account, pwd) later sends this
     * value as the password. No user id is set on these rows.
     */
    private void parseObjectWithPwd(UserByPhoneResponseEntity userList){
        mRolesUserList.clear();
        String userPwd = getIntent().getStringExtra("userPwd");
        for (UserByPhoneResponseEntity.ModelEntity.UsersEntity entity: userList.getModel().getUsers()){
            UserInfo userInfo = new UserInfo();
            userInfo.setToken(userPwd);
            userInfo.setImgSign(entity.getUserImg());
            userInfo.setNickName(entity.getUserName());
            userInfo.setLoginAccount(entity.getLoginAccount());
            mRolesUserList.add(userInfo);
        }
    }

    /**
     * 通过token切换账户
     *
     * @param token
     */
    private void requestLogin(final String token) {

        // Logs in as the account that owns the token. On success it saves that account with an
        // empty second value, plus the token, before handleSuccess moves on to the main page.
        UserHttpManager.getInstance(mContext).chooseUserLogin(token, new BaseActivity.AbsNetworkLoadedListener<LoginInfoResponseEntity>("登陆中，请稍后...") {
            @Override
            protected void onNetWorkRequestSuccess(LoginInfoResponseEntity loginInfoResponseEntity) {
                super.onNetWorkRequestSuccess(loginInfoResponseEntity);
                ShareUtils.getInstance().saveUserInfo(mContext, loginInfoResponseEntity.getModel().getAccount(), "");
                ShareUtils.getInstance().saveMobileUserToken(mContext, token);
                handleSuccess(loginInfoResponseEntity);
            }

            @Override
            protected void onNetWorkRequestError(VolleyError volleyError) {
                super.onNetWorkRequestError(volleyError);
                // Sets the item listener back so the list can still be tapped after a failed
                // attempt.
                mRecentMsgListView.setOnItemClickListener(adapterListener);
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                super.onNetWorkRequestFail(errorCode, errorMsg);
                mRecentMsgListView.setOnItemClickListener(adapterListener);
            }
        });
    }

    private void requestLogin(String account, String pwd) {
        final String loginAcc = account;
        final String loginPwd = pwd;
        // The password is passed through DesEncrypt.encrypt before it is sent, and the same
        // encrypted form is saved on success.
        UserHttpManager.getInstance(mContext).login(account, DesEncrypt.encrypt(loginPwd),
                new BaseActivity.AbsNetworkLoadedListener<LoginInfoResponseEntity>("登陆中，请稍后...") {
                    @Override
                    protected void onNetWorkRequestSuccess(LoginInfoResponseEntity loginInfoResponseEntity) {
                        ShareUtils.getInstance().saveUserInfo(mContext, loginAcc, DesEncrypt.encrypt(loginPwd));
                        handleSuccess(loginInfoResponseEntity);
                    }

                    @Override
                    protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                        // The failure is shown in the inline error tip, which stays visible until
                        // the content view is touched.
                        mErrorTipLayout.setVisibility(View.VISIBLE);
                        mErrorTextView.requestFocus();
                        //等于-5表示角色与密码不匹配
                        if (errorCode == -5) {
                            mErrorTextView.setText("角色与密码不匹配，请重新选择或返回修改密码");
                        } else {
                            mErrorTextView.setText(errorMsg);
                        }
                        // Puts the tap handler back so the user can pick another row and retry.
                        mRecentMsgListView.setOnItemClickListener(adapterListener);
                    }

                    @Override
                    protected void onNetWorkRequestError(VolleyError volleyError) {
                        super.onNetWorkRequestError(volleyError);
                        mRecentMsgListView.setOnItemClickListener(adapterListener);
                    }
                });
    }

    private void handleSuccess(LoginInfoResponseEntity loginInfoResponseEntity) {
        // Removed first so that no further taps start a second login while the main page is being
        // opened.
        mRecentMsgListView.setOnItemClickListener(null);
        RRTApplication.getInstance().setLoginInfo(loginInfoResponseEntity.getModel());
        // Marks a first login in shared preferences before the welcome message is built and the
        // main page opens.
        ShareUtils.getInstance().saveIsFirstLogin(mContext, true);
        makeRRTWelcomeMsgInfo(loginInfoResponseEntity.getModel());
        gotoMainPage();
        // Tags later Bugly crash reports with the account that just logged in.
        CrashReport.setUserId(loginInfoResponseEntity.getModel().getAccount());
    }

    private int whichPageToLogin() {
        // Always 1, so every login opens the same page.
        int startPage = 1;
        return startPage;
    }

    private void gotoMainPage() {
        int page = whichPageToLogin();
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above the target page if that page is
        // already in the task.
        UIHelper.switchPage(this, page, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        // finish() only schedules the close, so the listener set back here keeps the list tappable
        // while this screen is still showing.
        mRecentMsgListView.setOnItemClickListener(adapterListener);
    }
}
