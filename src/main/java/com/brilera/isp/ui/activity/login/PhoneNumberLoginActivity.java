/*
 * Phone-number login screen that signs a user in with an SMS verification code instead of a
 * password. Tapping the code button sends a code request; on success a one-second Timer counts
 * down from 60 on a background thread and posts messages to a main-thread Handler, which updates
 * the button label and re-evaluates whether login may be tapped. Tapping login validates the phone
 * and code with the server, then either signs in the single returned account by token, opens a
 * role chooser for several accounts, or opens another page when none exist. A successful token
 * login stores session data and clears back to the main page.
 */
package com.brilera.isp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.entity.NoPasswdLoginResponseEntity;
import com.brilera.isp.manager.http.CaptchaHttpManager;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.widget.views.DeleteEditText;
import com.brilera.isp.utils.RegexUtil;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberLoginActivity extends CommonBaseActivity {

    private DeleteEditText mMobileNumEdit, mVerCodeEdit;
    private Button mLoginButton, mGetVerCodeBtn;
    private String userPhone, mValidCode;
    private TextView mEduCardLoginBtn, mRegisterBtn;
    /**
     * Seconds left in the resend countdown; decremented on the Timer thread and read on the main
     * thread when building the button label.
     */
    private int validTime;
    /**
     * False while a countdown runs, so repeated taps cannot request another code until the Handler
     * resets it.
     */
    private boolean isCanTakeValidCode = true;
    /**
     * Starts false and becomes true at the first countdown tick, so login stays disabled until a
     * code has been sent successfully.
     */
    private boolean isCanClickLoginBtn = false;
    private Timer mTimer;
    private ArrayList<UserInfo> mRolesUserList;
    /**
     * Created with the no-argument constructor during construction, so it runs on the main looper
     * and lets Timer ticks touch views safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 marks the end of the countdown: it re-enables the resend button and
            // discards the finished Timer so a later request builds a fresh one.
            if (msg.what == 1) {
                isCanTakeValidCode = true;
                mGetVerCodeBtn.setText("获取验证码");
                mGetVerCodeBtn.setEnabled(true);
                mTimer.cancel();
                mTimer = null;
                checkLonginBtnClick();
            } else if (msg.what == 2) {
                mGetVerCodeBtn.setText(validTime + "秒可重发");
                mGetVerCodeBtn.setEnabled(false);
                isCanClickLoginBtn = true;
                checkLonginBtnClick();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(true);
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViews() {
        mMobileNumEdit = (DeleteEditText) findViewById(R.id.phone_num_edit);
        mVerCodeEdit = (DeleteEditText) findViewById(R.id.phone_ver_code);
        mLoginButton = (Button) findViewById(R.id.phone_loginok);
        mGetVerCodeBtn = (Button) findViewById(R.id.get_ver_code);
        mEduCardLoginBtn = (TextView) findViewById(R.id.edu_card_link);
        mRegisterBtn = (TextView) findViewById(R.id.register_link);
        mLoginButton.setOnClickListener(this);
        mGetVerCodeBtn.setOnClickListener(this);
        mEduCardLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mVerCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluates only once six or more characters are present; shorter edits leave
                // the button state as it was.
                if (mVerCodeEdit.getText().toString().length() >= 6) {
                    checkLonginBtnClick();
                }
            }
        });
        // Runs once at setup so login starts disabled, because isCanClickLoginBtn is still false.
        checkLonginBtnClick();
        setActionBarTitle(getString(R.string.mobile_login));
    }

    /**
     * Enables login only when a code has been sent in this session and the typed code passes
     * RegexUtil.isVaildCode; otherwise it disables it.
     */
    private void checkLonginBtnClick() {
        if (isCanClickLoginBtn && mVerCodeEdit.getText() != null && checkValidCode(mVerCodeEdit.getText().toString()))
            mLoginButton.setEnabled(true);
        else
            mLoginButton.setEnabled(false);
    }

    @Override
    protected int layoutId() {
        return R.layout.login_phone_num;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_ver_code:
                userPhone = mMobileNumEdit.getText().toString();
                // A request is sent only for a valid phone and when no countdown is running;
                // checkPhone shows its own toast on failure.
                if (checkPhone(userPhone) && isCanTakeValidCode)
                    requestCode(userPhone);
                break;
            case R.id.phone_loginok:
                captchaValidaCode();
                break;
            case R.id.register_link:
                UIHelper.switchPage(this, 23, null);
                break;
            case R.id.edu_card_link:
                UIHelper.switchPage(this, 22, null);
                break;
        }
    }

    private void captchaValidaCode() {
        if (checkLoginInputValue()) {
            captchaValidaCode(userPhone, mValidCode);
        }
    }

    /**
     * Re-reads both fields into userPhone and mValidCode, which captchaValidaCode then sends. It
     * returns true for a valid phone and any non-empty code; the code's format is not checked
     * here.
     */
    private boolean checkLoginInputValue() {
        boolean result = false;
        userPhone = mMobileNumEdit.getText().toString();
        mValidCode = mVerCodeEdit.getText().toString();
        if (checkPhone(userPhone)) {
            if (!"".equals(mValidCode) && mValidCode != null) {
                result = true;
            } else {
                showButtomToast("验证码不能为空");
            }
        }
        return result;
    }

    @Override
    protected void onActionBarBackClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("from", "loginActivity");
        UIHelper.switchPage(this, 21, params, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    /**
     * An empty number and a number rejected by RegexUtil.isMobileNumber each get a different
     * toast, and both return false.
     */
    private boolean checkPhone(String phoneNumber) {
        boolean result = false;
        if ("".equals(phoneNumber))
            showButtomToast("请输入手机号");
        else if (!RegexUtil.isMobileNumber(phoneNumber))
            showButtomToast("请输入正确的手机号");
        else
            result = true;
        return result;
    }

    private boolean checkValidCode(String validCode) {
        return RegexUtil.isVaildCode(validCode);
    }

    /**
     * 倒计时
     */
    public void startGetValidCode() {
        // Each tick runs validTime--, so the first tick turns 60 into 59. The 60th tick, about 59
        // seconds after the start, reaches 0 and posts message 1.
        isCanTakeValidCode = false;
        validTime = 60;
        // Cancels any earlier Timer so two countdowns never decrement validTime together.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                validTime--;
                if (validTime == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }, new Date(), 1000);
    }


    /**
     * 请求验证码
     *
     * @param phone
     */
    public void requestCode(String phone) {
        // The countdown starts only in the success callback, so a failed send leaves the resend
        // button usable.
        CaptchaHttpManager.getInstance().sendCaptcha(phone, String.valueOf(3), new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(CommonResponseEntity response) {
                super.onNetWorkRequestSuccess(response);
                startGetValidCode();
            }
        });
    }

    /**
     * 请求免密码登陆方法
     * @param phoneNumber
     * @param validCode
     */
    public void captchaValidaCode(final String phoneNumber, String validCode) {
        CaptchaHttpManager.getInstance().validPhoneCaptcha(phoneNumber, String.valueOf(3), validCode,
                new BaseActivity.AbsNetworkLoadedListener<NoPasswdLoginResponseEntity>() {
                    @Override
                    protected void onNetWorkRequestSuccess(NoPasswdLoginResponseEntity response) {
                        super.onNetWorkRequestSuccess(response);
                        List<NoPasswdLoginResponseEntity.ModelEntity> users = response.getModel();
                        // A null or empty model list and error code -4 below both lead to page
                        // code 48.
                        if (users == null || users.size() == 0) {
                            UIHelper.switchPage(PhoneNumberLoginActivity.this, 48, null);
                        } else if (users.size() == 1) {
                            login(users.get(0));
                        } else if (users.size() > 1) {
                            goChooseRoleAct(response);
                        }
                    }

                    @Override
                    protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                        // Only -4 is redirected; every other failure code goes to the base
                        // listener's handling.
                        if (errorCode == -4) {
                            UIHelper.switchPage(PhoneNumberLoginActivity.this, 48, null);
                        } else {
                            super.onNetWorkRequestFail(errorCode, errorMsg);
                        }
                    }

                    @Override
                    protected void onNetWorkRequestError(VolleyError volleyError) {
                        super.onNetWorkRequestError(volleyError);
                    }

                });
    }


    /**
     * Rebuilds mRolesUserList from a JSON string and logs in with the first entry's token; an
     * empty parse result makes get(0) throw IndexOutOfBoundsException.
     */
    private void login(String model) {
        mRolesUserList = new ArrayList<>();
        parseJsonObject(model);
        requestLogin(mRolesUserList.get(0).getToken());
    }

    /**
     * token, imgSign and userName go through String.valueOf, so a missing key becomes the text
     * "null". loginAccount and ispid call toString(), so a missing key throws
     * NullPointerException, and a non-numeric ispid makes Long.valueOf throw
     * NumberFormatException.
     */
    private void parseJsonObject(String response) {
        mRolesUserList.clear();
        List<Map<String, Object>> allUsers = StringUtil.getList(response);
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

    private void login(NoPasswdLoginResponseEntity.ModelEntity user) {
        requestLogin(user.getToken());
    }

    /**
     * 免密码登陆方法
     * @param token
     */
    private void requestLogin(final String token) {
        // The token is final so the success callback can store it as the mobile user token after
        // the server accepts it.
        UserHttpManager.getInstance(mContext).chooseUserLogin(token,
                new BaseActivity.AbsNetworkLoadedListener<LoginInfoResponseEntity>() {
                    @Override
                    protected void onNetWorkRequestSuccess(LoginInfoResponseEntity response) {
                        super.onNetWorkRequestSuccess(response);
                        // The login model is stored in the application object and preferences
                        // before gotoMainPage, so the next page can read it.
                        RRTApplication.getInstance().setLoginInfo(response.getModel());
                        ShareUtils.getInstance().saveIsFirstLogin(mContext, true);
                        ShareUtils.getInstance().saveUserInfo(mContext, response.getModel().getAccount(), "");
                        ShareUtils.getInstance().saveMobileUserToken(mContext, token);
                        makeRRTWelcomeMsgInfo(response.getModel());
                        gotoMainPage();
                        CrashReport.setUserId(response.getModel().getAccount());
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

    // 判断用户跳转页面
    private int whichPageToLogin() {
        // Always returns 1, so gotoMainPage always opens page code 1.
        return 1;
    }

    private void gotoMainPage() {
        int page = whichPageToLogin();
        // FLAG_ACTIVITY_CLEAR_TOP together with finish() takes this screen out of the back stack
        // once login succeeds.
        UIHelper.switchPage(this, page, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    /**
     * Passes the raw model string rather than the parsed entity; getString throws JSONException if
     * the model key is absent.
     */
    private void goChooseRoleAct(JSONObject response) throws JSONException {
        Map<String, Object> params = new HashMap<>();
        params.put("flag", 40);
        params.put("userList", response.getString("model"));
        UIHelper.switchPage(this, 41, params);
    }

    private void goChooseRoleAct(NoPasswdLoginResponseEntity responseEntity) {
        Map<String, Object> params = new HashMap<>();
        params.put("flag", 40);
        params.put("userList", responseEntity);
        UIHelper.switchPage(this, 41, params);
    }


    @Override
    public void onBackPressed() {
        // Matches onActionBarBackClick, so the system back key and the bar's back button both
        // return to page code 21 with from set to loginActivity.
        Map<String, Object> params = new HashMap<>();
        params.put("from", "loginActivity");
        UIHelper.switchPage(this, 21, params, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    @Override
    protected void onDestroy() {
        // mTimer may already be null if the countdown finished; otherwise it is cancelled so no
        // ticks run after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops queued tick messages so handleMessage cannot update buttons of a destroyed
        // activity.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        super.onDestroy();
    }
}
