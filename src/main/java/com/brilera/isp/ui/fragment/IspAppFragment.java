/*
 * Shows the user's app grid and opens whichever entry is tapped. On setup an ApplistTask runs in
 * the background: it asks the server for the app list, sending the last saved list version. If the
 * server reports a new version, it syncs the Apps content provider table (update, insert, delete).
 * If not, it collects rows whose icons are not yet downloaded. Its callback then starts or
 * restarts a CursorLoader over that table, feeding IspAppAdapter, and hands the list to the bound
 * AppIconsService binder to fetch icons. A ContentObserver, registered in onResume and removed in
 * onPause, refreshes the grid when the table changes.
 */
package com.brilera.isp.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.AppInfo;
import com.brilera.isp.controller.dao.OtherApp;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.apphttpmanager.GetApplistRequest;
import com.brilera.isp.services.AppIconsService;
import com.brilera.isp.ui.activity.app.AppScheduleActivity;
import com.brilera.isp.ui.activity.app.ERecordActivity;
import com.brilera.isp.ui.activity.app.IspAppInfoConsultListActivity;
import com.brilera.isp.ui.activity.app.IspAppListActivity;
import com.brilera.isp.ui.activity.app.IspTeacherListActivity;
import com.brilera.isp.ui.activity.app.IspTeacherWorksActivity;
import com.brilera.isp.ui.activity.app.WebAppContentActivity;
import com.brilera.isp.ui.adapter.IspAppAdapter;
import com.brilera.isp.ui.wrapper.IspAppWrapper;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.ToastUtils;
import com.brilera.isp.util.app.AppFileDownUtils;
import com.brilera.knowyou.uiquery.CocoTask;
import com.ralsarex.uam.jslt.api.util.CommUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IspAppFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = IspAppFragment.class.getSimpleName();
	/**
	 * Built once in init and reused: the empty view's click runs this same instance again.
	 */
	private ApplistTask task;

	@Override
	public int layoutId() {
		return R.layout.layout_apphome;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		init();
	}

	@Override
	public void onStart() {
		// 连接后台服务
		super.onStart();
		Intent i = new Intent();
		i.setClass(getActivity(), AppIconsService.class);
		// Bound through the application context, so onStop must unbind through that same context
		// with the same connection object.
		context.getApplicationContext().bindService(i, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		context.getApplicationContext().unbindService(mServiceConnection);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (appobserver != null) {
				// Paired with the registration in onResume, so the grid stops reacting to table
				// changes while the fragment is not in the foreground.
				context.getContentResolver().unregisterContentObserver(
						appobserver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		if (mAdapter != null) {
			Cursor localCursor = mAdapter.getCursor();
			if (localCursor != null) {
				// The adapter's cursor is closed and the loader destroyed together, so the loader
				// cannot deliver a new cursor to a view that no longer exists.
				DbUtils.closeCursor(localCursor);
			}
			getActivity().getSupportLoaderManager().destroyLoader(MYAPPLOADER);
		}

		if (appPreferences != null) {
			appPreferences
					.unregisterOnSharedPreferenceChangeListener(this.appListener);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// appobserver stays null until the first successful callback creates it, so on the
			// very first resume nothing is registered here; callback registers it directly
			// instead.
			if (appobserver != null) {
				context.getContentResolver().registerContentObserver(
						IspDatabaseProvider.Apps.CONTENT_URI, true, appobserver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		try {
			role = ISPApplication.getInstance().getidentity();
			appPreferences = ISPApplication.getInstance().getShareReadCount();
			gridView = (GridView) v.findViewById(R.id.app_gridview);
			emptyView = v.findViewById(android.R.id.empty);
			gridView.setEmptyView(emptyView);
			appPreferences.registerOnSharedPreferenceChangeListener(appListener);
			gridView.setOnItemClickListener(IspAppFragment.this);
			q.id(R.id.btn_back).gone();
			q.id(R.id.header).text(R.string.tabname_myapp);
			// Defaults to "0" when no list has been saved yet, so the server treats the client as
			// having no list.
			String version = appPreferences.getString("appversion", "0");
			task = new ApplistTask(ISPApplication.getInstance().getispId(),
					version);
			q.task(task.dialog(R.string.progress_loading));
			emptyView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					q.task(task.dialog(R.string.progress_loading));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void viewWebapp(String url, String name, String appid, int apptype) {
		if (url != null && name != null) {
			try {
				Intent intent = new Intent(getActivity(),
						WebAppContentActivity.class)
						.setAction("com.brilera.isp.action.APPCONTENTVIEW")
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				String gourl = getRightUrl(url, appid, apptype);
				intent.putExtra("url", gourl);
				intent.putExtra("name", name);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 分类应用url的处理
	private String getRightUrl(String url, String id, int type) {
		// type为2时不处理
		if (type != 2) {
			String ispid = ISPApplication.getInstance().getJid();
			String ispId = CommUtil
					.encrypt("ENCRYPT_KEY_PLACEHOLDER", ispid);
			String token = ISPApplication.getInstance().getApptoken();
			if (type == 0) {// 通用的处理方式加参数
				// Type 0 delegates to ISPDbUtils.formatAppurl; type 1 builds an auth URL that
				// wraps a redirect target; any other type other than 2 is only logged.
				url = ISPDbUtils.formatAppurl(url, ispId, token);
			} else if (type == 1) {// 需要跳转的处理方式
				String redirectUrl = "";
				String hosturl = "";
				if (url.contains("redirect_uri=")) {
					// Only the text on each side of the first two "redirect_uri=" pieces is used.
					// Without the marker, hosturl and redirectUrl stay empty, so the result starts
					// with "param=".
					redirectUrl = url.split("redirect_uri=")[1];
					hosturl = url.split("redirect_uri=")[0];
					// 去掉最后的?
					if (redirectUrl.length() - 1 == redirectUrl
							.lastIndexOf("?")) {
						redirectUrl = redirectUrl.substring(0,
								redirectUrl.length() - 1);
					}
				}
				// 主地址
				String hostParam = "";
				hostParam = hostParam.concat("param=").concat(ispId)
						.concat("&access_token=").concat(token)
						.concat("&tag=" + "1");
				url = hosturl + hostParam + "&redirect_uri=" + redirectUrl;// 没有编码的
				// 编码参数
				String redirectParam = "";
				redirectParam = redirectParam.concat("?param=").concat(ispId)
						.concat("&access_token=").concat(token)
						.concat("&tag=" + "1");
				redirectParam = URLEncoder.encode(redirectParam);
				// The redirect's own query is URL-encoded, so "?param=X&access_token=T&tag=1" is
				// appended as "%3Fparam%3DX%26access_token%3DT%26tag%3D1" and stays part of the
				// redirect_uri value.
				url = url + redirectParam;
			}
			Logger.logI(TAG, url);
		}
		return url;
	}

	// 本地应用的启动
	private boolean launchApp(IspAppWrapper item) {
		boolean flag = false;
		if ("3".equals(item.showtype)) {
			// ssourl is expected as "downloadLink##packageName": the part before "##" is the APK
			// link and the part after is the package to launch.
			if (!TextUtils.isEmpty(item.ssourl) && item.ssourl.indexOf("##") > -1) {
				// 包名
				String[] urls = item.ssourl.split("##");
				String packagename = urls[1];
				if (!TextUtils.isEmpty(packagename.trim())) {

					try {
						Intent intent = getActivity().getBaseContext()
								.getPackageManager()
								.getLaunchIntentForPackage(packagename);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						Logger.logI(TAG, e.toString());
						// 如果没有安装的话，则进行下载的处理
						OtherApp app = new OtherApp();
						// The package name's hashCode serves both as the download id and as the
						// APK file name, so the same package always maps to the same file.
						app.appid = packagename.hashCode();
						app.title = item.name;
						app.packagelink = urls[0];
						app.iconname = item.appid;
						new AppFileDownUtils(context, new Handler(), app,
								mAdapter.ICONPATH, packagename.hashCode()
										+ ".apk").start();
						ToastUtils.showShort(context, "下载中");
					}
					// Set whether the app was launched or a download was started; it stays false
					// only when ssourl or the package name is missing.
					flag = true;
				}
			}
		}
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on every grid cell's view carrying an IspAppWrapper as its tag.
		IspAppWrapper item = (IspAppWrapper) view.getTag();
		// showtype selects the launch path: "3" is a local app, "1" is a web app shown inside the
		// app, "2" opens in a browser, and anything else is a native module chosen by appmark.
		if ("3".equals(item.showtype)) {
			// 本地应用的启动
			launchApp(item);
		} else if ("1".equals(item.showtype)) {// 模板应用
			// 应用内显的跳转
			viewWebapp(item.ssourl, item.name, item.appid, item.apptype);
		} else if ("2".equals(item.showtype)) {
			// 使用系统浏览器打开
			if (item.ssourl != null) {
				try {

					String url = getRightUrl(item.ssourl, item.appid,
							item.apptype);
					Uri content_url = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
					// First targets the platform's stock browser component. If that activity does
					// not exist, the component is cleared so the system resolves any activity that
					// handles ACTION_VIEW.
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						intent.setComponent(null);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				// 原生应用的启动
				String appmark = "";
				if (TextUtils.isEmpty(item.appmark)) {
					// Falls back to appid when appmark is empty, so older entries without an
					// appmark can still map to a module.
					appmark = item.appid;
				} else
					appmark = item.appmark;
				Intent intent = null;
				switch (ISPDbUtils.getTypeByAppmark(appmark)) {
				case 0:
				case 1:// 基础模块
					// For the basic module, a role above 0 opens the teacher list; otherwise it
					// opens the general app list. Both pass app_id 1.
					if(role>0){
						intent = new Intent(context,IspTeacherListActivity.class)
						.setAction("com.brilera.isp.action.APPTEACHVIEW")
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("app_id",1);
						startActivity(intent);
					}else{
					intent = new Intent(context, IspAppListActivity.class)
							.setAction("com.brilera.isp.action.APPVIEW")
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("app_id", 1);
					startActivity(intent);
					}
					break;
				case 2:// 校园圈
					intent = new Intent(context, IspAppListActivity.class)
							.setAction("com.brilera.isp.action.APPVIEW")
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("app_id", 2);
					startActivity(intent);
					break;
				case 3:// 教师课表
					intent = new Intent(context, AppScheduleActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					break;
				case 4:// 晒作业
					intent = new Intent(context, IspTeacherWorksActivity.class)
							.setAction("com.brilera.isp.action.APPTEACHVIEW")
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("app_id", 5);
					startActivity(intent);
					break;
				case 5:// 作业
					intent = new Intent(context, IspAppListActivity.class)
							.setAction("com.brilera.isp.action.APPVIEW")
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("app_id", 5);
					startActivity(intent);
					break;
				case 6:// 成绩查询
					intent = new Intent(context,
							IspAppInfoConsultListActivity.class)
							.setAction("com.brilera.isp.action.APPVIEW")
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					break;
				case 7:// 电子册
					intent = new Intent(context, ERecordActivity.class)
							.setAction("com.brilera.isp.action.APPVIEW")
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName cn, IBinder service) {
			// 获取服务对象时的操作
			if (service == null) {
				Logger.logI(TAG, "service == null");
			}
			// Stored for ApplistTask.callback, which checks it for null before asking the service
			// to download icons.
			binder = (AppIconsService.IconsBinder) service;

		}

		@Override
		public void onServiceDisconnected(ComponentName cn) {
			// 无法获取到服务对象时的操作
			binder = null;
		}
	};

	AppIconsService.IconsBinder binder;

	class ApplistTask extends CocoTask<Integer> {
		/**
		 * code and isupdate start at -1 so callback treats a task whose background work never set
		 * them as a failure.
		 */
		private int code, isupdate;
		private ArrayList<AppInfo> list;
		private String newversion, appversion, ispid;

		ApplistTask(String ispid, String appversion) {
			this.ispid = ispid;
			this.appversion = appversion;
			this.code = -1;
			this.isupdate = -1;
		}

		private ArrayList<AppInfo> getdownloadlist() {
			ArrayList<AppInfo> list = null;
			// Selects rows whose status is not 1, i.e. those still needing icons; updateApps
			// writes every synced row with status 0.
			Cursor c = context.getContentResolver().query(
					IspDatabaseProvider.Apps.CONTENT_URI,
					new String[] { "appid", "logo", "logow" }, "status<>1",
					null, null);
			if (c != null && c.moveToFirst()) {
				list = new ArrayList<AppInfo>();
				do {
					String appid = c.getString(0);
					String logo = c.getString(1);
					String logow = c.getString(2);
					AppInfo info = new AppInfo();
					info.setAppid(appid);
					info.setLogo(logo);
					info.setLogow(logow);
					list.add(info);
				} while (c.moveToNext());
			}
			DbUtils.closeCursor(c);
			// Returns null rather than an empty list when no row matches, and callback then skips
			// the icon download.
			return list;
		}

		private GetApplistRequest getListFromNet() {
			CountDownLatch mCountDownLatch = new CountDownLatch(1);
			// 从网络获取数据
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("loginshare", Context.MODE_PRIVATE);
			String iptype = sharedPreferences.getString("iptype", "");
			String systype = sharedPreferences.getString("systype", "");
			GetApplistRequest homeRequest = new GetApplistRequest(ispid,
					appversion, iptype, systype, "", mCountDownLatch);
			NetworkConnector mQuery = new NetworkConnector();
			try {
				mQuery.makeRequest(homeRequest.getUrl(),
						homeRequest.toString(), homeRequest);
				// Waits at most 10 seconds for the response to count the latch down, then returns
				// the request object either way; the caller reads its code to decide.
				mCountDownLatch.await(10, TimeUnit.SECONDS);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return homeRequest;
		}

		@Override
		public Integer backgroundWork() throws Exception {
			GetApplistRequest resquest = getListFromNet();
			this.code = resquest.getCode();
			if (code != 0) {
				// A non-zero server code ends the work with -1; callback also checks code, so the
				// grid is not loaded.
				return -1;
			} else {
				// 如果应用列表有更新，则存储到数据库
				this.isupdate = resquest.getIsupdate();// 非0代表版本没有更新
				this.newversion = resquest.getAppversion();
				if (isupdate == 0) {
					this.list = resquest.getResult();
					if (list == null) {
						return -1;
					}
					// 保存
					if (updateApps(list)) {
						SharedPreferences.Editor editor = appPreferences.edit();
						// The new version is saved only after the table write succeeded, so a
						// failed sync resends the old version and gets the full list again next
						// time.
						editor.putString("appversion", newversion).commit();
					}
				} else {// 应用列表没有更新，仍然有未下载的图标
					this.list = getdownloadlist();
				}

				return code;
			}

		}

		private ArrayList<String> getAppidList() {
			ArrayList<String> list = new ArrayList<String>();
			Cursor c = context.getContentResolver()
					.query(IspDatabaseProvider.Apps.CONTENT_URI,
							new String[] { "appid" }, null, null,
							null);
			if (c != null && c.moveToFirst()) {

				do {
					String appid = c.getString(0);
					list.add(appid);
				} while (c.moveToNext());
			}
			DbUtils.closeCursor(c);
			return list;
		}

		/**
		 * Reconciles the table with the server list: existing appids are updated, new ones
		 * inserted, and ids left in listid afterwards are deleted. It returns false if any step
		 * throws, and changes made before that point stay.
		 */
		private boolean updateApps(ArrayList<AppInfo> applist) {
			try {
				// 获取所有的appid
				ArrayList<String> listid = getAppidList();
				Iterator<AppInfo> it = applist.iterator();
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("servershare",
								Context.MODE_PRIVATE);
				while (it.hasNext()) {
					AppInfo info = it.next();
					String appid = info.getAppid();
					ContentValues values = new ContentValues();
					values.put("appid", appid);
					values.put("appname", info.getAppname());
					// 获取文件服务器地址和前缀配置
					String logourl = sharedPreferences.getString(
							info.getLogoservertype(), null);
					info.setLogo(logourl + info.getLogo());
					info.setLogow(logourl + info.getLogow());

					values.put("logo", info.getLogo());
					values.put("logow", info.getLogow());
					values.put("appseq", Integer.valueOf(info.getAppseq()));
					values.put("apptype", Integer.valueOf(info.getApptype()));
					values.put("appsign", info.getAppsign());
					values.put("status", 0);
					values.put("showtype", info.getShowtype());
					values.put("appmark", info.getAppmark());
					// webapp才处理地址
					if ("0".equals(info.getApptype())) {
						String fileurl = sharedPreferences.getString(
								info.getSsoservertype(), null);
						values.put("ssourl",
								fileurl + info.getSsourl());
					} else {
						values.put("ssourl", info.getSsourl());
					}
					values.put("appsort", info.getSorttype());
					values.put("appsortname", info.getSortname());
					values.put("appsortorder", Integer.valueOf(info.getSortorder()));
					if (listid.contains(appid)) {
						// Removing matched ids leaves listid holding only apps the server no
						// longer lists.
						listid.remove(appid);
						context.getContentResolver().update(
								IspDatabaseProvider.Apps.CONTENT_URI, values,
								"appid=?", new String[] { appid });
					} else {
						context.getContentResolver().insert(
								IspDatabaseProvider.Apps.CONTENT_URI, values);
					}
				}
				if (listid.size() > 0) {
					// 删除不存在应用
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < listid.size(); i++) {
						sb.append("?,");
					}
					// Drops the trailing comma: three ids give "?,?,?". This only runs when listid
					// is non-empty, so there is always a comma to remove.
					sb.deleteCharAt(sb.length() - 1);
					context.getContentResolver().delete(
							IspDatabaseProvider.Apps.CONTENT_URI,
							"appid IN (" + sb + ") ",
							listid.toArray(new String[listid.size()]));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		@Override
		public void callback(Integer result) {
			if (code == 0) {
				// The first successful run creates the adapter, observer and loader; later runs,
				// such as a tap on the empty view, only restart the loader.
				if (mAdapter == null) {
					mAdapter = new IspAppAdapter(context, null);
					gridView.setAdapter(mAdapter);
					appobserver = new ContentObserver(handler) {
						public void onChange(boolean selfChange) {
							mAdapter.notifyDataSetChanged();
						}
					};
					context.getContentResolver().registerContentObserver(
							IspDatabaseProvider.Apps.CONTENT_URI, true,
							appobserver);
					getActivity().getSupportLoaderManager().initLoader(
							MYAPPLOADER, null, IspAppFragment.this);
				} else {
					getActivity().getSupportLoaderManager().restartLoader(
							MYAPPLOADER, null, IspAppFragment.this);
				}
				// 服务器有更新
				if (isupdate == 0) {
					// 服务尚未连接时延迟下载图标
					if (binder == null) {
						// If the service is not connected yet, the download is retried once after
						// 3000 ms and skipped if the binder is still null then.
						handler.postDelayed(new Runnable() {
							public void run() {
								if (binder != null) {
									binder.downloadicons(ApplistTask.this.list);
								}
							}
						}, 3000);
					} else {
						binder.downloadicons(list);
					}
				} else {
					// 如果网络应用列表没有更新，则下载没有下载完成的图标
					if (list != null && binder != null) {
						binder.downloadicons(list);
					}
				}

			}
			updateEmptyview();
		}

		@Override
		public void failcallback(Integer result, Exception e) {
			updateEmptyview();
		}

		@Override
		public void end() {
		}

	}

	private void updateEmptyview() {
	}

	private Handler handler = new Handler();

	/**
	 * Columns the loader reads for the adapter; onCreateLoader sorts the rows by appsortorder,
	 * then by appseq, both ascending.
	 */
	private static final String[] PROJECTION = { "appid",
			"appname", "_id", "logo",
			"logow", "appseq", "appsign",
			"showtype", "ssourl", "status",
			"apptype", "appsortname",
			"appsortorder", "appmark" };

	private ContentObserver appobserver;

	private int role;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = IspDatabaseProvider.Apps.CONTENT_URI;

		String sortorder = "appsortorder" + " ASC,";
		sortorder = sortorder + "appseq" + " ASC";

		return new CursorLoader(context, uri, PROJECTION, null, null, sortorder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		if (mAdapter != null) {
			mAdapter.swapCursor(c);
			ContentResolver cr = context.getContentResolver();
			// Ties the cursor to the Apps URI so the CursorLoader reloads when the provider
			// notifies a change there.
			c.setNotificationUri(cr, IspDatabaseProvider.Apps.CONTENT_URI);

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mAdapter != null) {
			// Releases the adapter's cursor when the loader is reset.
			mAdapter.swapCursor(null);
		}

	}

	/**
	 * Loader id shared by initLoader, restartLoader and destroyLoader, so all three act on the
	 * same loader.
	 */
	private static final int MYAPPLOADER = 133;

	private GridView gridView;
	private IspAppAdapter mAdapter;

	private SharedPreferences appPreferences = null;

	private View emptyView;

	private SharedPreferences.OnSharedPreferenceChangeListener appListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			// Only the "appreadcount" key triggers a refresh. The refresh is posted to handler so
			// notifyDataSetChanged runs on that handler's thread, not on the one that changed the
			// preference.
			if ("appreadcount".equals(key)) {
				handler.post(new Runnable() {
					public void run() {
						if (gridView.getAdapter() != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	};

}
