/*
 * Shows a teacher's school, start year and, for every grade, one row per class with the subjects
 * taught. The subject-name tables come from ISPApplication; when none are cached, setupUI fetches
 * them with a background CocoTask and builds the rows only in its callback, otherwise it builds
 * them at once. doInit reads Teachinginfo from QueryIdentityController and calls initClass per
 * grade, and initClass uses getsubname to turn subject codes into names through the shared
 * subjects field.
 */
package com.brilera.isp.ui.fragment.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 任教信息
 */
public class ERecordTeachingFragment extends BaseFragment {

	/**
	 * Holds savedInstanceState so doInit, which may run later from the task callback, can pass it
	 * to getLayoutInflater.
	 */
	private Bundle bundle;
	/**
	 * Subject code-to-name maps indexed by school type in getsubname; null until loaded.
	 */
	private ArrayList<Map<String,String>> subjects;

	@Override
	public int layoutId() {
		return R.layout.layout_erecordclass;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		this.bundle = savedInstanceState;
		subjects = ISPApplication.getInstance().getSubject();
		if(subjects==null){
			CocoTask<ArrayList<Map<String,String>>> task = new CocoTask<ArrayList<Map<String,String>>>() {

				@Override
				public void callback(ArrayList<Map<String,String>> result) {
					super.callback(result);
					// The result is cached before doInit so later screens can reuse the tables;
					// when the fetch yielded null, getsubname falls back to raw codes.
					ISPApplication.getInstance().setSubject(result);
					doInit();
				}

				@Override
				public ArrayList<Map<String,String>> backgroundWork() throws Exception {
					NetworkConnector networkConnector = new NetworkConnector();
					CountDownLatch upLatch = new CountDownLatch(1);
					String version = ISPApplication.getInstance().getSubjectsVersion();
					QuerySubjectRequest upRequest = new QuerySubjectRequest(version,upLatch);
					try {
						networkConnector.makeRequest(upRequest.getUrl(), upRequest.toString(), upRequest);
						// upLatch is handed to the request; the wait ends when the latch is
						// counted down or after 15 seconds, and the result is read either way. On
						// an I/O or interrupt failure the field keeps its previous value.
						upLatch.await(15, TimeUnit.SECONDS);
						subjects = upRequest.getResult();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// clearParams runs on every path, failures included.
						upRequest.clearParams();
					}
					return subjects;
				}
			};
			q.task(task.dialog(R.string.progress_loading));
		}else{
			doInit();
		}
	}
	private void initClass(Grade grade,LayoutInflater inflater,LinearLayout subjectlayout,String schooltypecode) {

		ArrayList<ClassInfo> classlist = grade.getClasses();
		if (classlist != null) {
			String gradename = grade.getGradename();
			for(ClassInfo info : classlist){
				// A 1-pixel divider goes before each class except the layout's first child, and
				// the layout is shared by all grades, so dividers also separate the last class of
				// one grade from the first of the next.
				if (subjectlayout.getChildCount() > 0){
					View line = new View(context);
					line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
					line.setBackgroundColor(getResources().getColor(R.color.bg_color));
					subjectlayout.addView(line);
				}
				View classview = inflater.inflate(R.layout.item_erecordclass, null);
				TextView classTextView = (TextView)classview.findViewById(R.id.itemclass);
				TextView subTextView = (TextView)classview.findViewById(R.id.itemsub);
				// Grade and class names are joined with no separator, and only an ismonitor value
				// of exactly "y" adds a line break and the 班主任 marker.
				String classname = gradename + info.getClassname();
				if ("y".equals(info.getIsmonitor())){
					classname = classname.concat(" \n(班主任)");
				}
				ArrayList<SubjectInfo> subjectInfos = info.getSubjects();
				String subs = "";
				if (subjectInfos != null)
				{
					int size = subjectInfos.size();
					for(int i=0;i<size;i++){
						SubjectInfo item = subjectInfos.get(i);
						// Names are joined with 、, so subjects named A and B give "A、B".
						if (!TextUtils.isEmpty(subs))
							subs = subs.concat("、");
						subs = subs.concat(getsubname(item.getSubjectcode(),schooltypecode));
					}
				}
				classTextView.setText(classname);
				subTextView.setText(subs);
				subjectlayout.addView(classview);
			}
		}
	}
	private String getsubname(String code,String schooltypecode) {
		String subname = "";
		try {
			// School types l, m and h pick the maps at index 0, 1 and 2; any other code leaves
			// subname as the empty string, so that subject shows blank rather than as its code.
			if (schooltypecode.equals("l")) {
				subname = subjects.get(0).get(code);
			} else if (schooltypecode.equals("m")) {
				subname = subjects.get(1).get(code);
			} else if (schooltypecode.equals("h")) {
				subname = subjects.get(2).get(code);
			}
		}catch (Exception e){
			e.printStackTrace();
			subname = code;
		}
		// A code missing from the chosen map also falls back to the code itself.
		if (subname == null) {
			subname = code;
		}
		return subname;
	}
	private void doInit(){
		IdentityAuthInfo identityAuthInfo = QueryIdentityController.getInstance().getIdentityAuthInfo();
		Teachinginfo teachinginfo = identityAuthInfo.getTeachinginfo();
		LayoutInflater inflater = getLayoutInflater(bundle);
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		q.id(R.id.header).text("任教信息");
		// Without teaching info, only the back button and header are set.
		if(teachinginfo!=null){
			q.id(R.id.textschool).text(teachinginfo.getSchoolInfo().getSchoolname());
			// Only the first four characters of the work date are shown, followed by 年.
			String date = teachinginfo.getWorkdate().substring(0,4);
			q.id(R.id.editdate).text(date.concat("年"));
			LinearLayout subjectlayout = (LinearLayout)q.id(R.id.subjectlayout).getView();
			ArrayList<Grade> list = teachinginfo.getGradeinfo().getGrades();
			String schooltypecode = teachinginfo.getSchoolInfo().getSchooltypecode();
			for(Grade grade : list){
				initClass(grade, inflater, subjectlayout, schooltypecode);
			}

		}
	}
}
