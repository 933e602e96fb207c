/*
 * Step two of the reset flow. It shows the account chosen from the looked-up user list with its
 * phone number masked, and lets the user pick another account from a dropdown. It requests a
 * captcha for that phone and sends the typed code to the host activity for checking. A successful
 * send starts a 60-second countdown on a Timer thread; its ticks are posted to a Handler, which
 * updates the resend button on the main thread. When the code is accepted, the user id, phone and
 * code are stored in the activity's shared map and the flow moves to step three.
 */
package com.brilera.isp.ui.activity.forget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.UserListInfoResponseEntity;
import com.brilera.isp.entity.UserListInfoResponseEntity.ModelEntity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.views.DeleteEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 忘记密码的第二页界面
 */
public class Forget2Fragment extends BaseTabFragment {
	private PopupWindow mDropDownWindow;
	private ListView mDropDownListView;
	private UserDropDownAdapter mArrayAdapter;
	/**
	 * Same list object the adapter uses, so contents replaced in handleUserInfo show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ModelEntity> mUserArrayList;
	/**
	 * Entry currently selected, set by setDiaplayText. It stays null until a user list arrives.
	 */
	private ModelEntity userInfo;
	private TextView mUserIDTextView;
	private Button mFindValidCodeBtn;
	private DeleteEditText mValidCodeTextView;
	private TextView mPhoneTextView;

	private Forget1Activity mForget1Activity;

	/**
	 * False while the resend countdown runs, which blocks a new captcha request.
	 */
	private boolean isCanTakeValidCode = true;
	private Timer mTimer;
	/**
	 * Seconds left in the countdown. It is written on the timer thread and read in the handler.
	 */
	private int validTime;
	private String mValidCode;
	/**
	 * Index into mUserArrayList of the chosen account. It defaults to 0, so the first user is
	 * shown after a lookup.
	 */
	private int mSelected;

	@Override
	public int layoutId() {
		return R.layout.forget2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsChecked(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mForget1Activity = (Forget1Activity) activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Starts a 60-second countdown, cancelling any running timer first so two do not tick at once.
	 * The task runs immediately and then every second on the timer thread, so the first tick
	 * already brings validTime to 59. Views cannot be touched from that thread, so each tick posts
	 * message 2 to update the label, and the tick that reaches 0 posts message 1.
	 */
	public void startGetValidCode() {

		this.isCanTakeValidCode = false;
		this.validTime = 60;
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
	 * Runs on the thread that created the fragment, where the button can be changed. Message 1
	 * ends the countdown: it re-enables the button, allows a new request and stops the timer.
	 * Message 2 shows the remaining seconds and keeps the button disabled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				isCanTakeValidCode = true;
				mFindValidCodeBtn.setText("点击获取验证码");
				mFindValidCodeBtn.setEnabled(true);
				mTimer.cancel();
				mTimer = null;
			} else if (msg.what == 2) {
				mFindValidCodeBtn.setText(validTime + "秒后可重发");
				mFindValidCodeBtn.setEnabled(false);
			}
		};
	};

	@Override
	public void setUpViews() {
		super.setUpViews();
		mUserIDTextView = (TextView) view.findViewById(R.id.useridText);
		mFindValidCodeBtn = (Button) view.findViewById(R.id.getcode);
		mValidCodeTextView = (DeleteEditText) view.findViewById(R.id.editcodeid);
		mPhoneTextView = (TextView) view.findViewById(R.id.cid);

		mUserIDTextView.setOnClickListener(this);
		mFindValidCodeBtn.setOnClickListener(this);
		mUserArrayList = new ArrayList<ModelEntity>();
		mTimer = new Timer();
		
	}

	protected View getLoadingTargetView() {
		return null;
	}

	public void handleUserInfo(UserListInfoResponseEntity entity) {
		// Replaces the list contents rather than the list, because the adapter holds the same
		// object. mSelected is kept, so a later lookup shows the entry at the same index when it
		// exists.
		mUserArrayList.clear();
		mUserArrayList.addAll(entity.getModel());
		setDiaplayText();
	}
	
	private void setDiaplayText(){
		// Returns when mSelected is past the end, leaving userInfo and the display unchanged.
		// Example: an empty list gives size - 1 = -1 < 0.
		if (mUserArrayList == null || mUserArrayList.size() - 1 < mSelected) {
			return;
		}
		userInfo = mUserArrayList.get(mSelected);

		mUserIDTextView.setText(getUserName(userInfo));

		String phone = userInfo.getContactPhone();
		// 隐藏手机号中间四位
		if (phone != null && phone.length() >= 7) {
			// Keeps the first three characters and everything from the eighth on: 13812345678
			// becomes 138****5678. A 7-digit number becomes its first three digits followed by
			// ****.
			phone = phone.substring(0, 3) + "****" + phone.substring(7);
		}
		mPhoneTextView.setText(phone);
	}

	@Override
	public void onFragmentSwitchClickRightButton() {
		super.onFragmentSwitchClickRightButton();
		final String code = mValidCodeTextView.getText().toString();
		// The local checks run first and short-circuit, so no request is sent without a selected
		// user with a phone number and a typed code. On server success, the three values the
		// password step needs are stored before moving on.
		if (checkValid() && checkCaptcha(code)) {
			mForget1Activity.captchaValidaCode(userInfo.getContactPhone(),
					code,
					new OnFragmentRequestListener<CommonResponseEntity>() {

						@Override
						public void onFragmentRequestSuccess(
								CommonResponseEntity result) {
							mForget1Activity.addValue("userId",
									userInfo.getUserId());
							mForget1Activity.addValue("phone",
									userInfo.getContactPhone());
							mForget1Activity.addValue("captcha", code);
							mForget1Activity.goForwardFragment();
						}

						@Override
						public void onFragmentRequestFail(int failCode,
								String msg) {

						}

						@Override
						public void onFragmentRequestError(VolleyError error) {

						}
					});

		}
	}

	private boolean checkValid() {

		if (userInfo == null) {
			mForget1Activity.showButtomToast("没有用户信息");
			return false;
		}

		if (userInfo.getContactPhone() == null
				|| "".equals(userInfo.getContactPhone())) {
			mForget1Activity.showButtomToast("没有手机号信息");
			return false;
		}
		return true;

	}

	private boolean checkCaptcha(String code) {
		if (code.equals("")) {
			mForget1Activity.showButtomToast("请输入验证码");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.useridText:
			initPopuptWindow();
			break;

		case R.id.getcode:
			// A new code is requested only while no countdown runs. The countdown starts only
			// after the server reports success, so a failed send leaves the button usable.
			if (checkValid() && isCanTakeValidCode) {
				mForget1Activity.reqeustCode(userInfo.getContactPhone(), new OnFragmentRequestListener<CommonResponseEntity>() {

					@Override
					public void onFragmentRequestSuccess(
							CommonResponseEntity result) {
						startGetValidCode();
					}

					@Override
					public void onFragmentRequestFail(int failCode, String msg) {

					}

					@Override
					public void onFragmentRequestError(VolleyError error) {

					}
				});
			}
			break;
		}
	}

	private void handlePhoneValidCode(JSONObject json) {
		startGetValidCode();
	}

	/**
	 * Toggles the account dropdown, and only when there are users. The first call builds and shows
	 * the window. A call while it is showing dismisses and drops it, so the next call builds it
	 * again. Otherwise the existing window is refreshed and shown again. The x offset is (window
	 * width - 30) / 2, e.g. 525 for a width of 1080.
	 */
	private void initPopuptWindow() {

		if (mUserArrayList != null && mUserArrayList.size() > 0) {

			if (mDropDownWindow == null) {
				View popupWindow_view = LayoutInflater.from(getActivity())
						.inflate(R.layout.layout_top_menu, null, false);
				mDropDownWindow = new PopupWindow(popupWindow_view,
						ViewGroup.LayoutParams.MATCH_PARENT, 360, true);

				mDropDownListView = (ListView) popupWindow_view
						.findViewById(R.id.menuList);
				ViewGroup.LayoutParams params = mDropDownListView.getLayoutParams();
				mDropDownListView.setLayoutParams(params);
				params.height = 360;

				mArrayAdapter = new UserDropDownAdapter(getActivity(),
						mUserArrayList);
				mDropDownListView.setAdapter(mArrayAdapter);
				mDropDownListView.setOnItemClickListener(mItemClickListener);
				mDropDownWindow.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.item_top_dropdown_bg));
				mDropDownWindow.showAsDropDown(
						view.findViewById(R.id.dropDownLayout),
						(mForget1Activity.getWindowRect().getWidth() - 30) / 2,
						0);

			} else if (mDropDownWindow.isShowing()) {
				mDropDownWindow.dismiss();
				mDropDownWindow = null;
			} else {
				mArrayAdapter.notifyDataSetChanged();
				mDropDownWindow.showAsDropDown(
						view.findViewById(R.id.dropDownLayout),
						(mForget1Activity.getWindowRect().getWidth() - 30) / 2,
						0);
			}
		}
	}

	public AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the chosen index and refreshes the shown account and phone. The window is
			// dismissed but kept, so the next tap reuses it.
			mSelected = position;

			setDiaplayText();
			mDropDownWindow.dismiss();
		}
	};
	

	@Override
	public void onDestroy() {
		// Stops the timer and clears pending countdown messages so the handler does not update
		// views of a destroyed fragment.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
		mDropDownWindow = null;
		super.onDestroy();
	}

	/**
	 * Lists the accounts in the dropdown, reusing recycled row views and showing the same name
	 * text as the main field.
	 */
	private class UserDropDownAdapter extends BaseAdapter {

		private ArrayList<ModelEntity> mUserListInfos;

		private Context mContext;

		public UserDropDownAdapter(Context context,
				ArrayList<ModelEntity> apnArrayList) {
			mUserListInfos = apnArrayList;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mUserListInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.forget_user_item, null);
			}
			ModelEntity userListInfo = mUserArrayList.get(position);
			TextView userText = (TextView) convertView
					.findViewById(R.id.forgetUserText);
			userText.setText(getUserName(userListInfo));
			return convertView;
		}
	}

	
	/**
	 * When the user name is non-empty, formats the forget_user_name string with the login account
	 * and user name. Otherwise it shows the login account alone. Both go through Html.fromHtml, so
	 * markup in the text is rendered.
	 */
	private CharSequence getUserName(ModelEntity userListInfo){
		if (userListInfo == null || !"".equals(userListInfo.getUserName())
				&& userListInfo.getUserName() != null) {
			return Html.fromHtml(getActivity().getString(
					R.string.forget_user_name,
					userListInfo != null ? userListInfo.getLoginAccount() : "",
					userListInfo.getUserName()));
		} else {
			return Html.fromHtml(userListInfo.getLoginAccount());
		}
	}

}
