/*
 * Shows the classes chosen for one subject and returns the user's selection to the calling
 * activity. setupUI reads the subject index, school type code and grade list from the arguments.
 * It then takes the subject table from the application cache, or fetches and caches it in the
 * background. initSubjects keeps the subjects for the school type, and doInit matches each of them
 * against the saved teaching info's classes. doInit then builds the list adapter from the matches
 * at the requested index. Back returns the adapter's selection together with that index.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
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
import com.brilera.isp.ui.adapter.SubClassAdapter;
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SelectSubClassFragment extends BaseFragment{
	/**
	 * Subjects of the chosen type, in map iteration order; their positions are the keys used in
	 * selected.
	 */
	private ArrayList<SubjectInfo> subjectInfos = null;
	/**
	 * Maps a subject position to the saved classes that teach it. Positions with no matching class
	 * have no entry.
	 */
	private SparseArray<ArrayList<ClassInfo>> selected;
	private String code;
	private ArrayList<Grade> grades;
	private SubClassAdapter adapter; 
	/**
	 * Index of the subject this screen edits. It is sent back unchanged with the result.
	 */
	private int position;
	
	@Override
	public int layoutId() {
		return R.layout.layout_identitysubclass;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		position = getArguments().getInt("index");
		code = getArguments().getString("schooltypecode");
		grades=getArguments().getParcelableArrayList("grades");
		q.id(R.id.header).text("选择班级");
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both branches set RESULT_OK with the same index. An empty selection is still
				// returned as an empty list rather than as a cancel.
				ArrayList<ClassInfo> result = adapter.getResult();
				if (result.size()>0) {
					Intent intent = new Intent();
					intent.putExtra("index", position);
					intent.putParcelableArrayListExtra("classes", result);
					getActivity().setResult(Activity.RESULT_OK,intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("index", position);
					intent.putParcelableArrayListExtra("classes", new ArrayList<ClassInfo>());
					getActivity().setResult(Activity.RESULT_OK,intent);
				}
				getActivity().finish();
			}
		});
		
		// A cached table skips the network and builds the list at once.
		ArrayList<Map<String, String>> subjects= ISPApplication.getInstance().getSubject();
		if (subjects==null) {
			CocoTask<ArrayList<Map<String, String>>> task = new CocoTask<ArrayList<Map<String, String>>>() {
				
				@Override
				public void callback( ArrayList<Map<String, String>> object) {
					// object is null after a failure or timeout. The screen then shows no subjects
					// and the next visit fetches again.
					super.callback(object);
					ISPApplication.getInstance().setSubject(object);
					if (object != null) {
						initSubjects(object);
					} else {
						subjectInfos = new ArrayList<SubjectInfo>();
					}
					doInit();
				}
				
				
				@Override
				public ArrayList<Map<String, String>> backgroundWork() throws Exception {
					ArrayList<Map<String, String>> subjects = null;
					NetworkConnector networkConnector = new NetworkConnector();
					CountDownLatch localCountDownLatch = new CountDownLatch(1);
					String version = ISPApplication.getInstance().getSubjectsVersion();
					QuerySubjectRequest request = new QuerySubjectRequest(version, localCountDownLatch);
					try {
						networkConnector.makeRequest(request.getUrl(), request.toString(), request);
						// Waits at most 15 seconds. The timeout is not checked separately, and
						// getResult is read either way.
						localCountDownLatch.await((long) 15, TimeUnit.SECONDS);
						subjects= request.getResult();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}finally{
						request.clearParams();
					}		
					return subjects;
				}
			};
			q.task(task.dialog(R.string.progress_loading));
		}else {
			initSubjects(subjects);
			doInit();
		}
	}
	
	/**
	 * 解析科目数据，当所属学科为选中的学校类型时，保存
	 * @param subjectsAll 所有的学科包含小学初中高中三个模块
	 */
	private void initSubjects(ArrayList<Map<String, String>> subjectsAll) {
		// Groups 0, 1 and 2 belong to codes "l", "m" and "h", and any other code falls back to
		// group 0. For example, code "h" selects subjectsAll.get(2).
		Map<String, String> subjects =subjectsAll.get(0);
		if (code.equals("l")) {
			subjects = subjectsAll.get(0);
		} else if (code.equals("m")) {
			subjects = subjectsAll.get(1);
		} else if (code.equals("h")) {
			subjects = subjectsAll.get(2);
		}
		subjectInfos = new ArrayList<SubjectInfo>();
		Iterator<Map.Entry<String, String>> iter = subjects.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String subjectCode = entry.getKey();
			String subjectName = entry.getValue();
			subjectInfos.add(new SubjectInfo(subjectCode, subjectName));
		}
	}

	/**
	 * 保存现有的科目信息，用于显示。当班级数据为空是不显示
	 */
	private void doInit(){
		selected = new SparseArray<ArrayList<ClassInfo>>();
		IdentityAuthInfo info = QueryIdentityController.getInstance().getIdentityAuthInfo();
		Teachinginfo teachinginfo = info.getTeachinginfo();
		
		// For each subject k, walks every class of every grade in the teaching info and adds each
		// class that lists subject k's code. A class is added once per matching entry. A null
		// grade info, grade list, class list or subject list is treated as empty.
		for (int k = 0; k < subjectInfos.size(); k++) {
			ArrayList<ClassInfo> classInfos=new ArrayList<ClassInfo>();
			for (int i = 0; teachinginfo!=null&&teachinginfo.getGradeinfo() != null
					&& teachinginfo.getGradeinfo().getGrades() != null
					&& i < teachinginfo.getGradeinfo().getGrades().size(); i++) {
				for (int j = 0; teachinginfo.getGradeinfo().getGrades().get(i)
						.getClasses() != null
						&& j < teachinginfo.getGradeinfo().getGrades().get(i)
								.getClasses().size(); j++) {
					for (int m = 0; teachinginfo.getGradeinfo().getGrades()
							.get(i).getClasses().get(j).getSubjects() != null
							&& m < teachinginfo.getGradeinfo().getGrades()
									.get(i).getClasses().get(j).getSubjects()
									.size(); m++) {
						if (teachinginfo.getGradeinfo().getGrades().get(i)
								.getClasses().get(j).getSubjects().get(m)
								.getSubjectcode()
								.equals(subjectInfos.get(k).getSubjectcode())) {
							classInfos.add(teachinginfo.getGradeinfo()
										.getGrades().get(i).getClasses().get(j));
						}
					}
				}
			}
			if (classInfos.size()>0) {
				selected.put(k, classInfos);
			}
		}
		
	
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		// Classes saved for the requested subject position become the starting selection;
		// otherwise the selection starts empty.
		if (selected.get(position)!=null) {
		adapter = new SubClassAdapter(context, grades,selected.get(position));
		}else {
			adapter = new SubClassAdapter(context, grades, new ArrayList<ClassInfo>());
		}
		listView.setAdapter(adapter);
	}

}
