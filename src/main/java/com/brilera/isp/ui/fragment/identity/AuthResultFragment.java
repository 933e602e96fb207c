/*
 * Shows the outcome of identity verification, chosen by an integer result code in the fragment
 * arguments. Each code from 0 to 3 gets its own icon, texts and next-button action. The back
 * button is hidden, so the next button is the only way onward, and every branch ends by calling
 * LoginController.continuelogin. Only code 0 does extra work first: a background task records a
 * per-user flag in SharedPreferences, then the callback continues login and updates the user's row
 * in the content provider.
 */
package com.brilera.isp.ui.fragment.identity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.LoginController;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

public class AuthResultFragment extends BaseFragment {

	/**
	 * Argument key for the result code; Bundle.getInt yields 0 when the key is absent, so
	 * arguments without it fall into the first branch.
	 */
	public static String AUTHRESULT = "result";

	@Override
	public int layoutId() {
		return R.layout.layout_identityresult;
	}

	@Override
	protected void setupUI(View paret, Bundle savedInstanceState)
			throws Exception {
		Bundle mBundle = getArguments();
		int result = mBundle.getInt(AUTHRESULT);
		q.id(R.id.header).text(R.string.identity_title);
		q.id(R.id.btn_back).gone();
		// Codes other than 0 to 3 reach default, which leaves the layout's own texts and sets no
		// click handler on the next button.
		switch (result) {
		case 0:
			String scientistname = mBundle.getString("name");
			q.id(R.id.icon).image(R.drawable.result_ok);
			q.id(R.id.name).text(getString(R.string.result1,
					scientistname));
			q.id(R.id.description).text(R.string.result2);
			// The second getColortext call takes the first call's result rather than the raw
			// string, so offsets 9 to 11 and 16 to 20 are both applied to one text; every branch
			// reuses the same pair of ranges.
			CharSequence text = getColortext(getString(R.string.result3), 9, 11,
					getResources().getColor(R.color.scn_blue));
			q.id(R.id.text).text(getColortext(text, 16, 20,
					getResources().getColor(R.color.scn_blue)));
			q.id(R.id.text2).text(R.string.result4);

			q.id(R.id.next_button)
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							q.task(new CocoTask<Integer>() {

								@Override
								public Integer backgroundWork() throws Exception {

									// The flag is keyed by the current user id, so each account on
									// the device has its own entry in the authpass preferences;
									// commit writes synchronously, and here it runs inside
									// backgroundWork, off the UI thread.
									String key = ISPApplication.getInstance()
											.getDcollectionuserid();
									SharedPreferences preferences = context
											.getSharedPreferences("authpass",
													0);
									preferences.edit().putBoolean(key, true)
											.commit();

									return 0;
								}

								@Override
								public void callback(Integer object) {
									super.callback(object);

									// Receives the value returned by backgroundWork; on 0 it
									// continues login first and then updates the provider row.
									if (object.intValue() == 0) {
										LoginController
												.continuelogin(getActivity());
										String ispid = ISPApplication
												.getInstance().getJid();
										// getJid may be null, in which case no provider row is
										// touched; otherwise the one-element selection args match
										// the row whose ispid equals it.
										if (ispid != null) {
											String[] ids = { ispid };
											ContentValues values = new ContentValues();
											values.put(
													"uversion",
													Integer.valueOf(-1));
											context.getContentResolver()
													.update(IspDatabaseProvider.UserInfos.CONTENT_URI,
															values,
															"ispid=?", ids);
										}

									} else {
										ToastUtils.showLong(context, "提交信息失败，请重试！");
									}

								}

							}.dialog(R.string.progress_loading));
						}
					});
			break;
		case 1:
			q.id(R.id.icon).image(R.drawable.result_warning);
			q.id(R.id.name).text(R.string.result5);
			q.id(R.id.description).gone();
			CharSequence text1 = getColortext(getString(R.string.result7), 9,
					11, getResources().getColor(R.color.scn_blue));
			q.id(R.id.text).text(getColortext(text1, 16, 20,
					getResources().getColor(R.color.scn_blue)));
			q.id(R.id.text2).text(R.string.result8);
			q.id(R.id.next_button)
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginController.continuelogin(getActivity());
						}
					});
			break;
		case 2:
			q.id(R.id.icon).image(R.drawable.result_error);
			q.id(R.id.name).text(R.string.result6);
			q.id(R.id.description).gone();
			CharSequence text2 = getColortext(getString(R.string.result7), 9,
					11, getResources().getColor(R.color.scn_blue));
			q.id(R.id.text).text(getColortext(text2, 16, 20,
					getResources().getColor(R.color.scn_blue)));
			q.id(R.id.text2).gone();
			q.id(R.id.next_button)
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginController.continuelogin(getActivity());
						}
					});
			break;
		// Same as code 2 except for the title string and the left gravity on the name view.
		case 3:
			q.id(R.id.icon).image(R.drawable.result_error);
			q.id(R.id.name).text(R.string.result10);
			// 左对齐
			q.id(R.id.name).getTextView().setGravity(Gravity.LEFT);
			q.id(R.id.description).gone();
			CharSequence text3 = getColortext(getString(R.string.result7), 9,
					11, getResources().getColor(R.color.scn_blue));
			q.id(R.id.text).text(getColortext(text3, 16, 20,
					getResources().getColor(R.color.scn_blue)));
			q.id(R.id.text2).gone();
			q.id(R.id.next_button)
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginController.continuelogin(getActivity());
						}
					});
			break;
		default:
			break;
		}
	}

}
