/*
 * Drives the phone-verification step of registration. The get-code button validates the typed
 * number and asks the hosting Register1Activity to send a code, and only a successful reply starts
 * a 60-step countdown. A Timer thread decrements the shared validTime each second and posts
 * messages to a Handler, which rewrites the button text and re-enables the button at zero. The
 * host's right-button action re-reads both fields and passes the phone and code to the activity
 * for verification. onDestroy stops the timer and drops queued messages.
 */
package com.brilera.isp.ui.activity.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.views.DeleteEditText;
import com.brilera.isp.utils.RegexUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Register2Fragment extends BaseTabFragment {
    private int validTime;
    private Timer mTimer;
    private DeleteEditText mPhoneEdit;
    private DeleteEditText mCodeEdit;
    private Button getCodeBtn;
    private Register1Activity mRegister1Activity;
    private String userPhone;

    private String mValidCode;

    private String mUseRole;

    /**
     * False while a countdown runs, so get-code clicks are then ignored without any toast. It
     * turns true again only when the handler receives message 1.
     */
    private boolean isCanTakeValidCode = true;

    private CheckBox mProtocolCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public int layoutId() {
        return R.layout.register2;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Register1Activity, or this cast throws ClassCastException. Every
        // request and toast in this fragment goes through it.
        mRegister1Activity = (Register1Activity) context;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        getCodeBtn = (Button) view.findViewById(R.id.getcode);
        getCodeBtn.setOnClickListener(this);
        mPhoneEdit = (DeleteEditText) view.findViewById(R.id.editphone);
        mCodeEdit = (DeleteEditText) view.findViewById(R.id.editcodeid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.getcode:
            userPhone = mPhoneEdit.getText().toString();
            if(checkPhone(userPhone)){
                if(isCanTakeValidCode){
                    OnFragmentRequestListener<CommonResponseEntity> requestListener = new OnFragmentRequestListener<CommonResponseEntity>() {

                        @Override
                        public void onFragmentRequestSuccess(CommonResponseEntity data) {
                            // Only a successful response starts the countdown. The fail and error
                            // callbacks below do nothing, so the button stays enabled and can be
                            // pressed again.
                            startGetValidCode();
                        }

						@Override
						public void onFragmentRequestFail(int errorCode, String errorMsg) {
							
						}

						@Override
						public void onFragmentRequestError(VolleyError error) {
							
						}
                    };
                    mRegister1Activity.reqeustCode(userPhone, requestListener);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Starts or restarts the resend cooldown. Any earlier timer is cancelled first, so a second
     * call does not leave two tasks decrementing validTime together.
     */
    public void startGetValidCode() {
        // 设置按钮状态为为不可点击
        isCanTakeValidCode = false;
        validTime = 60;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first run time is the current Date, so the first tick runs at once: 60 becomes 59
        // and the button reads "59秒后可重发". After 59 ticks, about 59 seconds later, validTime
        // reaches 0 and message 1 ends the cooldown.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                validTime--;
                if (validTime == 0)
                    // 判断如果过了大于设定时间，退出定时
                    handler.sendEmptyMessage(1);
                else
                    handler.sendEmptyMessage(2);
            }
        }, new Date(), 1000);
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the fragment. The timer thread only sends message codes, and all button changes happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                isCanTakeValidCode = true;
                getCodeBtn.setText("点击获取验证码");
                getCodeBtn.setEnabled(true);
                // 取消定时器
                mTimer.cancel();
                mTimer = null;
            } else if (msg.what == 2) {
                getCodeBtn.setText((validTime) + "秒后可重发");
                getCodeBtn.setEnabled(false);
                // 设定计时完成前，设置按钮状态为为不可点击
            }
        }
    };

    /**
     * Returns the number read at the last get-code click or right-button action, and null before
     * either. It is not re-read from the field here.
     */
    public String getUserPhone() {
        return userPhone;
    }
    
    /**
     * Empty input is tested before the regex so each case gets its own toast: one asks for a
     * number, the other for a correct number.
     */
    private boolean checkPhone(String phoneNumber) {
        String tempPhoneNumber = phoneNumber;
        if (tempPhoneNumber.equals("")) {
            mRegister1Activity.showButtomToast("请输入手机号");
            return false;
        } else if (!RegexUtil.isMobileNumber(tempPhoneNumber)) {
            mRegister1Activity.showButtomToast("请输入正确的手机号");
            return false;
        }
        return true;

    }

    private boolean checkValid(String validCode) {
        String tempCustomEdit = validCode;
        if (tempCustomEdit.equals("")) {
            mRegister1Activity.showButtomToast("请输入验证码");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Cancelling the timer can still leave a tick already queued. Both message codes are
        // therefore removed too, so handleMessage cannot touch the button after destruction.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentSwitchClickRightButton() {
        String validCode = mCodeEdit.getText().toString();
        userPhone = mPhoneEdit.getText().toString();
        if (checkPhone(userPhone)) {
            if (checkValid(validCode)) {
                // Both fields were re-read just above, so a number edited after requesting a code
                // is the one sent for verification. Null is passed as the listener.
                mRegister1Activity.captchaValidaCode(userPhone, validCode, null);
            }
        }
    }
}
