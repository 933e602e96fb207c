/*
 * Shows and edits a teacher's teaching details (school, grades and classes, subjects per class,
 * and starting year) in one of three modes chosen by the "type" argument: an authentication form,
 * a record form or a read-only view. setupUI reads the stored Teachinginfo from
 * QueryIdentityController and starts a grade lookup for its school when both school codes are
 * present. It then gets the subject list from the application cache or the network, and only after
 * that does doInit bind the chosen mode. The two editable modes open chooser screens through
 * ContainerActivity, and onActivityResult merges each returned choice into currentInfo, clearing
 * the choices that depend on it and recording "y" through setModifykeys when a choice differs. The
 * confirm button checks currentInfo and stores it back on the shared IdentityAuthInfo. It then
 * either moves the host activity to another step or calls doSubmit and acts on the integer it
 * returns.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.Gradeinfo;
import com.brilera.isp.controller.dao.identity.SchoolInfo;
import com.brilera.isp.controller.dao.identity.SubjectInfo;
import com.brilera.isp.controller.dao.identity.Teachinginfo;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.QuerySubjectRequest;
import com.brilera.isp.network.identity.QueryGradesRequest;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.isp.ui.activity.IdentityTeachActivity;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.dialog.DateFragmentDialog;
import com.brilera.isp.ui.dialog.WornDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TeachingFragment extends BaseFragment 
{
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
	 * school chooser, 2 for classes and 3 for subjects.
	 */
	public static final int SELECTSCHOOL = 1;
	public static final int SELECTCLASS = SELECTSCHOOL + 1;
	public static final int SELECTSUBJECT = SELECTCLASS + 1;
	
	/**
	 * Values of the "type" fragment argument, which doInit maps to bindAuth, bindErecord and
	 * bindViewinfo in that order.
	 */
	public static final int TYPEAUTH = 1;
	public static final int TYPEERECORD = 2;
	public static final int TYPEVIEW = 3;
	
	/**
	 * Read from the host activity only when it is an IdentityAuthTeacherActivity, and otherwise
	 * left at 0. A value of 1 switches the confirm button to the submit label, and 3 makes
	 * confirming call changeChecked instead of submitting.
	 */
	private int displaytype;
	private int type;
	/**
	 * Stored teaching info read in setupUI. currentInfo starts as this same object, so edits made
	 * through currentInfo, such as a new work date or grade info, also change this object.
	 */
	private Teachinginfo teachinginfo;
	/**
	 * Grades offered for the chosen school. QueryGradesTask fills it, and a new school choice
	 * clears it. It is separate from currentInfo's grade info, which holds what the user actually
	 * picked, and the class chooser will not open while it is null.
	 */
	private Gradeinfo gradeinfo;
	private Teachinginfo currentInfo;
	/**
	 * Table of subject codes and names built by initSubjects. bindViewinfo and bindErecord use it
	 * to turn stored subject codes into names; while it is empty, their subject text holds only
	 * spaces.
	 */
	private ArrayList<SubjectInfo> subjectInfos = new ArrayList<SubjectInfo>();
	/**
	 * School type code of the stored school, set in setupUI before initSubjects runs; initSubjects
	 * adds nothing while it is null.
	 */
	private String code;
	
	@Override
	public int layoutId() 
	{
		return R.layout.layout_identityteacher2;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)throws Exception 
	{
		IdentityAuthInfo identityAuthInfo = QueryIdentityController.getInstance().getIdentityAuthInfo();
		teachinginfo = identityAuthInfo.getTeachinginfo();
		currentInfo = teachinginfo;
		// The grade lookup runs only when the stored info has a school with a non-empty school
		// code and a non-empty school type code, because QueryGradesTask needs both. code is
		// assigned here, before the subject branch below, so that initSubjects can pick the
		// matching subject table.
		if(teachinginfo != null && teachinginfo.getSchoolInfo() != null && !teachinginfo.getSchoolInfo().getSchoolcode().equals("") && !teachinginfo.getSchoolInfo().getSchooltypecode().equals(""))
		{
			code = teachinginfo.getSchoolInfo().getSchooltypecode();
			QueryGradesTask task = new QueryGradesTask(teachinginfo.getSchoolInfo().getSchoolcode(),teachinginfo.getSchoolInfo().getSchooltypecode());
			q.task(task);
		}
		
		// The subject list is cached on the application; when absent it is fetched once and
		// stored if received, and both paths end in doInit, preceded by initSubjects whenever a
		// subject list is available.
		ArrayList<Map<String, String>> subjects = ISPApplication.getInstance().getSubject();
		if(subjects == null)
		{
			CocoTask<ArrayList<Map<String, String>>> task = new CocoTask<ArrayList<Map<String, String>>>()
			{

				@Override
				public void callback(ArrayList<Map<String, String>> object) 
				{
					super.callback(object);
					if(object != null)
					{
						ISPApplication.getInstance().setSubject(object);
						initSubjects(object);
					}
					doInit();
				}

				@Override
				public ArrayList<Map<String, String>> backgroundWork()throws Exception 
				{
					NetworkConnector nc = new NetworkConnector();
					// The latch is handed to the request, and await below blocks until it is
					// counted down or the timeout passes; counting it down is left to the request.
					CountDownLatch cdl = new CountDownLatch(1);
					String version = ISPApplication.getInstance().getSubjectsVersion();
					QuerySubjectRequest qsr = new QuerySubjectRequest(version, cdl);
					try
					{
						nc.makeRequest(qsr.getUrl(), qsr.toString(), qsr);
						// Waits at most 15 seconds; on timeout getResult is read anyway and may be
						// null, which the callback neither caches nor hands to initSubjects.
						cdl.await(15, TimeUnit.SECONDS);
						return qsr.getResult();
					} catch (IOException e) 
					{
						e.printStackTrace();
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}finally
					{
						// The request parameters are cleared whether the call returned a result,
						// threw an IOException or was interrupted.
						qsr.clearParams();
					}
					// Reached only after one of the caught exceptions, so the callback receives
					// null, caches nothing and goes straight to doInit.
					return null;
				}
			};
			q.task(task.dialog(R.string.progress_loading));
		}else
		{
			// Cached list: the subjects are loaded before binding, so the view and record modes
			// can map subject codes to names.
			initSubjects(subjects);
			doInit();
		}
	}
	
	/**
	 * 判断选择的科目是否有效。
	 */
	private boolean isSelectSubjectsOK(Teachinginfo teach){
		// Returns true only when every class in every grade has a non-null subject list whose
		// entries all carry a non-empty subject code. An empty grade list, or a class with an
		// empty subject list, passes. Example: classes A (subjects with codes) and B (null
		// subjects); at B, isall becomes false, the break leaves the class loop, and the check at
		// the top of the next grade ends the outer loop, so false is returned. Callers check that
		// the grade info exists before calling.
		ArrayList<Grade> grades = teach.getGradeinfo().getGrades();
		boolean isall = true;
		for(Grade grade : grades){
			if(!isall) break;
			ArrayList<ClassInfo> classes = grade.getClasses();
			for(int i = 0; i < classes.size(); i++){
				ClassInfo classInfo = classes.get(i);
				ArrayList<SubjectInfo> subjects = classInfo.getSubjects();
				if(subjects == null){//没有选择科目
					isall = false;
					break;
				}
				for(int j = 0; j < subjects.size() && isall; j++){
					SubjectInfo subjectInfo = subjects.get(j);
					String subjectcode = subjectInfo.getSubjectcode();
					if(TextUtils.isEmpty(subjectcode)){
						isall = false;
						break;
					}
				}
			}
		}
		return isall;
	}

	/**
	 * 只显示信息界面
	 */
	private void bindViewinfo(Teachinginfo teachinginfo1)
	{
		q.id(R.id.header).text("任教信息");
		q.id(R.id.btn_back).clicked(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// In view mode, back just finishes the host activity, while both editable modes
				// instead call changeChecked(1, true) on an IdentityAuthTeacherActivity host.
				getActivity().finish();
			}
		});
		
		try 
		{
			if(teachinginfo1 != null)
			{
				if(teachinginfo1.getSchoolInfo() != null)
					q.id(R.id.textschool).text(teachinginfo1.getSchoolInfo().getSchoolname()).enabled(false);
				// The class summary is each grade's name followed directly by all of its class
				// names with no separator, then one space. For example, grade "G1" with classes
				// "A" and "B" plus grade "G2" with class "C" gives "G1AB G2C ".
				String classname = "";
				for(int i = 0;teachinginfo1.getGradeinfo()!=null && i<teachinginfo1.getGradeinfo().getGrades().size();i++)
				{
					classname += teachinginfo1.getGradeinfo().getGrades().get(i).getGradename();
					for(int j = 0;j<teachinginfo1.getGradeinfo().getGrades().get(i).getClasses().size();j++)
						classname += teachinginfo1.getGradeinfo().getGrades().get(i).getClasses().get(j).getClassname();
					classname += " ";
				}
				q.id(R.id.textclass).text(classname).enabled(false);
				
				String subjectname = "";
				//按科目code在本地科目列表中查找科目名称
				for(int i = 0;teachinginfo1.getGradeinfo()!=null && i<teachinginfo1.getGradeinfo().getGrades().size();i++)
				{
					for(int j = 0;j<teachinginfo1.getGradeinfo().getGrades().get(i).getClasses().size();j++)
					{
						for(int k = 0;k<teachinginfo1.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().size();k++)
						{
							for(int m = 0;m<subjectInfos.size();m++)
							{
								if(subjectInfos.get(m).getSubjectcode().equals(teachinginfo1.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().get(k).getSubjectcode()))
								{
									// A name is added only when it is not already a substring of
									// the text built so far, so a subject taught in several
									// classes shows once. A space follows every class even when no
									// name matched, so the text can end in several spaces or hold
									// nothing but spaces.
									if(!subjectname.contains(subjectInfos.get(m).getSubjectname()))
										subjectname += subjectInfos.get(m).getSubjectname();
									break;
								}
							}
						}
						subjectname += " ";
					}
				}
				q.id(R.id.textsubject).text(subjectname).enabled(false);
				// The stored work date must start with at least four characters. A null or shorter
				// value throws, and the catch below ends the binding at that point.
				String year = teachinginfo1.getWorkdate().substring(0,4);
				q.id(R.id.editdate).text(year.concat("年")).enabled(false);
			}
		}catch(Exception e)
		{
			// Any failure while building the texts is only printed; the steps after the failing
			// one are skipped.
			e.printStackTrace();
		}
	}
	/**
	 * 信息记录界面
	 */
	private void bindErecord(Teachinginfo teachinginfo1)
	{
		// Unlike the other modes, the header comes from the int "title" argument, which is used as
		// a string resource.
		int title = getArguments().getInt("title");
		q.id(R.id.header).text(title);
		q.id(R.id.btn_back).clicked(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(getActivity() instanceof IdentityAuthTeacherActivity)
					((IdentityAuthTeacherActivity)getActivity()).changeChecked(1,true);
			}
		});
		
		if(teachinginfo1 != null)
		{
			try 
			{
				// currentInfo is pointed at the given info only when it is non-null; otherwise it
				// keeps the value set in setupUI.
				currentInfo = teachinginfo1;
				if(currentInfo.getSchoolInfo() != null)
					q.id(R.id.textschool).text(currentInfo.getSchoolInfo().getSchoolname());
				// The class summary is built as in bindViewinfo, but only when the grade list
				// exists.
				if(currentInfo.getGradeinfo() != null && currentInfo.getGradeinfo().getGrades() != null)
				{
					String classname = "";
					for(int i = 0;currentInfo.getGradeinfo()!=null  && currentInfo.getGradeinfo().getGrades() != null &&  i<currentInfo.getGradeinfo().getGrades().size();i++)
					{
						classname += currentInfo.getGradeinfo().getGrades().get(i).getGradename();
						for(int j = 0;j<currentInfo.getGradeinfo().getGrades().get(i).getClasses().size();j++)
							classname += currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getClassname();
						classname += " ";
					}
					q.id(R.id.textclass).text(classname);
				}
				
				if(currentInfo.getGradeinfo() != null && currentInfo.getGradeinfo().getGrades() != null)
				{
					String subjectname = "";
					//按科目code在本地科目列表中查找科目名称
					for(int i = 0;i<currentInfo.getGradeinfo().getGrades().size();i++)
					{
						for(int j = 0;j<currentInfo.getGradeinfo().getGrades().get(i).getClasses().size();j++)
						{
							for(int k = 0;k<currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().size();k++)
							{
								for(int m = 0;m<subjectInfos.size();m++)
								{
									// Names are looked up in subjectInfos as in bindViewinfo;
									// currentInfo and teachinginfo1 refer to the same object at
									// this point.
									if(subjectInfos.get(m).getSubjectcode().equals(teachinginfo1.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().get(k).getSubjectcode()))
									{
										if(!subjectname.contains(subjectInfos.get(m).getSubjectname()))
											subjectname += subjectInfos.get(m).getSubjectname();
										break;
									}
								}
							}
							subjectname += " ";
						}
					}
					q.id(R.id.textsubject).text(subjectname);
				}
				// Unlike view mode, a null or empty work date is skipped here instead of ending
				// the binding.
				if(teachinginfo1.getWorkdate() != null && !"".equals(teachinginfo1.getWorkdate()))
				{
					String year = teachinginfo1.getWorkdate().substring(0,4);
					q.id(R.id.editdate).text(year.concat("年"));
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		if(getActivity() instanceof IdentityAuthTeacherActivity)
			displaytype = ((IdentityAuthTeacherActivity)getActivity()).getDisplaytype();
		// The button label depends on displaytype: 1 selects the submit label and any other value
		// the next label.
		int btnres = R.string.nextbuttontext;
		if(displaytype == 1)
			btnres = R.string.newmessage_submit;
		q.id(R.id.btn_cancel).visible().text(btnres).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Checks run in this order: missing info; then a missing school, grade info or
				// grade list, a subject text that is a prompt or blank, or a work date that is
				// null or the literal "null"; then isSelectSubjectsOK. Each failure shows a toast
				// and stops the click.
				if(currentInfo == null)
				{
					ToastUtils.showLong(context, "请填写必填项！");
					return;
				}
				if(currentInfo.getSchoolInfo() == null || currentInfo.getGradeinfo() == null || currentInfo.getGradeinfo().getGrades() == null
						|| q.id(R.id.textsubject).getText().equals("选择任教科目") || q.id(R.id.textsubject).getText().equals("选择科目") || q.id(R.id.textsubject).getText().toString().trim().equals("")
						||currentInfo.getWorkdate() == null || currentInfo.getWorkdate().equals("null") )
				{
					ToastUtils.showLong(context, "请填写必填项！");
					return;
				}else if(!isSelectSubjectsOK(currentInfo)){
					ToastUtils.showLong(context, "您还有任教班级的科目未选择！");
					return;
				}
				final int status = getArguments().getInt("status");
				// The edited info is written back before either branch below, so the next step or
				// doSubmit reads the edited values.
				QueryIdentityController.getInstance().getIdentityAuthInfo().setTeachinginfo(currentInfo);
				// The else pairs with the displaytype check. With any other host activity, the
				// click therefore ends after storing the info.
				if(getActivity() instanceof IdentityAuthTeacherActivity)
				if(displaytype == 3)
					((IdentityAuthTeacherActivity)getActivity()).changeChecked(3,false);
				else 
				{
					q.task(new CocoTask<Integer>()
					{
	
						@Override
						public Integer backgroundWork() throws Exception 
						{
							// The "status" argument chooses the flag sent to doSubmit: 1 and 2
							// pass through as "1" and "2", and any other value becomes "0".
							String flag = "0";
							if(status == 1)
								flag = "1";
							else if(status == 2)
								flag = "2";
							return QueryIdentityController.getInstance().doSubmit(flag);
						}
						
						@Override
						public void callback(Integer object) 
						{
							super.callback(object);
							// Result 0 leads to the success dialog, -3 shows the conflict message
							// and any other value shows the failure message.
							if(object == 0)
							{
								//认证提交后将用户版本号设为-1
								String[] where = {ISPApplication.getInstance().getJid()};
								ContentValues values = new ContentValues();
								values.put("uversion", -1);
								// Only the UserInfos row whose ispid equals the current jid is
								// updated.
								context.getContentResolver().update(IspDatabaseProvider.UserInfos.CONTENT_URI, values, "ispid=?",where);
								WornDialog d = WornDialog.newInstance("提交信息成功！" , new DialogInterface.OnClickListener()
								{									
									@Override
									public void onClick(DialogInterface arg0, int arg1) 
									{
										arg0.dismiss();
										Intent it = new Intent(context, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
										// CLEAR_TOP removes the activities above an existing
										// MainTabActivity instance, and the host is then finished,
										// so the record flow is left behind.
										it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										context.startActivity(it);
										getActivity().finish();
								}});
								BaseDialog.show(getActivity().getSupportFragmentManager(), d);	
							}else if(object == -3)
							{
								ToastUtils.showLong(context, R.string.submit_confict);
							}else
								ToastUtils.showLong(context, "提交信息失败！");
						}
					}.dialog(R.string.progress_loading));
				}
			}
		});
		//选择学校
		q.id(R.id.textschool).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Opens SelectSchoolFragment inside ContainerActivity; the chosen school comes
				// back under "school" with request code SELECTSCHOOL.
				Intent it = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("fragmentname", SelectSchoolFragment.class.getName());
				startActivityForResult(it, SELECTSCHOOL);
			}
		});
		//选择班
		q.id(R.id.textclass).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Needs gradeinfo as well as currentInfo. Right after a school is chosen, this
				// click is refused until QueryGradesTask has stored its grades.
				if(currentInfo == null || gradeinfo == null)
				{
					ToastUtils.showLong(context,"请先选择学校！");
					return ;
				}
				Intent it = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("fragmentname", SelectGradeFragment.class.getName());
				Bundle bundle = new Bundle();
				ArrayList<Grade> infos = gradeinfo.getGrades();
				bundle.putParcelableArrayList("gradeinfo", infos);
				// The offered grades are passed twice: in a Bundle stored as the "grades" extra,
				// and through setGrades on the application.
				ISPApplication.getInstance().setGrades(infos);
				String typename = currentInfo.getSchoolInfo().getSchooltypename();
				it.putExtra("typename",typename);
				it.putExtra("grades", bundle);
				startActivityForResult(it, SELECTCLASS);	
			}
		});
		//选择科目
		q.id(R.id.textsubject).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The subject chooser receives the school type code and the picked grades. The
				// subjects picked per class come back in onActivityResult, keyed by class code.
				if(currentInfo == null || currentInfo.getGradeinfo() == null)
				{
					ToastUtils.showLong(context,"请先选择班级！");
					return ;
				}
				Intent it = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("fragmentname", SelectSubjectFragment.class.getName());
				it.putExtra("schooltypecode", currentInfo.getSchoolInfo().getSchooltypecode());
				it.putParcelableArrayListExtra("gradeinfo", currentInfo.getGradeinfo().getGrades());
				startActivityForResult(it, SELECTSUBJECT);
			}
		});
		
		//选择入职年份
		q.id(R.id.editdate).clicked(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(currentInfo == null)
				{
					ToastUtils.showLong(context,"请先选择学校！");
					return ;
				}
				DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
					{
						// Only the year of the picked day is kept. The Calendar time is formatted
						// with "yyyy", so every day in the same year stores the same four-digit
						// string as currentInfo's work date.
						Calendar c=Calendar.getInstance();
						c.set(year, monthOfYear, dayOfMonth);
						String date=DateFormatUtils.dateLongToString(c.getTimeInMillis(),"yyyy");
						q.id(R.id.editdate).text(date.concat("年"));
						currentInfo.setWorkdate(date);
					}
				};
				DateFragmentDialog dateSelDialog = DateFragmentDialog.newInstance(onDateSetListener);
				BaseDialog.show(getActivity().getSupportFragmentManager(), dateSelDialog);
			}
		});
		
	}

	/**
	 * 认证界面的bind
	 */
	private void bindAuth(Teachinginfo teachinginfo2)
	{
		// Authentication mode takes its header from the identity_title string resource.
		String title = getString(R.string.identity_title);
		
		q.id(R.id.header).text(title);
		
		q.id(R.id.btn_back).clicked(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(getActivity() instanceof IdentityAuthTeacherActivity)
					((IdentityAuthTeacherActivity)getActivity()).changeChecked(1,true);
			}
		});
		try 
		{
			if(teachinginfo2 != null)
			{
				String name = "";
				if(teachinginfo2.getSchoolInfo() != null)
					name = teachinginfo2.getSchoolInfo().getSchoolname();
				// currentInfo is replaced by the given info only when that info's school has a
				// non-empty name. This mode takes subject names straight from the stored
				// SubjectInfo entries instead of looking them up in subjectInfos, with the same
				// substring check and spaces after each class.
				if(!TextUtils.isEmpty(name))
				{
					currentInfo = teachinginfo2;
					q.id(R.id.textschool).text(name);
					String classname = "";
					for(int i = 0;currentInfo.getGradeinfo()!=null &&i<currentInfo.getGradeinfo().getGrades().size();i++)
					{
						classname += currentInfo.getGradeinfo().getGrades().get(i).getGradename();
						for(int j = 0;currentInfo.getGradeinfo().getGrades().get(i).getClasses()!=null &&j<currentInfo.getGradeinfo().getGrades().get(i).getClasses().size();j++)
							classname += currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getClassname();
						classname += " ";
					}
					q.id(R.id.textclass).text(classname);
					
					String subjectname = "";
					for(int i = 0;currentInfo.getGradeinfo()!=null &&i<currentInfo.getGradeinfo().getGrades().size();i++)
					{
						for(int j = 0;currentInfo.getGradeinfo().getGrades().get(i).getClasses()!=null &&j<currentInfo.getGradeinfo().getGrades().get(i).getClasses().size();j++)
						{
							for(int k = 0;currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects()!=null && k<currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().size();k++)
							{
								if(!subjectname.contains(currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().get(k).getSubjectname()))
									subjectname += currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().get(k).getSubjectname();
							}
							subjectname += " ";
						}
					}
					q.id(R.id.textsubject).text(subjectname);
				}
				// The work date is shown whenever it is non-empty, whether or not the school name
				// was present.
				if(!TextUtils.isEmpty(teachinginfo2.getWorkdate()))
				{
					String year = teachinginfo2.getWorkdate().substring(0,4);
					q.id(R.id.editdate).text(year.concat("年"));
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(getActivity() instanceof IdentityAuthTeacherActivity)
			displaytype = ((IdentityAuthTeacherActivity)getActivity()).getDisplaytype();
		int btnres = R.string.nextbuttontext;
		if(displaytype == 1)
			btnres = R.string.newmessage_submit;
		q.id(R.id.btn_cancel).visible().text(btnres).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(currentInfo == null)
				{
					ToastUtils.showLong(context, "请填写必填项！");
					return;
				}
				// Required here: a school, grade info, a subject text other than the prompt, "" or
				// a single space, and a non-null work date. isSelectSubjectsOK is then checked.
				if(currentInfo.getSchoolInfo() == null || currentInfo.getGradeinfo() == null
							|| q.id(R.id.textsubject).getText().equals("选择任教科目") || q.id(R.id.textsubject).getText().equals("")|| q.id(R.id.textsubject).getText().equals(" ")|| currentInfo.getWorkdate() == null)
				{
					ToastUtils.showLong(context, "请填写必填项！");
					return;
				}else if(!isSelectSubjectsOK(currentInfo)){
					ToastUtils.showLong(context, "您还有任教班级的科目未选择！");
					return;
				}
				
				QueryIdentityController.getInstance().getIdentityAuthInfo().setTeachinginfo(currentInfo);
				if(getActivity() instanceof IdentityAuthTeacherActivity)
				if(displaytype == 3)
					((IdentityAuthTeacherActivity)getActivity()).changeChecked(3,false);
				else 
				{
					q.task(new CocoTask<Integer>()
					{
	
						@Override
						public Integer backgroundWork() throws Exception 
						{
							String flag = "0";
							// The flag is "1" when the host activity is an IdentityTeachActivity
							// and "0" otherwise.
							if(getActivity() instanceof IdentityTeachActivity)
								flag = "1";
							return QueryIdentityController.getInstance().doSubmit(flag);
						}
						
						@Override
						public void callback(Integer object) 
						{
							super.callback(object);
							// On 0, uversion is reset as in record mode. Instead of a dialog,
							// AuthResultFragment is then opened through ContainerActivity with
							// AUTHRESULT set to 1, and the host activity is finished.
							if(object == 0)
							{
								//认证提交后将用户版本号设为-1
								String[] where = {ISPApplication.getInstance().getJid()};
								ContentValues values = new ContentValues();
								values.put("uversion", -1);
								context.getContentResolver().update(IspDatabaseProvider.UserInfos.CONTENT_URI, values, "ispid=?",where);
								Intent it = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								it.putExtra("fragmentname", AuthResultFragment.class.getName());
								it.putExtra(AuthResultFragment.AUTHRESULT, 1);
								context.startActivity(it);
								getActivity().finish();
							}else if(object == -3)
							{
								ToastUtils.showLong(context, R.string.submit_confict);
							}else
								ToastUtils.showLong(context, "提交信息失败！");
						}
					}.dialog(R.string.progress_loading));
				}
			}
		});
		//选择学校
		q.id(R.id.textschool).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The school, class, subject and year handlers below work as in bindErecord.
				Intent it = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("fragmentname", SelectSchoolFragment.class.getName());
				startActivityForResult(it, SELECTSCHOOL);
			}
		});
		//选择班
		q.id(R.id.textclass).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(currentInfo == null || gradeinfo == null)
				{
					ToastUtils.showLong(context,"请先选择学校！");
					return ;
				}
				Intent it = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("fragmentname", SelectGradeFragment.class.getName());
				Bundle bundle = new Bundle();
				ArrayList<Grade> infos = gradeinfo.getGrades();
				bundle.putParcelableArrayList("gradeinfo", infos);
				ISPApplication.getInstance().setGrades(infos);
				String typename = currentInfo.getSchoolInfo().getSchooltypename();
				it.putExtra("typename",typename);
				it.putExtra("grades", bundle);
				startActivityForResult(it, SELECTCLASS);
			}
		});
		//选择科目
		q.id(R.id.textsubject).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(currentInfo == null || currentInfo.getGradeinfo() == null)
				{
					ToastUtils.showLong(context,"请先选择班级！");
					return ;
				}
				Intent it = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("schooltypecode", currentInfo.getSchoolInfo().getSchooltypecode());
				it.putExtra("fragmentname", SelectSubjectFragment.class.getName());
				it.putParcelableArrayListExtra("gradeinfo", currentInfo.getGradeinfo().getGrades());
				startActivityForResult(it, SELECTSUBJECT);
			}
		});
		
		//选择入职年份
		q.id(R.id.editdate).clicked(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(currentInfo == null)
				{
					ToastUtils.showLong(context,"请先选择学校！");
					return ;
				}
				DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
					{
						Calendar c=Calendar.getInstance();
						c.set(year, monthOfYear, dayOfMonth);
						String date=DateFormatUtils.dateLongToString(c.getTimeInMillis(),"yyyy");
						q.id(R.id.editdate).text(date.concat("年"));
						currentInfo.setWorkdate(date);
					}
				};
				DateFragmentDialog dateSelDialog = DateFragmentDialog.newInstance(onDateSetListener);
				BaseDialog.show(getActivity().getSupportFragmentManager(), dateSelDialog);
			}
		});
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SELECTSCHOOL && resultCode == Activity.RESULT_OK)
		{
			SchoolInfo info = data.getParcelableExtra("school");
			if(currentInfo == null)
				currentInfo = new Teachinginfo();
			// A change is detected by comparing the toString of the old and new SchoolInfo; a
			// missing old school also counts as a change.
			if(currentInfo.getSchoolInfo() == null || !currentInfo.getSchoolInfo().toString().equals(info.toString()))
				QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
			// Picked grades and offered grades belong to the previous school, so both are dropped
			// before the new grade lookup.
			currentInfo.setGradeinfo(null);
			currentInfo.setSchoolInfo(info);
			gradeinfo = null;
			q.id(R.id.textclass).text("选择班级");
			q.id(R.id.textsubject).text("选择科目");
			q.id(R.id.textschool).text(info.getSchoolname());
			//选学校完成后发送是否有年级班级信息的请求
			QueryGradesTask task = new QueryGradesTask(info.getSchoolcode(),info.getSchooltypecode());
			q.task(task.dialog(R.string.progress_loading));
		}
		if(requestCode == SELECTCLASS && resultCode == Activity.RESULT_OK)
		{
			ArrayList<Grade> grades = data.getParcelableArrayListExtra("grades");
			// The returned grades are wrapped in a new Gradeinfo and compared with the previous
			// selection by toString. The subject choice is then reset because the classes changed.
			Gradeinfo ginfo = new Gradeinfo(grades);
			if(currentInfo.getGradeinfo() == null || !currentInfo.getGradeinfo().toString().equals(ginfo.toString()))
				QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
			currentInfo.setGradeinfo(ginfo);
			String classname = "";
			for(int i = 0;currentInfo.getGradeinfo().getGrades()!=null &&i<currentInfo.getGradeinfo().getGrades().size();i++)
			{
				classname += currentInfo.getGradeinfo().getGrades().get(i).getGradename();
				for(int j = 0;currentInfo.getGradeinfo().getGrades().get(i).getClasses()!=null &&j<currentInfo.getGradeinfo().getGrades().get(i).getClasses().size();j++)
					classname += currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getClassname();
				classname += " ";
			}
			q.id(R.id.textclass).text(classname);
			q.id(R.id.textsubject).text("选择科目");
		}
		if(requestCode == SELECTSUBJECT && resultCode == Activity.RESULT_OK)
		{
			// The subject summary is built before and after the classes are updated from the
			// result, and the modified flag is set only when the two texts differ. For example,
			// classes A and B that both have subject M give "M  ", and so does A alone with M, so
			// dropping M from B records no change.
			String subobjectclass = "";
			for(int i = 0;currentInfo.getGradeinfo().getGrades()!=null && i<currentInfo.getGradeinfo().getGrades().size();i++)
			{
				for(int j = 0;currentInfo.getGradeinfo().getGrades().get(i).getClasses()!=null && j<currentInfo.getGradeinfo().getGrades().get(i).getClasses().size();j++)
				{
					for(int k = 0;currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects()!=null && k<currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().size();k++)
					{
						if(!subobjectclass.contains(currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().get(k).getSubjectname()))
							subobjectclass += currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().get(k).getSubjectname();
					}
					subobjectclass += " ";
				}
			}
			
			for(Grade grade : currentInfo.getGradeinfo().getGrades())
			{
				ArrayList<ClassInfo> classs = grade.getClasses();
				for(int i = 0; i < classs.size(); i++){
					ClassInfo classInfo = classs.get(i);
					// Each class's subjects come from an extra named after its class code. A class
					// with no such extra gets null subjects, which isSelectSubjectsOK later
					// rejects.
					if(data.hasExtra(classInfo.getClasscode())){
						ArrayList<SubjectInfo> slist = data.getParcelableArrayListExtra(classInfo.getClasscode());
						classInfo.setSubjects(slist);
					}else{
						classInfo.setSubjects(null);
					}
				}
			}
			
			String objectclass = "";
			for(int i = 0;currentInfo.getGradeinfo().getGrades()!=null && i<currentInfo.getGradeinfo().getGrades().size();i++)
			{
				for(int j = 0;currentInfo.getGradeinfo().getGrades().get(i).getClasses()!=null && j<currentInfo.getGradeinfo().getGrades().get(i).getClasses().size();j++)
				{
					for(int k = 0;currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects()!=null && k<currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().size();k++)
					{
						if(!objectclass.contains(currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().get(k).getSubjectname()))
							objectclass += currentInfo.getGradeinfo().getGrades().get(i).getClasses().get(j).getSubjects().get(k).getSubjectname();
					}
					objectclass += " ";
				}
			}
			if(!subobjectclass.equals(objectclass))
				QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
			q.id(R.id.textsubject).text(objectclass);
		}
	}

    /**
     * Looks up a school's grades from its school code and type code, and stores a non-null result
     * in the fragment's gradeinfo. Its int field code hides the fragment's String code, so code
     * inside this class means the request's status.
     */
    class QueryGradesTask extends CocoTask<Gradeinfo>
    {
    	private String scode;
    	private String sname;
    	private int code;
    	
    	QueryGradesTask(String schoolcode,String schooltype)
    	{
    		sname = schooltype;
    		scode = schoolcode;
    	}

		@Override
		public Gradeinfo backgroundWork() throws Exception 
		{
			NetworkConnector nc = new NetworkConnector();
			CountDownLatch cdl = new CountDownLatch(1);
			QueryGradesRequest qgr = new QueryGradesRequest(scode, sname, cdl);
			nc.makeRequest(qgr.getUrl(), qgr.toString(), qgr);
			// Waits up to 15 seconds; after a timeout, the result and status are read from the
			// request as they stand. Exceptions are not caught here.
			cdl.await(15, TimeUnit.SECONDS);
			Gradeinfo g = qgr.getResult();
			code = qgr.getCode();
			return  g;
		}
    	
		@Override
		public void callback(Gradeinfo object) 
		{
			super.callback(object);
			// For a null result, a nonzero status shows the failed-to-load message and a zero
			// status shows the no-grades-found message; gradeinfo keeps its previous value.
			if(object != null)
			{
				gradeinfo = object;
			}else
				if(code != 0)
					ToastUtils.showLong(context,"获取班级信息失败，请重新选择学校！");
				else 
					ToastUtils.showLong(context,"没有找到年级，请重新选择学校！");
        }
    }

    private void doInit()
	{
		// "type" is read on every call. All three modes bind from teachinginfo, and any other
		// value binds nothing.
		type = getArguments().getInt("type");
		switch(type)
		{
		case TYPEAUTH:
			bindAuth(teachinginfo);
			break;
		case TYPEERECORD:
			bindErecord(teachinginfo);
			break;
		case TYPEVIEW:
			bindViewinfo(teachinginfo);
			break;
		}
	}
	
	private void initSubjects(ArrayList<Map<String, String>> subjects)
	{
		if(code != null)
		{
			// Picks one of the first three maps by school type code: "m" selects index 1, "h"
			// index 2, and "l" or any other value index 0. The list must hold at least as many
			// maps as the chosen index needs.
			Map<String, String> currentSubjects = subjects.get(0);
			if(code != null){
				if(code.equals("l")){
					currentSubjects = subjects.get(0);
				}else if(code.equals("m")){
					currentSubjects = subjects.get(1);
				}else if(code.equals("h")){
					currentSubjects = subjects.get(2);
				}
				
				Iterator<Map.Entry<String, String>> iter = currentSubjects.entrySet().iterator();  
				while (iter.hasNext()) 
				{  
				    Map.Entry<String, String> entry = iter.next();  
				    String subjectcode = entry.getKey();  
				    String subjectname = entry.getValue();
				    // Each entry's key becomes a subject code and its value the name. Entries are
				    // appended without clearing subjectInfos, so each call adds to what earlier
				    // calls stored.
				    subjectInfos.add(new SubjectInfo(subjectcode,subjectname));
				}
			}
		}
	}
}
