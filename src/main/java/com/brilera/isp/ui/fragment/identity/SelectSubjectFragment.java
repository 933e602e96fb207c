/*
 * Lets a teacher pick, for each subject of one school stage, the classes they teach, and hands the
 * choice back to the calling activity. The subject tables come from the application cache or, when
 * the cache is empty, from a network request run behind a loading dialog. Both paths end in
 * initSubjects and then doInit. doInit seeds the selection from the current identity's teaching
 * info and wires up the list and the buttons. Tapping a subject opens a class picker, whose result
 * updates the selection in onActivityResult. The done button turns the selection into one intent
 * extra per class code.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.SubjectInfo;
import com.brilera.isp.controller.dao.identity.Teachinginfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.QuerySubjectRequest;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.adapter.SubjectAdapter;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SelectSubjectFragment extends BaseFragment {
    /**
     * Grades passed in under "gradeinfo"; their classes are the ones checked and reported when the
     * user taps done.
     */
    private ArrayList<Grade> gradeinfos;
    /**
     * Maps a subject's position in subjectInfos to the classes chosen for it; an entry exists only
     * while its list is non-empty, so size() counts subjects that have classes.
     */
    private SparseArray<ArrayList<ClassInfo>> selected;
    private SubjectAdapter adapter;
    private ArrayList<SubjectInfo> subjectInfos;
    /**
     * School stage code from the arguments; it picks the subject table and is forwarded to the
     * class picker.
     */
    private String code;

    /** 选择班级的requestcode */
    private static final int SELECTCLASS = 1;

    @Override
    public int layoutId() {
        return R.layout.layout_identitysub;
    }

    /**
     * 根据班级信息找到对应的选of班级的科目信息
     */
    public ArrayList<SubjectInfo> findClassSubs(ClassInfo cls) {
        // Stays null when no subject holds the class, and the done handler uses that null to skip
        // the class. Example: with selected {0:[A,B], 2:[B]}, class B yields [subjectInfos[0],
        // subjectInfos[2]], A yields [subjectInfos[0]], and any other class yields null.
        ArrayList<SubjectInfo> rets = null;
        int length = selected.size();
        for (int i = 0; i < length; i++) {
            // The key is a subject position, so it indexes subjectInfos directly.
            int key = selected.keyAt(i);
            ArrayList<ClassInfo> tmp = selected.valueAt(i);
            if (tmp.contains(cls)) {
                if (rets == null)
                    rets = new ArrayList<SubjectInfo>();
                rets.add(subjectInfos.get(key));
            }
        }
        return rets;
    }

    @Override
    protected void setupUI(View v, Bundle savedInstanceState) throws Exception {
    	// Must be read before initSubjects, which chooses a table by this code.
    	code = getArguments().getString("schooltypecode");
		final ArrayList<Map<String, String>> subjects = ISPApplication.getInstance().getSubject();
		if(subjects == null) {
			q.task(new CocoTask<ArrayList<Map<String, String>>>(){
	
				@Override
				public ArrayList<Map<String, String>> backgroundWork() throws Exception {
			        NetworkConnector networkConnector = new NetworkConnector();
			        // The request counts this latch down when it finishes; the await below gives
			        // up after 15 seconds and then returns whatever getResult holds.
			        CountDownLatch localCountDownLatch = new CountDownLatch(1);
			        String version = ISPApplication.getInstance().getSubjectsVersion();
			        QuerySubjectRequest localQuerySubjectRequest = new QuerySubjectRequest(version,localCountDownLatch);
			        try {
			            networkConnector.makeRequest(localQuerySubjectRequest.getUrl(), localQuerySubjectRequest.toString(), localQuerySubjectRequest);
			            localCountDownLatch.await(15L,TimeUnit.SECONDS);
			            return localQuerySubjectRequest.getResult();
			        } catch (IOException e) {
			            e.printStackTrace();
			        } catch (InterruptedException e) {
			            e.printStackTrace();
			        } finally {
			            // Runs on every exit: success, timeout, or either caught exception.
			            localQuerySubjectRequest.clearParams();
			        }
			        return null;
				}
				
				@Override
				public void callback(ArrayList<Map<String, String>> result) {
					super.callback(result);
					// Caches the result, so a later visit finds a non-null cache and skips the
					// fetch.
					ISPApplication.getInstance().setSubject(result);
					initSubjects(result);
					// After a failed fetch initSubjects leaves subjectInfos unset, and the screen
					// shows no subjects.
					if (subjectInfos == null)
						subjectInfos = new ArrayList<SubjectInfo>();
					doInit();
				}
				
			}.dialog(R.string.progress_loading));
		}
		else {
			initSubjects(subjects);
			doInit();
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECTCLASS && resultCode == Activity.RESULT_OK) {
            ArrayList<ClassInfo> tmp = data.getParcelableArrayListExtra("classes");
            // The index is the list position sent by the item click; 100 applies only when the
            // extra is absent.
            int index = data.getIntExtra("index", 100);
            // An empty pick removes the subject's entry, which keeps the no-empty-list rule that
            // the done button relies on.
            if (tmp.size() > 0) {
                selected.put(index, tmp);
            } else {
                selected.remove(index);
            }
            adapter.changeSelect(selected);
        }
    }
    
    private void initSubjects(ArrayList<Map<String, String>> subs) {
    	if(subs != null) {
    		// Table 0 is the default and is also used for any code other than "l", "m" or "h"; "m"
    		// takes table 1 and "h" takes table 2.
    		Map<String, String> subjects = subs.get(0);
    		if(code.equals("l")) {
    			subjects = subs.get(0);
    		}
    		else if(code.equals("m")) {
    			subjects = subs.get(1);
    		}
    		else if(code.equals("h")) {
    			subjects = subs.get(2);
    		}
    		
    		// The list order follows the map's iteration order, and those positions become the
    		// keys of selected.
    		subjectInfos = new ArrayList<SubjectInfo>();
    		Iterator<Map.Entry<String, String>> iter = subjects.entrySet().iterator();
    		while(iter.hasNext()) {
    			Map.Entry<String, String> entry = iter.next();
    			String subjectCode = entry.getKey();
    			String subjectName = entry.getValue();
    			subjectInfos.add(new SubjectInfo(subjectCode, subjectName));
    		}
    	}
    }
    
    private void doInit() {
    	// Read here so it is set on both the cached path and the fetched path.
    	gradeinfos = getArguments().getParcelableArrayList("gradeinfo");

        // Each subject i is seeded with the classes in the identity's teaching info that list
        // subject i's code.
        selected = new SparseArray<ArrayList<ClassInfo>>();
        IdentityAuthInfo localIdentityAuthInfo = QueryIdentityController.getInstance().getIdentityAuthInfo();
        Teachinginfo teachinfo = localIdentityAuthInfo.getTeachinginfo();
        for (int i = 0; i < subjectInfos.size(); i++) {
            ArrayList<ClassInfo> select = new ArrayList<ClassInfo>();
            // The null checks sit inside the loop conditions, so a missing teaching info, grade
            // list, class list or subject list yields no match instead of throwing.
            for (int j = 0; teachinfo != null && teachinfo.getGradeinfo() != null
                    && teachinfo.getGradeinfo().getGrades() != null
                    && j < teachinfo.getGradeinfo().getGrades().size(); j++)
                for (int k = 0; teachinfo.getGradeinfo().getGrades().get(j).getClasses() != null
                        && k < teachinfo.getGradeinfo().getGrades().get(j).getClasses().size(); k++) {
                    for (int m = 0; teachinfo.getGradeinfo().getGrades().get(j).getClasses().get(k).getSubjects() != null
                            && m < teachinfo.getGradeinfo().getGrades().get(j).getClasses().get(k).getSubjects().size(); m++) {
                        if (teachinfo.getGradeinfo().getGrades().get(j).getClasses().get(k).getSubjects()
                                .get(m).getSubjectcode()
                                .equals(subjectInfos.get(i).getSubjectcode())) {
                            select.add(teachinfo.getGradeinfo().getGrades().get(j).getClasses().get(k));
                        }
                    }
                }
            // Stores only non-empty lists, the same rule onActivityResult keeps.
            if (select.size() > 0)
                selected.put(i, select);
        }
        q.<CocoQuery> id(R.id.header).text("任教科目");
        q.<CocoQuery> id(R.id.header_text).text("科目");
        q.<CocoQuery> id(R.id.btn_back).text(R.string.dialog_cancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        q.<CocoQuery> id(R.id.btn_cancel).text(R.string.edit_done).visible().clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs at least one subject with classes; otherwise a toast asks the user to
                // choose classes.
                if (selected.size() != 0) {
                    Iterator<Grade> gradeiter = gradeinfos.iterator();
                    Intent intent = new Intent();
                    while (gradeiter.hasNext()) {
                        Grade grade = gradeiter.next();
                        ArrayList<ClassInfo> clses = grade.getClasses();
                        // Checks every class of every passed grade; a class with no chosen subject
                        // gets no extra.
                        for (int i = 0; i < clses.size(); i++) {
                            ClassInfo cls = clses.get(i);
                            ArrayList<SubjectInfo> subs = findClassSubs(cls);
                            // Each extra is keyed by the class code and holds the subjects chosen
                            // for that class.
                            if (subs != null)
                                intent.putParcelableArrayListExtra(cls.getClasscode(), subs);
                        }
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    ToastUtils.showLong(context, "请选择班级！");
                }
            }
        });

        ListView listview = (ListView) v.findViewById(android.R.id.list);
        // The adapter starts with this same map; onActivityResult later passes it updates through
        // changeSelect.
        adapter = new SubjectAdapter(context, subjectInfos, selected);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", SelectSubClassFragment.class.getName());
                intent.putExtra("schooltypecode", code);
                // The position goes out as "index" and comes back in the result, which ties the
                // picked classes to this subject.
                intent.putExtra("index", position);
                intent.putExtra("grades", gradeinfos);
                // The SELECTCLASS request code routes the picker's result to onActivityResult.
                startActivityForResult(intent, SELECTCLASS);
            }

        });
    }
}
