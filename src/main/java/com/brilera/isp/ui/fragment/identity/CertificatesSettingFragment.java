/*
 * Lets the user choose an ID document type and enter its number for one identity record, picked by
 * the "cardType" argument (1, 2 or 3). The fields are pre-filled from the shared IdentityAuthInfo
 * held by QueryIdentityController. On done, the code validates the input and writes it back into
 * that same object. The back and done buttons then call changeChecked on the hosting student or
 * teacher activity. The cardType and cardTypeNo fields are shared: the type picker dialog updates
 * them and the done handler reads them.
 */
package com.brilera.isp.ui.fragment.identity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.Guarderinfo;
import com.brilera.isp.controller.dao.identity.IdentityUserInfo;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;

/**
 * 选择证件
 */
public class CertificatesSettingFragment extends BaseFragment {

	/**
	 * Display name of the chosen document type, written to the model on done.
	 */
	private String cardType;
	/**
	 * Type code as a string; "10" switches on ID card validation and derives sex and birthday from
	 * the number.
	 */
	private String cardTypeNo;
	private TextView mCardTypeText;
	private EditText mCardContentEdit;
	/**
	 * Step passed to changeChecked; it stays at its last value (initially 0) when the type is not
	 * 1, 2 or 3.
	 */
	private int backCheckId;
	private boolean isChanged;

	@Override
	public int layoutId() {
		return R.layout.layout_identityauth4;
	}

	/**
	 * Copies the stored type name and code into the fields as well as the views, so pressing done
	 * without reopening the picker saves the existing type unchanged.
	 */
	private void setUserInfo(IdentityUserInfo userInfo, int type) {
		cardType = userInfo.getIdNoTypeName(getActivity(), type);
		cardTypeNo = userInfo.getIdNoTypeCode();
		mCardTypeText.setText(cardType);
		mCardContentEdit.setText(userInfo.getIdno());
	}

	private void setGuardianInfo(Guarderinfo gradeinfo) {
		cardType = gradeinfo.getIdnoType(getActivity());
		cardTypeNo = gradeinfo.getIdnoTypeCode();
		mCardTypeText.setText(gradeinfo.getIdnoType(getActivity()));
		mCardContentEdit.setText(gradeinfo.getIdno());
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		final IdentityAuthInfo authInfo = QueryIdentityController.getInstance()
				.getIdentityAuthInfo();
		isChanged = false;
		// With no "cardType" key this is 0: nothing is pre-filled, the picker uses the teacher
		// arrays, and done saves nothing but still calls changeChecked.
		final int type = getArguments().getInt("cardType");
		q.id(R.id.header).text("有效证件");
		mCardTypeText = (TextView) view.findViewById(R.id.editCertificatesType);
		mCardContentEdit = (EditText) view.findViewById(R.id.editCertificates);
		switch (type) {
		case 1:
		case 3:
			setUserInfo(authInfo.getUserInfo(), type);// 学生或老师
			break;
		case 2:
			setGuardianInfo(authInfo.getGuarderinfo());
			break;
		default:
			break;
		}
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Types 1 and 3 go back to step 1 and type 2 goes back to step 3; the model is
				// left untouched.
				switch (type) {
				case 1:
					backCheckId = 1;
					break;
				case 2:
					backCheckId = 3;
					break;
				case 3:
					backCheckId = 1;
					break;
				default:
					break;
				}
				// Any other host activity gets no callback, so the button does nothing there.
				if (getActivity() instanceof IdentityAuthStuActivity) {
					((IdentityAuthStuActivity) getActivity()).changeChecked(
							backCheckId, true);
				} else if (getActivity() instanceof IdentityAuthTeacherActivity) {
					((IdentityAuthTeacherActivity) getActivity()).changeChecked(
							backCheckId, true);
				}
			}
		});
		q.id(R.id.btn_cancel).visible().text(R.string.edit_done)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View _v) {
						// An empty type name or a blank number shows a toast and stops before any
						// validation or saving.
						if (mCardTypeText.getText().equals("")) {
							ToastUtils.showLong(context, "请选择证件类型！");
						} else if (mCardContentEdit.getText().toString().trim()
								.equals("")) {
							ToastUtils.showLong(context, "请输入证件号！！");
						} else {
							switch (type) {
							case 1:
								backCheckId = 1;
								// validateCard reads the edit box rather than cardNumber, so the
								// untrimmed text is what gets checked. It runs before the model is
								// updated, so a rejected number and type are not stored in
								// authInfo, and no return to the previous step happens.
								if (!validateCard(mCardContentEdit.getText().toString(), cardTypeNo))
									return;
								authInfo.getUserInfo().setIdNoTypeCode(cardTypeNo);
								authInfo.getUserInfo()
										.setIdNoTypeName(cardType);
								authInfo.getUserInfo()
										.setIdno(mCardContentEdit.getText().toString());
								// For any code other than "10", sex is forced to "男" and birthday
								// is cleared, because neither can be read from the number.
								if (!"10".equals(cardTypeNo)) {
									authInfo.getUserInfo().setSex("男");
									authInfo.getUserInfo().setBirthday("");
								} else {
									String sex = IDNumberUtil
											.getSex(mCardContentEdit.getText().toString());
									// Parses the birth date that IDNumberUtil returns in the
									// "yyyy年MM月dd日" pattern and reformats it. For example,
									// "2001年03月05日" becomes "2001-03-05".
									String birthday = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(IDNumberUtil.getBirth(mCardContentEdit.getText().toString()), "yyyy年MM月dd日"),"yyyy-MM-dd");
									authInfo.getUserInfo().setSex(sex);
									authInfo.getUserInfo().setBirthday(birthday);
								}
								break;
							case 2:
								backCheckId = 3;
								// A failed check returns before the guardian record is changed or
								// the activity is notified.
								if (!validateCard(mCardContentEdit.getText().toString(), cardTypeNo))
									return;
								authInfo.getGuarderinfo()
										.setIdnoType(cardType);
								authInfo.getGuarderinfo()
										.setIdnoTypeCode(cardTypeNo);
								authInfo.getGuarderinfo()
										.setIdno(mCardContentEdit.getText().toString());
								break;
							case 3:
								backCheckId = 1;
								if (!validateCard(mCardContentEdit.getText().toString(), cardTypeNo))
									return;
								// Same write-back as case 1, including the sex and birthday
								// handling.
								authInfo.getUserInfo().setIdNoTypeCode(cardTypeNo);
								authInfo.getUserInfo()
										.setIdNoTypeName(cardType);
								authInfo.getUserInfo()
										.setIdno(mCardContentEdit.getText().toString());
								if (!"10".equals(cardTypeNo)) {
									authInfo.getUserInfo().setSex("男");
									authInfo.getUserInfo().setBirthday("");
								} else {
									String sex = IDNumberUtil
											.getSex(mCardContentEdit.getText().toString());
									String birthday = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(IDNumberUtil.getBirth(mCardContentEdit.getText().toString()), "yyyy年MM月dd日"),"yyyy-MM-dd");
									authInfo.getUserInfo().setSex(sex);
									authInfo.getUserInfo().setBirthday(birthday);
								}
								break;
							default:
								break;
							}
							// Runs only after a case has saved successfully or when the type has
							// no case; a validation failure has already returned.
							if (getActivity() instanceof IdentityAuthStuActivity) {
								((IdentityAuthStuActivity) getActivity())
										.changeChecked(backCheckId, true);
							} else if (getActivity() instanceof IdentityAuthTeacherActivity) {
								((IdentityAuthTeacherActivity) getActivity())
										.changeChecked(backCheckId, true);
							}
						}
					}
				});
		mCardTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] cardName;
				int[] cardNo;
				// Each type has its own pair of name and code arrays. The two arrays in a pair
				// must be the same length and in the same order, because one index reads both.
				if (type == 1) {
					cardName = getResources()
							.getStringArray(R.array.cardTypeName);
					cardNo = getResources().getIntArray(R.array.cardTypeNo);
				} else if (type == 2) {
					cardName = getResources().getStringArray(
							R.array.guardercardTypeName);
					cardNo = getResources()
							.getIntArray(R.array.guardercardTypeNo);
				} else {
					cardName = getResources().getStringArray(
							R.array.teachercardTypeName);
					cardNo = getResources()
							.getIntArray(R.array.teachercardTypeNo);
				}
				// Final copies captured by the dialog listener below.
				final int[] finalCardNo = cardNo;
				final String[] finalCardName = cardName;
				ListDialog dialog = ListDialog.newInstance(cardName, "选择证件类型",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isChanged = true;
								// Stores the integer code as a string so the "10" comparisons
								// elsewhere match it; only the fields and label change until done
								// is pressed.
								cardTypeNo = String.valueOf(finalCardNo[which]);
								cardType = finalCardName[which];
								mCardTypeText.setText(finalCardName[which]);
							}

						});
				BaseDialog.show(getActivity().getSupportFragmentManager(),
						dialog);
			}
		});
	}

	/**
	 * 验证证件号码，证件类别为 10 时按身份证号码校验
	 */
	private boolean validateCard(String cardNumber,String cardType) {
		// Only code "10" is checked, and it uses the edit box's current text; every other type
		// passes.
		boolean checkPass = true;
		// 身份证
		if ("10".equals(cardType)) {
			if (TextUtils.isEmpty(mCardContentEdit.getText())
					|| !IDNumberUtil.IDCardValidate(mCardContentEdit.getText()
							.toString())) {
				ToastUtils.showLong(context, "请输入正确的身份证号码！");
				checkPass = false;
			}
		}
		return checkPass;
	}
}
