/*
 * Builds the teacher e-record screen: the "type" argument chooses among five layouts and the
 * "identity" argument decides which of the teaching and office entries appear. Types 3, 4 and 5
 * hide every entry and offer re-submission through ERecordTeacherActivity; types 1 and 2 attach
 * click handlers that open TeacherFragment, ERecordTeachingFragment or OfficeFragment inside
 * ContainerActivity by passing the class name as "fragmentname". No audit status is read on this
 * screen, so it has no notice layout to toggle.
 */
package com.brilera.isp.ui.fragment.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.app.ERecordTeacherActivity;
import com.brilera.isp.ui.fragment.identity.OfficeFragment;
import com.brilera.isp.ui.fragment.identity.TeacherFragment;

/**
 * 教师E档
 */
public class ERecordTeachFragment extends BaseFragment {


	@Override
	public int layoutId() {
		return R.layout.layout_erecordteach;
	}


	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		// Both arguments default to 0 when absent; type 0 matches no case and leaves the layout
		// untouched, while identity 0 goes into both else branches below and shows both the
		// teaching and office entries.
		int type = getArguments().getInt("type");
		int identity = getArguments().getInt("identity");
		switch (type) {
			case 4: // 错误
				// Type 4 shows the back-reason entry, opening ERecordReasonFragment in
				// DetailActivity, and then runs every type 3 step below.
				q.id(R.id.ebackreason).visible().clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, DetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", ERecordReasonFragment.class.getName());
						startActivity(intent);
					}
				});
				// falls through to the shared error layout
			case 3:
				q.id(R.id.ecard).gone();
				q.id(R.id.euserinfo).gone();
				q.id(R.id.eteach).gone();
				q.id(R.id.eorg).gone();
				q.id(R.id.echange).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Re-submission goes to ERecordTeacherActivity with type 2, status 2 and
						// the title as a string resource id rather than text;
						// FLAG_ACTIVITY_NO_USER_ACTION keeps this activity from getting
						// onUserLeaveHint.
						Intent intent = new Intent(context, ERecordTeacherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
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
				// The offsets 41 and 53 are fixed, not derived from erecord_error; the student
				// screen passes the same numbers for the same string, so a change to that text
				// affects both.
				CharSequence errorstr = getColortext(errortext, 41, 53, getResources().getColor(R.color.scn_blue));
				q.id(R.id.text).text(errorstr);
				break;
			case 2:
				// Type 2 hides the card entry and re-submission; the user info, teaching and
				// office entries are set up exactly as in type 1, only the icon and message
				// differ.
				q.id(R.id.ecard).gone();
				q.id(R.id.euserinfo).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", TeacherFragment.class.getName());
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				});
				// Identity 2 hides the teaching entry and identity 1 hides the office entry:
				// identity 1 shows teaching but not office, identity 2 the reverse, and any other
				// value shows both. Type 1 repeats this pair of checks, so both must change
				// together.
				if (identity == 2) {
					q.id(R.id.eteach).gone();
				} else {
					q.id(R.id.eteach).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("fragmentname", ERecordTeachingFragment.class.getName());
							startActivity(intent);
						}
					});
				}
				if (identity == 1) {
					q.id(R.id.eorg).gone();
				} else {
					q.id(R.id.eorg).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("fragmentname", OfficeFragment.class.getName());
							intent.putExtra("type", 3);
							startActivity(intent);
						}
					});
				}
				q.id(R.id.echange).gone();
				q.id(R.id.icon).image(R.drawable.prompt_warning);
				String worrtext = getString(R.string.erecord_worn);
				// Fixed offsets 43 and 55 into erecord_worn, colored scn_blue like the error text.
				CharSequence worrstr = getColortext(worrtext, 43, 55, getResources().getColor(R.color.scn_blue));
				q.id(R.id.text).text(worrstr);
				break;
			case 1: // 审核通过
				// Only type 1 wires the card entry, to ERecordCardFragment, the same target the
				// student screen uses.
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
						intent.putExtra("fragmentname", TeacherFragment.class.getName());
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				});
				// Same identity rule as in type 2.
				if (identity == 2) {
					q.id(R.id.eteach).gone();
				} else {
					q.id(R.id.eteach).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("fragmentname", ERecordTeachingFragment.class.getName());
							startActivity(intent);
						}
					});
				}
				if (identity == 1) {
					q.id(R.id.eorg).gone();
				} else {
					q.id(R.id.eorg).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("fragmentname", OfficeFragment.class.getName());
							intent.putExtra("type", 3);
							startActivity(intent);
						}
					});
				}
				q.id(R.id.echange).gone();
				q.id(R.id.icon).image(R.drawable.prompt_success);
				String oktext = getString(R.string.erecord_ok);
				q.id(R.id.text).text(oktext);
				break;
			case 5: // 删除
				// Type 5 builds the same hidden-entry layout as type 4, back reason and
				// re-submission included, but shows erecord_del as plain text without a colored
				// span.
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
				q.id(R.id.eteach).gone();
				q.id(R.id.eorg).gone();
				q.id(R.id.echange).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ERecordTeacherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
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
