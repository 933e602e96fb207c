/*
 * Shows the final re-registration message, built from the phone number that RetakeActivity holds.
 * The login button opens another page through UIHelper, stores that phone number under "user" and
 * closes the hosting activity. The fragment needs a RetakeActivity as its host, because onAttach
 * casts the activity to it.
 */
package com.brilera.isp.ui.activity.retake;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.utils.ShareUtils;

import java.util.Map;

/**
 * 补录结果界面
 */
public class RetakeResultFragment extends BaseTabFragment {

    private TextView mResultTextView;
    private Button mLoginBtn;
    private RetakeActivity mRetakeActivity;

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_retake_result;
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> bundle = null;
        switch (v.getId()) {
        case R.id.login_button:
            // The switch is made with a null bundle, and then the phone number is saved and the
            // flow is finished.
            UIHelper.switchPage(this, 22, bundle);
            ShareUtils.getInstance().setApplicationStringData(mRetakeActivity, "user", mRetakeActivity.getPhoneNumber());
            mRetakeActivity.finish();
            break;
        default:

            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        mRetakeActivity = (RetakeActivity) activity;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        mResultTextView = (TextView) view.findViewById(R.id.result_content);
        // The success string is used as a format pattern with the phone number as its only
        // argument.
        String result = String.format(mRetakeActivity.getString(R.string.retake_success), mRetakeActivity.getPhoneNumber());
        mResultTextView.setText(result);

        mLoginBtn = (Button) view.findViewById(R.id.login_button);
        mLoginBtn.setOnClickListener(this);
    }
}
