/*
 * Second registration step: it checks a user name, a password and the password confirmation, then
 * hands them to the activity's third step. Each field's result is shown on its status icon
 * (userok, passok, passokagain) and also stored as that icon's tag, either prompt_success or
 * prompt_error. gonext reads the three tags and advances only when all of them are success. The
 * name is checked locally and then for uniqueness by a blocking UniqueNameRequest in a background
 * task, both when the name field loses focus and from the next button.
 */
package com.brilera.isp.ui.fragment.reg;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.reg.UniqueNameRequest;
import com.brilera.isp.ui.activity.RegActivity;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reg2Fragment extends BaseFragment {

	private EditText user;
	private EditText pass;
	private EditText pass2;
	/**
	 * Accepts 5 to 20 characters: four to nineteen digits, lowercase letters, underscores or CJK
	 * ideographs, then a last one that is not an underscore; the lookahead rejects all-digit
	 * names. So "ab_c1" matches, while "abcd_" and "12345" do not.
	 */
	private static final String match = "^(?!\\d*$)[\\da-z_\\u4e00-\\u9fa5]{4,19}[\\da-z\\u4e00-\\u9fa5]$";

	@Override
	public int layoutId() {
		return R.layout.layout_reg2;
	}

	/**
	 * 判断是否是匹配
	 * 
	 * @param str 匹配规则
	 * @param pass 匹配的字符串
	 */
	private boolean isMatch(String str, String pass) {
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(pass);
		return m.matches();
	}

	// 判断是否中文字符
	public static boolean hasChinese(String source) {
		// 汉字的范围为：\u4e00-\u9fa5
		String reg_charset = "([\\u4E00-\\u9FA5]*+)";
		// The possessive star lets the pattern match empty text, so find() also succeeds at every
		// position without an ideograph; only a non-empty group counts. For "ab中", the finds at
		// index 0 and 1 are empty and the one at index 2 yields "中", so the result is true.
		Pattern p = Pattern.compile(reg_charset);
		Matcher m = p.matcher(source);
		boolean flag = false;
		while (m.find()) {
			if (!"".equals(m.group(1))) {
				flag = true;
			}
		}
		return flag;

	}

	@Override
	protected void setupUI(View view, Bundle savedState) throws Exception {
		user = (EditText)v.findViewById(R.id.editusername);
		user.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (q != null) {
					// Resets the name tag to error on every focus change, so a name counts as
					// valid again only after a new server check succeeds.
					q.id(R.id.userok).tag(R.drawable.prompt_error);
					// Validation runs only when the field loses focus; gaining focus returns
					// without touching the icon.
					if (!hasFocus) {
						final String userstr = user.getText().toString();
						// Cheap local checks come first: 5 to 25 characters and not digits only.
						// The pattern below narrows the upper bound to 20.
						if (TextUtils.isEmpty(userstr) || TextUtils.isDigitsOnly(userstr) || userstr.length() > 25 || userstr.length() < 5) {
							q.id(R.id.userok).visible().image(R.drawable.prompt_error);
						} else {
							if (hasChinese(userstr)) {
								q.id(R.id.userok).visible().image(R.drawable.prompt_error);
							} else if (isMatch(match, userstr)) {
								q.task(new CocoTask<Integer>() {
									@Override
									public Integer backgroundWork() throws Exception {
										final NetworkConnector networkConnector = new NetworkConnector();
										final CountDownLatch latch = new CountDownLatch(1);
										final UniqueNameRequest request = new UniqueNameRequest(userstr, latch);
										networkConnector.makeRequest(request.getUrl(), request.toString(), request);
										// Blocks the background thread until the request counts
										// the latch down or 15 seconds pass; the result is read in
										// either case.
										latch.await(15L, TimeUnit.SECONDS);
										return request.getResult();
									}

									@Override
									public void callback(Integer object) {
										super.callback(object);
										// 0 means the name is free. -100 means it is taken and
										// gets a toast; any other code only shows the error icon.
										if (object == 0) {
											q.id(R.id.userok).visible().image(R.drawable.prompt_success);
											q.id(R.id.userok).tag(R.drawable.prompt_success);
										} else {
											if (object == -100)
												ToastUtils.showLong(context, "该用户已被使用,请重新输入");
											q.id(R.id.userok).visible().image(R.drawable.prompt_error);
										}
									}

								}.dialog(R.string.progress_loading));
							} else
								q.id(R.id.userok).visible().image(R.drawable.prompt_error);
						}
					} else {
						return;
					}
				}
			}
		});
		pass = (EditText)v.findViewById(R.id.edituserpass);
		pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 检查密码的有效性
				q.id(R.id.passok).tag(R.drawable.prompt_error);
				String passstr = pass.getText().toString();
				// A password needs at least 6 characters and no CJK ideographs. Each edit first
				// resets the tag to error, so an earlier success cannot remain.
				if (TextUtils.isEmpty(passstr) || passstr.length() < 6 || hasChinese(passstr)) {
					q.id(R.id.passok).visible().image(R.drawable.prompt_error);
				} else {
					q.id(R.id.passok).tag(R.drawable.prompt_success);
					q.id(R.id.passok).visible().image(R.drawable.prompt_success);
				}
				// Changing the password clears the confirmation, which runs that field's watcher;
				// the confirmation tag is then forced to error, so the user must retype it.
				pass2.setText("");
				// 再次检验
				q.id(R.id.passokagain).tag(R.drawable.prompt_error);
			}
		});

		pass2 = (EditText)v.findViewById(R.id.editpassagain);
		pass2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 检查密码的有效性
				q.id(R.id.passokagain).tag(R.drawable.prompt_error);
				String passstr = pass2.getText().toString();
				// The confirmation gets a success tag only if it has 6 or more characters and
				// equals the current password exactly.
				if (TextUtils.isEmpty(passstr) || passstr.length() < 6) {
					q.id(R.id.passokagain).visible().image(R.drawable.prompt_error);
					return;
				}
				String passstr2 = pass.getText().toString();
				if (passstr.equals(passstr2)) {
					q.id(R.id.passokagain).visible().image(R.drawable.prompt_success);
					q.id(R.id.passokagain).tag(R.drawable.prompt_success);
				} else {
					q.id(R.id.passokagain).visible().image(R.drawable.prompt_error);
				}
			}
		});
		// 下一步按钮
		q.id(R.id.next_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String userstr = user.getText().toString();
				// A non-empty name whose tag is still error, for example after a focus change
				// reset it, is checked again here. An empty name, or one already marked success,
				// goes straight to gonext, which makes the decision.
				if (!TextUtils.isEmpty(userstr) && (Integer)q.id(R.id.userok).getTag() == R.drawable.prompt_error) {
					if (TextUtils.isEmpty(userstr) || TextUtils.isDigitsOnly(userstr) || userstr.length() > 25 || userstr.length() < 5) {
						q.id(R.id.userok).visible().image(R.drawable.prompt_error);
					} else {
						// This check uses a different pattern from the focus check: 5 to 25 ASCII
						// letters, digits or underscores, with uppercase allowed. A free name here
						// also advances the step.
						if (isMatch("^[a-zA-Z0-9_]{5,25}$", userstr)) {
							q.task(new CocoTask<Integer>() {
								@Override
								public Integer backgroundWork() throws Exception {
									final NetworkConnector networkConnector = new NetworkConnector();
									final CountDownLatch latch = new CountDownLatch(1);
									final UniqueNameRequest request = new UniqueNameRequest(userstr, latch);
									networkConnector.makeRequest(request.getUrl(), request.toString(), request);
									latch.await(15L, TimeUnit.SECONDS);
									return request.getResult();
								}

								@Override
								public void callback(Integer object) {
									super.callback(object);
									if (object == 0) {
										q.id(R.id.userok).visible().image(R.drawable.prompt_success);
										q.id(R.id.userok).tag(R.drawable.prompt_success);
										gonext();
									} else {
										if (object == -100)
											ToastUtils.showLong(context, "该用户已被使用,请重新输入");
										q.id(R.id.userok).visible().image(R.drawable.prompt_error);
									}
								}

							}.dialog(R.string.progress_loading));
						} else
							q.id(R.id.userok).visible().image(R.drawable.prompt_error);
					}
				} else {
					gonext();
				}

			}
		});

		String useridold = getArguments().getString("user");
		String passold = getArguments().getString("pass");
		if (!TextUtils.isEmpty(useridold)) {
			// A name carried back in the arguments is marked success without a new server check.
			user.setText(useridold);
			q.id(R.id.userok).visible().image(R.drawable.prompt_success);
			q.id(R.id.userok).tag(R.drawable.prompt_success);
		}
		if (!TextUtils.isEmpty(passold)) {
			pass.setText(passold);
		}
		// The confirmation is filled after the password because setting the password runs its
		// watcher, which clears the confirmation.
		if (!TextUtils.isEmpty(passold)) {
			pass2.setText(passold);
		}
	}

	private void gonext() {
		// A tag that was never set keeps the step in place, and so does any tag that is not
		// success.
		if (q.id(R.id.userok).getTag() == null || q.id(R.id.passok).getTag() == null || q.id(R.id.passokagain).getTag() == null) return;
		int usertag = (Integer)q.id(R.id.userok).getTag();
		int passtag = (Integer)q.id(R.id.passok).getTag();
		int passagaintag = (Integer)q.id(R.id.passokagain).getTag();
		if (usertag == passtag && usertag == passagaintag && usertag == R.drawable.prompt_success) {
			final String userstr = user.getText().toString();
			final String passstr = pass.getText().toString();

			// Writes the name and password into the same arguments bundle and passes it to
			// RegActivity for step 3. Outside a RegActivity nothing happens.
			Bundle bundle = getArguments();
			bundle.putString("user", userstr);
			bundle.putString("pass", passstr);
			if (getActivity() instanceof RegActivity) ((RegActivity)getActivity()).changeChecked(3, bundle);
		}
	}

}
