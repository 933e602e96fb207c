/*
 * Collects and checks the personal details for step one of a three-step identity check, prefilled
 * from the IdentityAuthInfo held by the QueryIdentityController singleton. Sex and birth date are
 * edited through dialogs that write straight back into their text views, and onDateSet receives
 * the date picker's result. The next button checks fields in order: required fields, name length,
 * ID number, phone and email. The first failure shows a toast and stops; otherwise a new
 * IdentityUserInfo is stored through the singleton and the host activity is asked to change step.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.IdentityUserInfo;
import com.brilera.isp.ui.activity.IdentityAuthActivity;
import com.brilera.isp.ui.activity.LoginActivity;
import com.brilera.isp.ui.dialog.DateFragmentDialog;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.ToastUtils;

import java.util.Calendar;

/**
 * 用户信息认证
 */
public class AuthUserFragment extends BaseFragment implements
		DatePickerDialog.OnDateSetListener {

	@Override
	public int layoutId() {
		return R.layout.layout_identityauth;
	}

	@Override
	protected void setupUI(View paret, Bundle savedInstanceState)
			throws Exception {
		String tittle = getString(R.string.identity_title) + "(1/3)";
		q.id(R.id.header).text(tittle);
		// Back leaves the flow entirely: it starts LoginActivity and finishes the host activity.
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, LoginActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				context.startActivity(intent);
				getActivity().finish();
			}
		});
		String str = getString(R.string.identity_selfauth);
		CharSequence selfauthtxt = getColortext(str, 31, 43, getResources()
				.getColor(R.color.scn_blue));
		q.id(R.id.selfinfo).text(selfauthtxt);
		final IdentityAuthInfo authinfo = QueryIdentityController.getInstance()
				.getIdentityAuthInfo();
		final IdentityUserInfo userInfo = authinfo.getUserInfo();
		final int auditstatus = authinfo.getAuditstatus();
		String cardid = authinfo.getCardno();
		q.id(R.id.educard).text(cardid);
		q.id(R.id.educardphone).text(authinfo.getBindmobile());
		q.id(R.id.editusername).text(userInfo.getUsername());
		// The ID field is locked only when a first-pass time exists and auditstatus is not 11; in
		// every other case it stays editable.
		if (userInfo != null
				&& !TextUtils.isEmpty(userInfo.getFirstpasstime())
				&& auditstatus != 11) {
			q.id(R.id.editcardid).enabled(false);
		} else {
			q.id(R.id.editcardid).enabled(true);
		}
		if (!TextUtils.isEmpty(userInfo.getIdno()))
			q.id(R.id.editcardid).text(userInfo.getIdno());
		String birthstring = userInfo.getBirthday();
		String idcardnumber = userInfo.getIdno();// 身份证
		String sfz = "";// 身份证
		// The ID number feeds the birth-date and sex fallbacks only when the id type code is "10";
		// otherwise IDNumberUtil is given sfz, which stays "".
		if (userInfo.getIdNoTypeCode().equals("10")) {
			sfz = idcardnumber;
		}
		String sex = userInfo.getSex();
		if (TextUtils.isEmpty(birthstring)) {
			q.id(R.id.editbith).text(IDNumberUtil.getBirth(sfz));
		} else {
			// Stored birthdays are yyyy-MM-dd and are shown as yyyy年MM月dd日, so 1990-05-03 becomes
			// 1990年05月03日; the next button converts back the other way.
			String birthstring2 = DateFormatUtils.dateLongToString(
					DateFormatUtils.dateStringToLong(birthstring, "yyyy-MM-dd"),
					"yyyy年MM月dd日");
			q.id(R.id.editbith).text(birthstring2);
		}
		if (TextUtils.isEmpty(sex)) {
			String sexstring = IDNumberUtil.getSex(sfz);
			// When sex is neither stored nor derivable from the ID, the field falls back to "男",
			// the second entry of the dialog's array.
			if (TextUtils.isEmpty(sexstring)) {
				q.id(R.id.editsex).text("男");
			} else {
				q.id(R.id.editsex).text(sexstring);
			}
		} else {
			q.id(R.id.editsex).text(sex);
		}
		q.id(R.id.editsex).clicked(new View.OnClickListener() {
			// The dialog's position "which" indexes this array, so 0 picks 女 and 1 picks 男.
			private String[] sexs = new String[] { "女", "男" };

			@Override
			public void onClick(View v) {
				final ListDialog mDialog = ListDialog.newInstance(sexs, "选择性别",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								q.id(R.id.editsex)
										.text(sexs[which]);
							}
						});
				BaseDialog.show(getActivity().getSupportFragmentManager(),
						mDialog);

			}
		});
		q.id(R.id.editbith).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateFragmentDialog mDatedialogFragment = DateFragmentDialog
						.newInstance(AuthUserFragment.this);
				BaseDialog.show(getActivity().getSupportFragmentManager(),
						mDatedialogFragment);
			}
		});
		q.id(R.id.editphone).text(userInfo.getLinkmobile());
		q.id(R.id.editemail).text(userInfo.getEmail());
		q.id(R.id.btn_cancel).visible()
				.text(R.string.nextbuttontext)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String username = q.id(R.id.editusername)
								.getText().toString();
						String sex = q.id(R.id.editsex).getText()
								.toString();
						String bith = q.id(R.id.editbith)
								.getText().toString();
						String phone = q.id(R.id.editphone)
								.getText().toString();
						String email = q.id(R.id.editemail)
								.getText().toString();
						if (TextUtils.isEmpty(username)
								|| TextUtils.isEmpty(bith)
								|| TextUtils.isEmpty(sex)) {
							ToastUtils.showLong(context, "请填写必填项！");
						} else {
							// Length counts each multi-byte character as two units: with the
							// default UTF-8 a CJK character is 3 bytes, so for 张三 bytes=6,
							// chineselength=(6-2)/2=2, january=0, chineses=4, while "ab" gives 2;
							// the allowed range is 2 to 40.
							byte[] bytes = username.getBytes();
							int length = bytes.length;
							int chineselength = (length - username.length()) / 2;
							int january = username.length() - chineselength;// 去掉汉字长度
							int chineses = january + chineselength * 2;
							if (chineses < 2) {
								ToastUtils.showLong(context,
										"用户名长度不能短于2个字符或1个汉字！");
							} else if (chineses > 40) {
								ToastUtils.showLong(context,
										"用户名长度不能长于40个字符或20个汉字！");
							} else {
								String cardId = q
										.id(R.id.editcardid).getText()
										.toString();
								if (TextUtils.isEmpty(cardId)
										|| !IDNumberUtil
												.IDCardValidate(cardId)) {
									ToastUtils.showLong(context, "请输入正确的身份证号码！");
								} else {
									// Converts the displayed date back to yyyy-MM-dd, the format
									// that setupUI reads.
									String birthString = DateFormatUtils
											.dateLongToString(
													DateFormatUtils
															.dateStringToLong(
																	bith,
																	"yyyy年MM月dd日"),
													"yyyy-MM-dd");// 注意字符间不要空格
									IdentityUserInfo userInfo2 = new IdentityUserInfo();
									userInfo2.setIdno(cardId);
									userInfo2.setUsername(username);
									userInfo2.setBirthday(birthString);
									userInfo2.setSex(sex);
									userInfo2.setFirstpasstime(userInfo.getFirstpasstime());
									// The phone must be non-empty, pass isGlobalPhoneNumber and be
									// exactly 11 characters after trimming; an empty phone gets
									// the required-field toast, anything else the invalid-number
									// toast.
									if (TextUtils.isEmpty(phone)
											|| !PhoneNumberUtils
													.isGlobalPhoneNumber(phone)
											|| phone.trim().length() != 11) {
										if (TextUtils.isEmpty(phone)) {
											ToastUtils.showLong(context,
													"请填写必填项！");
										} else {
											ToastUtils.showLong(context,
													"请填写正确的手机号码！");
										}
									} else {
										userInfo2.setLinkmobile(phone);
										if (email.indexOf("@") > 0
												&& email.indexOf(".") > 0) {
											userInfo2.setEmail(email);
										} else if (TextUtils.isEmpty(email)) {
											userInfo2.setEmail("");
										} else {
											ToastUtils.showLong(context,
													"请填写正确的邮箱地址！");
											return;
										}
										// modifykeys becomes "y" when the name or ID differs from
										// the prefilled record; nothing here sets it back.
										if(!userInfo2.getUsername().equals(userInfo.getUsername())||!userInfo2.getIdno().equals(userInfo.getIdno())){
											authinfo.setModifykeys("y");
										}
										QueryIdentityController
												.getInstance()
												.getIdentityAuthInfo()
												.setUserInfo(userInfo2);
										// changeChecked(2, false) is only called when the host is
										// an IdentityAuthActivity; under any other host the record
										// is stored but no step change happens.
										if (getActivity() instanceof IdentityAuthActivity) {
											((IdentityAuthActivity) getActivity())
													.changeChecked(2, false);
										}
									}

								}
							}
						}
					}
				});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// Calendar months are zero-based like DatePicker's monthOfYear, so the value passes
		// through unchanged; the current time of day stays set, but the format keeps only the
		// date.
		Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth);
		String date = DateFormatUtils.dateLongToString(c.getTimeInMillis(),
				"yyyy年MM月dd日");
		q.id(R.id.editbith).text(date);

	}
}
