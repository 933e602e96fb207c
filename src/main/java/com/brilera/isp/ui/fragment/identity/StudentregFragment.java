/*
 * Drives the student-registration step of identity authentication: one fragment binds an editable
 * form (auth or e-record mode) or a read-only view from the StudentregInfo held by
 * QueryIdentityController. School is chosen in a separate screen whose result arrives in
 * onActivityResult, which resets grade and class and starts QueryGradesTask. That task loads the
 * school's grade list into gradeinfo; grade clicks then set currentGrade, whose classes feed the
 * class picker, so school, grade and class must be picked in that order. The next button checks
 * that school, grade, class and year are all set before writing currentInfo back to the
 * controller.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.Gradeinfo;
import com.brilera.isp.controller.dao.identity.SchoolInfo;
import com.brilera.isp.controller.dao.identity.StudentregInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.identity.QueryGradesRequest;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.IdentityAuthActivity;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.dialog.DateFragmentDialog;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The "type" argument picks one of three bindings; the grade, class and date click handlers read
 * and write the shared fields below.
 */
public class StudentregFragment extends BaseFragment {

	/**
	 * Values of the "type" argument read in setupUI; any other value binds nothing.
	 */
	public final static int TYPEAUTH = 1;
	public final static int TYPEERECORD = 2;
	public final static int TYPEVIEW = 3;

	/**
	 * Working copy that the pickers edit; it stays null until a school is known, and while null
	 * the grade, class and date clicks do nothing.
	 */
	private StudentregInfo currentInfo;
	/**
	 * Grade chosen in the grade picker, or restored by QueryGradesTask; the class picker lists its
	 * classes.
	 */
	private Grade currentGrade;

	/**
	 * Grade list of the current school as returned by QueryGradesTask; null means no school has
	 * been loaded yet.
	 */
	private Gradeinfo gradeinfo;

	/**
	 * Request code that onActivityResult matches to recognise the school selection result.
	 */
	public static final int SELECTSCHOOL = 0x01;

	@Override
	public int layoutId() {
		return R.layout.layout_identityauth2;
	}

	@Override
	protected void setupUI(View contentView, Bundle savedInstanceState)
			throws Exception {
		// The grade query below runs for every type, including the read-only view, so stored grade
		// and class can be matched again.
		int type = getArguments().getInt("type");
		IdentityAuthInfo currentAuthInfo = QueryIdentityController
				.getInstance().getIdentityAuthInfo();
		StudentregInfo studentInfo = currentAuthInfo.getStudentregInfo();

		switch (type) {
		case TYPEAUTH:
			bindAuth(studentInfo);
			break;
		case TYPEERECORD:
			bindErecord(studentInfo);
			break;
		case TYPEVIEW:
			bindViewinfo(studentInfo);
			break;

		default:
			break;
		}
		// Grades are fetched only when both the school code and the school type code are
		// non-empty, because QueryGradesTask needs both.
		if (studentInfo != null && studentInfo.getSchool() != null) {
			if (!studentInfo.getSchool().getSchoolcode().equals("")
					&& !studentInfo.getSchool().getSchooltypecode().equals("")) {

				QueryGradesTask grades = new QueryGradesTask(studentInfo
						.getSchool().getSchoolcode(), studentInfo.getSchool()
						.getSchooltypecode());
				q.task(grades);
			}
		}

	}

	/**
	 * The parameter shadows the currentInfo field, so the field stays null here and the pickers of
	 * the edit modes are never attached.
	 */
	private void bindViewinfo(final StudentregInfo currentInfo) {
		// 设置标题
		String title = getString(R.string.identity_stu);
		q.id(R.id.header).text(title);
		// 返回到选择身份信息页面
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		if (currentInfo != null && currentInfo.getSchool() != null) {
			q.id(R.id.textschool).text(currentInfo.getSchool()
					.getSchoolname()).enabled(false);
			q.id(R.id.editgrade).text(currentInfo.getGradename())
					.enabled(false);
			q.id(R.id.editclass)
					.text(currentInfo.getClassname())
					.enabled(false);
		}

		if (currentInfo != null && currentInfo.getRegdate() != null) {
			// Only the first four characters, the year, are shown; a year of "0000" is treated as
			// unset and shows an empty field.
			String Date = currentInfo.getRegdate().substring(0, 4);
			if (Date != null && Date.equals("0000")) {
				q.id(R.id.editdate).text("").enabled(false);
			} else {
				q.id(R.id.editdate).text(Date.concat("年"))
						.enabled(false);
			}

		}
	}

	/**
	 * Edit mode used for the e-record flow, titled with the caller's "title" string resource plus
	 * "(2/3)".
	 */
	private void bindErecord(final StudentregInfo studentregInfo) {
		// 设置标题
		String title = getString(getArguments().getInt("title"))
				+ "(2/3)";
		q.id(R.id.header).text(title);
		// 返回到选择身份信息页面
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hosts other than IdentityAuthStuActivity ignore the back click.
				if (getActivity() instanceof IdentityAuthStuActivity) {
					((IdentityAuthStuActivity) getActivity()).changeChecked(
							1,true);
				}
			}
		});

		// currentInfo is taken only when a school exists; otherwise the form waits for
		// onActivityResult to create a new one.
		if (studentregInfo != null && studentregInfo.getSchool() != null) {
			currentInfo = studentregInfo;
			q.id(R.id.textschool).text(studentregInfo.getSchool()
					.getSchoolname());
			q.id(R.id.editgrade).text(studentregInfo.getGradename());
			q.id(R.id.editclass).text(
					studentregInfo.getClassname());
		}

		if (studentregInfo != null && studentregInfo.getRegdate() != null) {
			String Date = studentregInfo.getRegdate().substring(0, 4);

			if (Date != null && !Date.equals("0000")) {
				q.id(R.id.editdate).text(Date.concat("年"));

			}

		}
		// 设置下一步按钮
		q.id(R.id.btn_cancel).visible()
				.text(R.string.nextbuttontext)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With currentInfo null, validation and saving are skipped and the host
						// still advances.
						if (currentInfo != null) {
							if (currentInfo.getSchool() == null
									|| currentInfo.getClassname() == null
									|| currentInfo.getGradename() == null||currentInfo.getRegdate()==null) {
								ToastUtils
										.showLong(context, "请填写必填项！");
								return;
							}
							// The edited object replaces the controller's student info, so later
							// steps read these choices.
							QueryIdentityController.getInstance()
									.getIdentityAuthInfo()
									.setStudentregInfo(currentInfo);
						}
						if (getActivity() instanceof IdentityAuthStuActivity) {
							((IdentityAuthStuActivity) getActivity())
									.changeChecked(
											3,false);
						}

					}
				});

		q.id(R.id.textschool).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens SelectSchoolFragment in ContainerActivity; the picked school comes back
				// through onActivityResult with SELECTSCHOOL.
				Intent containerIntent = new Intent(context,
						ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				containerIntent.putExtra("fragmentname",
						SelectSchoolFragment.class.getName());
				startActivityForResult(containerIntent, SELECTSCHOOL);
			}
		});

		q.id(R.id.editgrade).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentInfo != null) {
					// gradeinfo stays null until QueryGradesTask succeeds, so a toast asks for a
					// school first.
					if (gradeinfo != null) {
						final ArrayList<Grade> grades = gradeinfo.getGrades();
						String[] gradesname = new String[grades.size()];
						for (int i = 0; i < grades.size(); i++) {
							gradesname[i] = grades.get(i).getGradename();
						}
						ListDialog dialog = ListDialog.newInstance(gradesname,
								"选择年级", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										Grade grade = grades.get(which);
										
										// Marks the auth info as modified only when the picked
										// grade code differs from the stored one; picking the same
										// grade leaves the flag alone.
										if(!grade.getGradecode().equals(currentInfo.getGradecode())){
										   QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
										}
										currentInfo.setGradecode(grade
												.getGradecode());
										currentInfo.setGradename(grade
												.getGradename());
										q.id(R.id.editgrade)
												.text(grade.getGradename());
										currentGrade = grade;

									}
								});
						BaseDialog.show(
								getActivity().getSupportFragmentManager(),
								dialog);
					} else {
						ToastUtils.showLong(context,
								"请先选择学校！");
					}
				}
			}
		});
		q.id(R.id.editclass).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentInfo != null) {
					if (gradeinfo == null) {
						ToastUtils.showLong(context,
								"请先选择学校！");
					} else {
						if (currentGrade != null) {
							final ArrayList<ClassInfo> classInfos = currentGrade
									.getClasses();
							// A grade with a null class list yields an empty array, so the dialog
							// opens with no rows.
							int length = classInfos == null ? 0 : classInfos
									.size();
							String[] classnames = new String[length];
							for (int i = 0; i < length; i++) {
								classnames[i] = classInfos.get(i)
										.getClassname();
							}
							ListDialog dialog = ListDialog.newInstance(
									classnames, "选择班级",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ClassInfo classInfo = classInfos
													.get(which);
											
											// As with grades, the modified flag is set only when
											// the class code actually changes.
											if(!classInfo.getClasscode().equals(currentInfo.getClasscode())){
												QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
											}
											Log.v("devlog","name: "+classInfo.getClassname());
											Log.v("devlog","code: "+classInfo.getClasscode());
											currentInfo.setClasscode(classInfo
													.getClasscode());
											currentInfo.setClassname(classInfo
													.getClassname());
											q.id(R.id.editclass)
													.text(classInfo
															.getClassname());

										}
									});
							BaseDialog.show(
									getActivity().getSupportFragmentManager(),
									dialog);
						} else {
							ToastUtils.showLong(context,
									"请先选择年级！");
						}
					}

				}
			}
		});

		q.id(R.id.editdate).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentInfo != null) {
					DateFragmentDialog dialog = DateFragmentDialog
							.newInstance(new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									// The picker's zero-based month matches Calendar's, and
									// formatting with "yyyy" keeps only the year, so any day
									// chosen in a year stores just that four-digit year.
									Calendar newCalendar = Calendar
											.getInstance();
									newCalendar.set(year, monthOfYear,
											dayOfMonth);
									String date = DateFormatUtils
											.dateLongToString(newCalendar
													.getTimeInMillis(), "yyyy");
									q.id(R.id.editdate).text(date
											.concat("年"));
									currentInfo.setRegdate(date);

								}

							});
					BaseDialog.show(getActivity().getSupportFragmentManager(),
							dialog);
				}

			}
		});
	}

	/**
	 * Handles the school chosen in SelectSchoolFragment; other request codes or a cancelled result
	 * change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECTSCHOOL && resultCode == Activity.RESULT_OK) {
			SchoolInfo schoolInfo = data
					.getParcelableExtra("school");
			// Creating the info here is what enables the pickers when the form started with no
			// school.
			if (currentInfo == null) {
				currentInfo = new StudentregInfo();
			}if(currentInfo.getSchool()!=null&&currentInfo.getSchool().toString().equals(schoolInfo.toString())){
			}else{
				// Reached when there was no school before or the new school's toString differs
				// from the old one.
				QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
			}
			
			currentInfo.setSchool(schoolInfo);
			q.id(R.id.textschool).text(schoolInfo.getSchoolname());
			// Grade and class belong to the previous school, so both fields and currentGrade are
			// cleared before the new grade list loads.
			gradeinfo=null;
			currentGrade=null;
			q.id(R.id.editgrade).text("");
			q.id(R.id.editclass).text("");
			currentInfo.setGradename(null);
			currentInfo.setClassname(null);
			// Unlike the query in setupUI, this one runs with a loading dialog.
			QueryGradesTask grades = new QueryGradesTask(
					schoolInfo.getSchoolcode(), schoolInfo.getSchooltypecode());
			q.task(grades.dialog(R.string.progress_loading));

		}
	}

	/**
	 * Edit mode for the auth flow; the title is fixed and a null currentInfo blocks the next
	 * button.
	 */
	private void bindAuth(StudentregInfo studentregInfo) {
		// 设置标题
		String title = getString(R.string.identity_title)+ "(2/3)";
		q.id(R.id.header).text(title);
		// 返回到选择身份信息页面
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getActivity() instanceof IdentityAuthStuActivity) {
					((IdentityAuthStuActivity) getActivity()).changeChecked(
							1,true);
				}
			}
		});

		if (studentregInfo != null && studentregInfo.getSchool() != null) {
			String schoolName = studentregInfo.getSchool().getSchoolname();
			if (!TextUtils.isEmpty(schoolName)) {
				q.id(R.id.textschool).text(schoolName);
				// currentInfo is taken only when the stored school has a non-empty name.
				currentInfo = studentregInfo;
			}
			q.id(R.id.editgrade).text(studentregInfo.getGradename());
			q.id(R.id.editclass).text(
					studentregInfo.getClassname());
		}

		if (studentregInfo != null && studentregInfo.getRegdate() != null) {
			String Date = studentregInfo.getRegdate().substring(0, 4);

			if (Date != null && !Date.equals("0000")) {
				q.id(R.id.editdate).text(Date.concat("年"));

			}

		}
		// 设置下一步按钮
		q.id(R.id.btn_cancel).visible()
				.text(R.string.nextbuttontext)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (currentInfo == null) {
							ToastUtils
									.showLong(context, "请填写必填项！");
							return;
						}
						// All four fields must be non-null; grade and class names are nulled when
						// a new school or grade is chosen, which forces a fresh pick.
						if (currentInfo.getSchool() == null
								|| currentInfo.getClassname() == null
								|| currentInfo.getGradename() == null
								|| currentInfo.getRegdate() == null) {
							ToastUtils
									.showLong(context, "请填写必填项！");
							return;
						}

						QueryIdentityController.getInstance()
								.getIdentityAuthInfo()
								.setStudentregInfo(currentInfo);
						if (getActivity() instanceof IdentityAuthStuActivity) {
							((IdentityAuthStuActivity) getActivity())
									.changeChecked(
											3,false);
						}
					}
				});

		q.id(R.id.textschool).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent containerIntent = new Intent(context,
						ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				containerIntent.putExtra("fragmentname",
						SelectSchoolFragment.class.getName());
				startActivityForResult(containerIntent, SELECTSCHOOL);
			}
		});

		q.id(R.id.editgrade).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null grade list leaves the click with no effect and no toast.
				if (currentInfo != null) {
					if (gradeinfo == null) {
						ToastUtils.showLong(context,
								"请先选择学校！");
					} else {
						final ArrayList<Grade> grades = gradeinfo.getGrades();
						if (grades != null) {
							String[] gradesname = new String[grades.size()];
							for (int i = 0; i < grades.size(); i++) {
								gradesname[i] = grades.get(i).getGradename();
							}
							ListDialog dialog = ListDialog.newInstance(
									gradesname, "选择年级",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

											Grade grade = grades.get(which);
											
												// In this mode the modified flag is set only when
												// the host is IdentityAuthActivity.
												if(getActivity()instanceof IdentityAuthActivity){
											if(!grade.getGradecode().equals(currentInfo.getGradecode())){
												QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
											}
											}
											currentInfo.setGradecode(grade
													.getGradecode());
											currentInfo.setGradename(grade
													.getGradename());
											q.id(R.id.editgrade)
													.text(grade.getGradename());
											// Class lists belong to a grade, so choosing a grade
											// clears the class name and code and forces a new
											// class pick.
											q.id(R.id.editclass).text(
													"");
											currentInfo.setClassname(null);
											currentInfo.setClasscode(null);
											currentGrade = grade;

										}
									});
							BaseDialog.show(getActivity()
									.getSupportFragmentManager(), dialog);
						}
					}

				}
			}
		});
		q.id(R.id.editclass).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("devlog","enter editclass");
				if (currentInfo != null) {
					if (gradeinfo == null) {
						ToastUtils.showLong(context,
								"请先选择学校！");
					} else {
						// currentGrade is set by the grade picker or by QueryGradesTask restoring
						// the stored grade.
						if (currentGrade == null) {
							ToastUtils.showLong(context,
									"请先选择年级！");
						}else{
							final ArrayList<ClassInfo> classInfos = currentGrade
									.getClasses();
							if (classInfos != null) {
								int length = classInfos.size();

								String[] classnames = new String[length];
								for (int i = 0; i < length; i++) {
									classnames[i] = classInfos.get(i)
											.getClassname();
								}
								ListDialog dialog = ListDialog.newInstance(
										classnames, "选择班级",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ClassInfo classInfo = classInfos
														.get(which);
												
												// Same host check as for grades before setting the
												// modified flag.
												if (getActivity() instanceof IdentityAuthActivity) {
												if(!classInfo.getClasscode().equals(currentInfo.getClasscode())){
												   QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
												}
												}
												Log.v("devlog","name: "+classInfo.getClassname());
												Log.v("devlog","code: "+classInfo.getClasscode());
												currentInfo.setClasscode(classInfo
														.getClasscode());
												currentInfo.setClassname(classInfo
														.getClassname());
												q.id(R.id.editclass)
														.text(classInfo
																.getClassname());

											}
										});
								BaseDialog
										.show(getActivity()
												.getSupportFragmentManager(),
												dialog);
							}
						}
					}

				}
			}
		});

		// Year picking here works exactly as in bindErecord.
		q.id(R.id.editdate).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentInfo != null) {

					DateFragmentDialog dialog = DateFragmentDialog
							.newInstance(new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									Calendar newCalendar = Calendar
											.getInstance();
									newCalendar.set(year, monthOfYear,
											dayOfMonth);
									String date = DateFormatUtils
											.dateLongToString(newCalendar
													.getTimeInMillis(), "yyyy");
									q.id(R.id.editdate).text(date
											.concat("年"));
									currentInfo.setRegdate(date);

								}

							});
					BaseDialog.show(getActivity().getSupportFragmentManager(),
							dialog);
				}

			}
		});

	}

	/**
	 * Fetches grades for a school off the UI thread and, on the UI side, stores them in gradeinfo
	 * and tries to restore currentGrade.
	 */
	class QueryGradesTask extends CocoTask<Gradeinfo> {

		/**
		 * scode holds the school code and sname the school type code, as passed to the
		 * constructor.
		 */
		private String scode, sname;
		/**
		 * Status code from the request, read in callback to choose which failure toast to show.
		 */
		private int code;

		QueryGradesTask(String schoolcode, String schooltype) {
			this.sname = schooltype;
			this.scode = schoolcode;
		}

		@Override
		public Gradeinfo backgroundWork() throws Exception {
			// The request receives the latch and is expected to count it down when its response
			// has been handled.
			NetworkConnector connector = new NetworkConnector();
			CountDownLatch countDownLatch = new CountDownLatch(1);
			QueryGradesRequest schoolRequest = new QueryGradesRequest(scode,
					sname, countDownLatch);
			// After the request is sent the thread waits at most five seconds, then reads the
			// result whether or not the latch was released, so a slow reply gives a null result.
			connector.makeRequest(schoolRequest.getUrl(),
					schoolRequest.toString(), schoolRequest);
			// 最多等待 5 秒
			countDownLatch.await(5, TimeUnit.SECONDS);

			Gradeinfo result = schoolRequest.getResult();
			code = schoolRequest.getCode();

			return result;
		}

		/**
		 * Receives the value returned by backgroundWork.
		 */
		@Override
		public void callback(Gradeinfo object) {

			super.callback(object);

			if (object != null) {
				gradeinfo = object;
				ArrayList<Grade>grades = gradeinfo.getGrades();
				// A stored grade is restored only when both its code and its name match an entry;
				// the first such entry wins and ends the method.
				for (int i = 0; currentInfo != null && i < grades.size(); i++) {
					if (grades.get(i).getGradecode()
							.equals(currentInfo.getGradecode())) {
						if (grades.get(i).getGradename()
								.equals(currentInfo.getGradename())) {
							currentGrade = grades.get(i);
							return;
						}
					}
				}
			} else {
					  // A null result with a non-zero code shows a load-failure toast; a zero code
					  // shows that no grades were found; both ask for a school again.
					  if (code != 0) {
							ToastUtils.showLong(context,
									"获取班级信息失败，请重新选择学校！");
						} else {
							ToastUtils.showLong(context,
									"没有找到年级，请重新选择学校！");
						}

			}
		}
	}
}
