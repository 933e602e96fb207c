/*
 * Recipient-class page of HomeworkAddActivity: it lists the teacher's classes with checkboxes and
 * hands the ticked ones back to the compose page. Each time it becomes visible it asks the
 * activity to fetch the class list, which comes back through loadClassesList. isSelect holds one
 * flag per entry of mClassGroups, by position, and is rebuilt from mSelectGrades on every load.
 * The right button returns the ticked classes under "grades" with type 1, and hiding the page
 * clears every tick.
 */
package com.brilera.isp.ui.activity.my.homework;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brilera.isp.R;
import com.brilera.isp.adapters.ClassesListAdapter;
import com.brilera.isp.entity.ClassListForTeacherResponseEntity;
import com.brilera.isp.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发作业，发给谁的选择
 * 
 */
public class HomeworkGradeFragment extends BaseTabFragment {

	/**
	 * The host must be a HomeworkAddActivity, or the cast throws.
	 */
	private HomeworkAddActivity mActivity;
	// 年级选择菜单List
	private ListView mClassListView;
	// 适配器
	private ClassesListAdapter mClassesListAdaper;
	// 年级信息
	private List<ClassListForTeacherResponseEntity.ModelEntity> mClassGroups;
	private ArrayList<ClassListForTeacherResponseEntity.ModelEntity> mSelectGrades;
	/**
	 * Each flag matches mClassGroups at the same position. A rebuilt list replaces this field and
	 * is handed to the adapter through setmIsSelect.
	 */
	private ArrayList<Boolean> isSelect = new ArrayList<Boolean>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeworkAddActivity) activity;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onFragmentSwitchClickRightButton() {
		super.onFragmentSwitchClickRightButton();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// findSelectClass also makes its result the new mSelectGrades.
		map.put("grades", findSelectClass(mClassGroups));
		mActivity.showFragment(HomeworkAddActivity.FRAGMENT_HOMEWORK_ADD,
				1, map);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the page refetches the classes every time. Hiding it matches against an empty
		// list, so every flag becomes false.
		if (!hidden) {
			mActivity.getClassesList();
		}else{
			isSelect = initSelect(new ArrayList<ClassListForTeacherResponseEntity.ModelEntity>(), mClassGroups);
			mClassesListAdaper.setmIsSelect(isSelect);
			mClassesListAdaper.notifyDataSetChanged();
		}
	}

	@Override
	public void setShowType(int show_type, HashMap<String, Object> map) {
		super.setShowType(show_type, map);

		// Only type 1 carries a selection. A missing "grades" entry becomes an empty list, so the
		// next load preselects the first class.
		if (show_type == 1) {
			mSelectGrades = (ArrayList<ClassListForTeacherResponseEntity.ModelEntity>) map.get("grades");
			if (mSelectGrades == null) {
				mSelectGrades = new ArrayList<ClassListForTeacherResponseEntity.ModelEntity>();
			}

		}

	}

	@Override
	public void setUpViews() {
		super.setUpViews();
		// 初始化变量
		mSelectGrades = new ArrayList<ClassListForTeacherResponseEntity.ModelEntity>();

		mClassGroups = new ArrayList<ClassListForTeacherResponseEntity.ModelEntity>();

		// 生成对话框列表
		mClassListView = (ListView) view.findViewById(R.id.classesList);
		// The adapter starts with this isSelect list, and later rebuilds are passed to it through
		// setmIsSelect.
		mClassesListAdaper = new ClassesListAdapter(getActivity(), isSelect,
				mClassGroups);
		mClassListView.setAdapter(mClassesListAdaper);

		mClassListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						CheckBox mCheckBox = (CheckBox) view
								.findViewById(R.id.checkedTextView);
						// A click anywhere on the row toggles both the visible checkbox and the
						// flag at that position.
						if (mCheckBox.isChecked()) {
							mCheckBox.setChecked(false);
							isSelect.set(position, false);
						} else {
							mCheckBox.setChecked(true);
							isSelect.set(position, true);
						}

					}
				});
	}

	/**
	 * 
	 * @MethodsName: loadClassesList
	 * @Description: 下载班级数据显示到GridView<br/>
	 * @param mGroupList
	 *            <B>说明</B><br/>
	 */
	public void loadClassesList(List<ClassListForTeacherResponseEntity.ModelEntity> mGroupList) {
		mClassGroups.clear();
		mClassGroups.addAll(mGroupList);
		// The first class is preselected only when nothing is selected yet. For example, an empty
		// selection and list [A, B] ticks A alone.
		if (mSelectGrades != null && mSelectGrades.size() <= 0
				&& mGroupList != null && mGroupList.size() > 0) {
			mSelectGrades.add(mGroupList.get(0));
		}

		// 初始化班级选择
		isSelect = initSelect(mSelectGrades, mGroupList);

		mClassesListAdaper.setmIsSelect(isSelect);
		mClassesListAdaper.notifyDataSetChanged();

	}

	/**
	 * 
	 * @MethodsName: initSelect
	 * @Description: 初始化AdapterList多选框<br/>
	 * @return <B>说明</B><br/>
	 */
	private ArrayList<Boolean> initSelect(List<ClassListForTeacherResponseEntity.ModelEntity> src,
			List<ClassListForTeacherResponseEntity.ModelEntity> mGroupList) {
		ArrayList<Boolean> mList = new ArrayList<Boolean>();

		// A class is ticked when any entry of src has a classCode equal to it by ==. This takes
		// classes × selected comparisons.
		for (int i = 0; i < mGroupList.size(); i++) {

			mList.add(false);
			for (int j = 0; j < src.size(); j++) {
				if (mGroupList.get(i).getClassCode() == src.get(j)
						.getClassCode()) {
					mList.set(i, true);
				}
			}
		}
		return mList;
	}

	private List<ClassListForTeacherResponseEntity.ModelEntity> findSelectClass(List<ClassListForTeacherResponseEntity.ModelEntity> mGroupList) {

		// The selection is rebuilt from scratch, so unticked classes drop out of mSelectGrades.
		mSelectGrades = new ArrayList<ClassListForTeacherResponseEntity.ModelEntity>();

		// This relies on isSelect and mGroupList having the same length and order, as
		// loadClassesList builds them.
		for (int i = 0; i < isSelect.size(); i++) {
			if (isSelect.get(i)) {
				mSelectGrades.add(mGroupList.get(i));
			}
		}
		return mSelectGrades;
	}

	@Override
	public int layoutId() {
		return R.layout.layout_homework_publish_target;
	}
}
