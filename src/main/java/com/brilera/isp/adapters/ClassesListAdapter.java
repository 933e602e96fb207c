/*
 * Binds one checkbox per class, labelled with the class name and checked from the Boolean at the
 * same index of the selection list. The selection list is held by reference, so a caller can
 * change entries and refresh the list, or swap the whole list with setmIsSelect.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brilera.isp.R;
import com.brilera.isp.entity.ClassListForTeacherResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发作业时选择班级的列表：每行一个班级，勾选状态取自 isSelect(与班级列表一一对应)
 */
public class ClassesListAdapter extends CommonBaseAdapter<ClassListForTeacherResponseEntity.ModelEntity> {

    private ArrayList<Boolean> mIsSelect;

    public ClassesListAdapter(Context context, ArrayList<Boolean> isSelect,
                              List<ClassListForTeacherResponseEntity.ModelEntity> classes) {
        super(context, classes);
        this.mIsSelect = isSelect;
    }

    public void setmIsSelect(ArrayList<Boolean> isSelect) {
        this.mIsSelect = isSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classes_list_item, parent, false);
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkedTextView);
        checkBox.setText(mList.get(position).getClassname());
        // mIsSelect needs an entry for every position in mList; a shorter list throws
        // IndexOutOfBoundsException, and a null entry throws NullPointerException when unboxed.
        checkBox.setChecked(mIsSelect.get(position));
        return convertView;
    }
}
