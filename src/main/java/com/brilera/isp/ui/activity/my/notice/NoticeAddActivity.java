/*
 * Hosts a stepwise flow for composing a group notice or school announcement, using three fragments
 * stacked in one container. The intent's "noticeType" and "model" choose a setup path.
 * initFragment adds every fragment with the same arguments, and showFragment then shows only the
 * one at the requested 1-based tab and retitles the action bar. mCurrentTab drives the
 * right-button dispatch and back navigation; back steps down one tab at a time until tab 1, where
 * it closes the activity. Fragments call back here for network work: loading the class tree,
 * submitting a notice and uploading images. Results go to the role fragment or to a supplied
 * listener.
 */
package com.brilera.isp.ui.activity.my.notice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.entity.AddNoticeResponseEntity;
import com.brilera.isp.entity.GetGradeAndClassTreeResponseEntity;
import com.brilera.isp.manager.http.CommonHttpManager;
import com.brilera.isp.manager.http.NoticeHttpManager;
import com.brilera.isp.manager.http.upload.UploadManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 新增通知、公告等相关
 * 
 */
@SuppressLint("Recycle")
public class NoticeAddActivity extends CommonBaseActivity {

	/**
	 * 1-based tab index matching the FRAGMENT_NOTICE_* constants; tab n is fragments[n - 1].
	 */
	private int mCurrentTab;
	private NoticeAddFragment mAddMainFragment;
	private NoticeSendFunctionFragment mFunctionFragment;
	private NoticeSendRoleFragment mNoticeSendRoleFragment;

	/**
	 * Order matters: index i must hold the fragment for tab i + 1, i.e. add, function, then role.
	 */
	private Fragment[] fragments;

	/**
	 * Holds one of the *_ITEM_TAG values, starting as NORML_ITEM_TAG and exposed through
	 * getSenderTag.
	 */
	private int mSelectedTag;
	private boolean isCheckOrg;
	private ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> gradeSelected;

	public ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> getGradeSelected() {
		return gradeSelected;
	}

	public void setGradeSelected(
			ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> gradeSelected) {
		this.gradeSelected = gradeSelected;
	}

	public boolean isCheckOrg() {
		return isCheckOrg;
	}

	public void setIsCheckOrg(boolean isCheckOrg) {
		this.isCheckOrg = isCheckOrg;
	}

	/**
	 * Recipient kinds; setSelectedTag retitles the bar only for the teacher, student and combined
	 * kinds.
	 */
	public final static int NORML_ITEM_TAG = 100000;
	public final static int SCHOOL_ITEM_TAG = 100001;
	public final static int TEACHER_ITEM_TAG = 100002;
	public final static int STUDENT_ITEM_TAG = 100003;
	public final static int TEACHER_AND_STUDENT_ITEM_TAG = 100004;

	public final static int FRAGMENT_NOTICE_ADD = 1;
	public final static int FRAGMENT_NOTICE_FUCTION = 2;
	public final static int FRAGMENT_NOTICE_ROLE = 3;

	// 传递过来的参数
	private int mModel;
	private int mNoticeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
		diableTopTips();
		setRightBtn("发布");
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void onRightActionButtonClick() {
		super.onRightActionButtonClick();
		// Forwards the button to the visible fragment; on the function tab updateActionBar
		// disables the button and a click does nothing.
		if (this.mCurrentTab == FRAGMENT_NOTICE_ADD) {
			mAddMainFragment.onFragmentSwitchClickRightButton();
		} else if (mCurrentTab == FRAGMENT_NOTICE_ROLE) {
			mNoticeSendRoleFragment.onFragmentSwitchClickRightButton();
		} else if (mCurrentTab == FRAGMENT_NOTICE_FUCTION) {
		}
	}

	@Override
	protected void onActionBarBackClick() {
		// From tab 1 the activity closes; from tab 2 or 3 it moves one tab back, e.g. tab 3
		// becomes showFragment(2, -1), with -1 as the show type.
		if (mCurrentTab <= FRAGMENT_NOTICE_ADD) { // 主界面返回
			finish();
		} else {
			mCurrentTab--;
			showFragment(mCurrentTab, -1);
		}
	}

	@Override
	protected void initViews() {
		mAddMainFragment = new NoticeAddFragment();
		mFunctionFragment = new NoticeSendFunctionFragment();
		mNoticeSendRoleFragment = new NoticeSendRoleFragment();

		fragments = new Fragment[] { mAddMainFragment, mFunctionFragment,
				mNoticeSendRoleFragment };

		// Must be set before handleIntentData, whose setup paths call showFragment(mCurrentTab,
		// 0).
		mCurrentTab = FRAGMENT_NOTICE_ADD;
		mSelectedTag = NORML_ITEM_TAG;

		handleIntentData();

	}

	private void handleIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing key reads as 0, which matches no branch below, so no fragment is added or
		// shown.
		int noticeType = bundle.getInt("noticeType");
		int model = bundle.getInt("model");
		mNoticeType = noticeType;
		mModel = model;

		// 判断是群通知、公告、作创建还是编辑
		if (mNoticeType == 100012) {
			// Per the branches, 100012 leads to the group-notice setup and 100011 to the school
			// one, with model 101 choosing add and 102 edit.
			if (mModel == 101) {
				initAddGroupNotice();
			} else if (mModel == 102) {
				initEditGroupNotice();
			}
		} else if (mNoticeType == 100011) {
			if (mModel == 101) {
				initAddSchoolNotice();
			} else if (mModel == 102) {
				initEditSchoolNotice();
			}
		}
	}

	/**
	 * 添加群通知
	 */
	private void initAddGroupNotice() {
		// Only these selected keys are copied into a fresh bundle for the fragments.
		String mGroupId = getIntent().getStringExtra("groupID");
		String mGroupName = getIntent().getStringExtra("groupName");

		Bundle bundle = new Bundle();
		bundle.putString("groupName", mGroupName);
		bundle.putString("groupID", mGroupId);
		bundle.putInt("noticeType", mNoticeType);
		bundle.putInt("model", mModel);
		initFragment(bundle);
		showFragment(mCurrentTab, 0);
	}

	/**
	 * 添加校园公告
	 */
	private void initAddSchoolNotice() {
		Bundle bundle = new Bundle();
		bundle.putInt("noticeType", mNoticeType);
		bundle.putInt("model", mModel);
		initFragment(bundle);
		showFragment(mCurrentTab, 0);
	}

	/**
	 * 编辑群通知
	 */
	private void initEditGroupNotice() {
	}

	/**
	 * 编辑校园公告
	 */
	private void initEditSchoolNotice() {
		// Unlike the add paths, this hands every intent extra to the fragments, not just the
		// chosen keys.
		Bundle bundle = getIntent().getExtras();
		bundle.putInt("model", mModel);
		initFragment(bundle);
		showFragment(mCurrentTab, 0);
	}

	/**
	 * 初始化 Fragment
	 * 
	 * @param bundle
	 *            传给各 Fragment 的参数
	 */
	private void initFragment(Bundle bundle) {
		// All three fragments get the same bundle and are added to one container; showFragment
		// then hides every one but the current one.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		BaseTabFragment fragment;
		for (int i = 0; i < fragments.length; i++) {
			fragment = (BaseTabFragment) fragments[i];
			// Arguments are set here, before the transaction that adds the fragment is committed.
			fragment.setArguments(bundle);
			transaction.add(R.id.fragment_container, fragment);
		}
		// Commits even if the activity state was already saved, accepting that the change may be
		// lost on restore.
		transaction.commitAllowingStateLoss();
	}

	public void showFragment(int indexTab, int showType,
			HashMap<String, Object> param) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		BaseTabFragment fragment;
		for (int i = 0; i < fragments.length; i++) {
			fragment = (BaseTabFragment) fragments[i];
			// Tabs are 1-based, so tab 1 maps to i = 0; only the shown fragment receives showType
			// and param.
			if (indexTab - 1 == i) {
				transaction.show(fragment);
				fragment.setShowType(showType, param);
			} else {
				transaction.hide(fragment);
			}
		}
		transaction.commitAllowingStateLoss();
		// Recorded after the commit, so back navigation and the right button follow the new tab.
		mCurrentTab = indexTab;
		updateActionBar(indexTab);
	}

	public void showFragment(int indexTab, int showType) {
		showFragment(indexTab, showType, null);
	}

	public int getSenderTag() {
		return mSelectedTag;
	}

	private void updateActionBar(int indexTab) {
		switch (indexTab) {
		case NoticeAddActivity.FRAGMENT_NOTICE_ADD:
			// Any other notice type keeps the previous title.
			if (mNoticeType == 100012) {
				this.setActionBarTitle("发群通知");
			} else if (mNoticeType == 100011) {
				this.setActionBarTitle("发校园公告");
			}
			setRightBtn("发布");
			break;
		case NoticeAddActivity.FRAGMENT_NOTICE_FUCTION:
			this.setActionBarTitle("发给谁");
			// The function tab has no right button, which matches its empty branch in
			// onRightActionButtonClick.
			disableRightBtn();
			break;
		case NoticeAddActivity.FRAGMENT_NOTICE_ROLE:
			this.setActionBarTitle("功能发布对象");
			setRightBtn("确认");
			break;

		default:
			break;
		}
	}

	public void setSelectedTag(int tag) {
		// Changes the title only, not mCurrentTab; any other tag leaves the title as it was.
		mSelectedTag = tag;
		switch (mSelectedTag) {
		case TEACHER_ITEM_TAG:
			this.setActionBarTitle("指定教职工");
			break;
		case TEACHER_AND_STUDENT_ITEM_TAG:
			this.setActionBarTitle("指定学生和教职工");
			break;
		case STUDENT_ITEM_TAG:
			this.setActionBarTitle("指定学生");
			break;
		default:
			break;
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.notice_add;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 
	 * 获取班级信息
	 * 
	 */
	public void requestClassList() {
		CommonHttpManager.getInstance(mContext).getGradeAndClassTree(
				new BaseActivity.AbsNetworkLoadedListener<GetGradeAndClassTreeResponseEntity>() {
					@Override
					protected void onNetWorkRequestSuccess(
							GetGradeAndClassTreeResponseEntity response) {
						super.onNetWorkRequestSuccess(response);
						// On success the class tree goes straight to the role fragment.
						mNoticeSendRoleFragment.handleGradeAndClass(response);
					}

				});
	}

	/**
	 * 
	 * 添加通知
	 * 
	 */
	public void requestAddNotice(String subject, String content,
			List<String> imgs, String nType, String schoolId,
			List<String> gradeIds, List<String> classIds,
			List<String> targets, String groupID) {
		NoticeHttpManager.getInstance(mContext).addNotice(subject, content,
				imgs, nType, schoolId, gradeIds, classIds, targets, groupID,
				new BaseActivity.AbsNetworkLoadedListener<AddNoticeResponseEntity>() {
					@Override
					protected void onNetWorkRequestSuccess(
							AddNoticeResponseEntity response) {
						super.onNetWorkRequestSuccess(response);
						// Blocks the publish button so the same notice is not sent again during
						// the delay below.
						forbiddenRightBtn();
						if (mNoticeType == 100011) {
							showButtomToast("发送公告成功");
						} else if (mNoticeType == 100012) {
							showButtomToast("发送群通知成功");
						}
						// The result and finish run 100 ms later, posted on a Handler bound to the
						// calling thread's looper.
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
	 * 编辑校园公告
	 * 
	 */
	public void requestEditSchollNotice(long nId, String subject,
			String content, List<String> imgs, String nType, String schoolId,
			List<String> gradeIds, List<String> classIds,
			List<String> targets, String groupID) {
	}

	public void reqeustEditNotice(long nid, String title, String type,
			List<String> images, String content, String groupId) {
	}

	/**
	 * 上传图片
	 * 
	 * @param imgPath
	 * @param lisenter
	 */
	public void requestUploadNoticeImage(List<String> imgPath,
			final BaseTabFragment.OnFragmentRequestLisenter lisenter) {
		// The list must not be empty, because its last element is read first; a trailing "add"
		// entry is removed from the caller's own list before upload.
		if (imgPath.get(imgPath.size() - 1).equals("add"))
			imgPath.remove(imgPath.size() - 1);
		final UploadManager uploadManager = new UploadManager();
		uploadManager.uploadMutiPhoto(imgPath, new BaseActivity.NetWorkRequestHandle(
				"提交图片信息", true) {
			@Override
			protected void onNetWorkRequestSuccess(JSONObject response) {
				// The uploader is quit on both success and failure before the listener is told.
				uploadManager.quit();
				lisenter.OnFragmentRequestSuccess(response);
			}

			@Override
			protected void onNetWorkRequestFail(int erroCode, String errorMsg) {
				uploadManager.quit();
				lisenter.OnFragmentRequestFail(erroCode, errorMsg);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on tab 2 or 3 is consumed (returns true) and steps back one tab, mirroring
		// onActionBarBackClick; on tab 1 the default handling runs.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mCurrentTab <= FRAGMENT_NOTICE_ADD) {
				result = super.onKeyDown(keyCode, event);
			} else {
				mCurrentTab--;
				showFragment(mCurrentTab, -1);
			}
			break;

		default:
			// Other keys skip the tab logic and return the default result directly.
			return super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
