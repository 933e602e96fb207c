/*
 * The login screen fills its fields from saved preferences. On a login tap it runs a LoginTask,
 * which asks a fixed query server for a login address and user type, then sends a login-info
 * request to that address and saves the returned server list. The task's integer result is handled
 * on the UI thread and leads to an error toast, a new-version dialog, an account-status warning,
 * or a hand-off to LoginController.doLogin through doUam. The task, doUam and the cancel listener
 * share the dialog field, and cancelling that progress dialog stops both the task and the
 * controller.
 */
package com.brilera.isp.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilera.core.BaseDialog;
import com.brilera.isp.ISPActivity;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.LoginController;
import com.brilera.isp.controller.dao.LoginResInfo;
import com.brilera.isp.controller.dao.UpdateVersionInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.loginmanager.LoginInfoReponse;
import com.brilera.isp.network.loginmanager.LoginInfoRequest;
import com.brilera.isp.network.loginmanager.QueryLoginRequest;
import com.brilera.isp.ui.dialog.ChooseDialog;
import com.brilera.isp.ui.dialog.WornDialog;
import com.brilera.isp.ui.widget.TextWatcherAdapter;
import com.brilera.isp.update.UpdateUtils;
import com.brilera.isp.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends ISPActivity implements View.OnClickListener {

	private static String TAG = LoginActivity.class.getSimpleName();
	// UI references.
	private EditText musername;
	private EditText muserpassword;
	private Button loginbutton;
	// get login Pw
	private TextView getloginpass;
	// register user
	private View regbtn;

	/**
	 * onPreExecute creates this dialog unless one is showing. The dismissing branches of
	 * onPostExecute set it to null, and doUam creates one only when it is null, so on a direct
	 * hand-off the dialog from onPreExecute stays up and goes to the controller.
	 */
	private ProgressDialog dialog;

	// LoginController
	private LoginController controller;

	private LoginTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_login);
		initView();
		// initView must come first because it creates the fields and the username watcher.
		// initControls sets the username before the password because the watcher clears the
		// password on every username change.
		initControls();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			// After the default back handling, System.exit(0) ends the whole process, not only
			// this activity.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null value leaves its field as laid out. The same "loginshare" file also receives "iptype"
	 * from saveUsertype.
	 */
	private void initControls() {
		SharedPreferences sPreferences = getSharedPreferences("loginshare", 0);
		String user = sPreferences.getString("username", null);
		String pass = sPreferences.getString("password", null);
		if (user != null) {
			musername.setText(user);
		}
		if (pass != null) {
			muserpassword.setText(pass);
		}

	}

	/**
	 * Only the first update URL is used, so an empty URL list throws here. A null note shows the
	 * plain not-forced text; otherwise the note sits between a header line and an end line, e.g.
	 * note "fixes" gives header, newline, "fixes", newline, end.
	 */
	private void showNewVersionInfo(UpdateVersionInfo info, final String uamurl) {
		String url = info.getUpdateurls().get(0);
		int force = info.getForce();
		String notForceStr = info.getNote();
		if (notForceStr == null) {
			notForceStr = getString(R.string.newver_notforce);
		} else {
			notForceStr = getString(R.string.newver_note)
					.concat("\n")
					.concat(notForceStr)
					.concat("\n")
					.concat(getString(R.string.newver_end));
		}
		final String temp = url;
		String title = getString(R.string.newver_titile,
				info.getLastversion());
		DialogInterface.OnClickListener oldListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UpdateUtils updateUtils = UpdateUtils.getInstance(LoginActivity.this);
				updateUtils.showDownloadDialog(temp);
			}
		};
		// Both variants open the download dialog on the first button. With force 1 the second
		// button closes the login screen. With any other value it sets the update flag, which
		// getNewVersion sends as 1 on later tasks, and continues login with the trimmed field
		// text.
		if (force == 1) {
			DialogFragment dialogFragment = ChooseDialog.newInstance(
					notForceStr, title, oldListener,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LoginActivity.this.finish();
						}
					}, R.string.newver_continue);
			BaseDialog.show(getSupportFragmentManager(), dialogFragment);
		} else {
			DialogFragment dialogFragment = ChooseDialog.newInstance(
					notForceStr, title, oldListener,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ISPApplication.getInstance().setIsupdate(true);
							String username = musername.getText().toString()
									.trim();
							String userpassword = muserpassword.getText()
									.toString().trim();
							doUam(uamurl, username, userpassword);
						}
					}, R.string.newver_continue);
			BaseDialog.show(getSupportFragmentManager(), dialogFragment);
		}
	}

	/**
	 * initView
	 */
	private void initView() {
		musername = (EditText) findViewById(R.id.editname);
		muserpassword = (EditText) findViewById(R.id.editpass);
		loginbutton = (Button) findViewById(R.id.loginbutton);
		loginbutton.setOnClickListener(this);
		getloginpass = (TextView) findViewById(R.id.getLoginpass);
		regbtn = findViewById(R.id.reguser);
		regbtn.setOnClickListener(this);
		getloginpass.setClickable(true);
		getloginpass.setOnClickListener(this);

		// This also fires on programmatic setText, so any username change empties the password
		// box.
		musername.addTextChangedListener(new TextWatcherAdapter() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//用户名改变清空密码框
				muserpassword.setText("");
			}
		});
	}

	/**
	 * The UUID is generated once and stored under "activation". commit writes it synchronously, so
	 * later calls and later launches return the same value.
	 */
	private String prepareUUID() {
		SharedPreferences preferences = getSharedPreferences("activation",
				MODE_PRIVATE);
		String uuid = preferences.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * Starts the login for the entered username and password, or opens the
	 * reset-password or register screen. Empty fields only show a toast.
	 */
	public void onClick(View v) {
		// Both fields are trimmed first, so input made only of spaces counts as empty and shows
		// the toast. Any previous task is cancelled before a new one starts.
		if (v == loginbutton) {
			String user = musername.getText().toString();
			String pass = muserpassword.getText().toString();
			// validate username and password
			user = user.trim();
			pass = pass.trim();

			int ulen = user.length();
			int plen = pass.length();

			if (ulen > 0 && plen > 0) {
				if (task != null) {
					task.cancel(true);
					task = null;
				}
				task = new LoginTask(user, pass, prepareUUID());
				task.execute();
			} else {
				ToastUtils.showLong(this, R.string.login_usernull);
			}
		} else if (v == getloginpass) {
			try {
				Intent it = new Intent(this, ResetPassActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == regbtn) {
			try {

				Intent it = new Intent(this, RegisterActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(it);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call builds a new LoginController and passes it the progress dialog. A dialog with the
	 * cancel listener is created and shown only when none is held.
	 */
	private void doUam(String url, String username, String pass) {
		controller = new LoginController(this, username, pass);
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.login_loading));
			dialog.setOnCancelListener(cancelListener);
			dialog.show();
		}
		controller.doLogin(url, dialog);
	}

	/**
	 * stop login
	 */
	private void stoplogin() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		controller.stopLogin();
	}

	/**
	 * Every progress dialog built here gets this listener, so cancelling the dialog stops
	 * whichever login stage is running. Exceptions are only printed.
	 */
	private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			try {
				stoplogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// action==1, finger lifted: hide the soft keyboard
		if (event.getAction() == 1) {
			// Activity.onTouchEvent only receives touches no view consumed, so lifting a finger on
			// empty screen space hides the keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder token = getWindow().getDecorView().getWindowToken();
			imm.hideSoftInputFromWindow(token, 0);
		}
		return super.onTouchEvent(event);
	}

	private void saveUsertype(String usertype) {
		SharedPreferences sp = getSharedPreferences("loginshare", 0);
		sp.edit()
				.putString("iptype", usertype)
				.commit();
	}

	/**
	 * LoginTask check username and password by http server
	 * 
	 */
	class LoginTask extends AsyncTask<Void, Void, Integer> {

		private String user;
		private String pass;
		private final String uuid;

		/**
		 * The network callback fills this object, and getNewVersion returns it whether or not the
		 * latch wait ends in time.
		 */
		private LoginInfoReponse response;

		/**
		 * Holds the code of the latest request: first the query code, then the login-info code.
		 * errorToast reads it in onPostExecute.
		 */
		private int code;

		/**
		 * remaindays, uamurl and updateInfo are set in doInBackground and read in onPostExecute to
		 * build the delay warning, the doUam call and the update dialog.
		 */
		private int remaindays;

		private String uamurl = null;

		private UpdateVersionInfo updateInfo = null;

		public LoginTask(String user, String pass, final String uuid) {
			this.user = user;
			this.pass = pass;
			this.uuid = uuid;
		}

		/**
		 * Each request helper sets this so that onCancelled can interrupt whichever request is in
		 * flight. A cancelled task shows no result dialog, since onPostExecute does not run.
		 */
		private NetworkConnector.WorkerRequestTask workerRequestTask = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (workerRequestTask != null) {
				workerRequestTask.interrupt();
			}
			workerRequestTask = null;
		}

		/**
		 * Codes -1, -2 and -11 to -17 share the generic failure text. -3 uses a second text with a
		 * fixed argument, and -1000 shows a fixed message. Any other code, 0 included, shows
		 * nothing.
		 */
		private void errorToast() {
			switch (code) {
			case -1:
				ToastUtils.showLong(LoginActivity.this,
						getString(R.string.login_failed));
				break;
			case -2:
				ToastUtils.showLong(LoginActivity.this,
						getString(R.string.login_failed));
				break;
			case -3:
				ToastUtils.showLong(LoginActivity.this,
						getString(R.string.loginuser_failed, "602"));
				break;
			case -11:
				ToastUtils.showLong(LoginActivity.this,
						getString(R.string.login_failed));
				break;
			case -12:
				ToastUtils.showLong(LoginActivity.this,
						getString(R.string.login_failed));
				break;
			case -13:
				ToastUtils.showLong(LoginActivity.this,
						getString(R.string.login_failed));
				break;
			case -14:
				ToastUtils.showLong(LoginActivity.this,
						getString(R.string.login_failed));
				break;
			case -15:
				ToastUtils.showLong(LoginActivity.this,
						getString(R.string.login_failed));
				break;
			case -16:
				ToastUtils.showLong(LoginActivity.this,getString(R.string.login_failed));
				break;
			case -17:
				ToastUtils.showLong(LoginActivity.this,getString(R.string.login_failed));
				break;
			case -1000:
				ToastUtils.showLong(LoginActivity.this, "登录超时！");
				break;
			default:
				break;
			}
		}

		/**
		 * Example: result 1 with remaindays 3 shows the delay warning for 3 days, whose button
		 * continues to doUam; with remaindays 0 it shows the failed warning with no way on. Result
		 * 2 shows the null-status warning, and 0 or any other value goes straight to doUam with
		 * the progress dialog still showing. For -1 caused by a missing server list, code is 0, so
		 * no toast appears.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			try {
				if (result == -1) {
					dialog.dismiss();
					dialog = null;
					errorToast();
				} else if (result == 100) { // 跳转版本更新
					dialog.dismiss();
					dialog = null;
					showNewVersionInfo(updateInfo, uamurl);
				} else if (result == 1) { // delay
					dialog.dismiss();
					dialog = null;
					if (remaindays > 0) {
						final DialogFragment dialogFragment = WornDialog.newInstance(
								getString(R.string.login_status_delay,
										remaindays),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										doUam(uamurl, user, pass);
									}
								});
						BaseDialog.show(getSupportFragmentManager(), dialogFragment);
					} else {
						final DialogFragment dialogFragment = WornDialog.newInstance(
								getString(R.string.login_status_failed));
						BaseDialog.show(getSupportFragmentManager(), dialogFragment);
					}
				} else if (result == 2) { // null
					dialog.dismiss();
					dialog = null;
					final DialogFragment dialogFragment = WornDialog.newInstance(
							getString(R.string.login_status_null));
					BaseDialog.show(getSupportFragmentManager(), dialogFragment);
				} else {
					doUam(uamurl, user, pass);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs on the UI thread before doInBackground. It closes the application database, then
		 * shows a progress dialog wired to the cancel listener unless one is already showing.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				ISPApplication.getInstance().closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dialog == null || !dialog.isShowing()) {
				dialog = new ProgressDialog(LoginActivity.this);
				dialog.setMessage(getString(R.string.login_loading));
				dialog.setOnCancelListener(cancelListener);
				dialog.show();
			}
		}

		/**
		 * Sends the user, stored UUID, user type and update flag to the address from the query,
		 * then waits at most 10 seconds. After a timeout or exception the response is still
		 * returned, and the caller goes by its code.
		 */
		private LoginInfoReponse getNewVersion(String url, String iptype) {
			NetworkConnector networkConnector = new NetworkConnector();
			CountDownLatch downLatch = new CountDownLatch(1);
			int isupdate = 0;
			if (ISPApplication.getInstance().getIsupdate()) {
				isupdate = 1;
			}
			LoginInfoRequest loginInfoRequest = new LoginInfoRequest(url, iptype, user,
					uuid, 0, isupdate, 0, 0);
			response = new LoginInfoReponse(downLatch);
			try {
				workerRequestTask = networkConnector.makeRequest(
						loginInfoRequest.getUrl(), loginInfoRequest.toString(),
						response);
				downLatch.await(10, TimeUnit.SECONDS);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		private String saveServers(LoginResInfo loginResInfo) {
			String uamurl = null;
			SharedPreferences sp = getSharedPreferences("servershare",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			ArrayList<LoginResInfo.ServerInfo> serverInfos = loginResInfo.getServers();
			Iterator<LoginResInfo.ServerInfo> in = serverInfos.iterator();
			while (in.hasNext()) {
				LoginResInfo.ServerInfo serverInfo = in.next();
				String type = serverInfo.gettype();
				String host = serverInfo.getIp();
				if ("JABBER".equals(type)) {
					editor.putInt("port", Integer.parseInt(serverInfo.getPort()));
					editor.putString("resource",serverInfo.getResource());
					editor.putString("domain",serverInfo.getDomain());
				} else if ("UAM".equals(type)) {
					host = "http://".concat(host).concat(":")
							.concat(serverInfo.getPort()).concat("/ws");
					uamurl = host;
				} else if ("ANDROIDPUSH".equals(type)) {
					host = "tcp://" + host + "@" + serverInfo.getPort();
				} else if (!serverInfo.getPort().equals("80")) {
					host = "http://".concat(host).concat(":")
							.concat(serverInfo.getPort());
				} else {
					host = "http://" + host;
				}
				editor.putString(type, host);
			}
			editor.commit();
			ISPApplication.getInstance().clearUrl();
			return uamurl;
		}

		/**
		 * Queries the login server address.
		 * @return the finished query request
		 */
		private QueryLoginRequest getLoginIp() {
			NetworkConnector networkConnector = new NetworkConnector();
			CountDownLatch downLatch = new CountDownLatch(1);
			QueryLoginRequest queryLoginRequest = new QueryLoginRequest(
					"http://login.app.example:9196", downLatch);
			try {
				workerRequestTask = networkConnector.makeRequest(
						queryLoginRequest.getUrl(),
						queryLoginRequest.toString(), queryLoginRequest);
				downLatch.await(9, TimeUnit.SECONDS);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryLoginRequest;
		}

		/**
		 * Both requests run in sequence on this thread. A nonzero code gives -1. Update info gives
		 * 100 before servers are examined, so nothing is saved then. A missing server list gives
		 * -1. Otherwise the servers are saved and the result is the nonzero bss value, or 0.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			final QueryLoginRequest queryLoginRequest = getLoginIp();
			code = queryLoginRequest.getCode();
			int result = -1;
			if (code != 0) {
				result = -1;
			} else {
				String iptype = queryLoginRequest.getIptype();
				saveUsertype(iptype);
				LoginInfoReponse loginInfoReponse = getNewVersion(
						queryLoginRequest.getResult(), iptype);
				code = loginInfoReponse.getCode();
				if (code != 0) {
					result = -1;
				} else {
					if (loginInfoReponse.getupdaVersionInfo() != null) {
						updateInfo = loginInfoReponse.getupdaVersionInfo();
						result = 100; // 100 update version
					} else if (loginInfoReponse.getServers() == null) {
						result = -1;
					} else {
						uamurl = saveServers(loginInfoReponse.getServers());
						if (loginInfoReponse.getBss() != 0) {
							remaindays = loginInfoReponse.getRemaindays();
							result = loginInfoReponse.getBss();
						} else {
							result = 0;
						}
					}
				}
			}
			return result;
		}
	}
}
