/*
 * Fills a teacher identity form from the identity auth info held by the QueryIdentityController
 * singleton and lets the user pick role, birth date and sex through dialogs. It then validates the
 * input and writes a new IdentityUserInfo back into that same auth info. setupUI reads the stored
 * record once, keeps the original identity code, and installs click handlers; the next-button
 * handler later compares the edited values with that snapshot to decide whether to set the
 * modified-keys flag. onDateSet receives the date picked in the DateFragmentDialog and writes it
 * in the same display pattern the submit handler parses.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.isp.ui.activity.IdentityTeachActivity;
import com.brilera.isp.ui.dialog.DateFragmentDialog;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;

import java.util.Calendar;

/**
 * 类说明 老师
 */
public class TeacherIdentityFragment extends BaseFragment implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * Role labels shown in the role picker; a stored identity code maps to index code minus one,
	 * except code 4, which shares the third label.
	 */
	private final String[] TYPENAME = new String[] { "老师", "机构人员",
			"老师及机构人员" };

	@Override
	public int layoutId() {
		return R.layout.layout_identityteacher;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		// authInfo is the one object that the role picker changes in place and the submit handler
		// saves into, so every handler sees the same instance.
		final IdentityAuthInfo authInfo = QueryIdentityController.getInstance()
				.getIdentityAuthInfo();
		final IdentityUserInfo userInfo = authInfo.getUserInfo();
		// Taken before any edits: the role picker overwrites the identity on authInfo, so this
		// copy is what lets the submit handler notice a role change.
		final int oldIndentity = authInfo.getUseridentity();
		final int auditstatus = authInfo.getAuditstatus();
		if (userInfo != null && (!TextUtils.isEmpty(userInfo.getFirstpasstime()))
				&& auditstatus != 11) {
			// 已有首次通过时间且审核状态不为11时，身份证号不可以修改
			q.id(R.id.editcardid).enabled(false);
		} else {
			q.id(R.id.editcardid).enabled(true);
		}
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getIdno())) {
			q.id(R.id.editcardid).text(userInfo.getIdno());
		}

		String title = getString(R.string.identity_title);
		q.id(R.id.header).text(title);
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		q.id(R.id.educard).text(authInfo.getCardno());
		q.id(R.id.educardphone).text(authInfo.getBindmobile());
		if (userInfo != null) {
			try {
				int indentity = authInfo.getUseridentity();
				// Codes 3 and 4 both show the third label, e.g. stored 4 becomes 3 and reads
				// TYPENAME[2]; a code outside 1 to 4 throws inside this try, so the fields below
				// stay unfilled.
				if (indentity == 4) {
					indentity = 3;
				}
				q.id(R.id.useridentity).text(TYPENAME[indentity - 1]);
				if (getActivity() instanceof IdentityAuthTeacherActivity) {
					((IdentityAuthTeacherActivity) getActivity())
							.setDisplaytype(indentity);
				}

				q.id(R.id.editusername).text(userInfo.getUsername());
				final String dd = userInfo.getBirthday();
				String idno = userInfo.getIdno();
				String shenfenzheng = "";
				// The ID number is used to derive birth and sex only when the ID type code equals
				// "10"; otherwise IDNumberUtil gets an empty string.
				if(userInfo.getIdNoTypeCode().equals("10")){ 
					shenfenzheng = idno;
				 }
				final String sex = userInfo.getSex();
				// A stored birthday is "yyyy-MM-dd" and is shown in the pattern onDateSet and the
				// submit handler use, e.g. "1990-05-03" becomes "1990年05月03日".
				if (TextUtils.isEmpty(dd)) {
					q.id(R.id.editbith).text(
							IDNumberUtil.getBirth(shenfenzheng));
				} else {
					String birth = DateFormatUtils.dateLongToString(
							DateFormatUtils.dateStringToLong(dd, "yyyy-MM-dd"),
							"yyyy年MM月dd日");
					q.id(R.id.editbith).text(birth);
				}
				// Sex falls back to the value derived from the ID number, and to "男" if that is
				// empty too.
				if (TextUtils.isEmpty(sex)) {
					String nsex = IDNumberUtil.getSex(shenfenzheng);
					if (TextUtils.isEmpty(nsex)) {
						q.id(R.id.editsex).text("男");
					} else {
						q.id(R.id.editsex).text(nsex);
					}

				} else {
					q.id(R.id.editsex).text(sex);
				}
				q.id(R.id.editphone).text(userInfo.getLinkmobile());
				q.id(R.id.editemail).text(userInfo.getEmail());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String str = getString(R.string.identity_selfinfo);
		// Colors the span between offsets 31 and 43 of the selfinfo string, so these offsets must
		// follow that resource's text.
		CharSequence selfinfo = getColortext(str, 31, 43,getResources().getColor(R.color.scn_blue));
		q.id(R.id.selfinfo).text(selfinfo);

		q.id(R.id.useridentity).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ListDialog dialog = ListDialog.newInstance(TYPENAME, "选择职业",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Dialog positions start at 0 while identity codes start at 1, and
								// the third option is stored as 4, reversing the mapping used when
								// filling the form: which 2 gives type 3, stored as 4.
								int type = which + 1;
								if (getActivity() instanceof IdentityTeachActivity) {
								((IdentityTeachActivity) getActivity()).setDisplaytype(type);
								}								
								authInfo.setUseridentity(type == 3 ? 4 : type);
								q.id(R.id.useridentity)
										.text(TYPENAME[which]);
							}
						});
				BaseDialog.show(getActivity().getSupportFragmentManager(),
						dialog);
			}
		});

		q.id(R.id.editbith).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The fragment is passed as the listener, so the chosen date arrives in onDateSet.
				DateFragmentDialog dialog = DateFragmentDialog
						.newInstance(TeacherIdentityFragment.this);
				BaseDialog.show(getActivity().getSupportFragmentManager(),
						dialog);
			}
		});
		q.id(R.id.editsex).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String[] sexs = { "女", "男" };
				ListDialog dialog = ListDialog.newInstance(sexs, "选择性别",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								q.id(R.id.editsex)
										.text(sexs[which]);
							}
						});
				BaseDialog.show(getActivity().getSupportFragmentManager(),
						dialog);
			}
		});
		// The cancel button is made visible, relabeled and used as the next button; checks run in
		// order (required fields, name length, ID number, mobile, email), and each failure shows a
		// toast and returns before anything is saved.
		q.id(R.id.btn_cancel).visible().text(R.string.nextbuttontext)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String username = q.id(R.id.editusername).getText()
								.toString();
						String sex = q.id(R.id.editsex).getText()
								.toString();
						String bith = q.id(R.id.editbith).getText()
								.toString();
						String tel = q.id(R.id.editphone).getText()
								.toString();
						String email = q.id(R.id.editemail).getText()
								.toString();
						String chars = "@.";
						if (TextUtils.isEmpty(username)
								|| TextUtils.isEmpty(bith)
								|| TextUtils.isEmpty(sex)) {

							ToastUtils.showLong(context, "请填写必填项！");

						} else {
							// 汉字按2个字符计算用户名长度
							byte[] bytes = username.getBytes();
							int dl = (bytes.length - username.length())/2;
							int shuzi = username.length()-dl;
							if((dl*2+shuzi) < 2){
								ToastUtils.showLong(context, "用户名长度不能短于2个字符或1个汉字！");
								return ;
							}else if((dl*2+shuzi) > 40){
								ToastUtils.showLong(context, "用户名长度不能长于40个字符或20个汉字！");
								return ;
							}
							// The ID number must be non-empty and pass IDCardValidate before any
							// user info is built.
							if (!TextUtils.isEmpty(q.id(R.id.editcardid)
									.getText().toString())
									&& IDNumberUtil.IDCardValidate(q
											.id(R.id.editcardid).getText()
											.toString())) {
								// Converts the display birthday back to "yyyy-MM-dd", the pattern
								// read when filling the form.
								String bith_str = DateFormatUtils.dateLongToString(
										DateFormatUtils.dateStringToLong(bith,"yyyy年MM月dd日"),"yyyy-MM-dd");
								IdentityUserInfo info = new IdentityUserInfo();
								info.setIdno(q.id(R.id.editcardid).getText().toString());
								info.setUsername(username);
								info.setBirthday(bith_str);
								info.setSex(sex);
								info.setFirstpasstime(userInfo           // 增加第一次通过的时间
										.getFirstpasstime());
								
								// The mobile must be non-empty, pass isGlobalPhoneNumber and be
								// exactly 11 characters after trimming.
								if (!TextUtils.isEmpty(tel)
										&& PhoneNumberUtils
												.isGlobalPhoneNumber(tel) && tel.trim().length() == 11) {
									info.setLinkmobile(tel);
									if (email.indexOf(chars.charAt(0)) > 0 && email.indexOf(chars.charAt(1)) > 0) {
										info.setEmail(email);
									} else {
										if (!TextUtils.isEmpty(email)) {
											ToastUtils.showLong(context, "请填写正确的邮箱地址！");
											return;
										}
										info.setEmail("");
									}
									
									// Read again because the role picker may have changed the
									// identity after oldIndentity was taken.
									int  newIndentity = QueryIdentityController.getInstance().getIdentityAuthInfo()
											.getUseridentity();                            // 最新身份
									if(!info.getUsername().equals(userInfo.getUsername())||
											!info.getIdno().equals(userInfo.getIdno())||
											oldIndentity != newIndentity){
										authInfo.setModifykeys("y");     // 姓名、身份证号或身份有变动
									}
									// Replaces the user info on the shared auth info; this is
									// reached only when every earlier check passed.
									QueryIdentityController.getInstance()
									.getIdentityAuthInfo().setUserInfo(info);
									
									// Calls changeChecked on the hosting IdentityTeachActivity
									// with 3 when its display type is 2, otherwise with 2.
									if (getActivity() instanceof IdentityTeachActivity) {
										if(((IdentityTeachActivity) getActivity()).getDisplaytype()==2){
											((IdentityTeachActivity) getActivity())
											.changeChecked(3,false);
										}else{
											((IdentityTeachActivity) getActivity())
											.changeChecked(2,false);
										}
									} 
								} else {
									// An empty mobile shows the required-fields toast, a malformed
									// one the phone-format toast; in both cases nothing is saved.
									if (TextUtils.isEmpty(tel)) {
										info.setLinkmobile("");
										ToastUtils
												.showLong(context, "请填写必填项！");
									} else {
										ToastUtils.showLong(context,"请填正确的手机号！");
									}									
								}
								
							} else {
								ToastUtils.showLong(context,
										"请输入正确的身份证号码！");
							}

						}

					}
				});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Calendar months start at 0 like DatePicker's monthOfYear, so the value passes straight
		// through; the time-of-day fields keep their current values, which the date-only pattern
		// drops.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		String date = DateFormatUtils.dateLongToString(
				calendar.getTimeInMillis(), "yyyy年MM月dd日");
		q.id(R.id.editbith).text(date);
	}
}
