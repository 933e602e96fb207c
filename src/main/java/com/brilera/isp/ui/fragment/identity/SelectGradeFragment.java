/*
 * Lists every grade from the ISPApplication cache. The picked grades, each carrying its chosen
 * classes, are kept in selectgrades, which starts as a copy of the saved teaching info's grades.
 * Tapping a grade opens SelectClassFragment in a DetailActivity for a result. That result replaces
 * the grade's entry in selectgrades, or removes it when no classes were chosen, and then refreshes
 * the adapter. Done returns the whole list under "grades" and refuses an empty one.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.Teachinginfo;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.adapter.GradeAdapter;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;

import java.util.ArrayList;

public class SelectGradeFragment extends BaseFragment {

    private ArrayList<Grade> selectgrades;
    private GradeAdapter adapter;


    @Override
    public int layoutId() {
        return R.layout.layout_identityingrade;
    }

    /**
     * Request code matched in onActivityResult to tell the class picker's result apart.
     */
    private final  int SELECTCLASS = 3;

    @Override
    protected void setupUI(View view, Bundle savedInstanceState)
            throws Exception {
        getArguments().getBundle("grades").getParcelableArrayList("gradeinfo");
        // The same list feeds the adapter and the item click, so a tapped position indexes the
        // grade shown at that row.
        final ArrayList<Grade> gradeinfos = ISPApplication.getInstance().getGrades();
        final String type = getArguments().getString("typename");
        // Shared by the adapter, the item click and onActivityResult; equality of entries is
        // decided by Grade.equals.
        selectgrades = new ArrayList<Grade>();
        IdentityAuthInfo identityAuthInfo = QueryIdentityController
                .getInstance().getIdentityAuthInfo();
        Teachinginfo teachinginfo = identityAuthInfo.getTeachinginfo();
        if (teachinginfo != null && teachinginfo.getGradeinfo() != null && teachinginfo.getGradeinfo().getGrades() != null) {
            selectgrades.addAll(teachinginfo.getGradeinfo().getGrades());
        }

        q.id(R.id.header).text("任教班级");
        q.id(R.id.header_text).text(type);
        q.id(R.id.btn_back).text(R.string.dialog_cancel)
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 返回
                        getActivity().finish();
                    }
                });
        q.id(R.id.btn_cancel).text(R.string.edit_done).visible()
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 完成
                        if(selectgrades.size() == 0){
                            ToastUtils.showLong(context,"请选择班级！");
                        }else{
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("grades", selectgrades);
                            getActivity().setResult(Activity.RESULT_OK,intent);
                            getActivity().finish();
                        }

                    }
                });

        ListView lv = (ListView) v.findViewById(android.R.id.list);
        adapter = new GradeAdapter(context, gradeinfos,selectgrades);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Grade grade = gradeinfos.get(position);
                Intent intent = new Intent(
                        context, DetailActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname",
                        SelectClassFragment.class.getName());
                intent.putExtra("grade", grade);
                // The classes picked so far on this screen, none when the grade isn't picked, are
                // the ones the class picker shows ticked.
                intent.putExtra("selectgrade", selectgrades.contains(grade) ? selectgrades.get(selectgrades.indexOf(grade)) : null);
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult.
                startActivityForResult(intent, SELECTCLASS);
            }
        });
    }

    /**
     * Results with another request code, a non-OK code or no grade extra are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECTCLASS) {
            if (resultCode == Activity.RESULT_OK) {
                Grade grade = data.getParcelableExtra("grade");
                if (grade != null) {
                    // Removing before adding leaves at most one entry per grade and moves an
                    // updated grade to the end. For example, a grade returned with 0 classes is
                    // removed and not re-added, so it is no longer picked.
                    if (selectgrades.contains(grade)) {
                        selectgrades.remove(grade);
                    }
                    if (grade.getClasses() != null && grade.getClasses().size() > 0) {
                        selectgrades.add(grade);
                    }
                    // Passes the updated picks to the adapter so the ticked rows match.
                    adapter.changeSelect(selectgrades);
                }
            }
        }
    }


}
