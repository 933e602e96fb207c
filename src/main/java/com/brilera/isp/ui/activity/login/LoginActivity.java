/*
 * Runs the login screen: onClick reads the user name and password into mUserName and mPwdWord,
 * rejects empty values, and picks a path from the name. A name that RegexUtil treats as a mobile
 * number first looks up the accounts tied to that phone, and the login runs only when exactly one
 * account comes back. Any other name logs in directly. A successful login stores the returned
 * model on the application, saves the name and the encrypted password, and opens page 1 with the
 * back stack cleared. Text and focus listeners on the two fields clear or replace the typed
 * password and hide the error tip while the user edits.
 */
package com.brilera.isp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.entity.UserByPhoneResponseEntity;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.widget.views.DeleteEditText;
import com.brilera.isp.utils.DesEncrypt;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.RegexUtil;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录activity
 */
public class LoginActivity extends CommonBaseActivity
{
    /**
     * Clicking it switches the password field between plain and masked text.
     */
    private CheckBox mCheckBox;
    // 用户名编辑框
    private DeleteEditText mUserEdit;
    // 用户名字符串值
    private String mUserName;
    // 密码编辑框
    private DeleteEditText mPwdEdit;
    // 密码字符串值
    private String mPwdWord;
    // 登录按钮
    private Button mLoginButton;
    // 忘记密码按钮
    private TextView mForgetButton;
    // 显示错误信息提示布局
    private View mErrorTipLayout;
    // 显示错误信息文本控件
    private TextView mErrorTextView;
    // 密码框失去焦点后置为true，再次输入时以新输入的字符替换原密码
    boolean isHisFocus;
    /**
     * Opens page 39 when clicked, the same page NotFindAccountActivity opens.
     */
    private TextView mRetakeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        isShowTopActionBar(true);
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected View getLoadingTargetView()
    {
        // Returns null, so no view is named as the target for a loading indicator.
        return null;
    }
    
    
    @Override
    protected void onActionBarBackClick()
    {
        // Back on the action bar opens page 40 with FLAG_ACTIVITY_CLEAR_TOP and then closes this
        // screen.
        UIHelper.switchPage(this, 40, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }
    
    @Override
    public void onClick(View v)
    {
        // Each id is tested with its own if, and a view has one id, so at most one branch runs per
        // click.
        if (v.getId() == R.id.Loginok)
        {
            login();
        }
        
        if (v.getId() == R.id.forget)
        {
            UIHelper.switchPage(this, 24, null);
        }
        
        if (v.getId() == R.id.isExpressCheckBox)
        {
            if (mCheckBox.isChecked())
            {
                mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // After the transformation method changes, the cursor goes back to the end of the
                // text. isHisFocus is cleared so that the next keystroke is not taken as a
                // replacement of the old password.
                mPwdEdit.setSelection(mPwdEdit.getText().toString().length());
                isHisFocus = false;
            }
            else
            {
                mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().toString().length());
                isHisFocus = false;
            }
            
        }
        if (v.getId() == R.id.user)
        {
        }
        if (v.getId() == R.id.password)
        {
        }
        
        if (v.getId() == R.id.retake)
        {
            UIHelper.switchPage(this, 39, null);
        }
        
    }
    
    private void login()
    {
        // Nothing is sent unless both fields are non-empty.
        if (checkLoginInputValue())
        {
            // 判断用户名
            if (checkIsPhoneNumber())
            {
                requetPhoneUser(mUserName);
            }
            else
            {
                requestLogin();
            }
            
        }
    }
    
    private void requetPhoneUser(String phoneNum)
    {
        UserHttpManager.getInstance(mContext).findMyUserByPhone(phoneNum,
                new BaseActivity.AbsNetworkLoadedListener<UserByPhoneResponseEntity>()
                {
                    @Override
                    protected void onNetWorkRequestSuccess(UserByPhoneResponseEntity response)
                    {
                        super.onNetWorkRequestSuccess(response);
                        List<UserByPhoneResponseEntity.ModelEntity.UsersEntity> users =  response.getModel().getUsers();
                        // With exactly one account, mUserName becomes that account's login name,
                        // and requestLogin sends that name instead of the phone number. With zero
                        // or several accounts, the response goes to the role-choice page.
                        if(users.size() == 1)
                        {
                            mUserName = users.get(0).getLoginAccount();
                            requestLogin();
                        }else
                        {
                            goChooseRoleAct(response);
                        }
                    }
                    
                    @Override
                    protected void onNetWorkRequestError(VolleyError volleyError)
                    {
                        super.onNetWorkRequestError(volleyError);
                    }
                    
                    @Override
                    protected void onNetWorkRequestFail(int errorCode, String errorMsg)
                    {
                        // For error code -4, the server message is shown and page 48 is opened.
                        // Every other failure goes to the base listener.
                        if (errorCode == -4)
                        {
                            errorTips(errorMsg);
                            UIHelper.switchPage(LoginActivity.this, 48, null);
                        }else
                        {
                            super.onNetWorkRequestFail(errorCode, errorMsg);
                        }
                        
                    }
                });
    }
    
    private void goChooseRoleAct(JSONObject response) throws JSONException
    {
        Map<String, Object> params = new HashMap<>();
        params.put("flag", 22);
        params.put("userList", response.getJSONObject("model").getString("users"));
        params.put("userPwd", mPwdWord);
        UIHelper.switchPage(this, 41, params);
        
    }
    
    /**
     * Passes the whole lookup response, flag 22 and the password exactly as typed (not encrypted)
     * to page 41.
     */
    private void goChooseRoleAct(UserByPhoneResponseEntity response)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("flag", 22);
        params.put("userList", response);
        params.put("userPwd", mPwdWord);
        UIHelper.switchPage(this, 41, params);
        
    }
    
    private void requestLogin()
    {
        
        // The password is passed through DesEncrypt.encrypt before it is sent. The listener is
        // given a waiting message to show during the request.
        UserHttpManager.getInstance(mContext).login(mUserName,DesEncrypt.encrypt(mPwdWord),
                new BaseActivity.AbsNetworkLoadedListener<LoginInfoResponseEntity>("登陆中，请稍后...")
                {
                    
                    @Override
                    protected void onNetWorkRequestSuccess(LoginInfoResponseEntity response)
                    {
                        super.onNetWorkRequestSuccess(response);
                        // The login model is stored before the welcome message is built and before
                        // navigation. CrashReport.setUserId still runs after gotoMainPage, because
                        // finish() does not stop the method.
                        RRTApplication.getInstance().setLoginInfo(response.getModel());
                        ShareUtils.getInstance().saveIsFirstLogin(mContext, true);
                        ShareUtils.getInstance().saveUserInfo(mContext, mUserName, DesEncrypt.encrypt(mPwdWord));
                        makeRRTWelcomeMsgInfo(response.getModel());
                        //登录成功
                        gotoMainPage();
                        CrashReport.setUserId(mUserName);
                       
                    }

                    
                    @Override
                    protected void onNetWorkRequestFail(int errorCode, String errorMsg)
                    {
                        // An empty errorMsg shows a fixed server-error text. Code -5 replaces the
                        // server text with a fixed account/password mismatch message. Any other
                        // code shows the server's own message.
                        if (StringUtil.notEmpty(errorMsg))
                        {
                            if(errorCode == -5)
                            {
                                errorTips("账号与密码不匹配，请重新输入！");
                            }else
                            {
                                errorTips(errorMsg);
                            }
                            
                        }else
                        {
                            errorTips("服务器异常");
                        }
                        
                    }
                });
    }
    
    private void gotoMainPage()
    {
        // whichPageToLogin returns 1 in every case, so a successful login always opens page 1 with
        // the back stack cleared.
        int page = whichPageToLogin();
        UIHelper.switchPage(this, page,null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }
    
    private int whichPageToLogin()
    {
        return 1;
    }
    

    
    @Override
    protected void initViews()
    {
        mUserEdit = (DeleteEditText)findViewById(R.id.user);
        mPwdEdit = (DeleteEditText)findViewById(R.id.password);
        mCheckBox = (CheckBox)findViewById(R.id.isExpressCheckBox);
        mLoginButton = (Button)findViewById(R.id.Loginok);
        mForgetButton = (TextView)findViewById(R.id.forget);
        mRetakeButton = (TextView)findViewById(R.id.retake);
        mErrorTipLayout  = findViewById(R.id.error_tips_layout);
        mErrorTextView = (TextView)findViewById(R.id.error_tips_text);
        setActionBarTitle(getString(R.string.string_login));
        // A touch anywhere on the main content hides the error tip. Returning false leaves the
        // touch unconsumed, so child views still receive it.
        findViewById(R.id.mainContent).setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mErrorTipLayout.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        mUserEdit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
               
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // after == 0 means characters are being removed with nothing put in their place.
                // For example, a single backspace in the user name empties the password field.
                if (after == 0)
                {
                    mPwdEdit.setText("");
                }
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() > 0)
                {
                    mErrorTipLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        // Losing focus sets isHisFocus, so the next edit of the password replaces the whole old
        // value.
        mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (!b)
                {
                    isHisFocus = true;
                }
            }
        });
        
        mPwdEdit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Logger.d("before",
                        "s.length = " + s.length() + "  start =" + start + "  count = " + count + "  before = "
                                + before);
                // Example: the password is "abc" and the field has lost focus, then the user types
                // "d" at the end. Here s is "abcd" and start is 3, so the field becomes "d" with
                // the cursor at the end. That setText re-enters this watcher, but isHisFocus is
                // already false, so it does not repeat.
                if (isHisFocus)
                {
                    if (s.length() > 0)
                    {
                        if (start < s.length())
                        {
                            isHisFocus = false;
                            mPwdEdit.setText(s.charAt(start) + "");
                            mPwdEdit.setSelection(mPwdEdit.length());
                        }
                    }
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
                Logger.d("before",
                        "s.length = " + s.length() + "  start =" + start + "  count = " + count + "  after = " + after);
                // A deletion at any position past the first character (start > 0, after == 0)
                // clears the whole password. A deletion at position 0 does not.
                if (start > 0)
                {
                    if (after == 0)
                    {
                        mPwdEdit.setText("");
                    }
                }
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                Logger.d("before", "s.length = " + s.length());
                // Typing any password text hides the error tip.
                if (s.length() > 0)
                {
                    mErrorTipLayout.setVisibility(View.INVISIBLE);
                    
                }
            }
        });
        mCheckBox.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mForgetButton.setOnClickListener(this);
        mRetakeButton.setOnClickListener(this);
        // The prefill runs after the watchers are attached, so its setText passes through the user
        // name watcher. The inserted text has non-zero length, so the password is not cleared.
        fillLoginInfo();
    }
    
    // 错误信息提示
    private void errorTips(String errorString)
    {
        // The tip stays visible until a touch on the main content or new text in either field
        // hides it.
        mErrorTipLayout.setVisibility(View.VISIBLE);
        mErrorTextView.setText(errorString);
    }
    
    // 设置默认用户名
    private void fillLoginInfo()
    {
        // The user name field is prefilled from the stored "user" value. A null or empty value
        // leaves the field blank.
        String userName = ShareUtils.getInstance().findApplicaitonStringData(mContext,"user");
        if (userName != null && !"".equals(userName))
        {
            mUserEdit.setText(userName);
        }
    }
    
    // 登录界面输入合法性验证
    private boolean checkLoginInputValue()
    {
        // Both fields are copied into the shared fields that the later requests read. The user
        // name is checked first, so only one message shows. Values are not trimmed, so a name of
        // spaces passes.
        mUserName = mUserEdit.getText().toString();
        mPwdWord = mPwdEdit.getText().toString();
        if ("".equals(mUserName))
        {
            errorTips("用户名不能为空");
            return false;
        }
        else if ("".equals(mPwdWord))
        {
            errorTips("密码不能为空");
            return false;
        }
        return true;
    }
    
    private boolean checkIsPhoneNumber()
    {
        // Reads the field again and overwrites mUserName before RegexUtil.isMobileNumber decides
        // the login path.
        mUserName = mUserEdit.getText().toString();
        return RegexUtil.isMobileNumber(mUserName);
    }
    
    @Override
    protected int layoutId()
    {
        return R.layout.login;
    }
}
