/*
 * Lets the user pick one subject from a single-choice list inside HomeworkAddActivity and passes
 * that choice on. setUpViews binds the adapter to mSubInfos, and loadSubjectList later refills
 * that list. A tap stores the item in mCSubject and marks it in the adapter. setShowType can
 * preset mCSubject from a "subject" entry, which is re-applied whenever the fragment is shown
 * again. The right button forwards mCSubject to the host under the same key.
 */
package com.brilera.isp.ui.activity.my.homework;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilera.isp.R;
import com.brilera.isp.adapters.SubjectListAdapter;
import com.brilera.isp.entity.HomeWork2SubjectResponseEntity;
import com.brilera.isp.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 作业 选择学科
 * 
 * 
 */
public class HomeworkSubjectFragment extends BaseTabFragment {

	private ListView mListView;
	private SubjectListAdapter mSubjectAdapter;
	private ArrayList<HomeWork2SubjectResponseEntity.ModelEntity> mSubInfos;

	private HomeworkAddActivity mActivity;
	private HomeWork2SubjectResponseEntity.ModelEntity mCSubject;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeworkAddActivity; any other host throws ClassCastException on
		// attach.
		mActivity = (HomeworkAddActivity) activity;
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onFragmentSwitchClickRightButton() {
		super.onFragmentSwitchClickRightButton();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Still null if nothing was tapped or preset.
		param.put("subject", mCSubject);
		mActivity.showFragment(1, 2, param);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setUpViews() {
		super.setUpViews();
		// loadSubjectList clears and refills this same list, then notifies the adapter it was
		// given to.
		mSubInfos = new ArrayList<>();
		mListView = (ListView) view.findViewById(R.id.subjectListView);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSubjectAdapter = new SubjectListAdapter(getActivity(), mSubInfos);
		mListView.setAdapter(mSubjectAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mSubInfos directly, because the adapter was built on that
				// same list.
				mCSubject = mSubInfos.get(position);
				mSubjectAdapter.setmSelectSubject(mCSubject);
				mSubjectAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void setShowType(int showType, HashMap<String, Object> obj) {
		super.setShowType(showType, obj);
		if (obj != null) {
			mCSubject = (HomeWork2SubjectResponseEntity.ModelEntity) obj
					.get("subject");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Re-applies the selection, since setShowType may have changed mCSubject while the
			// fragment was hidden.
			mSubjectAdapter.setmSelectSubject(mCSubject);
			mSubjectAdapter.notifyDataSetChanged();
		}
	}

	public void loadSubjectList(
			ArrayList<HomeWork2SubjectResponseEntity.ModelEntity> subInfos) {
		// A null list leaves the current items alone, while an empty list clears them.
		if (subInfos != null) {
			mSubInfos.clear();
			mSubInfos.addAll(subInfos);
			mSubjectAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public int layoutId() {
		return R.layout.layout_my_homework_subject;
	}
}
