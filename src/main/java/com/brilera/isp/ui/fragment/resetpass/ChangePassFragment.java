/*
 * Lets a user change their password: setupUI wires the confirm button to check the old, new and
 * repeated passwords locally, then doRequest runs a ChangePasswordRequest on a background task and
 * maps its integer result to a toast. On result 0 the new password is written to the "loginshare"
 * shared preferences under "password" and the host activity is closed. The checks run in a fixed
 * order and stop at the first failure, so the server is contacted only once all three pass.
 */
package com.brilera.isp.ui.fragment.resetpass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.getpass.ChangePasswordRequest;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 密码修改
 */
public class ChangePassFragment extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.layout_changepwd;
    }

    /**
     * Reports whether the string contains any character in the range U+4E00 to U+9FA5. The pattern
     * can also match empty runs, so the loop visits every match and sets the flag only for a
     * non-empty group; in "ab中c" only the match "中" sets it.
     */
    public static boolean hasChinese(String source) {
        String reg_charset = "([\\u4E00-\\u9FA5]*+)";
        Pattern p = Pattern.compile(reg_charset);
        Matcher m = p.matcher(source);
        boolean hasChinese = false;
        while (m.find()) {
            if (!"".equals(m.group(1))) {
                hasChinese = true;
            }
        }
        return hasChinese;
    }

    private void saveNewpass(String pass) {

        // Overwrites the stored password in the private "loginshare" preferences; commit writes
        // synchronously, so the value is saved before the activity is finished.
        SharedPreferences spPreferences = context.getSharedPreferences("loginshare",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = spPreferences.edit();
        editor.putString("password", pass);
        editor.commit();
    }

    @Override
    protected void setupUI(View view, Bundle bundle) throws Exception {
        q.id(R.id.header).text(R.string.login_getpass);
        q.id(R.id.btn_cancel).visible().text(R.string.backbutton);
        q.id(R.id.btn_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The same button was labelled as back just above; this call relabels it as confirm and
        // attaches the validation.
        q.id(R.id.btn_cancel).visible().text(R.string.dialog_confirm).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String ispid = ISPApplication.getInstance().getispId();
                String oldpwd = q.id(R.id.edituserpassold).getText().toString();
                String newpwd = q.id(R.id.edituserpass).getText().toString();
                String confirmpwd = q.id(R.id.editpassagain).getText().toString();
                // The old password must be 6 to 16 characters, contain no character from the
                // checked range, and encode to one byte per character with the platform default
                // charset, which rules out non-ASCII input under UTF-8: "abc123" passes, while
                // "abcdeé" is 6 characters but 7 bytes and fails.
                if (TextUtils.isEmpty(oldpwd) || oldpwd.length() > 16 || oldpwd.length() < 6
                        || ChangePassFragment.hasChinese(oldpwd)
                        || oldpwd.getBytes().length != oldpwd.length()) {
                    ToastUtils.showShort(context, "密码格式不正确，请确认老密码输入格式！");
                    return;
                }
                // The new password follows the same rules; beyond that, only its match with the
                // confirmation is checked.
                if (TextUtils.isEmpty(newpwd) || newpwd.length() > 16 || newpwd.length() < 6
                        || ChangePassFragment.hasChinese(newpwd)
                        || newpwd.getBytes().length != newpwd.length()) {
                    ToastUtils.showShort(context, "密码格式不正确，请确认新密码输入格式！");
                    return;
                }

                if (!newpwd.equals(confirmpwd)) {
                    ToastUtils.showShort(context, "新密码两次输入不一致！");
                    return;
                }

                // The application's ispId is sent as the user id.
                doRequest(ispid, oldpwd, newpwd, confirmpwd);

            }
        });

    }

    protected void doRequest(String userid, String oldpwd, String newpwd, String confirmpwd) {
        q.task(new CocoTask<Integer>() {

            @Override
            public Integer backgroundWork() throws Exception {
                NetworkConnector networkConnector = new NetworkConnector();
                // The request receives this latch; the await below blocks this worker thread for
                // up to 15 seconds, and getResult is read after it returns either way.
                CountDownLatch localCountDownLatch = new CountDownLatch(1);
                ChangePasswordRequest request = new ChangePasswordRequest(userid, oldpwd, newpwd,
                        confirmpwd, localCountDownLatch);

                networkConnector.makeRequest(request.getUrl(), request.toString(),
                    request);

                localCountDownLatch.await(15L, TimeUnit.SECONDS);

                int result = request.getResult();
                return result;
            }

            @Override
            public void callback(Integer object) {
                super.callback(object);
                // 0 saves the new password and closes the screen; -1, -201, -202 and -203 each get
                // their own toast, while -2 and any other value get the same generic failure
                // toast.
                if (object == 0) {
                    saveNewpass(newpwd);
                    getActivity().finish();
                } else if (object == -1) {
                    ToastUtils.showLong(context, "未通过身份认证！");
                    return;
                } else if (object == -2) {
                    ToastUtils.showLong(context, "修改密码失败！");
                    return;
                } else if (object == -201) {
                    ToastUtils.showLong(context, "老密码不正确！");
                    return;
                } else if (object == -202) {
                    ToastUtils.showLong(context, "新密码格式不正确！");
                    return;
                } else if (object == -203) {
                    ToastUtils.showLong(context, "新密码两次输入不一致！");
                    return;
                } else {
                    ToastUtils.showLong(context, "修改密码失败！");
                    return;
                }
            }
        }.dialog(R.string.progress_loading));
    }

}
