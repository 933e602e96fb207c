/*
 * Loads the current user's identity record in the background, then chooses what to show from it.
 * The callback maps the server's audit status code to a local status from 1 to 5. For identity 0
 * it places a student fragment in the frame, and for any other identity a teacher fragment,
 * passing "type" (the local status) and "identity". When the status is 1 or 2 and modedoc is not
 * "1", it also shows a "修改" button that opens the matching student or teacher form activity.
 */
package com.brilera.isp.ui.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.ui.fragment.app.ERecordStuFragment;
import com.brilera.isp.ui.fragment.app.ERecordTeachFragment;
import com.brilera.knowyou.uiquery.CocoTask;

public class ERecordActivity extends ISPActivity{

	/**
	 * Holds the transaction begun in the callback; it is replaced each time the callback runs.
	 */
	private FragmentTransaction ft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragmentcontainer2);
		q.id(R.id.header).text(R.string.erecord);
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		q.task(new CocoTask<IdentityAuthInfo>() {
			@Override
			public IdentityAuthInfo backgroundWork() throws Exception {
				String userid = ISPApplication.getInstance().getDcollectionuserid();
				int identity = ISPApplication.getInstance().getidentity();
				IdentityAuthInfo info = QueryIdentityController.getInstance()
						.doQuery(userid, String.valueOf(identity));
				return info;
			}
			@Override
			public void callback(IdentityAuthInfo object) {
				super.callback(object);
				// The callback can arrive after the activity is gone, and committing a fragment
				// transaction then would fail.
				if (getSupportFragmentManager().isDestroyed()) {
					return;
				}
				if (object != null) {
					int identity = object.getUseridentity();
					String modedoc = object.getModedoc();
					int auditstatus = object.getAuditstatus();
					
					String businesstype = object.getBusinesstype();
					// A missing business type counts as "0", because it is later parsed with
					// Integer.valueOf.
					if(businesstype==null)businesstype = "0";
					// Example: server code 39 or -2 becomes 1, 20 becomes 2, -1 becomes 3, 11
					// becomes 5, and 10 or any unlisted code becomes 4.
					switch (auditstatus) {
					case -2:
					case 39:
						// 特殊
						auditstatus = 1;
						break;
					case 20:
						// 正常
						auditstatus = 2;
						break;
					case 11:
						// 修改
						auditstatus = 5;
						break;
					case -1:
						// 认证失败
						auditstatus = 3;
						break;
					case 10:
						// 未认证
						auditstatus = 4;
						break;
					default:
						auditstatus = 4;
						break;
					}
					
					final int status = auditstatus;
					final int byStatus = Integer.valueOf(businesstype);
					Bundle b = new Bundle();
					b.putInt("type", status);
					b.putInt("identity", identity);
					ft = getSupportFragmentManager()
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					if(identity == 0){
						// commitAllowingStateLoss lets the commit go through even if the callback
						// runs after the activity's state has been saved.
						ft.replace(R.id.frame, Fragment.instantiate(ERecordActivity.this, ERecordStuFragment.class.getName(),b)).commitAllowingStateLoss();
						// The button is only set up for local status 1 or 2 and when modedoc is
						// absent or not "1"; otherwise its visibility is left as the layout
						// defines it.
						if((status == 1 || status == 2) && (modedoc==null || !modedoc.equals("1")))
						q.id(R.id.btn_cancel).visible().text("修改").clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ERecordActivity.this,ERecordAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								Bundle b = new Bundle();
								b.putInt("type", 2);
								b.putInt("status", byStatus);
								// Status 1 titles the form with the erecord string; status 2 uses
								// the identity title.
								if(status == 1){
									b.putInt("title", R.string.erecord);
								}else{
									b.putInt("title", R.string.identity_title);
								}
								intent.putExtras(b);
								startActivity(intent);
							}
						});
					
					}

					else {
						ft.replace(R.id.frame, Fragment.instantiate(ERecordActivity.this, ERecordTeachFragment.class.getName(),b)).commitAllowingStateLoss();
						if((status == 1 || status == 2) && (modedoc==null || !modedoc.equals("1")))
						q.id(R.id.btn_cancel).visible().text("修改").clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ERecordActivity.this,ERecordTeacherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								Bundle b = new Bundle();
								b.putInt("type", 2);
								b.putInt("status", byStatus);
								if(status == 1){
									b.putInt("title", R.string.erecord);
								}else{
									b.putInt("title", R.string.identity_title);
								}
								intent.putExtras(b);
								startActivity(intent);
							}
						});
					}
				}
			}
		}.dialog(R.string.progress_loading));

	}

}
