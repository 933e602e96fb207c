/*
 * Feeds an expandable list in which each group is a grade from mGroups and each child is one of
 * that grade's classes. Grades get a check mark and classes get a checked box. The adapter does
 * not compute selection state itself. The caller hands in two parallel structures through
 * setGradeStatus and setClassStatus, one indexed by group position and one by group and then child
 * position, and both must match the shape of mGroups before any row is drawn. The adapter only
 * reads that state, so a caller that changes it must refresh the list itself.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.entity.GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity;
import com.brilera.isp.entity.GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity;

import java.util.ArrayList;
import java.util.List;

public class GradeClassTreeAdapter extends BaseExpandableListAdapter {

    private Context mContext; // 环境变量

    /**
     * Checked state of each class, with one inner list per grade; classSelected.get(g).get(c) must
     * exist for every class shown, or getChildView throws.
     */
    private ArrayList<ArrayList<Boolean>> classSelected;

    /**
     * Checked state per grade, read by getGroupView at the group's position; it stays null until
     * setGradeStatus is called.
     */
    private ArrayList<Boolean> gradeSelected;

    private List<GradeClassListEntity> mGroups; // 组列表



    /**
     * Starts as an empty list in the constructor and is never filled here; setSelectedGrades
     * replaces it with the caller's own list.
     */
    private ArrayList<String> mSelectGrade;

    private LayoutInflater mLayoutInflater;

    public ArrayList<String> getSelectedGrades() {
        return mSelectGrade;
    }

    public void setSelectedGrades(ArrayList<String> mSelectGrade) {

        this.mSelectGrade = mSelectGrade;

    }

    public void setGradeStatus(ArrayList<Boolean> gradeSelected) {

        this.gradeSelected = gradeSelected;

    }

    public void setClassStatus(ArrayList<ArrayList<Boolean>> classSelected) {

        this.classSelected = classSelected;

    }

    public GradeClassTreeAdapter(Context context, List<GradeClassListEntity> groups
            ) {
        this.mContext = context;
        this.mGroups = groups;
        this.mSelectGrade = new ArrayList<String>();
        mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getGroupCount() {

        // A null group list yields an empty tree rather than an error.
        return mGroups != null ? mGroups.size() : 0;

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int count = 0;

        if (mGroups != null) {
            GradeClassListEntity groupInfo = mGroups.get(groupPosition);

            if (groupInfo != null) {
                // A null grade entry counts as zero classes, but a non-null entry's class list
                // must not be null.
                count = groupInfo.getClassList().size();
            }
        }

        return count;

    }

    @Override
    public Object getGroup(int groupPosition) {

        return mGroups != null ? mGroups.get(groupPosition) : null;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result = null;

        if (mGroups != null) {
            GradeClassListEntity groupInfo = mGroups.get(groupPosition);

            if (groupInfo != null) {
                result = groupInfo.getClassList().get(childPosition);
            }
        }

        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the index within the group is returned, so the first class of every grade has id 0.
        return childPosition;

    }

    @Override
    public boolean hasStableIds() {

        return true;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {


        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.class_item_parent, null);
        }
        TextView groupName = (TextView) convertView
                .findViewById(R.id.tv_classes_name);
        groupName.setText(mGroups.get(groupPosition).getGradename());
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_index_label);
        ImageView isExpendFlagView = (ImageView) convertView.findViewById(R.id.isexpendFlag);
        // Precondition: setGradeStatus has been called with at least as many entries as there are
        // grades.
        if (gradeSelected.get(groupPosition)) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.primary_check));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.transparent));

        }


        // The check mark set above is only visible while the grade is expanded, so a collapsed
        // grade shows nothing even when selected; the arrow image flips on the same flag.
        if (isExpanded) {
            isExpendFlagView.setBackgroundResource(R.drawable.arrow_down_click);
            imageView.setVisibility(View.VISIBLE);
        } else {
            isExpendFlagView.setBackgroundResource(R.drawable.arrow_up_click);
            imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.class_item_child, null);
        }

        ArrayList<Boolean> classStatus = null;

        // Precondition: setClassStatus has been called; for example, for grade 1 with three
        // classes, classSelected.get(1) must hold three booleans.
        classStatus = classSelected.get(groupPosition);

        GradeClassListEntity classOfGrade = mGroups.get(groupPosition);

        ClassListEntity classes = classOfGrade.getClassList().get(
                childPosition);
        if (classes == null) {
            convertView = null;
        } else {
            CheckBox mCheckedTextView = (CheckBox) convertView
                    .findViewById(R.id.checkedTextView);

            mCheckedTextView.setText(classes.getClassname());
            // Set on every call because a recycled row still carries the previous class's checked
            // state.
            mCheckedTextView.setChecked(classStatus
                    .get(childPosition));
        }



        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

        super.onGroupCollapsed(groupPosition);

    }


    @Override
    public void onGroupExpanded(int groupPosition) {

        super.onGroupExpanded(groupPosition);

    }

}
