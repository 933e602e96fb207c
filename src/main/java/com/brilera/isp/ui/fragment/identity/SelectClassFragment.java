/*
 * Shows the classes of one grade, taken from the "grade" argument, in a list whose ClassAdapter
 * ticks the entries found in selectclasses. The ticked entries come from the "selectgrade"
 * argument whenever that key is present; otherwise they come from the saved teaching info's
 * matching grade. The back button does not cancel: it always returns RESULT_OK with the grade
 * carrying the adapter's chosen classes.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.Teachinginfo;
import com.brilera.isp.ui.adapter.ClassAdapter;
import com.brilera.knowyou.uiquery.CocoQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectClassFragment extends BaseFragment {

    private ClassAdapter adapter;
    /**
     * Keyed by class code, so classes sharing a code collapse into one ticked entry.
     */
    private HashMap<String,ClassInfo> selectclasses = new HashMap<String,ClassInfo>();


    @Override
    public int layoutId() {
        return R.layout.layout_identityinclass;
    }

    @Override
    protected void setupUI(View view, Bundle savedInstanceState)
            throws Exception {
        final Grade grade = getArguments().getParcelable("grade");
        IdentityAuthInfo identityAuthInfo = QueryIdentityController
                .getInstance().getIdentityAuthInfo();
        Teachinginfo teachinginfo = identityAuthInfo.getTeachinginfo();
        q.id(R.id.header).text("选择班级");
        q.id(R.id.header_text).text(grade.getGradename());
        q.id(R.id.btn_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null adapter result is sent back as an empty class list. SelectGradeFragment
                // then drops the grade from its picks instead of keeping the old ones.
                if (adapter.getResult() != null) {
                    Intent intent = new Intent();
                    grade.setClasses(adapter.getResult());
                    intent.putExtra("grade", grade);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                } else {
                    Intent intent = new Intent();
                    grade.setClasses(new ArrayList<ClassInfo>());
                    intent.putExtra("grade", grade);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                getActivity().finish();
            }
        });

        ListView lv = (ListView) v.findViewById(android.R.id.list);
        // The key is present even when its value is null, as when the grade was not yet picked. In
        // that case picked is null, nothing is ticked, and the saved classes are not consulted.
        if (getArguments().containsKey("selectgrade")) {
            // Opened from the grade screen: its picks so far, not the saved ones, are ticked.
            Grade picked = getArguments().getParcelable("selectgrade");
            for (int j = 0; picked != null && picked.getClasses() != null && j < picked.getClasses().size(); j++) {
                selectclasses.put(picked.getClasses().get(j).getClasscode(), picked.getClasses().get(j));
            }
        } else if (teachinginfo != null && teachinginfo.getGradeinfo() != null && teachinginfo.getGradeinfo().getGrades() != null) {
            for (int i = 0; i < teachinginfo.getGradeinfo().getGrades().size(); i++) {
                // Only the first saved grade equal to this one is used; the break stops the search
                // there.
                if (grade.equals(teachinginfo.getGradeinfo().getGrades().get(i))) {
                    for (int j = 0; j < teachinginfo.getGradeinfo().getGrades().get(i).getClasses().size(); j++) {
                        // Keeps the first class seen for each code.
                        if(!selectclasses.containsKey(teachinginfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getClasscode())) {
                            selectclasses.put(teachinginfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getClasscode(),teachinginfo.getGradeinfo().getGrades().get(i).getClasses().get(j));
                        }
                    }
                    break;
                }
            }
        }
        // The adapter lists every class of the grade and marks those in selectclasses.
        adapter = new ClassAdapter(context, grade.getClasses(),selectclasses);
        lv.setAdapter(adapter);
    }
}
