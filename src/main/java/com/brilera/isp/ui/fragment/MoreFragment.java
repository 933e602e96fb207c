/*
 * Shows the settings tab: the user's profile summary, sound and vibrate switches kept in the
 * "moreshare" preferences, and rows that open other screens. On each resume it sets the head image
 * from the ispid, then reads the cached profile row from the user-info content provider. If there
 * is no row, or its uversion is -1, a GetMyInfoTask fetches the profile over the network, shows it
 * and writes it back through the provider. Otherwise the cached row is shown straight away. Both
 * paths end in updateinfo(), which reads the shared currentInfo and posts the view updates on the
 * Handler made in setupUI.
 */
package com.brilera.isp.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.IspUserInfo;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.UserInfoRequest;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.dialog.ChooseDialog;
import com.brilera.isp.ui.fragment.resetpass.ChangePassFragment;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.ToastUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MoreFragment extends BaseFragment implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	//关于
	private RelativeLayout btn_about;
	//建议
	private RelativeLayout btn_jianyi;
	//清除
	private RelativeLayout history;
	//修改密码
	private RelativeLayout btn_changepwd;
	//退出
	private Button btn_exit;
	//开关
	private ToggleButton sound;
	private ToggleButton vibrate;
	//name
	private TextView myname;
	//number
	private TextView number;
	//subject
	private TextView studentno;
	/**
	 * Shows the head image picked in onResume from the ispid.
	 */
	private ImageView myphoto;
	/**
	 * Shows the gender icon chosen in updateinfo().
	 */
	private ImageView icon;
	//我的信息
	private RelativeLayout btn_myinfo;
	/**
	 * The profile last shown. It is filled either from the cached cursor row or by GetMyInfoTask,
	 * and updateinfo() reads it.
	 */
	private IspUserInfo currentInfo;
	/**
	 * At most one fetch is kept here. It is cancelled before a new one starts and in onDestroy.
	 */
	private GetMyInfoTask infoTask;
	/**
	 * Created in setupUI. updateinfo() posts all its view changes through it.
	 */
	private Handler handler;

	@Override
	public int layoutId() {
		return R.layout.layout_more;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// ispString gates the whole refresh and picks the head image. jidString is the key used
		// for the query and for the network fetch.
		String ispString = ISPApplication.getInstance().getispId();
		String jidString = ISPApplication.getInstance().getJid();
		if (null!=ispString) {
			try {
				// The drawable name is "h" plus the stored value, so a stored "3" looks up "h3".
				// Any exception here is only printed and the photo is left as it was.
				String headimage = "h"+ISPDbUtils.getHeadImageFromIspid(context, ispString);
				// 得到drawable类,及所需要的图片
				int res = getResources().getIdentifier(headimage, "drawable",
						ISPApplication.getInstance().getPackageName());
				myphoto.setImageResource(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String selection =  "ispid=?";
			String[] selectionArgs = { jidString };
			// The order of this projection fixes the indexes read later: 0 nickname, 1 bindmobile,
			// 2 studentno, 3 sex, 4 uversion, 5 linkmobile. updateinfo(Cursor) depends on it.
			String[] projection = { "nickname", "bindmobile", "studentno", "sex"
				 , "uversion", "linkmobile" };
			Cursor cursor = context.getContentResolver().query(
					IspDatabaseProvider.UserInfos.CONTENT_URI, projection,
					selection, selectionArgs, null);
			if (null != cursor && cursor.moveToFirst()) {
				// A uversion of -1 is handled like a missing row: the profile is fetched again
				// instead of shown from the cache.
				if (cursor.getInt(4) == -1) {
					// Cancel any earlier fetch so that only one task writes currentInfo and the
					// views.
					if (null != infoTask) {
						infoTask.cancel(true);
						infoTask = null;
					}
					infoTask = new GetMyInfoTask(jidString);
					infoTask.execute();
				} else {
					updateinfo(cursor);
				}
			} else {
				if (null != infoTask) {
					infoTask.cancel(true);
					infoTask = null;
				}
				infoTask = new GetMyInfoTask(jidString);
				infoTask.execute();
			}
			// Runs after both branches. By then updateinfo(Cursor) has already copied what it
			// needs out of the cursor.
			DbUtils.closeCursor(cursor);
		}
	}
	
	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		initview();
		// updateinfo() posts through this handler, so it must exist before any profile is shown.
		handler = new Handler();
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens a host activity. The "fragmentname" extra names the fragment class it
		// should show.
		if (v == history) {
			context.startActivity(new Intent(context, DetailActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).putExtra(
							"fragmentname", ClearHistoryFragment.class.getName()));
		} else if (v == btn_jianyi) {
			Intent intent = new Intent(context, DetailActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("fragmentname", SuggestionFragment.class.getName());
			context.startActivity(intent);
		} else if (v == btn_about) {
			Intent intent = new Intent(context, DetailActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("fragmentname", AboutFragment.class.getName());
			context.startActivity(intent);

		} else if (v == btn_exit) {
			// Exit asks for confirmation first. Confirming dismisses the dialog, clears the stored
			// credentials and then starts the application's exit task. Cancelling only dismisses
			// the dialog.
			final DialogFragment dialogFragment = ChooseDialog
					.newInstance(getString(R.string.exit_login),
							getString(R.string.app_name),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int arg1) {
									d.dismiss();
									clearStatus();
									ISPApplication.getInstance().new ExitAsynTask(getActivity()).execute();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int arg1) {
									d.dismiss();
								}
							}, R.string.dialog_cancel);
			BaseDialog.show(getActivity().getSupportFragmentManager(),
					dialogFragment);
        } else if (v == btn_myinfo) {
            try {
            	// The profile and password screens use ContainerActivity and also receive "isp_id"
            	// set to the jid.
            	Intent intent = new Intent(context, ContainerActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("isp_id", ISPApplication.getInstance()
						.getJid());
				intent.putExtra("fragmentname", UserInfoFragment.class.getName());
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else if (v == btn_changepwd) {
            try {
            	Intent intent = new Intent(context, ContainerActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("isp_id", ISPApplication.getInstance()
						.getJid());
				intent.putExtra("fragmentname", ChangePassFragment.class.getName());
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Putting null under these keys removes them: the saved password from "loginshare" and the
	 * deviceID from "ISPPushService". commit() writes synchronously, so both are gone before the
	 * exit task starts.
	 */
	private void clearStatus() {
		SharedPreferences spPreferences = context.getSharedPreferences("loginshare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spPreferences.edit();
		editor.putString("password", null);
		editor.commit();
		SharedPreferences mPrefs = context.getSharedPreferences("ISPPushService", 0);
		mPrefs.edit().putString("deviceID", null).commit();
	}

	private void initview() {
		SharedPreferences sp = context.getSharedPreferences("moreshare",
				Context.MODE_PRIVATE);
		// Both switches default to off when nothing has been saved yet.
		boolean issound = sp.getBoolean("moresound", false);
		boolean isvibrate = sp.getBoolean("morevibrate", false);

		sound = (ToggleButton) v.findViewById(R.id.soundsetting);
		// The state is restored before the listener is attached, so restoring it does not trigger
		// onCheckedChanged and write the value back.
		sound.setChecked(issound);
		sound.setOnCheckedChangeListener(this);
		vibrate = (ToggleButton) v.findViewById(R.id.zhensetting);
		vibrate.setChecked(isvibrate);
		vibrate.setOnCheckedChangeListener(this);

		history = (RelativeLayout) v.findViewById(R.id.clearhistory);
		btn_about = (RelativeLayout) v.findViewById(R.id.aboutbutton);
		btn_jianyi = (RelativeLayout) v.findViewById(R.id.jianyibutton);
		btn_changepwd = (RelativeLayout) v.findViewById(R.id.changepwdbutton);
		btn_exit = (Button) v.findViewById(R.id.exitbutton);
		history.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_jianyi.setOnClickListener(this);
		btn_changepwd.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		myname = (TextView) v.findViewById(R.id.name);
		number = (TextView) v.findViewById(R.id.number);
		studentno = (TextView) v.findViewById(R.id.subject);
		myphoto = (ImageView) v.findViewById(R.id.myphoto);
		icon = (ImageView) v.findViewById(R.id.icon);
		btn_myinfo = (RelativeLayout) v.findViewById(R.id.myinfo);
		btn_myinfo.setOnClickListener(this);
		// The back button is hidden on this tab's header.
		q.id(R.id.btn_back).gone();
		q.id(R.id.header).text(R.string.tabname_setting);
		
	}
	
	/**
	 * Copies columns by the fixed indexes of the projection in onResume. Index 4 (uversion) is not
	 * copied.
	 */
	private void updateinfo(Cursor cursor) {
		IspUserInfo userInfo = new IspUserInfo();
		String name = cursor.getString(0);
		String mobile = cursor.getString(1);
		String studentno = cursor.getString(2);
		int sex = cursor.getInt(3);
		String linkMobile = cursor.getString(5);

		userInfo.setName(name);
		userInfo.setMobile(mobile);
		userInfo.setStudentno(studentno);
		userInfo.setSex(sex);
		userInfo.setLinkMobile(linkMobile);
		currentInfo = userInfo;
		updateinfo();
	}

	/**
	 * Reads currentInfo on the caller's thread, then applies the values inside a Runnable posted
	 * to the handler.
	 */
	private void updateinfo() {
		final String phoneString = currentInfo.getMobile();
		String username = getActivity().getSharedPreferences("loginshare", Context.MODE_PRIVATE).getString("username", null);
		// An empty nickname falls back to the login username saved in "loginshare", which is null
		// if none was saved.
		final String nameString = currentInfo.getName().equals("") ? username : currentInfo.getName();
		final String student = currentInfo.getStudentno();
		final int sex = currentInfo.getSex();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				myname.setText(nameString);
				number.setText(phoneString);
				studentno.setText(student);
				// A sex of 0 selects icon_nv. Any other value selects icon_nan.
				if(sex == 0){
					icon.setImageResource(R.drawable.icon_nv);
				}else{
					icon.setImageResource(R.drawable.icon_nan);
				}
				
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Once cancelled, AsyncTask delivers onCancelled instead of onPostExecute, so the fetch
		// cannot touch this fragment's views after it is destroyed.
		if (null != infoTask) {
			infoTask.cancel(true);
			infoTask = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences sp = context.getSharedPreferences("moreshare",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (buttonView == sound) {
			editor.putBoolean("moresound", isChecked);
			editor.commit();
		} else if (buttonView == vibrate) {
			editor.putBoolean("morevibrate", isChecked);
			editor.commit();

		}
	}
	
	/**
	 * Fetches the profile for one ispid. The background step stores the result in the outer
	 * currentInfo, and onPostExecute displays and caches it on the UI thread.
	 */
	class GetMyInfoTask extends AsyncTask<Void, Void, Boolean> {
		private NetworkConnector.WorkerRequestTask workerRequestTask = null;
		private String ispid;

		GetMyInfoTask(String ispid) {
			this.ispid = ispid;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result or a null profile shows the timeout toast, and nothing is displayed
			// or stored.
			if (null != currentInfo && result) {
				updateinfo();
				insertOrupdateInfo(currentInfo);
			} else {
				ToastUtils.showLong(context, R.string.getmyinfo_timeout);
			}
		}

		/**
		 * Writes every profile field from the server result, including ispid and uversion, as a
		 * new row through the content provider.
		 */
		private void insertOrupdateInfo(IspUserInfo currentInfo) {
			Uri uri = IspDatabaseProvider.UserInfos.CONTENT_URI;
			ContentValues values = new ContentValues();
			values.put("ispid",
					currentInfo.getIspid());
			values.put("bindmobile",
					currentInfo.getMobile());
			values.put("nickname",
					currentInfo.getName());
			values.put("uversion",
					currentInfo.getVersion());
			values.put("sex",
					currentInfo.getSex());
			values.put("email",
					currentInfo.getEmail());
			values.put("schoolid",
					currentInfo.getSchoolid());
			values.put("headimage",
					currentInfo.getHeadimage());
			values.put("studentno",
					currentInfo.getStudentno());
			values.put("usertype",
					currentInfo.getUsertype());
			values.put("linkmobile",
					currentInfo.getLinkMobile());
			context.getContentResolver().insert(uri, values);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// The request counts this latch down when it finishes, and the wait below ends
				// then or after 25 seconds.
				CountDownLatch countDownLatch = new CountDownLatch(1);
				UserInfoRequest uInfoRequest = new UserInfoRequest(ispid,
						countDownLatch);
				NetworkConnector networkConnector = new NetworkConnector();
				try {
					// The worker is kept so that onCancelled can interrupt it.
					workerRequestTask = networkConnector.makeRequest(
							uInfoRequest.getUrl(), uInfoRequest.toString(),
							uInfoRequest);
					countDownLatch
							.await(25L, TimeUnit.SECONDS);
					currentInfo = uInfoRequest.getResult();
					// True is returned whenever the wait ends without an exception. onPostExecute
					// also checks currentInfo for null.
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Interrupts the running network worker, then drops the reference.
			if (null != workerRequestTask) {
				workerRequestTask.interrupt();
			}
			workerRequestTask = null;
		}
	}
}
