/*
 * Application singleton that sets up crash handling, the HTTP request queue, image caching, usage
 * statistics, push notifications and screen metrics when the process starts. It then holds the
 * logged-in account for the whole process. Account getters and setters share the cached mLoginInfo
 * and reload it from AccountInfo storage whenever it is null, so callers do not have to load it
 * first. Three logout paths tear down push, the IM service and the data managers in turn; they
 * differ in how much stored state and UI they clear. getDaoSession opens a database named after
 * the current user id.
 */
package com.brilera.isp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brilera.common.utils.log.manager.LogManager;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.DaoMaster;
import com.brilera.isp.db.entity.DaoSession;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.data.ContactManager;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.manager.data.UserInfoManager;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.Notifier;
import com.brilera.isp.utils.ShareUtils;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RRTApplication extends ISPApplication {

    /**
     * Cached account. Null means it is not loaded yet or the user logged out; most getters refill
     * it from AccountInfo on demand.
     */
    private LoginInfoResponseEntity.ModelEntity mLoginInfo;
    /**
     * Set in onCreate. Many methods pass it as their context, so they depend on onCreate having
     * run.
     */
    private static RRTApplication instance = null;
    private RequestQueue requestQueue;
    protected Notifier notifier = null;
    /**
     * Screen metrics filled once in onCreate: sScale is the display density, the two pixel sizes
     * are raw, and sWidthDp is derived from them.
     */
    public static float sScale;
    public static int sWidthPix;
    public static int sHeightPix;
    public static int sWidthDp;

    /**
     * Tasks submitted here run one at a time, in submission order, on a single background thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public ExecutorService getExecutorService() {
        // Replaces the executor if it is null or shut down, so a caller gets one that was
        // accepting tasks at the time of the call.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is registered before the rest of startup runs.
        LogManager.getManager(getApplicationContext())
                .registerCrashHandler();
        // Must be set before notifier.init and the push callback below, because both use instance.
        instance = this;
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // 关闭 greenDAO 的查询日志
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;

        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);

        //百度统计
        StatService.onEventStart(this, "UserOnLineDate", "程序开始");

        initCrashReport();

        notifier = createNotifier();
        notifier.init(instance);

        // The callback is installed before startPushService, so notifications from the started
        // service reach notifier.onNewMsg.
        XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
            @Override
            public void handleNotify(XGNotifaction xGNotifaction) {
                notifier.onNewMsg(xGNotifaction);
            }
        });

        XGPushManager.startPushService(this.getApplicationContext());
        sScale = getResources().getDisplayMetrics().density;
        sWidthPix = getResources().getDisplayMetrics().widthPixels;
        sHeightPix = getResources().getDisplayMetrics().heightPixels;
        //屏幕宽度换算为dp
        sWidthDp = (int) (sWidthPix / sScale);
        // Statistics are switched on only when DEBUG is false, which is the case in this build.
        addBaiduCount(!BuildConfig.DEBUG);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    private Notifier createNotifier() {
        return new Notifier();
    }

    private void initCrashReport() {
        String appId = "YOUR_BUGLY_APP_ID";
        CrashReport.initCrashReport(getApplicationContext(), appId, false);
    }

    private void addBaiduCount(boolean isOn) {
        if (isOn) {
            StatService.setAppKey("YOUR_BAIDU_APP_KEY");
            StatService.setAppChannel(this, BuildConfig.FLAVOR, true);
            StatService.setSessionTimeOut(30);
            StatService.setOn(this, 1);
            StatService.setLogSenderDelayed(0);
            // Queued statistics are sent under the APP_START strategy with no delay.
            StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);
            StatService.setDebugOn(false);
        }
    }

    public String getServerPath() {
        return BuildConfiguration.HOST_URL;
    }

    public String getImageDownPrePath() {
        return BuildConfiguration.HOST_IMG_URL;
    }

    public RequestQueue getRequestQueue() {
        // Recreated on demand if missing, so callers still get a queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public void setLoginInfo(LoginInfoResponseEntity.ModelEntity entity) {
        // Updates the cache and persists the entity, so later reloads from AccountInfo return the
        // same account.
        this.mLoginInfo = entity;
        AccountInfo.saveAccount(instance, entity);
    }

    public LoginInfoResponseEntity.ModelEntity getLoginInfo() {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(this);
        }
        return this.mLoginInfo;
    }

    public String getJid() {
        // Builds ispid@domain from the account; for example, ispid 1024 with IM domain im gives
        // 1024@im. With no account it falls back to the parent's JID, and otherwise to an empty
        // string.
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        String ispid = "";
        String serviceName = "";
        if (mLoginInfo != null) {
            ispid = String.valueOf(mLoginInfo.getIspid());
            serviceName = mLoginInfo.getIm().getDomain();
            ispid = ispid.concat("@").concat(serviceName);
        } else if (super.getJid() != null) {
            ispid = super.getJid();
        }
        return ispid;
    }

    public static RRTApplication getInstance() {
        return instance;
    }

    public String getUserName() {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        return mLoginInfo != null ? mLoginInfo.getUsername() : "";
    }

    public int getUserRole() {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        // -1 here, in getUserRelType and in getUserId_2 signals that no account is stored.
        return mLoginInfo != null ? mLoginInfo.getRoleCode() : -1;
    }

    public int getUserRelType() {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        return mLoginInfo != null ? mLoginInfo.getRelType() : -1;
    }

    @Override
    public void onTerminate() {
        // Stops the queue and removes the crash handler registered in onCreate.
        requestQueue.stop();
        LogManager.getManager(getApplicationContext())
                .unregisterCrashHandler();
        super.onTerminate();
    }

    public String getToken() {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        return mLoginInfo != null ? mLoginInfo.getToken() : "";
    }

    /**
     * Returns the ispid as the user id. With no account it returns -1, which makes getDaoSession
     * open a database named rrt_app_-1.
     */
    public long getUserId_2() {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        return mLoginInfo != null ? mLoginInfo.getIspid() : -1;
    }

    /**
     * The stored account is loaded when nothing is cached; with no stored account, nothing
     * is set or saved.
     */
    public void setSchoolName(String name) {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        if (mLoginInfo != null) {
            mLoginInfo.setSchoolName(name);
            AccountInfo.saveAccount(this, mLoginInfo);
        }
    }

    /**
     * Reads the stored account when none is cached, so only a missing account gives an empty string.
     */
    public String getSchoolName() {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        return mLoginInfo != null ? mLoginInfo.getSchoolName() : "";
    }

    public void setSchoolId(String id) {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        if (mLoginInfo != null) {
            mLoginInfo.setSchoolid(id);
            AccountInfo.saveAccount(this, mLoginInfo);
        }
    }

    public String getSchoolId() {
        if (mLoginInfo == null) {
            mLoginInfo = AccountInfo.getAccount(instance);
        }
        // With no account, falls back to the parent's school id instead of an empty string.
        return mLoginInfo != null ? mLoginInfo.getSchoolid() : super.getSchoolId();
    }

    /**
     * Each call builds a new helper and session for the current user's database and replaces the
     * static daoMaster and daoSession; for example, user 1024 opens rrt_app_1024. The method is
     * synchronized so concurrent calls do not interleave that replacement.
     */
    public synchronized DaoSession getDaoSession(Context context) {
        Logger.d("nick", "userId" + getUserId_2());
        DaoMaster.OpenHelper helper =
                new DaoMaster.DevOpenHelper(context, "rrt_app_" + getUserId_2(), null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        return daoSession;
    }

    /**
     * 退出登录，并清空各种数据
     */
    public void logout() {
        // Full logout: clears the contact data, unregisters push and uploads the cleared device
        // info, stops IM, and logs out each manager and the database. It then drops the stored
        // account and image memory and closes the main screen.
        DBHelper.getInstance(instance)
                .deleteContactInfo();
        DBHelper.getInstance(instance)
                .deleteContactInfoUserInfoRes();
        unregisterPush(true);
        disconnectIM();
        // getUserId_2 is read before AccountInfo.loginOut and the mLoginInfo reset below, so the
        // first-login flag is saved under the departing user's id.
        ShareUtils.getInstance().saveIsFirstLogin(instance, "" + getUserId_2(), false);
        ShareUtils.getInstance().setAuthChanged(instance, true);//用于各个模块通知授权变化
        ChatManager.getInstance(instance).logout();
        UserInfoManager.getInstance(instance).logout();
        GroupManager.getInstance(instance).logout();
        ContactManager.getInstance(instance).logout();

        DBHelper.getInstance(instance).updateShouldUpdate();
        DBHelper.getInstance(instance).logout();
        AccountInfo.loginOut(instance);
        Glide.get(instance).clearMemory();

        // Finishes the main tab screen and clears its static reference so it is not reused.
        if (MainTabActivity.instance != null) {
            MainTabActivity.instance.finish();
            MainTabActivity.instance = null;
        }

        // The cache is cleared last, so every getter called above still saw the departing account.
        mLoginInfo = null;
        // Stopping and then starting the queue leaves the same queue running for the next login.
        requestQueue.stop();
        requestQueue.start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(instance).clearMemory();
    }

    private void unregisterPush(boolean shoudClear) {
        // Registers with a wildcard account before unregistering. When shoudClear is true, device
        // info is also uploaded with the fixed value "000" and no callback.
        XGPushManager.registerPush(getApplicationContext(), "*");
        XGPushManager.unregisterPush(getApplicationContext());
        if (shoudClear) {
            UserHttpManager.getInstance(instance).uploadDeviceInfo("000", null);
        }

    }

    /**
     * Unlike logout, this keeps the contact tables and the uploaded device info, also clears login
     * info through ShareUtils, and leaves the main screen and the request queue untouched.
     */
    public void conflictLogout() {
        unregisterPush(false);
        disconnectIM();
        ShareUtils.getInstance().saveIsFirstLogin(instance, String.valueOf(getUserId_2()), false);
        ShareUtils.getInstance().setAuthChanged(instance, true);//用于各个模块通知授权变化
        ChatManager.getInstance(instance).logout();
        UserInfoManager.getInstance(instance).logout();
        GroupManager.getInstance(instance).logout();
        ContactManager.getInstance(instance).logout();

        DBHelper.getInstance(instance).updateShouldUpdate();
        DBHelper.getInstance(instance).logout();
        AccountInfo.loginOut(instance);
        ShareUtils.getInstance().clearLoginInfo(instance);
        Glide.get(instance).clearMemory();

        mLoginInfo = null;
    }

    /**
     * Tears down push, IM and the managers and closes the main screen, but keeps the stored
     * account, the database state and mLoginInfo, so the getters still return the old account.
     */
    public void exceptionLogout() {
        unregisterPush(false);
        disconnectIM();
        ShareUtils.getInstance().saveIsFirstLogin(instance, String.valueOf(getUserId_2()), false);
        ShareUtils.getInstance().setAuthChanged(instance, true);//用于各个模块通知授权变化
        ChatManager.getInstance(instance).logout();
        UserInfoManager.getInstance(instance).logout();
        GroupManager.getInstance(instance).logout();
        ContactManager.getInstance(instance).logout();

        Glide.get(instance).clearMemory();
        if (MainTabActivity.instance != null) {
            MainTabActivity.instance.finish();
            MainTabActivity.instance = null;
        }
    }

    private void disconnectIM() {
        // Stops the IM connection through an explicit intent for XmppConnService.
        Intent intent = new Intent(this, XmppConnService.class);
        stopService(intent);
    }
}
