/*
 * Rebinds the user's phone during retake. After a phone check, it requests a code through the
 * activity and starts a countdown on the code button. The right button sends the phone, the code
 * and the retake uuid to checkReTakeAcctCode. On success it saves the phone and moves forward. The
 * countdown Timer ticks on its own thread and posts message 2 each second and message 1 at zero to
 * the handler, which updates the button on the handler's thread. onDestroy cancels the timer and
 * drops pending messages.
 */
package com.brilera.isp.ui.activity.retake;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.views.DeleteEditText;
import com.brilera.isp.utils.RegexUtil;
import com.brilera.isp.utils.StringUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RebindPhoneFragment extends BaseTabFragment {

    private DeleteEditText mPhoneText;

    private DeleteEditText mCodeText;

    private RetakeActivity mRetakeActivity;
    private LinearLayout mFailedTips;
    private Button btnCode;

    private String mUserPhone;

    private Timer mTimer;

    /**
     * Seconds left in the countdown. The timer thread decrements it and the handler reads it.
     */
    private int validTime;

    /**
     * False from a successful code request until the countdown ends, which blocks new requests
     * meanwhile.
     */
    private boolean isCanTakeValidCode = true;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 ends the countdown. It restores the button, then cancels the timer and
            // clears the field.
            if (msg.what == 1) {
                isCanTakeValidCode = true;
                btnCode.setText("点击获取验证码");
                btnCode.setEnabled(true);
                mTimer.cancel();
                mTimer = null;
            } else if (msg.what == 2) {
                btnCode.setText(validTime + "秒后可重发");
                btnCode.setEnabled(false);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_rebind_phone;
    }

    /**
     * The first tick runs at once, so the button shows 59. Sixty ticks later validTime reaches 0
     * and message 1 re-enables the button, about 59 seconds after the start.
     */
    public void startGetValidCode() {

        isCanTakeValidCode = false;
        validTime = 60;

        // Cancels any earlier timer so two tasks never decrement validTime together.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.getcode:
            mUserPhone = mPhoneText.getText().toString();
            // checkPhone runs first, so a bad number still gets a toast while a countdown blocks
            // the request.
            if (checkPhone(mUserPhone) && isCanTakeValidCode) {
                mRetakeActivity.requestCode(mUserPhone, new OnFragmentRequestListener<CommonResponseEntity>() {

                    @Override
                    public void onFragmentRequestSuccess(CommonResponseEntity data) {
                        // The countdown starts only after the server accepts the request. Failure
                        // leaves the button usable.
                        startGetValidCode();
                    }

                    @Override
                    public void onFragmentRequestFail(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onFragmentRequestError(VolleyError error) {

                    }
                });
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRetakeActivity = (RetakeActivity) activity;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        mPhoneText = (DeleteEditText) view.findViewById(R.id.editphone);
        mCodeText = (DeleteEditText) view.findViewById(R.id.editcodeid);
        btnCode = (Button) view.findViewById(R.id.getcode);
        btnCode.setOnClickListener(this);
        mFailedTips = (LinearLayout) view.findViewById(R.id.error_tips);

        view.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFailedTips.setVisibility(View.INVISIBLE);
                return false;
            }
        });
    }

    private boolean checkPhone(String phoneNumber) {
        boolean flag = true;
        // An empty number and a number that fails RegexUtil.isMobileNumber each show their own
        // toast and return false.
        if (phoneNumber.equals("")) {
            flag = false;
            mRetakeActivity.showButtomToast("请输入手机号");
        } else if (!RegexUtil.isMobileNumber(phoneNumber)) {
            flag = false;
            mRetakeActivity.showButtomToast("请输入正确的手机号");
        }
        return flag;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onFragmentSwitchClickRightButton() {
        String code = mCodeText.getText().toString();
        // Re-reads the phone so the number checked is the one currently in the field.
        mUserPhone = mPhoneText.getText().toString();
        if (checkPhone(mUserPhone)) {
            if (StringUtil.empty(code)) {
                mRetakeActivity.showButtomToast("验证码不能为空");
            } else {
                // The uuid comes from the retake user info stored by CheckUseInfoFragment.
                mRetakeActivity.checkReTakeAcctCode(mUserPhone, code, mRetakeActivity.getmRetakeUserInfo().getUuid(), new OnFragmentRequestListener<CommonResponseEntity>() {

                    @Override
                    public void onFragmentRequestSuccess(CommonResponseEntity data) {
                        mRetakeActivity.setPhoneNumber(mUserPhone);
                        mRetakeActivity.goForwardFragment();
                    }

                    @Override
                    public void onFragmentRequestFail(int errorCode, String errorMsg) {
                        // Any failure shows the error row. The next touch on the content hides it.
                        mFailedTips.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFragmentRequestError(VolleyError error) {
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {

        // Stops the timer before teardown and removes queued messages so the handler no longer
        // updates the button after destruction.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }

        super.onDestroy();
    }

}
