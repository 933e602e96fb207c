/*
 * Runs a three-page homework publishing screen: a compose page, a recipient-class page and a
 * subject page. All three fragments are added once into fragment_container and then shown one at a
 * time. mCurrentTab holds the visible page as 1..3, and showFragment keeps it in step with the
 * action bar title and right button. The right button is forwarded to the visible fragment, and
 * back from pages 2 or 3 returns to page 1. The fragments call the public methods here for network
 * work (subject list, class list, image upload, homework creation) and for the date/time dialog,
 * whose result goes to the compose fragment.
 */
package com.brilera.isp.ui.activity.my.homework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.ClassListForTeacherResponseEntity;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.HomeWork2SubjectResponseEntity;
import com.brilera.isp.manager.http.HomeWorkHttpManager;
import com.brilera.isp.manager.http.upload.UploadManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeworkAddActivity extends CommonBaseActivity {

	// 定义发布作业的页面
	private HomeworkAddFragment mAddFragment;
	private HomeworkGradeFragment mGradeFragment;
	private HomeworkSubjectFragment mSubjectFragment;
	/**
	 * The order must match the FRAGMENT_HOMEWORK_* constants, because showFragment maps a page
	 * number to fragments[page - 1].
	 */
	private Fragment[] fragments;
	/**
	 * Holds a FRAGMENT_HOMEWORK_* page number, not an array index.
	 */
	private int mCurrentTab;

	/**
	 * It is only read in onCreate. With this initial 3, the "发布" right button is set there.
	 */
	private int mUserRole = 3;// 默认为老师

	/**
	 * The constants are 1-based. For example, FRAGMENT_HOMEWORK_SUBJECT (3) selects fragments[2].
	 */
	public static final int FRAGMENT_HOMEWORK_ADD = 1;// 发作业
	public static final int FRAGMENT_HOMEWORK_FUCTION = 2;// 选择年纪
	public static final int FRAGMENT_HOMEWORK_SUBJECT = 3;// 科目

	/**
	 * These are compared against the "model" int extra in handleIntentData.
	 */
	public static final int HOMEWORK_MODEL_ADD = 1001;// 新增作业
	public static final int HOMEWORK_MODEL_EDIT = 1002; // 编辑作业

	private int mHomeworkType;// 作业类型，班级或学校
	private int mModel;// 作业的模式
	private ArrayList<Integer> mIndexList;
	private String[] mStringArray;
	private ArrayList<HomeWork2SubjectResponseEntity.ModelEntity> mSubInfos;
	private int mSubjectIndex = -1;

	/**
	 * These fields hold the date dialog's current selection and are shared by the picker listeners
	 * and the confirm button. mouth follows Calendar's zero-based month, where January is 0, as
	 * DatePicker does.
	 */
	int year = 0;
	// 数据选择
	int mouth = 0;
	int days = 0;
	int hours = 0;
	int min = 0;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	/**
	 * The minute picker is snapped to multiples of this step.
	 */
	private static final int TIME_PICKER_INTERVAL = 10;
	/**
	 * It is true while the time listener changes the picker itself, so the callback that change
	 * may cause is not rounded again.
	 */
	private boolean mIgnoreEvent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is called before super.onCreate, so the flag is already set when the base
		// activity's onCreate runs.
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
		diableTopTips();
		setActionBarTitle("发布作业");

		if (mUserRole == 3) {
			setRightBtn("发布");
		}
	}

	@Override
	protected View getLoadingTargetView() {
		return mMainView;
	}

	@Override
	protected void initViews() {
		// The fragments must exist before handleIntentData adds them and before the subject
		// response is passed to mAddFragment and mSubjectFragment.
		mAddFragment = new HomeworkAddFragment();
		mGradeFragment = new HomeworkGradeFragment();
		mSubjectFragment = new HomeworkSubjectFragment();

		mIndexList = new ArrayList<Integer>();

		fragments = new Fragment[] { mAddFragment, mGradeFragment,
				mSubjectFragment };

		// This must be set before handleIntentData, because each init* path shows mCurrentTab.
		mCurrentTab = FRAGMENT_HOMEWORK_ADD;

		handleIntentData();
		requestSubjectList();
		
	}

	/**
	 * 
	 * @MethodsName: handleIntentData
	 * @Description: 根据不同的数据，显示不同的界面<br/>
	 * 
	 * <B>说明</B><br/>
	 */
	private void handleIntentData() {
		// The intent must carry extras. If homeworkType or model matches none of the branches
		// below, no fragment is added or shown.
		Bundle mBundle = getIntent().getExtras();
		mHomeworkType = mBundle.getInt("homeworkType");
		mModel = mBundle.getInt("model");

		if (mHomeworkType == 100012) {// 班级作业
			if (mModel == HOMEWORK_MODEL_ADD) {// 直接新增
				initAddGroupHomework();
			} else if (mModel == HOMEWORK_MODEL_EDIT) {// 编辑
				initEditGroupHomework(mBundle);
			}

		} else if (mHomeworkType == 100011) {// 学校作业

			if (mModel == HOMEWORK_MODEL_ADD) {// 直接新增
				initAddSchoolHomework(mBundle);
			} else if (mModel == HOMEWORK_MODEL_EDIT) {// 编辑
				initEditSchoolHomework(mBundle);
			}
		}

	}

	/**
	 * 
	 * @MethodsName: initAddGroupHomework
	 * @Description: 新增班级作业的界面<br/>
	 * 
	 *               <B>说明</B><br/>
	 */
	private void initAddGroupHomework() {
		// Adding class homework builds a fresh bundle with just these four keys, while the other
		// three paths pass the intent's own extras with type and model added.
		String mGroupId = getIntent().getStringExtra("groupID");
		String mGroupName = getIntent().getStringExtra("groupName");
		Bundle bundle = new Bundle();
		bundle.putString("groupName", mGroupName);
		bundle.putString("groupID", mGroupId);
		bundle.putInt("homeworkType", mHomeworkType);
		bundle.putInt("model", mModel);
		// 传参数
		initFragment(bundle);
		showFragment(mCurrentTab, 0);

	}

	/**
	 * 
	 * @MethodsName: initAddSchoolHomework
	 * @Description: 直接新增学校作业<br/>
	 * 
	 *               <B>说明</B><br/>
	 */
	private void initAddSchoolHomework(Bundle mBundle) {
		mBundle.putInt("homeworkType", mHomeworkType);
		mBundle.putInt("model", mModel);
		initFragment(mBundle);
		showFragment(mCurrentTab, 0);
	}

	/**
	 * 
	 * @MethodsName: initEditGroupHomework
	 * @Description: 编辑班级作业<br/>
	 * 
	 *               <B>说明</B><br/>
	 */
	private void initEditGroupHomework(Bundle mBundle) {
		mBundle.putInt("homeworkType", mHomeworkType);
		mBundle.putInt("model", mModel);
		initFragment(mBundle);
		showFragment(mCurrentTab, 0);
	}

	/**
	 * 
	 * @MethodsName: initEditSchoolHomework
	 * @Description: 编辑学校作业<br/>
	 * 
	 *               <B>说明</B><br/>
	 */
	private void initEditSchoolHomework(Bundle mBundle) {
		mBundle.putInt("homeworkType", mHomeworkType);
		mBundle.putInt("model", mModel);
		initFragment(mBundle);
		showFragment(mCurrentTab, 0);
	}

	/**
	 * @Description 初始化Fragment
	 * @MethodName initFragment
	 * @param mBundle
	 *            传递数据到fragment中
	 */
	private void initFragment(Bundle mBundle) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// All three fragments get the same Bundle instance as arguments and are added to one
		// container in a single transaction. setArguments has to come before add.
		for (int i = 0; i < fragments.length; i++) {
			BaseTabFragment fragment = (BaseTabFragment) fragments[i];
			fragment.setArguments(mBundle);
			ft.add(R.id.fragment_container, fragment);
		}

		// The commit is asynchronous. The showFragment transaction that follows it is queued after
		// it, so the show and hide calls find the fragments already added.
		ft.commitAllowingStateLoss();
	}

	/**
	 * @Description 切换fragment
	 * @MethodName showFragment
	 * @param type
	 *            切换类型: <li>-1 不作特别处理</li>
	 * <li>1 从下一个Fragment到达本Fragment中,点击的是右按钮</li>
	 * <li>2 从下一个Fragment到达本Fragment中,点击的是左按钮(if any)</li>
	 */
	public void showFragment(int index, int type, HashMap<String, Object> map) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		for (int i = 0; i < fragments.length; i++) {
			BaseTabFragment fragment = (BaseTabFragment) fragments[i];
			// Only the fragment for the requested page is shown and told the type and map. For
			// example, index 2 gives i == 1, so mGradeFragment is shown and the other two are
			// hidden.
			if ((index - FRAGMENT_HOMEWORK_ADD) == i) {
				ft.show(fragment);
				fragment.setShowType(type, map);
			} else {
				ft.hide(fragment);
			}
		}

		ft.commitAllowingStateLoss();
		// mCurrentTab changes only here, after the transaction is queued, and the action bar
		// follows it.
		mCurrentTab = index;
		updateActionBar(index);
	}

	/**
	 * This clears any network-error view and passes a null map. HomeworkGradeFragment reads the
	 * map only for type 1, and this overload is called here with 0 and -1.
	 */
	public void showFragment(int index, int type) {
		toggleNetworkError(false, null);
		showFragment(index, type, null);
	}

	/**
	 * @Description 根据当前页面更新标题栏
	 * @MethodName updateActionBar
	 * @param index
	 *            当前页面
	 */
	private void updateActionBar(int index) {
		// Each page sets its own title and right-button text. Any other index leaves the bar
		// unchanged.
		switch (index) {
		case FRAGMENT_HOMEWORK_ADD:
			setActionBarTitle("发作业");
			setRightBtn("发布");
			break;
		case FRAGMENT_HOMEWORK_FUCTION:
			setActionBarTitle("发给谁");
			setRightBtn("确认");
			break;
		case FRAGMENT_HOMEWORK_SUBJECT:
			setActionBarTitle("科目选择");
			setRightBtn("确认");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActionBarBackClick() {
		// Page 1 or lower finishes the screen. Pages 2 and 3 return to page 1 with type -1, and
		// showFragment then sets mCurrentTab to 1, replacing the value assigned just before it.
		if (mCurrentTab <= FRAGMENT_HOMEWORK_ADD) {
			finish();
		} else if (mCurrentTab == FRAGMENT_HOMEWORK_FUCTION) {

			mCurrentTab = FRAGMENT_HOMEWORK_FUCTION;
			showFragment(FRAGMENT_HOMEWORK_ADD, -1);

		} else if (mCurrentTab == FRAGMENT_HOMEWORK_SUBJECT) {

			mCurrentTab = FRAGMENT_HOMEWORK_SUBJECT;
			showFragment(FRAGMENT_HOMEWORK_ADD, -1);

		}
	}

	@Override
	protected void onRightActionButtonClick() {
		// The click goes to the visible fragment. The grade fragment, for example, answers by
		// showing page 1 with type 1 and its "grades" map.
		super.onRightActionButtonClick();
		if (mCurrentTab == FRAGMENT_HOMEWORK_SUBJECT) {
			mSubjectFragment.onFragmentSwitchClickRightButton();
		} else if (mCurrentTab == FRAGMENT_HOMEWORK_FUCTION) {
			mGradeFragment.onFragmentSwitchClickRightButton();
		} else if (mCurrentTab == FRAGMENT_HOMEWORK_ADD) {
			mAddFragment.onFragmentSwitchClickRightButton();
		}
	}

	// 发布作业共有内容
	/**
	 * 
	 * @MethodsName: requestUploadHomeworkImage
	 * @Description: 发布作业上传图片处理<br/>
	 * @param imgPath
	 * @param lisenter
	 *            <B>说明</B><br/>
	 */
	public void requestUploadHomeworkImage(List<String> imgPath,
			final BaseTabFragment.OnFragmentRequestLisenter lisenter) {

		// imgPath must be non-empty, because its last entry is read first. A trailing "add" entry
		// is removed from the caller's own list, not from a copy.
		if (imgPath.get(imgPath.size() - 1).equals("add")) {
			imgPath.remove(imgPath.size() - 1);
		}

		// Each call makes its own UploadManager, and quit() is called on both success and failure
		// before the result is forwarded to the fragment's listener.
		final UploadManager uploadManager = new UploadManager();
		uploadManager.uploadMutiPhoto(imgPath, new BaseActivity.NetWorkRequestHandle(
				"提交图片信息", true) {

			@Override
			protected void onNetWorkRequestSuccess(JSONObject root) {

				uploadManager.quit();

				lisenter.OnFragmentRequestSuccess(root);
			}

			@Override
			protected void onNetWorkRequestFail(int errorCode, String msg) {

				uploadManager.quit();

				lisenter.OnFragmentRequestFail(errorCode, msg);

			}
		});

	}

	/**
	 * 
	 * @MethodsName: requestAddHomework
	 * @Description: 发布作业网络请求<br/>
	 * @param subjectid
	 * @param classCode
	 * @param content
	 * @param imgs
	 *            <B>说明</B><br/>
	 */
	public void requestAddHomework(String subjectid,
			ArrayList<Integer> classCode, String content, ArrayList<String> imgs) {
		// On success, the right button is disabled, the compose fragment saves its chosen subject
		// and a toast is shown. Failure handling is left to the base listener.
		HomeWorkHttpManager.getInstance().createHomeWork(subjectid, classCode,
				content, imgs,
				new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {
					@Override
					protected void onNetWorkRequestSuccess(
							CommonResponseEntity t) {
						super.onNetWorkRequestSuccess(t);
						forbiddenRightBtn();
						mAddFragment.saveSelectedSubject();
						showButtomToast("作业发布成功");
						// The Handler binds to the current thread's looper, so RESULT_OK and
						// finish run there 100 ms later.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						}, 100);

					}
				});

	}

	/**
	 * 
	 * @MethodsName: requestEditGroupHomework
	 * @Description: 班级作业编辑发布保存<br/>
	 * @param hId
	 * @param subjectid
	 * @param subjectName
	 * @param content
	 * @param imgs
	 * @param submitDate
	 *            <B>说明</B><br/>
	 */
	public void requestEditGroupHomework(long hId, String subjectid,
			String subjectName, String content, ArrayList<String> imgs,
			String submitDate) {

	}

	/**
	 * 
	 * @MethodsName: requestEditSchoolHomework
	 * @Description: 学校作业编辑更新请求<br/>
	 * @param hId
	 * @param subjectid
	 * @param subjectName
	 * @param content
	 * @param classCode
	 * @param submitDate
	 *            <B>说明</B><br/>
	 */
	public void requestEditSchoolHomework(long hId, String subjectid,
			String subjectName, String content, ArrayList<String> classCode,
			String submitDate) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int layoutId() {
		return R.layout.homework_add;
	}

	// 请求科目列表
	public void requestSubjectList() {

		// Only success is handled here. Failure and error fall through to the base listener's
		// behaviour.
		HomeWorkHttpManager.getInstance().homeWorkToSubject(
				new BaseActivity.AbsNetworkLoadedListener<HomeWork2SubjectResponseEntity>() {

					@Override
					protected void onNetWorkRequestSuccess(
							HomeWork2SubjectResponseEntity t) {
						super.onNetWorkRequestSuccess(t);
						handleSubjectResponse(t);
					}

					@Override
					protected void onNetWorkRequestFail(int errorCode,
							String responseString) {
						super.onNetWorkRequestFail(errorCode, responseString);
					}

					@Override
					protected void onNetWorkRequestError(
							VolleyError volleyError) {
						super.onNetWorkRequestError(volleyError);
					}

				});

	}

	// 处理科目网络请求
	public void handleSubjectResponse(HomeWork2SubjectResponseEntity t) {

		// The cast requires getModel to return an ArrayList. The list is kept in mSubInfos.
		mSubInfos = (ArrayList<HomeWork2SubjectResponseEntity.ModelEntity>) t.getModel();

		// 根据老师本人选择的科目显示不同的entity
		HomeWork2SubjectResponseEntity.ModelEntity entity = null;
		// The loop keeps the last entry whose getTeachSub is non-null. With entries [a(null),
		// b(set), c(set)], entity ends as c. If none is set, null is passed to loadSubjectInfo.
		for (int i = 0; i < mSubInfos.size(); i++) {
			if (mSubInfos.get(i).getTeachSub() != null) {
				entity = mSubInfos.get(i);
			}
		}

		mAddFragment.loadSubjectInfo(entity);
		mSubjectFragment.loadSubjectList(mSubInfos);
	}

	// 日期选择
	public void showDateDialog(long dateTime) {
		Date date = new Date();
		Date time = new Date(dateTime);
		AlertDialog.Builder dataBuilder = new AlertDialog.Builder(this);
		dataBuilder.setTitle("时间选择");
		dataBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						Calendar mCalendar = Calendar.getInstance();
						// This reads the fields the picker listeners last wrote. set(y, m, d, h,
						// min) leaves seconds and milliseconds at their current-time values from
						// getInstance.
						mCalendar.set(year, mouth, days, hours, min);

						mAddFragment.setDateTime(mCalendar.getTimeInMillis());
					}
				});
		dataBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
		
		LayoutInflater layoutInflater = getLayoutInflater();
		View mView = LayoutInflater.from(this).inflate(R.layout.date_dialog,
				null);

		mDatePicker = (DatePicker) mView.findViewById(R.id.HomeworkDatePicker);
		mTimePicker = (TimePicker) mView.findViewById(R.id.HomeworkTimePicker);

		// The fields are seeded from dateTime before the pickers, so confirming without changes
		// returns the initial date with the minute rounded below.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(dateTime));
		year = calendar.get(Calendar.YEAR);
		mouth = calendar.get(Calendar.MONTH);
		days = calendar.get(Calendar.DAY_OF_MONTH);
		hours = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);

		mDatePicker.init(year, mouth, days, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker arg0, int arg1, int arg2,
					int arg3) {

				Log.d("onDateChanged", arg1 + "/" + arg2 + "/" + arg3);

				year = arg1;
				mouth = arg2;
				days = arg3;

			}
		});
		mTimePicker.setCurrentHour(hours);

		// 时间选择的时候，只能是10的整数倍
		int roundedMinute = min - min % TIME_PICKER_INTERVAL;
		// A minute exactly one past a multiple of 10 rounds up, and any other rounds down. For
		// example, 31 becomes 40, 37 becomes 30 and 59 becomes 50. 51 becomes 60, which wraps to 0
		// without changing hours.
		min = roundedMinute + (min == roundedMinute + 1 ? TIME_PICKER_INTERVAL : 0);
		if (min == 60) {
			min = 0;
		}
		mTimePicker.setCurrentMinute(min);
		// The picker is shown in 12-hour form, but hours still stores the 0..23 hourOfDay from the
		// listener.
		mTimePicker.setIs24HourView(false);
		// The listener is attached after the initial hour and minute are set, so those calls do
		// not reach it.
		mTimePicker.setOnTimeChangedListener(mTimePickerListener);
		// 设置dialog的详细信息
		dataBuilder.setView(mView);
		AlertDialog dialog = dataBuilder.create();
		dialog.show();// 显示Dialog对话框
	}

	// /时间选择器
	private TimePicker.OnTimeChangedListener mTimePickerListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			// The raw values are stored first. If setCurrentMinute below re-enters this listener,
			// mIgnoreEvent skips rounding and the fields take the rounded value.
			hours = hourOfDay;
			min = minute;
			// The rule matches the dialog's initial rounding. For example, 41 becomes 50 and 47
			// becomes 40. 51 rounds to 60, so the minute becomes 0 and the hour moves forward one,
			// turning 9:51 into 10:00.
			if (!mIgnoreEvent && (minute % TIME_PICKER_INTERVAL != 0)) {
				int roundedMinute = minute - minute % TIME_PICKER_INTERVAL;
				roundedMinute += (minute == roundedMinute + 1 ? TIME_PICKER_INTERVAL
						: 0);
				if (roundedMinute == 60) {
					roundedMinute = 0;
					mIgnoreEvent = true;
					view.setCurrentHour(hourOfDay + 1);
					mIgnoreEvent = false;
				}

				mIgnoreEvent = true;
				view.setCurrentMinute(roundedMinute);
				mIgnoreEvent = false;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HomeworkSenderLayout:
			// 跳转到班级选择界面
			UIHelper.switchPage(this, 11, null);
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * @MethodsName: getClassesList
	 * @Description: 班级请求数据<br/>
	 * 
	 *               <B>说明</B><br/>
	 */
	public void getClassesList() {
		// On success, the grade fragment gets the full list and the compose fragment gets the
		// first class as its default. On failure or error, a network-error view is shown, and its
		// retry click calls this method again.
		HomeWorkHttpManager.getInstance().getClassListForTeacher(
				new BaseActivity.AbsNetworkLoadedListener<ClassListForTeacherResponseEntity>(
						false) {

					@Override
					protected void onNetWorkRequestSuccess(
							ClassListForTeacherResponseEntity t) {
						super.onNetWorkRequestSuccess(t);

						List<ClassListForTeacherResponseEntity.ModelEntity> mGroupList = t.getModel();

						mGradeFragment.loadClassesList(mGroupList);

						// 默认选择第一个班级
						if (mGroupList.size() > 0) {
							mAddFragment.loadClassesList(mGroupList.get(0));
						}

					}

					@Override
					protected void onNetWorkRequestFail(int errorCode,
							String responseString) {
						super.onNetWorkRequestFail(errorCode, responseString);

						toggleNetworkError(true, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								getClassesList();
							}
						});
					}

					@Override
					protected void onNetWorkRequestError(
							VolleyError volleyError) {
						super.onNetWorkRequestError(volleyError);

						toggleNetworkError(true, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								getClassesList();
							}
						});
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors onActionBarBackClick. Returning true on pages 2 and 3 consumes the
		// key, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentTab <= HomeworkAddActivity.FRAGMENT_HOMEWORK_ADD) {
				return super.onKeyDown(keyCode, event);
			} else if (mCurrentTab == FRAGMENT_HOMEWORK_FUCTION) {

				mCurrentTab = FRAGMENT_HOMEWORK_FUCTION;
				showFragment(FRAGMENT_HOMEWORK_ADD, -1);
				return true;

			} else if (mCurrentTab == FRAGMENT_HOMEWORK_SUBJECT) {

				mCurrentTab = FRAGMENT_HOMEWORK_SUBJECT;
				showFragment(FRAGMENT_HOMEWORK_ADD, -1);
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
