/*
 * Builds the student e-record screen from two inputs: the audit status from
 * QueryIdentityController, which only decides whether the notice layout is shown, and the integer
 * "type" argument, which picks one of five layouts in setupUI. Each type decides which of the
 * ecard, euserinfo, eschool and efather entries stay visible and what they open, whether echange
 * and ebackreason are offered, and which icon and message appear. Entries open their screen by
 * naming a fragment class in the "fragmentname" extra of a ContainerActivity or DetailActivity
 * intent, or by starting ERecordAuthActivity with a bundle.
 */
package com.brilera.isp.ui.fragment.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.app.ERecordAuthActivity;
import com.brilera.isp.ui.fragment.identity.GuarderFragment;
import com.brilera.isp.ui.fragment.identity.StudentregFragment;
import com.brilera.isp.ui.fragment.identity.UserFragment;

/**
 * 学生e档
 */
public class ERecordStuFragment extends BaseFragment {

	@Override
	public int layoutId() {
		return R.layout.layout_erecord;
	}


	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {

		// The audit status is read once, when the UI is built, so a later change is not reflected
		// until setupUI runs again.
		int status = QueryIdentityController.getInstance().getIdentityAuthInfo().getAuditstatus();
		Log.d("ERecordStuFragment", "status "+status);
		// Only the exact value 20 shows the notice layout; any other status leaves it as the
		// layout declares it.
		if (status == 20) {
			q.id(R.id.erecord_noticelayout).visible();
		}

		// Bundle.getInt returns 0 when "type" is absent, and 0 matches no case, so the screen
		// keeps the layout's default views with no click handlers attached.
		int type = getArguments().getInt("type");
		switch (type) {
			case 4: // 错误
				// Type 4 shows the back-reason entry, which opens ERecordReasonFragment in
				// DetailActivity, and then runs every type 3 step below.
				q.id(R.id.ebackreason).visible().clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting
						// onUserLeaveHint when this screen opens; every launch in this file sets
						// it.
						Intent intent = new Intent(context, DetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", ERecordReasonFragment.class.getName());
						startActivity(intent);
					}
				});
				// falls through to the shared error layout
			case 3:
				q.id(R.id.ecard).gone();
				q.id(R.id.euserinfo).gone();
				q.id(R.id.eschool).gone();
				q.id(R.id.efather).gone();
				q.id(R.id.echange).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Re-submission starts ERecordAuthActivity with type 2 and status 2, and
						// passes the title as a string resource id, so the receiver must resolve
						// it rather than read it as text.
						Intent intent = new Intent(context, ERecordAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 2);
						bundle.putInt("status", 2);
						bundle.putInt("title", R.string.identity_title);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				q.id(R.id.icon).image(R.drawable.prompt_error);
				String errortext = getString(R.string.erecord_error);
				// The offsets 41 and 53 are fixed numbers passed with the scn_blue color; they do
				// not follow the length of erecord_error, so editing that string resource means
				// revisiting them.
				CharSequence errorstr = getColortext(errortext, 41, 53, getResources().getColor(R.color.scn_blue));
				q.id(R.id.text).text(errorstr);
				break;
			// Type 2 hides only the card entry; user info, school and guardian each open their
			// fragment in ContainerActivity with type 3, and re-submission is hidden.
			case 2:
				q.id(R.id.ecard).gone();
				q.id(R.id.euserinfo).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", UserFragment.class.getName());
						intent.putExtra("type",3);
						startActivity(intent);
					}
				});
				q.id(R.id.eschool).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", StudentregFragment.class.getName());
						intent.putExtra("type",3);
						startActivity(intent);
					}
				});
				q.id(R.id.efather).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", GuarderFragment.class.getName());
						intent.putExtra("type",3);
						startActivity(intent);
					}
				});
				q.id(R.id.echange).gone();
				q.id(R.id.icon).image(R.drawable.prompt_warning);
				String worrtext = getString(R.string.erecord_worn);
				// Same coloring as the error text, with its own fixed offsets 43 and 55 into
				// erecord_worn.
				CharSequence worrstr = getColortext(worrtext,43,55,getResources().getColor(R.color.scn_blue));
				q.id(R.id.text).text(worrstr);
				break;
			case 1: // 审核通过
				// Type 1 is the only case that wires the card entry, to ERecordCardFragment; the
				// other three entries behave as in type 2.
				q.id(R.id.ecard).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", ERecordCardFragment.class.getName());
						startActivity(intent);
					}
				});
				q.id(R.id.euserinfo).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", UserFragment.class.getName());
						intent.putExtra("type",3);
						startActivity(intent);
					}
				});
				q.id(R.id.eschool).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", StudentregFragment.class.getName());
						intent.putExtra("type",3);
						startActivity(intent);
					}
				});
				q.id(R.id.efather).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", GuarderFragment.class.getName());
						intent.putExtra("type",3);
						startActivity(intent);
					}
				});
				q.id(R.id.echange).gone();
				q.id(R.id.icon).image(R.drawable.prompt_success);
				String oktext = getString(R.string.erecord_ok);
				q.id(R.id.text).text(oktext);
				break;
			case 5: // 删除
				// Type 5 repeats the type 4 layout, back reason and re-submission included, but
				// shows erecord_del as plain text with no colored span.
				q.id(R.id.ebackreason).visible().clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, DetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", ERecordReasonFragment.class.getName());
						startActivity(intent);
					}
				});
				q.id(R.id.ecard).gone();
				q.id(R.id.euserinfo).gone();
				q.id(R.id.eschool).gone();
				q.id(R.id.efather).gone();
				q.id(R.id.echange).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ERecordAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 2);
						bundle.putInt("status", 2);
						bundle.putInt("title", R.string.identity_title);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				q.id(R.id.icon).image(R.drawable.prompt_error);
				String deltext = getString(R.string.erecord_del);
				q.id(R.id.text).text(deltext);
				break;
		}
	}
}
