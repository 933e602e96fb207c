/*
 * Lets the user pick a notice's recipients (school, teachers, students, or teachers and students)
 * inside NoticeAddActivity. That activity must be the host, since onAttach casts to it. Each tap
 * asks the activity to show the next step through showFragment and redraws the check marks with
 * updateSelectStaus. The school choice is stored on the activity through setSelectedTag rather
 * than in mSelectedFlag, and setShowType(1) loads the selection back from the activity's
 * getSenderTag. Users whose relType is 3 never see the school option.
 */
package com.brilera.isp.ui.activity.my.notice;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.ui.fragment.BaseTabFragment;

import java.util.HashMap;

public class NoticeSendFunctionFragment extends BaseTabFragment {

	/**
	 * Tags 100001 to 100004 name the four target rows. updateSelectStaus maps each of them to its
	 * check mark and ignores any other value.
	 */
	public static final int SCHOOL_ITEM_TAG = 100001;
	public static final int TEACHER_ITEM_TAG = 100002;
	public static final int STUDENT_ITEM_TAG = 100003;
	public static final int TEACHER_AND_STUDENT_ITEM_TAG = 100004;
	public static final int NOTICE_ADD_NEW = 100005;

	private View mSchoolView;
	private View mTeacherView;
	private View mTeacherAndStudentView;
	private View mStudentView;
	private ImageView mSchoolSelectImage;
	private ImageView mTeacherSelectImage;
	private ImageView mStudentSelectImage;
	private ImageView mTeacherAndStudentSelectImage;

	private NoticeAddActivity mActivity;
	private boolean isChange;
	/**
	 * The role target tapped last here, or the sender tag copied from the activity in
	 * setShowType(1). It starts at 0, which shows no check mark.
	 */
	private int mSelectedFlag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (NoticeAddActivity) activity;
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onFragmentSwitchClickRightButton() {
		super.onFragmentSwitchClickRightButton();
		
		// The right button makes the host activity request its class list.
		mActivity.requestClassList();
	}

	@Override
	public void onClick(View v) {
		isChange = true;

		switch (v.getId()) {
		case R.id.SchoolLayout:
			mActivity.showFragment(1, 2);
			mActivity.setSelectedTag(SCHOOL_ITEM_TAG);
			break;
		case R.id.teacherLayout:
			mSelectedFlag = TEACHER_ITEM_TAG;
			mActivity.showFragment(3, TEACHER_ITEM_TAG);
			break;
		case R.id.studentLayout:
			mSelectedFlag = STUDENT_ITEM_TAG;
			mActivity.showFragment(3, STUDENT_ITEM_TAG);
			break;
		case R.id.teacherAndSchoolLayout:
			mSelectedFlag = TEACHER_AND_STUDENT_ITEM_TAG;
			mActivity.showFragment(3, TEACHER_AND_STUDENT_ITEM_TAG);
			break;
		}

		updateSelectStaus(mSelectedFlag);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void setUpViews() {
		super.setUpViews();

		mSchoolView = view.findViewById(R.id.SchoolLayout);
		mTeacherView = view.findViewById(R.id.teacherLayout);
		mTeacherAndStudentView = view.findViewById(R.id.teacherAndSchoolLayout);
		mStudentView = view.findViewById(R.id.studentLayout);

		mSchoolSelectImage = (ImageView) mSchoolView.findViewById(R.id.schoolSelectedImg);
		mTeacherSelectImage = (ImageView) mTeacherView.findViewById(R.id.teacherSelectedImg);
		mStudentSelectImage = (ImageView) mStudentView.findViewById(R.id.studentSelectedImg);
		mTeacherAndStudentSelectImage = (ImageView) mTeacherAndStudentView.findViewById(R.id.teacherAndSchoolSelectedImg);

		mSchoolView.setOnClickListener(this);
		mTeacherView.setOnClickListener(this);
		mTeacherAndStudentView.setOnClickListener(this);
		mStudentView.setOnClickListener(this);

		// relType 3 hides the school row entirely, so that target cannot be tapped.
		if (RRTApplication.getInstance().getLoginInfo().getRelType() == 3) {
			mSchoolView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setShowType(int type, HashMap<String, Object> object) {
		super.setShowType(type, object);

		// 重新选中
		if (type == 1) {
			mSelectedFlag = mActivity.getSenderTag();
			updateSelectStaus(mActivity.getSenderTag());
			
		} else if (type == -1) {
			updateSelectStaus(mSelectedFlag);
		}

	}

	@Override
	public int layoutId() {
		return R.layout.layout_notice_publish_target;
	}

	/**
	 * Hides all four marks first so that at most one is visible. An id that matches no tag leaves
	 * all four hidden.
	 */
	private void updateSelectStaus(int id) {

		mSchoolSelectImage.setVisibility(View.INVISIBLE);
		mTeacherSelectImage.setVisibility(View.INVISIBLE);
		mStudentSelectImage.setVisibility(View.INVISIBLE);
		mTeacherAndStudentSelectImage.setVisibility(View.INVISIBLE);

		switch (id) {
		case SCHOOL_ITEM_TAG:
			mSchoolSelectImage.setVisibility(View.VISIBLE);
			break;
		case TEACHER_ITEM_TAG:
			mTeacherSelectImage.setVisibility(View.VISIBLE);
			break;
		case STUDENT_ITEM_TAG:
			mStudentSelectImage.setVisibility(View.VISIBLE);
			break;
		case TEACHER_AND_STUDENT_ITEM_TAG:
			mTeacherAndStudentSelectImage.setVisibility(View.VISIBLE);
			break;
		}
	}

}
