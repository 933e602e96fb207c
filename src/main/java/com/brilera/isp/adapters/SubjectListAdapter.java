/*
 * Lists subjects and shows a check image on the row whose subject code matches the selected
 * subject. The selection is set with setmSelectSubject and appears after the list is refreshed;
 * while no selection is set, every check image is hidden.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.entity.HomeWork2SubjectResponseEntity;

import java.util.List;

/**
 * 作业学科列表：选中的学科(按学科编码比较)显示勾选标记
 */
public class SubjectListAdapter extends CommonBaseAdapter<HomeWork2SubjectResponseEntity.ModelEntity> {

    private HomeWork2SubjectResponseEntity.ModelEntity mSelectSubject;

    public SubjectListAdapter(Context context, List<HomeWork2SubjectResponseEntity.ModelEntity> subjects) {
        super(context, subjects);
    }

    public void setmSelectSubject(HomeWork2SubjectResponseEntity.ModelEntity selectSubject) {
        this.mSelectSubject = selectSubject;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.subject_list_item, parent, false);
        }
        // The check image is set on each bind in both branches, so a recycled row never keeps a
        // stale check.
        HomeWork2SubjectResponseEntity.ModelEntity subject = mList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.subjectName);
        ImageView selected = (ImageView) convertView.findViewById(R.id.subjectSelectedImg);
        name.setText(subject.getSubjectName());
        // 保存的学科记录与列表中的不是同一个对象，按编码比较
        if (mSelectSubject != null && subject.getSubjectCode().equals(mSelectSubject.getSubjectCode())) {
            selected.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space in the row, so the row layout is the same whether
            // or not the row is selected.
            selected.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
