/*
 * Collects feedback text and an optional phone number, sends them through CommonHttpManager when
 * the confirm button is tapped, and on success opens a result page and closes itself. Only the
 * feedback text is checked; the phone field is sent as typed.
 */
package com.brilera.isp.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.manager.http.CommonHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.StringUtil;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends CommonBaseActivity {
	private EditText etFeedbackContent;
	private EditText etPhoneNum;
	private Button confirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setActionBarTitle("意见反馈");
		etFeedbackContent = (EditText) findViewById(R.id.et_feedback);
		etPhoneNum = (EditText) findViewById(R.id.et_phonenum);
		confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(this);

	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.confirm:
			feedBack();
			break;
		default:
			break;
		}
	}

	private void feedBack() {
		String content = etFeedbackContent.getText().toString();
		String phone = etPhoneNum.getText().toString();
		// Empty feedback text stops here with a toast asking for input, and no request is made.
		if (!StringUtil.notEmpty(content)) {
			showButtomToast("请输入反馈意见");
		} else {
			CommonHttpManager.getInstance(mContext).feedback(content,
					phone,
					new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>(
							"信息提交中") {
						@Override
						protected void onNetWorkRequestSuccess(
								CommonResponseEntity response) {
							super.onNetWorkRequestSuccess(response);
							// The result page is opened with FLAG_ACTIVITY_NO_HISTORY, so it is
							// not kept once left, and finish then removes this form, so back from
							// the result leads past the form to the screen that opened it.
							UIHelper.switchPage(FeedbackActivity.this,
									64, null,
									Intent.FLAG_ACTIVITY_NO_HISTORY);
							finish();
						}

					});
		}

	}
}
