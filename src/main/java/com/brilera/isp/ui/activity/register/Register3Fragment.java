/*
 * Collects the account details for registration: user name, password, its confirmation and
 * agreement to the service terms. When the user-name field loses focus, the name is sent through
 * the hosting Register1Activity for a server check, and a successful reply sets isValidUserName.
 * The next button runs checkRegisterInfo, which toasts the first failing rule. Only when every
 * rule passes does it ask the activity to register the name and password. Tapping the agreement
 * text opens page 53 with the bundled agreement.html asset.
 */
package com.brilera.isp.ui.activity.register;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.views.DeleteEditText;
import com.brilera.isp.utils.RegexUtil;

import java.util.HashMap;

public class Register3Fragment extends BaseTabFragment {
    private DeleteEditText mUserNameEdit;
    private DeleteEditText mPasswordEdit;
    private DeleteEditText mConfirmEdit;
    private Button mNextBtn;
    /**
     * Starts false and is only ever set to true, by a successful user-name check. Nothing in this
     * class sets it back to false.
     */
    private boolean isValidUserName;
    private Register1Activity mActivity;
    private CheckBox mProtocolCheckBox;
    TextView mManualNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == mNextBtn) {
            register();
        } else if (v == mManualNameText) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The agreement page receives its address through the baseUrl key of this map.
            map.put("baseUrl", "file:///android_asset/agreement.html");
            UIHelper.switchPage(this, 53, map);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Register1Activity) context;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public int layoutId() {
        return R.layout.register3;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        int color = Color.parseColor("#4a77ed");
        String manualName = mActivity.getString(R.string.register_manualname);
        SpannableStringBuilder builder = new SpannableStringBuilder(manualName);
        // Colours the first and last characters black and everything between them blue. For a
        // six-character string, ranges 0-1 and 5-6 are black and 1-5 is blue. The string needs at
        // least three characters, because SpannableStringBuilder rejects a zero-length exclusive
        // span or an end before its start.
        builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), 1, manualName.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.BLACK), manualName.length() - 1, manualName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mManualNameText = (TextView) view.findViewById(R.id.manualtext);
        mManualNameText.setText(builder);
        mManualNameText.setOnClickListener(this);
        mUserNameEdit = (DeleteEditText) view.findViewById(R.id.editusername);
        mPasswordEdit = (DeleteEditText) view.findViewById(R.id.edituserpass);
        mConfirmEdit = (DeleteEditText) view.findViewById(R.id.editpassagain);
        mNextBtn = (Button) view.findViewById(R.id.next_button);
        mNextBtn.setOnClickListener(this);
        mUserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Reads the view's own focus state instead of the boolean argument. The server
                // check fires only when the name field loses focus.
                if (!arg0.hasFocus()) {
                    requestValidateUserName();
                }
            }
        });
        mProtocolCheckBox = (CheckBox) view.findViewById(R.id.ProtocolCheckBox);
    }

    private void requestValidateUserName() {
        OnFragmentRequestListener<CommonResponseEntity> listener = new OnFragmentRequestListener<CommonResponseEntity>() {

            @Override
            public void onFragmentRequestSuccess(CommonResponseEntity data) {
                // The flag is set only when the response body reports success. A failing body, the
                // fail callback or a network error leave it as it was.
                if (data.getSuccess()) {
                    isValidUserName = true;
                }
            }

            @Override
            public void onFragmentRequestFail(int errorCode, String errorMsg) {

            }

            @Override
            public void onFragmentRequestError(VolleyError error) {

            }
        };
        String userName = mUserNameEdit.getText().toString();
        mActivity.requestValidateUserName(userName, listener);
    }

    /**
     * Rules are checked in a fixed order and only the first failure is toasted. Each failing
     * branch falls through to return false, and only the final else returns true.
     */
    private boolean checkRegisterInfo(String userName, String password, String replyPwd) {
        if ("".equals(userName)) {
            mActivity.showButtomToast("请输入用户名");
        } else if (!RegexUtil.isValidUserName(userName.trim())) {
            mActivity.showButtomToast("用户名格式不正确");
        } else if (userName.trim().toUpperCase().startsWith("JYK")) {
            String temp = userName.trim().substring(0, 3);
            mActivity.showButtomToast("用户名不可以用" + temp + "开头");
        } else if ("".equals(password.trim())) {
            mActivity.showButtomToast("请输入密码");
        } else if (RegexUtil.isValidPassword(password.trim())) {
            mActivity.showButtomToast("请输入有效的密码(字母，数字，符号)");
        } else if ("".equals(replyPwd.trim())) {
            mActivity.showButtomToast("请输入确认密码");
        } else if (!password.equals(replyPwd.trim())) {
            mActivity.showButtomToast("两次输入的密码不一致");
        } else if (!isValidUserName) {
            mActivity.showButtomToast("用户名已存在");
        } else if (!mProtocolCheckBox.isChecked()) {
            mActivity.showButtomToast("请阅读服务协议并选中");
        } else {
            return true;
        }
        return false;
    }

    private void register() {
        String userName = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        String replyPwd = mConfirmEdit.getText().toString();
        if (checkRegisterInfo(userName, password, replyPwd)) {
            // Only the untrimmed name and password texts are sent. The confirmation is used solely
            // for the comparison above.
            mActivity.requestRegister(userName, password);
        }
    }

}
