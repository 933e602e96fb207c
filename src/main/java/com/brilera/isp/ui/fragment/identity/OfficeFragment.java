/*
 * Drives the office (organisation) part of an identity form in one of three modes picked by the
 * "type" argument: first-time authentication, editing an existing record, or read-only viewing.
 * Each mode reads the Officeinfo held on the QueryIdentityController singleton's IdentityAuthInfo
 * and fills the organisation, position, department and year views. The two editable modes keep a
 * working record in currentinfo. Picking a year, or an organisation through SelectOrganizeFragment
 * and onActivityResult, updates that record. The submit button validates the record, stores it
 * back on IdentityAuthInfo, runs doSubmit on a background task and routes by the returned code.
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
import com.brilera.isp.controller.dao.identity.Officeinfo;
import com.brilera.isp.controller.dao.identity.OrganizeInfo;
import com.brilera.isp.controller.dao.identity.SchoolInfo;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.isp.ui.activity.IdentityTeachActivity;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.dialog.DateFragmentDialog;
import com.brilera.isp.ui.dialog.WornDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.Calendar;

public class OfficeFragment extends BaseFragment {
	/**
	 * Working record edited by the form and submitted. bindErecord and bindAuth assign the
	 * Officeinfo they receive without making a copy here, so setters act on whatever object
	 * getOfficeinfo returned. In edit mode it stays null when no record exists, until a year or an
	 * organisation is picked.
	 */
	private Officeinfo currentinfo;
	/**
	 * Request code for the organisation picker; onActivityResult matches it to take the chosen
	 * org.
	 */
	protected static final int SELECTORG = 4;

	@Override
	public int layoutId() {
		return R.layout.layout_identityteacher3;
	}
    
	  public static final int TYPEAUTH=1;//身份认证
	  public static final int TYPEERECORD=2;//编辑记录
	  public static final int TYPEVIEW=3;//查看
	  
	@Override
	protected void setupUI(View view,Bundle savedInstanceState) throws Exception {
		// Mode comes from the "type" argument; a value other than the three TYPE constants leaves
		// the layout unbound.
		int type=getArguments().getInt("type");
		IdentityAuthInfo authInfo = QueryIdentityController.getInstance()
				.getIdentityAuthInfo();
		// May be null when no office record exists; each bind method handles that case on its own.
		Officeinfo officeinfo = authInfo.getOfficeinfo();
		switch (type) {
		case TYPEAUTH:
			bindAuth(officeinfo);
			break;
		case TYPEERECORD:
			bindErecord(officeinfo);
			break;
		case TYPEVIEW:
			bindViewinfo(officeinfo);
			break;
		default:

			break;
		}
	}

	/**
	 * Read-only mode: every field is filled and disabled, and back simply finishes the host
	 * activity. With no Officeinfo the fields keep whatever the layout defines.
	 */
	private void bindViewinfo(Officeinfo officeinfo) {
		q.id(R.id.header).text("机构信息");
		q.id(R.id.btn_back).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		if (officeinfo != null) {
			IdentityAuthInfo authInfo = QueryIdentityController.getInstance()
					.getIdentityAuthInfo();
			int identity = authInfo.getUseridentity();
			// identity 4 is handled like identity 3 (organisation taken from the teaching school)
			if(identity==4){
				identity=3;
			}
			// For identity 3, and 4 remapped above, the organisation shown is the teaching
			// school's name rather than officeinfo's own organisation.
			if(3==identity){
				q.id(R.id.textorganize).text(authInfo.getTeachinginfo().getSchoolInfo().getSchoolname()).enabled(false);
			}else{
				q.id(R.id.textorganize).text(officeinfo.getOrganize().getOrgname()).enabled(false);

			}
			q.id(R.id.editposition).text(officeinfo.getPostion()).enabled(false);
			q.id(R.id.editdepart).text(officeinfo.getOfficedept()).enabled(false);
			// Only the first four characters of the stored date are shown, so both "2015" and
			// "2015-09-01" display as "2015年".
			String date=officeinfo.getOfficedate().substring(0, 4);
			q.id(R.id.editdate).text(date.concat("年")).enabled(false);
		}
	}

	/**
	 * Edit mode: the header is a string resource id passed as the "title" argument, and fields are
	 * prefilled from the existing record. Submit sends a type taken from the "status" argument and
	 * ends at MainTabActivity on success.
	 */
	private void bindErecord(Officeinfo officeinfo) {
		int title=getArguments().getInt("title");
		q.id(R.id.header).text(title);
		q.id(R.id.btn_back).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back does not finish here. Inside IdentityAuthTeacherActivity it switches the
				// host's checked tab: to 1 when displaytype is 2, otherwise to 2. displaytype is
				// read at click time, so the assignment made after this listener is registered
				// still applies.
				if(getActivity() instanceof IdentityAuthTeacherActivity){
	                IdentityAuthTeacherActivity activity=(IdentityAuthTeacherActivity) getActivity();
	                if(displaytype==2){
	                	activity.changeChecked(1,true);
	                }else{
		                activity.changeChecked(2,true);
	                }
				}
			}
		});
		if (officeinfo != null) {
			IdentityAuthInfo authInfo = QueryIdentityController.getInstance()
					.getIdentityAuthInfo();
			int identity =authInfo.getUseridentity();
			try {
				if(identity==4){
					identity=3;
				}
				// currentinfo is set before the organisation is rewritten, so the school-derived
				// OrganizeInfo lands on the record being edited.
				currentinfo=officeinfo;
				if(3==identity){
					q.id(R.id.textorganize).text(authInfo.getTeachinginfo().getSchoolInfo().getSchoolname()).enabled(false);
					// For identity 3 the user does not choose the organisation. An OrganizeInfo is
					// built from the teaching school, mapping school code, name, city, area and
					// school type onto the org and office-type fields, so the submit check for a
					// non-null organisation passes.
					SchoolInfo techerSchoolInfo=authInfo.getTeachinginfo().getSchoolInfo();
					OrganizeInfo organizeInfoFromTeacher=new OrganizeInfo();
					organizeInfoFromTeacher.setOrgcode(techerSchoolInfo.getSchoolcode());
					organizeInfoFromTeacher.setOrgname(techerSchoolInfo.getSchoolname());
					organizeInfoFromTeacher.setCitycode(techerSchoolInfo.getCitycode());
					organizeInfoFromTeacher.setCityname(techerSchoolInfo.getCityname());
					organizeInfoFromTeacher.setAreacode(techerSchoolInfo.getAreacode());
					organizeInfoFromTeacher.setAreaname(techerSchoolInfo.getAreaname());
					organizeInfoFromTeacher.setOfficetypecode(techerSchoolInfo.getSchooltypecode() );
					organizeInfoFromTeacher.setOfficetypename(techerSchoolInfo.getSchooltypename());
					currentinfo.setOrganize(organizeInfoFromTeacher);
				}else{
					q.id(R.id.textorganize).text(officeinfo.getOrganize().getOrgname());
				}
				String date=officeinfo.getOfficedate().substring(0, 4);
				q.id(R.id.editdate).text(date.concat("年"));
				q.id(R.id.editposition).text(officeinfo.getPostion());
				q.id(R.id.editdepart).text(officeinfo.getOfficedept());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// displaytype decides which tab back returns to. Outside IdentityAuthTeacherActivity it
		// keeps its default of 0, and the back handler does not read it there.
		if(getActivity() instanceof IdentityAuthTeacherActivity){
			displaytype=((IdentityAuthTeacherActivity)getActivity()).getDisplaytype();
		}
		// Submit validates in order. With no record the click does nothing. The record must have
		// an organisation and a year, and the position and department texts must be non-empty;
		// each of these failures shows the same required-fields toast.
		q.id(R.id.btn_cancel).visible().text(R.string.newmessage_submit).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentinfo != null) {
					if (currentinfo.getOrganize() == null
							|| currentinfo.getOfficedate() == null) {
						ToastUtils.showLong(context,"请填写必填项！");
					} else {
						String position = q.id(R.id.editposition).getText()
								.toString();
						String depart = q.id(R.id.editdepart).getText()
								.toString();
						if (TextUtils.isEmpty(position)
								|| TextUtils.isEmpty(depart)) {
							ToastUtils.showLong(context,"请填写必填项！");
						} else {
							// The texts are copied into the record, and the record is put on the
							// controller's IdentityAuthInfo before the task runs, because doSubmit
							// receives only the type string.
							currentinfo.setOfficedept(depart);
							currentinfo.setPostion(position);
							// Declared final so the anonymous task can capture it.
							final int status = getArguments().getInt("status");
							QueryIdentityController.getInstance()
									.getIdentityAuthInfo()
									.setOfficeinfo(currentinfo);
							q.task(new CocoTask<Integer>() {

								@Override
								public Integer backgroundWork() throws Exception {
									// submit type follows the "status" argument: 1 -> "1", 2 -> "2", otherwise "0"
									String type = "0";
									if (status == 1) {
										type = "1";
									} else if (status == 2) {
										type = "2";
									}
									return QueryIdentityController
											.getInstance()
											.doSubmit(type);

								}

								@Override
								public void callback(Integer object) {
									super.callback(object);
									// Result codes: 0 is success, -3 shows the conflict message,
									// and anything else shows a generic failure toast.
									if (object == 0) {
										// On success, the local user row whose ispid equals the
										// current jid gets uversion set to -1 before the success
										// dialog is shown.
										String jid = ISPApplication
												.getInstance().getJid();
										String[] arg = { jid };
										ContentValues values = new ContentValues();
										values.put(
												"uversion",
												-1);
										context.getContentResolver().update(
												IspDatabaseProvider.UserInfos.CONTENT_URI,
												values,
												"ispid=?", arg);
										// Confirming the dialog opens MainTabActivity with
										// CLEAR_TOP, so activities above an existing instance are
										// removed, and then finishes this host.
										WornDialog d = WornDialog
												.newInstance(
														"提交信息成功！",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
																Intent intent = new Intent(
																		context,
																		MainTabActivity.class)
																		.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
																intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																context.startActivity(intent);
																getActivity()
																		.finish();
															}
														});
										BaseDialog.show(getActivity()
												.getSupportFragmentManager(), d);
									} else if (object == -3) {
										ToastUtils.showLong(context,R.string.submit_confict);
									} else {
										ToastUtils.showLong(context,"提交信息失败，请重试！");
									}
								}
							}.dialog(R.string.progress_loading));
						}
					}

				}
			}
		});
		// Opens SelectOrganizeFragment inside ContainerActivity for a result; the chosen org
		// arrives in onActivityResult under SELECTORG.
		q.id(R.id.textorganize).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ContainerActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("fragmentname",
						SelectOrganizeFragment.class.getName());
				startActivityForResult(intent, SELECTORG);
			}
		});
		q.id(R.id.editdate).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Creates a record on demand, so a year can be stored even when edit mode started
				// without one.
				if (currentinfo == null) {
					currentinfo = new Officeinfo();
				}
				DateFragmentDialog dialog = DateFragmentDialog
						.newInstance(new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Only the year is kept. The picked date is formatted with "yyyy",
								// so 1 Sep 2015 is shown as "2015年" and stored as officedate
								// "2015".
								Calendar calendar = Calendar.getInstance();
								calendar.set(year, monthOfYear, dayOfMonth);
								String date = DateFormatUtils
										.dateLongToString(
												calendar.getTimeInMillis(),
												"yyyy");
								q.id(R.id.editdate).text(
										date.concat("年"));
								currentinfo.setOfficedate(date);
							}
						});
				BaseDialog.show(getActivity().getSupportFragmentManager(),
						dialog);
			}
		});
	}

	/**
	 * Host display mode copied from IdentityAuthTeacherActivity by the bind methods; 2 sends back
	 * to tab 1, and any other value sends it to tab 2.
	 */
	private int displaytype;

	/**
	 * Authentication mode: the header comes from identity_title and fields are prefilled when a
	 * record exists; otherwise a fresh Officeinfo is created. A successful submit opens
	 * AuthResultFragment instead of the main tabs.
	 */
	private void bindAuth(Officeinfo officeinfo) {
		String string = getString(R.string.identity_title);
		q.id(R.id.header).text(string);
		q.id(R.id.btn_back).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(getActivity() instanceof IdentityAuthTeacherActivity){
	                IdentityAuthTeacherActivity activity=(IdentityAuthTeacherActivity) getActivity();
					if(displaytype==2){
					 activity.changeChecked(1,true);
					}else{
					activity.changeChecked(2,true);
					}
				}
			}
		});
		if (officeinfo != null) {
			try {
				String date=officeinfo.getOfficedate().substring(0, 4);
				q.id(R.id.editdate).text(
						date.concat("年"));
				q.id(R.id.editposition).text(officeinfo.getPostion());
				q.id(R.id.editdepart).text(officeinfo.getOfficedept());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// From here currentinfo is non-null, so in this mode the submit handler's null check
		// always passes.
		if (officeinfo == null) {
			officeinfo = new Officeinfo();
		}
		currentinfo=officeinfo;
		try {
			IdentityAuthInfo authInfo = QueryIdentityController.getInstance()
					.getIdentityAuthInfo();
			int identity = authInfo.getUseridentity();
			if(identity==4){
				identity=3;
			}
			if(3==identity){
			SchoolInfo techerSchoolInfo=authInfo.getTeachinginfo().getSchoolInfo();
			q.id(R.id.textorganize).text(techerSchoolInfo.getSchoolname()).enabled(false);
			OrganizeInfo organizeInfoFromTeacher=new OrganizeInfo();
			organizeInfoFromTeacher.setOrgcode(techerSchoolInfo.getSchoolcode());
			organizeInfoFromTeacher.setOrgname(techerSchoolInfo.getSchoolname());
			organizeInfoFromTeacher.setCitycode(techerSchoolInfo.getCitycode());
			organizeInfoFromTeacher.setCityname(techerSchoolInfo.getCityname());
			organizeInfoFromTeacher.setAreacode(techerSchoolInfo.getAreacode());
			organizeInfoFromTeacher.setAreaname(techerSchoolInfo.getAreaname());
			organizeInfoFromTeacher.setOfficetypecode(techerSchoolInfo.getSchooltypecode() );
			organizeInfoFromTeacher.setOfficetypename(techerSchoolInfo.getSchooltypename());
			currentinfo.setOrganize(organizeInfoFromTeacher);
			}else{
				if (officeinfo != null) {
					String name=officeinfo.getOrganize().getOrgname();
					q.id(R.id.textorganize).text(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(getActivity() instanceof IdentityAuthTeacherActivity){
			displaytype=((IdentityAuthTeacherActivity)getActivity()).getDisplaytype();
		}
		q.id(R.id.btn_cancel).visible().text(R.string.newmessage_submit).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentinfo != null) {
					if (currentinfo.getOrganize() == null
							|| currentinfo.getOfficedate() == null) {
						ToastUtils.showLong(context,"请填写必填项！");
					} else {
						String position = q.id(R.id.editposition).getText()
								.toString();
						String depart = q.id(R.id.editdepart).getText()
								.toString();
						if (TextUtils.isEmpty(position)
								|| TextUtils.isEmpty(depart)) {
							ToastUtils.showLong(context,"请填写必填项！");
						} else {
							currentinfo.setOfficedept(depart);
							currentinfo.setPostion(position);
							QueryIdentityController.getInstance()
									.getIdentityAuthInfo()
									.setOfficeinfo(currentinfo);
							q.task(new CocoTask<Integer>() {

								@Override
								public Integer backgroundWork() throws Exception {
									String type = "0";
									// The submit type is "1" when the host is
									// IdentityTeachActivity and "0" for any other host.
									if (getActivity() instanceof IdentityTeachActivity) {
										type = "1";
									}
									return QueryIdentityController
											.getInstance().doSubmit(type);
								}

								@Override
								public void callback(Integer object) {
									super.callback(object);
									if (object == 0) {
										String jid = ISPApplication
												.getInstance().getJid();
										String[] arg = { jid };
										ContentValues values = new ContentValues();
										values.put(
												"uversion",
												-1);
										context.getContentResolver().update(
												IspDatabaseProvider.UserInfos.CONTENT_URI,
												values,
												"ispid=?", arg);
										// After the same uversion reset as edit mode, success
										// opens AuthResultFragment in ContainerActivity with
										// AUTHRESULT set to 1.
										Intent intent=new Intent(context,ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
										intent.putExtra("fragmentname", AuthResultFragment.class.getName());
										intent.putExtra(AuthResultFragment.AUTHRESULT, 1);
										context.startActivity(intent);
										getActivity().finish();
									} else if (object == -3) {
										ToastUtils.showLong(context,R.string.submit_confict);
									} else {
										ToastUtils.showLong(context,"提交信息失败，请重试！");
									}
								}
							}.dialog(R.string.progress_loading));
						}
					}

				}
			}
		});
		q.id(R.id.textorganize).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ContainerActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("fragmentname",
						SelectOrganizeFragment.class.getName());
				startActivityForResult(intent, SELECTORG);
			}
		});
		q.id(R.id.editdate).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentinfo == null) {
					currentinfo = new Officeinfo();
				}
				DateFragmentDialog dialog = DateFragmentDialog
						.newInstance(new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Calendar calendar = Calendar.getInstance();
								calendar.set(year, monthOfYear, dayOfMonth);
								String date = DateFormatUtils
										.dateLongToString(
												calendar.getTimeInMillis(),
												"yyyy");
								q.id(R.id.editdate).text(
										date.concat("年"));
								currentinfo.setOfficedate(date);
							}
						});
				BaseDialog.show(getActivity().getSupportFragmentManager(),
						dialog);
			}
		});
	}

	/**
	 * Applies the organisation picked in SelectOrganizeFragment; cancelled results and other
	 * request codes change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
   if(requestCode==SELECTORG){
	   if(resultCode==Activity.RESULT_OK){
		   OrganizeInfo organizeInfo=(OrganizeInfo) data.getParcelableExtra("org");
		   if(currentinfo==null){
			   // Creates a record when edit mode started without one, so the picked org has a
			   // record to be stored on.
			   currentinfo=new Officeinfo();
		   }
		   // If the picked organisation differs from the one on the record, modifykeys is set to
		   // "y" on the shared IdentityAuthInfo. The comparison runs before the replacement below,
		   // and picking the same org leaves the flag as it was.
		   if(!Officeinfo.isTheSameOrg(currentinfo.getOrganize(),organizeInfo)){
			   QueryIdentityController.getInstance()
				.getIdentityAuthInfo().setModifykeys("y");
		   }
		   currentinfo.setOrganize(organizeInfo);
		   q.id(R.id.textorganize).text(organizeInfo.getOrgname());
	   }
   }
	}
}
