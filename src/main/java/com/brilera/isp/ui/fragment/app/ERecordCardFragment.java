/*
 * Shows the current user's education card number and bound mobile, taken from the identity info
 * held by QueryIdentityController. Both buttons open DetailActivity, which hosts the fragment
 * named in the "fragmentname" extra. The next button opens the card-loss screen with a contact
 * number. The apply button, hidden during setup, opens a web screen whose URL carries the user id
 * and app token.
 */
package com.brilera.isp.ui.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.ui.activity.DetailActivity;

/**
 * 
 * 查询教育卡界面
 */
public class ERecordCardFragment extends BaseFragment {
	
	@Override
	public int layoutId() {
		return R.layout.layout_erecordcard;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {

		q.id(R.id.header).text("教育卡信息");

		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		
		final IdentityAuthInfo info = QueryIdentityController.getInstance().getIdentityAuthInfo();
		q.id(R.id.textcard).text(info.getCardno());
		q.id(R.id.textphone).text(info.getBindmobile());

		q.id(R.id.next_button).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,
						DetailActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("fragmentname", ERecordLossFragment.class.getName());
				// 对应界面
				String number = info.getBindmobile();
				// Chooses the number sent to the loss screen. The bound mobile comes first. Next
				// is the guardian's mobile, used when guardian info exists and that mobile is not
				// empty. The user's link mobile is the last fallback.
				if (TextUtils.isEmpty(number)) {
					if (info.getGuarderinfo() == null) {
						number = info.getUserInfo().getLinkmobile();
					} else {
						number =  info.getGuarderinfo().getMobile();
						if (TextUtils.isEmpty(number)) {
							number = info.getUserInfo().getLinkmobile();
						}
					}
				}
				it.putExtra("number", number);
				startActivity(it);
			}
		});

		// invisible() hides the button but keeps its layout space, and the click listener is still
		// attached.
		q.id(R.id.apply_button).invisible()
		.clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,
						DetailActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("fragmentname", ERecordLinkmobileFragment.class.getName());
				// 对应界面
				String token = ISPApplication.getInstance().getApptoken();
				String ispid = ISPApplication.getInstance().getispId();

				SharedPreferences serverpreferences = context
						.getSharedPreferences("servershare",
								Context.MODE_PRIVATE);
				String url = serverpreferences.getString("MOBILEMALL",
						null);
				// With no "MOBILEMALL" entry in "servershare", a built-in address is used. A
				// stored address gets "?userId=…&token=…" appended, so the stored value is
				// expected to have no query string of its own.
				if (url == null) {
					url = "https://mobile.cardmall.example/main?userId="+ispid+"&token="+token;
				} else {
					url = url + "?userId="
							+ispid + "&token="+token;
				}

				it.putExtra("url", url);
				startActivity(it);
			}
		});
	}
	
	
	/**
	 * Maps a card state code to its label: 0 to 4 and 9 have labels, and any other value, such as
	 * 5, gives "未知".
	 */
	private String stateString(int state)
	{
		String s = "";
		switch(state)
		{
		case 0:
			// 未制卡
			s = "未制卡";
			break;
		case 1:
			//正常
			s = "正常";
			break;
		case 2:
			//制卡中
			s = "制卡中";
			break;
		case 3:
			//挂失
			s = "挂失";
			break;
		case 4:
			//冻结
			s = "冻结";
			break;
		case 9:
			//注销
			s = "注销";
			break;
		default:
			s = "未知";
			break;
		}
		return s;
	}
}
