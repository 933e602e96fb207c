/*
 * Lets the user pick notice target classes from a grade-and-class tree shown in an expandable
 * list, plus a separate checkbox. When the fragment is shown it clears the tree and asks the host
 * NoticeAddActivity to fetch it; the result comes back through handleGradeAndClass. That method
 * rebuilds the per-grade and per-class flag lists shared with GradeClassTreeAdapter, and restores
 * the activity's earlier choices only when its sender tag matches the current function item. Child
 * clicks toggle classes in the working selection, and the right button hands the selection back to
 * the activity. setUpViews must run first, since the other methods use the views and lists it
 * creates.
 */
package com.brilera.isp.ui.activity.my.notice;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.GradeClassTreeAdapter;
import com.brilera.isp.entity.GetGradeAndClassTreeResponseEntity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择 发布角色的 Fragment
 * 多维数组构成的树形结构
 */

public class NoticeSendRoleFragment extends BaseTabFragment {

    private PullToRefreshExpandableListView mExpandableListView;
    private ExpandableListView mExpandableListView2;
    private GradeClassTreeAdapter mGradeListAdapter;
    private ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity> mGradeClassTrees;
    /**
     * One flag per grade, true while at least one of its classes is checked. The adapter holds
     * this same list object, so it is only ever changed in place (clear, add, set), never
     * reassigned.
     */
    private ArrayList<Boolean> gradeSelected;
    /**
     * One flag list per grade, parallel by index to that grade's getClassList().
     */
    private ArrayList<ArrayList<Boolean>> classSelected;

    NoticeAddActivity mActivity;
    /**
     * Snapshot handed to the activity on confirm; it is a separate list from mSelectClasses.
     */
    private ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> mSelectedClasses;
    /**
     * Working selection edited by child clicks; it is first created in handleGradeAndClass.
     */
    private ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> mSelectClasses;
    private ArrayList<String> mSelectGrades;
    /**
     * Type last passed to setShowType. It is compared with the activity's sender tag to decide
     * whether an earlier selection belongs to this mode.
     */
    private int mCurrentFunctionItem;
    private CheckBox mCheckBox;
    private HashMap<String, Object> mHashMap;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NoticeAddActivity, otherwise this cast throws ClassCastException.
        mActivity = (NoticeAddActivity) activity;
    }

    @Override
    public int layoutId() {
        return R.layout.layout_notice_publish_target_role;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {

        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    @Override
    public void setShowType(int type, HashMap<String, Object> obj) {
        super.setShowType(type, obj);
        int roleType = RRTApplication.getInstance().getLoginInfo().getRelType();

        // The checkbox is reset on every mode change; handleGradeAndClass may restore it later.
        mCheckBox.setChecked(false);
        mCurrentFunctionItem = type;

        // OraLayout is hidden when the login relation type is 3 or the mode is 100003, and shown
        // otherwise.
        if (roleType == 3) {
            view.findViewById(R.id.OraLayout).setVisibility(View.GONE);
        } else {
            if (mCurrentFunctionItem == 100003) {
                view.findViewById(R.id.OraLayout).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.OraLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Clears the old tree before refetching, so stale rows are not shown while the request
            // runs.
            mGradeClassTrees.clear();
            mGradeListAdapter.notifyDataSetChanged();
            mCheckBox.setChecked(false);
            mActivity.requestClassList();
        }
    }

    @Override
    public void setUpViews() {
        super.setUpViews();

        gradeSelected = new ArrayList<Boolean>();
        classSelected = new ArrayList<ArrayList<Boolean>>();
        mSelectedClasses = new ArrayList<>();
        mGradeClassTrees = new ArrayList<>();

        mExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.notice_classes_list);
        mCheckBox = (CheckBox) view.findViewById(R.id.OraCheckView);
        mCheckBox.setChecked(false);

        mExpandableListView2 = mExpandableListView.getRefreshableView();
        mExpandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mExpandableListView2.setGroupIndicator(null);
        mGradeListAdapter = new GradeClassTreeAdapter(mContext, mGradeClassTrees);
        mGradeListAdapter.setGradeStatus(gradeSelected);
        mGradeListAdapter.setClassStatus(classSelected);
        mExpandableListView2.setAdapter(mGradeListAdapter);

        mExpandableListView2.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Logger.d("----","child start click");


                // Toggles the checkbox in the clicked row, then mirrors the new state into
                // classSelected so that later redraws keep it.
                final CheckBox box = (CheckBox) v.findViewById(R.id.checkedTextView);
                ArrayList<Boolean> checks = classSelected.get(groupPosition);

                if (box.isChecked()) {
                    box.setChecked(false);
                    mSelectClasses.remove(mGradeClassTrees.get(groupPosition).getClassList().get(childPosition));
                } else {
                    box.setChecked(true);
                    GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity grade = mGradeClassTrees.get(groupPosition);
                    GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity classs = grade.getClassList().get(childPosition);
                    // Builds the full display name by joining grade name and class name with no
                    // separator, e.g. "G1" + "C2" gives "G1C2".
                    classs.setmClassAllName(grade.getGradename() + classs.getClassname());
                    mSelectClasses.add(classs);
                }
                checks.set(childPosition, box.isChecked());
                // Recomputes the grade flag from scratch. For example, checks [false,true,false]
                // gives true, and unchecking the only checked class gives false.
                gradeSelected.set(groupPosition, false);
                for (int i = 0; i < checks.size(); i++) {
                    if (checks.get(i)) {
                        gradeSelected.set(groupPosition, true);
                    }
                }
                mGradeListAdapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    /**
     * Works in two passes. The first sizes both flag structures to the tree with every flag false.
     * The second, only for a non-empty selection, matches classes by class code. For example,
     * selected code "A2" against grade 0 with classes A1 and A2 gives classSelected[0] =
     * [false,true] and gradeSelected[0] = true.
     */
    private void initSelectState(ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity> grades,
                                 List<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> selected) {

        gradeSelected.clear();
        classSelected.clear();
        for (int i = 0; i < grades.size(); i++) {
            gradeSelected.add(false);
            GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity grade = grades.get(i);
            ArrayList<Boolean> cstatuss = new ArrayList<Boolean>();
            List<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> clzs = grade.getClassList();
            for (int j = 0; j < clzs.size(); j++) {
                cstatuss.add(false);
            }
            classSelected.add(cstatuss);
        }

        if (selected != null && selected.size() > 0) {
            for (int i = 0; i < grades.size(); i++) {
                gradeSelected.set(i, false);
                GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity grade = grades.get(i);
                ArrayList<Boolean> cstatuss = classSelected.get(i);
                List<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> clzs = grade.getClassList();
                for (int j = 0; j < clzs.size(); j++) {
                    for (int m = 0; m < selected.size(); m++) {
                        if (clzs.get(j).getClasscode().equals(selected.get(m).getClasscode())) {
                            cstatuss.set(j, true);
                            gradeSelected.set(i, true);
                        }
                    }
                }
                classSelected.set(i, cstatuss);
            }
        }
    }

    /**
     * Replaces the tree, loads the activity's stored selection, and then keeps or discards it
     * depending on the mode.
     */
    public void handleGradeAndClass(GetGradeAndClassTreeResponseEntity bean) {
        mGradeClassTrees.clear();
        mGradeClassTrees.addAll(bean.getModel().getGradeClassList());

        if (mSelectClasses == null) {
            mSelectClasses = new ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity>();
        }
        mSelectClasses.clear();

        if (mActivity.getGradeSelected() != null) {
            mSelectClasses.addAll(mActivity.getGradeSelected());
        }

        // A differing sender tag means the stored selection came from another mode, so the
        // selection, the checkbox and all flags start empty.
        if (mActivity.getSenderTag() != mCurrentFunctionItem) {
            mSelectClasses.clear();
            mCheckBox.setChecked(false);
            initSelectState(mGradeClassTrees, null);
        } else {
            mCheckBox.setChecked(mActivity.isCheckOrg());
            initSelectState(mGradeClassTrees, mSelectClasses);
        }

        mGradeListAdapter.notifyDataSetChanged();
        // Expands every grade so its classes show without an extra tap.
        if (mGradeClassTrees.size() > 0) {
            for (int i = 0; i < mGradeClassTrees.size(); i++) {
                mExpandableListView2.expandGroup(i);
            }
        }

    }

    public void handleGradeAndClass(JSONObject obJsonObject) throws JSONException {

    }

    @Override
    public void onFragmentSwitchClickRightButton() {
        super.onFragmentSwitchClickRightButton();
        handleSelectedClass();
    }


    /**
     * Copies the working selection into mSelectedClasses before handing it over, then stores the
     * mode tag and checkbox state in the activity and asks it to switch fragments.
     */
    public void handleSelectedClass() {

        mSelectedClasses.clear();
        if (mSelectClasses != null) {
            mSelectedClasses.addAll(mSelectClasses);
        }
        mActivity.setSelectedTag(mCurrentFunctionItem);
        mActivity.setGradeSelected(mSelectedClasses);
        mActivity.setIsCheckOrg(mCheckBox.isChecked());
        mActivity.showFragment(1, 4, mHashMap);

    }

}
