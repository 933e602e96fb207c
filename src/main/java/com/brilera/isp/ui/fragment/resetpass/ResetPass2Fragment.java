/*
 * Second step of recovering a password by phone: it shows the selected account and its masked
 * contact phone, requests an SMS verification code, and checks the code the user types. Accounts
 * come from ISPApplication's reset list, and the chosen one is kept both in the resetUserInfo
 * field and in the application. A successful get-code request starts a 120-second countdown driven
 * by mHandler re-posting itself each second. A successful CheckCodeTask stops that countdown and
 * calls ResetPassActivity.changeChecked(3, null).
 */
package com.brilera.isp.ui.fragment.resetpass;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.ResetUserInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.apphttpmanager.CheckCodeRequest;
import com.brilera.isp.network.apphttpmanager.GetCodeRequest;
import com.brilera.isp.ui.activity.ResetPassActivity;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 通过手机获取 找回密码
 */
public class ResetPass2Fragment extends BaseFragment {

    /**
     * All accounts eligible for reset, read from the application; the picker dialog indexes into
     * this list.
     */
    private List<ResetUserInfo> resetUserInfos;
    private ResetUserInfo resetUserInfo;
    private String code;
    private Handler mHandler;
    /**
     * Seconds still to show on the get-code button; a value above 0 keeps the countdown running,
     * and -1 is set to end it.
     */
    protected int lefttime;

    /**
     * Needs a non-empty list when no account was chosen before, since it then takes the first
     * entry and stores it back in the application.
     */
    private void doResetUserInfosInit() {
        resetUserInfos = ISPApplication.getInstance().getResetUserInfos();
        resetUserInfo = ISPApplication.getInstance().getResetUserInfo();
        if (resetUserInfo == null) {
            resetUserInfo = resetUserInfos.get(0);
            ISPApplication.getInstance().setResetUserInfo(resetUserInfo);
        }

        String username = resetUserInfo.getUsername();
        String loginname = resetUserInfo.getLoginname();
        String contactphone = resetUserInfo.getContactphone();
        // Keeps the first three characters and everything from index 7 on, masking four:
        // "12345678901" becomes "123****8901". A phone shorter than 7 characters makes substring
        // throw.
        String phonestr = contactphone.substring(0, 3).concat("****")
                .concat(contactphone.substring(7, contactphone.length()));

        String useridText = getUserIdText(username, loginname);

        q.id(R.id.cid).text(phonestr);

        // With a single account there is nothing to choose, so the field is disabled and its
        // compound drawables are removed.
        if (resetUserInfos.size() == 1) {
            q.id(R.id.useridText).text(useridText).enabled(false).getTextView()
                    .setCompoundDrawables(null, null, null, null);
        } else {
            q.id(R.id.useridText).text(useridText);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.layout_resetpass2;
    }

    /**
     * Returns "username(loginname)" when a login name exists, otherwise just the username; the
     * same text labels both the field and the dialog rows.
     */
    private String getUserIdText(String username, String loginname) {

        if (!TextUtils.isEmpty(loginname)){
            return username.concat("(").concat(loginname).concat(")");
        }else {
            return username;
        }
    }

    @Override
    protected void setupUI(View view, Bundle bundle) throws Exception {
        q.id(R.id.header).text(R.string.resetpass_title);
        q.id(R.id.btn_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back button acts only inside ResetPassActivity, where it calls
                // changeChecked(1, null); in any other host it does nothing.
                if (getActivity() instanceof ResetPassActivity) {
                    ((ResetPassActivity) getActivity()).changeChecked(1,null);
                }
            }
        });
        q.id(R.id.btn_cancel).visible().text(R.string.nextbuttontext).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty code is rejected locally; otherwise the code is checked against the
                // currently selected account's phone and username.
                String editcode = q.id(R.id.editcodeid).getText().toString();
                if (TextUtils.isEmpty(editcode)) {
                    ToastUtils.showLong(context, "请输入验证码！");
                } else {
                    CheckCodeTask checkCodeTask = new CheckCodeTask(
                            resetUserInfo.getContactphone(), resetUserInfo.getUsername(), editcode);
                    q.task(checkCodeTask.dialog(R.string.progress_loading));
                }
            }

        });

        doResetUserInfosInit();

        q.id(R.id.useridText).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int length = resetUserInfos.size();
                // Builds the row labels in list order, so the index clicked in the dialog maps
                // straight back to resetUserInfos.
                final String[] items = new String[length];
                for (int i = 0; i < resetUserInfos.size(); i++) {
                    String username = resetUserInfos.get(i).getUsername();
                    String loginname = resetUserInfos.get(i).getLoginname();
                    items[i] = getUserIdText(username, loginname);
                }
                String title = "选择账号";
                ListDialog dialog = ListDialog.newInstance(items, title, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        // Switching account updates the field, the copy kept in the application
                        // and the masked phone; lefttime is left as it is, so a running countdown
                        // continues.
                        resetUserInfo = resetUserInfos.get(arg1);
                        ISPApplication.getInstance().setResetUserInfo(resetUserInfo);
                        String contactphone = resetUserInfo.getContactphone();
                        String phonestr = contactphone.substring(0, 3).concat("****")
                                .concat(contactphone.substring(7, contactphone.length()));
                        q.id(R.id.useridText).text(items[arg1]);
                        q.id(R.id.cid).text(phonestr);
                    }
                });

                BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);

            }
        });

        // Created on the thread running setupUI, so messages are handled there. Each message shows
        // lefttime and posts the next one a second later; once lefttime is 0 or less, it restores
        // the button text, colour and enabled state and posts nothing more. With lefttime 119 the
        // button shows 119 down to 1, then resets about 120 seconds after the code was sent.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An exception from updating the views is printed and ends the countdown, since no
                // further message is posted.
                if (q != null) {
                    try {
                        if (lefttime > 0) {
                            String left = getString(R.string.register_getpasstime, lefttime);
                            q.id(R.id.getcode).text(left);
                            lefttime--;
                            mHandler.sendMessageDelayed(Message.obtain(), 1000);
                        }
                        else {
                            q.id(R.id.getcode).text(R.string.getpass_btncode);
                            q.id(R.id.getcode).textColor(getResources().getColor(R.color.scn_blue))
                                    .enabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        q.id(R.id.getcode).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                q.task(new CocoTask<String>() {
                    // Holds the server code read in backgroundWork, so callback can tell the daily
                    // limit apart from other failures.
                    private int curcode;

                    @Override
                    public String backgroundWork() throws Exception {
                        NetworkConnector networkConnector = new NetworkConnector();
                        CountDownLatch localCountDownLatch = new CountDownLatch(1);
                        GetCodeRequest request = new GetCodeRequest(resetUserInfo.getContactphone(),
                                resetUserInfo.getUsername(), localCountDownLatch);

                        networkConnector.makeRequest(request.getUrl(), request.toString(),
                            request);

                        // Blocks the worker for at most 15 seconds on the latch given to the
                        // request; the result and code are read whether or not the latch was
                        // released.
                        localCountDownLatch.await(15L, TimeUnit.SECONDS);

                        String result = request.getResult();
                        curcode = request.getCode();
                        return result;
                    }

                    @Override
                    public void callback(String object) {
                        super.callback(object);
                        // A null result means failure, and -101 gets the daily-limit toast. Any
                        // non-null result is stored in code; the button is then greyed and
                        // disabled, and the countdown starts from 119.
                        if (object == null) {
                            if (curcode == -101) {
                                ToastUtils.showLong(context, "今日获取验证码已到最大次数 ,请明日再试！");
                            } else {
                                ToastUtils.showLong(context, "获取验证码失败！");
                            }
                        } else {
                            ToastUtils.showLong(context, "获取验证码成功！");
                            code = object;
                            lefttime = 119;
                            q.id(R.id.getcode).textColor(Color.GRAY).enabled(false);
                            mHandler.sendMessageDelayed(Message.obtain(), 1000);
                        }
                    }

                }.dialog(R.string.progress_loading));
            }
        });

    }

    /**
     * Checks the typed code for one phone and username on a background thread, then reports the
     * outcome. Its arguments are captured at construction, so choosing another account afterwards
     * does not change a task already started.
     */
    class CheckCodeTask extends CocoTask<String> {

        private int curcode;
        String phoneString;
        String userString;
        String codeString;

        CheckCodeTask(String phone, String user, String code) {
            phoneString = phone;
            userString = user;
            codeString = code;
        }

        @Override
        public String backgroundWork() throws Exception {
            NetworkConnector networkConnector = new NetworkConnector();
            CountDownLatch localCountDownLatch = new CountDownLatch(1);
            CheckCodeRequest request = new CheckCodeRequest(phoneString, userString, codeString,
                    localCountDownLatch);

            networkConnector.makeRequest(request.getUrl(), request.toString(),
                request);

            localCountDownLatch.await(15L, TimeUnit.SECONDS);

            String result = request.getResult();
            curcode = request.getCode();
            return result;
        }

        @Override
        public void callback(String object) {
            super.callback(object);
            // The toast depends only on curcode, not on the returned string: -1, -104 and -105
            // have their own messages, -2 and any other value get the generic failure text, and 0
            // shows none.
            if (curcode == -1) {
                ToastUtils.showLong(context, "未通过身份认证！");
            } else if (curcode == 0) {
                // success is handled below
            } else if (curcode == -2) {
                ToastUtils.showLong(context, "验证码校验失败！");
            } else if (curcode == -104) {
                ToastUtils.showLong(context, "验证不通过！");
            } else if (curcode == -105) {
                ToastUtils.showLong(context, "验证码过期！");
            } else {
                ToastUtils.showLong(context, "验证码校验失败！");

            }

            if (curcode == 0){
                // Setting lefttime to -1 makes the next handler tick reset the get-code button and
                // stop posting.
                lefttime = -1;
                if (getActivity() instanceof ResetPassActivity) {
                    ((ResetPassActivity) getActivity()).changeChecked(3, null);
                }
            }
        }
    }
}
