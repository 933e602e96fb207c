/*
 * Base class for tab fragments. onCreateView inflates the layout from layoutId, looks up an
 * optional title view, then calls the setUpViews hook. Loading and network-error views go through
 * a VaryViewHelperController that is created on first need over the view from
 * getLoadingTargetView. The controller is reset to null on each view creation and in onDestroy, so
 * a new view gets a new controller. onCreate finishes the host activity when login checking is on
 * and the application holds no login info.
 */
package com.brilera.isp.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.ui.widget.loading.VaryViewHelperController;
import com.brilera.isp.ui.widget.views.CustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新版界面中各个Fragment的基类
 */
public abstract class BaseTabFragment extends Fragment implements OnClickListener {

	protected View view;

	/**
	 * Set in onAttach, so null before the fragment is attached.
	 */
	protected Context mContext;

	/**
	 * 布局中id为headTitle的标题(布局中没有时为null)
	 */
	protected TextView headerTextView;

	/**
	 * 控制是否要进行登录状态判断
	 */
	private boolean isChecked = true;

	private VaryViewHelperController mVaryViewHelperController = null;

	protected abstract int layoutId();

	/**
	 * May return null; the loading and error toggles then do nothing.
	 */
	protected abstract View getLoadingTargetView();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hands the activity to the Context overload, which only stores it.
		onAttach((Context) activity);
	}

	public void onAttach(Context context) {
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules the close, so this fragment still continues through its
		// lifecycle.
		if (this.isChecked && RRTApplication.getInstance().getLoginInfo() == null) {
			// 没有登录信息,由所在的Activity重新登录,本界面关闭
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(layoutId(), container, false);
		headerTextView = (TextView) view.findViewById(R.id.headTitle);
		// Cleared so that a controller bound to the previous view's target is not reused after the
		// view is recreated.
		mVaryViewHelperController = null;
		setUpViews();
		// setUpViews may already have shown the loading view through a controller of its own
		prepareVaryViewHelperController();
		return view;
	}

	@Override
	public void onDestroy() {
		mVaryViewHelperController = null;
		super.onDestroy();
	}

	public void setUpViews() {
	}

	/**
	 * 初始化 是否要进行登录状态判断(须在onCreate之前调用)
	 * 
	 * @param isCheck
	 */
	public void setIsChecked(boolean isCheck) {
		isChecked = isCheck;
	}

	/**
	 * 所在Activity的右按钮被点击
	 */
	public void onFragmentSwitchClickRightButton() {
	}

	/**
	 * 切换到本Fragment时由所在Activity传入
	 * 
	 * @param type
	 *            切换类型: -1 不作特别处理; 1 从下一个Fragment返回,点击的是右按钮; 2 点击的是左按钮
	 * @param object
	 *            传递的数据
	 */
	public void setShowType(int type, HashMap<String, Object> object) {
	}

	/** 尚无控制器时在加载目标View上建立一个; 没有目标View时返回false */
	private boolean prepareVaryViewHelperController() {
		// getLoadingTargetView is called up to twice here, so both calls must return the same
		// view.
		if (mVaryViewHelperController == null && getLoadingTargetView() != null) {
			mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
		}
		return mVaryViewHelperController != null;
	}

	/**
	 * true shows the loading view with msg; false calls restore, the same call that hides the
	 * network-error view.
	 */
	protected void toggleShowLoading(boolean toggle, String msg) {
		if (!prepareVaryViewHelperController()) {
			return;
		}
		if (toggle) {
			this.mVaryViewHelperController.showLoading(msg);
		} else {
			this.mVaryViewHelperController.restore();
		}
	}

	protected void toggleNetworkError(boolean toggle, OnClickListener onClickListener) {
		if (!prepareVaryViewHelperController()) {
			return;
		}
		if (toggle) {
			this.mVaryViewHelperController.showNetworkError(onClickListener);
		} else {
			this.mVaryViewHelperController.restore();
		}
	}

	public void showLoading(String msg) {
		this.toggleShowLoading(true, msg);
	}

	public void showLoading() {
		this.toggleShowLoading(true, null);
	}

	public void hideLoading() {
		this.toggleShowLoading(false, null);
	}

	protected void showDialog(String title, String msg,
			DialogInterface.OnClickListener clickOk,
			DialogInterface.OnClickListener clickCancel, String okButton,
			String cannelButton) {
		// Needs getActivity() to be non-null, so call this only while attached.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = builder.setTitle(title).setMessage(msg)
				.setPositiveButton(okButton, clickOk)
				.setNegativeButton(cannelButton, clickCancel).show();
		// show() has already displayed the dialog by the time the line color is set.
		CustomDialog.dialogTitleLineColor(getActivity(), dialog);// 设置标题分隔线颜色
	}

	/**
	 * Fragment向所在Activity发起请求的回调
	 */
	public interface OnFragmentRequestListener<T> {

		void onFragmentRequestSuccess(T data);

		void onFragmentRequestFail(int errorCode, String errorMsg);

		void onFragmentRequestError(VolleyError error);
	}

	/**
	 * Fragment向所在Activity发起请求的回调(JSON结果)
	 */
	public interface OnFragmentRequestLisenter {

		void OnFragmentRequestSuccess(JSONObject jsonObject);

		void OnFragmentRequestFail(int errorCode, String errorMsg);
	}
}
