/*
 * Runs a login against the server in the background and sends the user on according to the status
 * it returns. doLogin starts a UamTask. Its doInBackground blocks on a network request, saves the
 * typed credentials, tokens and ids to several SharedPreferences files, and for some statuses
 * queries identity data through the QueryIdentityController singleton. onPostExecute then maps the
 * returned integer to a toast or to the next activity, finishing the current one. The task swaps
 * the typed user and pass for server-issued values, which the message manager uses; continuelogin
 * repeats that last step later from the saved deviceID and application password.
 */
package com.brilera.isp.controller.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.AuthInfo;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.demo.ISPPushService;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.loginmanager.LoginAuthRequest;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.IdentityAuthActivity;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.isp.ui.activity.IdentityTeachActivity;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.fragment.identity.AuthResultFragment;
import com.brilera.isp.util.ToastUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LoginController {
    // 加密密钥
    public static final String ENCRYPTKEY = "<ENCRYPT_KEY>";
    private static final String TAG = LoginController.class.getSimpleName();

    /**
     * Both the source of every SharedPreferences file used here and the activity that is finished
     * once a result navigates elsewhere.
     */
    private Activity mContext;
    private UamTask uamTask;
    private String user;
    private String pass;
    /**
     * Must be non-null by the time the task finishes, because onPostExecute dismisses it
     * unconditionally.
     */
    private ProgressDialog dialog;

    public LoginController(Activity context, String user, String pass) {
        this.mContext = context;
        this.user = user;
        this.pass = pass;
    }

    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 设置数据库名
     */
    private void saveDatabaseName(String name) {
        // doInBackground passes the server ispid here, so the database name follows the server
        // account id, not the typed username.
        SharedPreferences spPreferences = mContext.getSharedPreferences("loginshare", Context.MODE_PRIVATE);
        spPreferences.edit().putString("databasename", name).commit();
    }

    /***
     * 设置保存状况
     */
    private void saveStatus(String user, String pass) {
        // A null pass stores only the username and clears the remember and autologin flags;
        // otherwise the password is stored too and both flags are set.
        SharedPreferences spPreferences = mContext.getSharedPreferences("loginshare", Context.MODE_PRIVATE);
        Editor editor = spPreferences.edit();
        if (pass == null) {
            editor.putString("username", user);
            editor.putBoolean("remember", false);
            editor.putBoolean("autologin", false);
        } else {
            editor.putString("username", user);
            editor.putString("password", pass);
            editor.putBoolean("autologin", true);
            editor.putBoolean("remember", true);
        }
        editor.commit();
    }

    private void saveIspMobile(String mobile) {
        // Goes to the activation preferences file, separate from loginshare; it receives the bind
        // mobile from the auth result.
        SharedPreferences spPreferences = mContext.getSharedPreferences("activation", Context.MODE_PRIVATE);
        spPreferences.edit().putString("ispmobile", mobile).commit();
    }

    /***
     * 登陆Uamserver
     */
    public void doLogin(String url, ProgressDialog dialog) {
        setDialog(dialog);
        // A null url falls back to the UAM entry in servershare, or to an empty string when none
        // is saved.
        if (url == null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("servershare", Context.MODE_PRIVATE);
            url = sharedPreferences.getString("UAM", "");
        }
        // Each call creates a new task; uamTask keeps only the latest one, which is the one
        // stopLogin cancels.
        uamTask = new UamTask(url, user, pass);
        uamTask.execute();
    }

    /***
     * 登录UamServer的AsyncTask
     *
     */
    class UamTask extends AsyncTask<Void, Void, Integer> {
        /**
         * These start as the typed credentials and are replaced in doInBackground by the server's
         * ispid and impwd, so onPostExecute hands the server values to the message manager.
         */
        private String user;
        private String pass;
        private int status;
        /**
         * True when the authpass preferences already hold an entry for this account's
         * collectionid; it decides whether status -2 shows the result page or logs in directly.
         */
        private boolean isFirstAuthPass;
        /**
         * Handle to the running network request, kept so that onCancelled can interrupt it.
         */
        private NetworkConnector.WorkerRequestTask workerRequestTask;

        UamTask(String url, String user, String pass) {
            this.user = user;
            this.pass = pass;
        }

        @Override
        protected void onCancelled() {
            // A cancel from stopLogin lands here instead of in onPostExecute, so the blocked
            // request is interrupted and its handle dropped.
            if (workerRequestTask != null) {
                workerRequestTask.interrupt();
                workerRequestTask = null;
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * 设置deviceId
         */
        private void saveDeviceId(String deviceId) {
            // Stores the server ispid as deviceID; continuelogin later reads it back as the
            // message-manager user.
            SharedPreferences mPrefs = mContext.getSharedPreferences("ISPPushService",
                    Context.MODE_PRIVATE);
            mPrefs.edit().putString("deviceID", deviceId).commit();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            dialog.dismiss();
            dialog = null;
            Log.d(TAG, "auditstatus " + result);
            // -1111 covers exceptions, a request that ends with no result and code 0 or -1, and a
            // failed identity query.
            if (-1111 == result) {
                ToastUtils.showLong(mContext, mContext.getString(R.string.loginauth_failed));
            }
            else if (-3 == result) {
                ToastUtils.showLong(mContext, R.string.loginuser_failed);
            }
            else if (-5 == result) {
                ToastUtils.showLong(mContext, R.string.loginpass_failed);
            }
            else if (-6 == result) {
                ToastUtils.showLong(mContext, R.string.loginpass_more);
            }
            else if (result < 0 && result != -1 && result != -2) {
                ToastUtils.showLong(mContext, mContext.getString(R.string.login_failed));
            }

            else if (result == -1) {
                Intent intent;
                if (ISPApplication.getInstance().getidentity() == 0) {
                    /*学生*/
                    intent = new Intent(mContext, IdentityAuthStuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                } else {
                    /*教师*/
                    intent = new Intent(mContext, IdentityAuthTeacherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                }
                mContext.startActivity(intent);
                mContext.finish();
            }
            else if (result == 10) {
                // Status 10 shows the result page with AUTHRESULT 2, 11 with 3, 20 with 1, and an
                // unrecorded -2 with 0.
                Intent intent = new Intent(mContext, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                intent.putExtra(AuthResultFragment.AUTHRESULT, 2);
                mContext.startActivity(intent);
                mContext.finish();
            }
            else if (result == 11) {
                Intent intent = new Intent(mContext, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                intent.putExtra(AuthResultFragment.AUTHRESULT, 3);
                mContext.startActivity(intent);
                mContext.finish();
            }
            else if (result == -2 || result == 30 || result == 39 || result == 99) {

                // Status 30 reopens the role's identity activity with type 1 and status 1;
                // doInBackground has already run the identity query for this status.
                if (result == 30) {
                    Intent intent;
                    if (ISPApplication.getInstance().getidentity() == 0) {
                        /*学生*/
                        intent = new Intent(mContext, IdentityAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("status", 1);
                        intent.putExtras(b);
                    } else {
                        /*教师*/
                        intent = new Intent(mContext, IdentityTeachActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("status", 1);
                        intent.putExtras(b);
                    }
                    mContext.startActivity(intent);
                    mContext.finish();
                } else {
                    // 尚未记录认证通过时显示认证结果
                    if (result == -2 && !isFirstAuthPass) {
                        Intent intent = new Intent(mContext, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                        intent.putExtra(AuthResultFragment.AUTHRESULT, 0);
                        intent.putExtra("name", QueryIdentityController.getInstance().getIdentityAuthInfo().getUserInfo().getUsername());
                        mContext.startActivity(intent);
                        mContext.finish();
                    }
                    // 进行直接登录
                    else {
                        // The connection is marked offline before it is re-initialised with the
                        // server user and pass; a failure of the push relogin is only logged and
                        // still leads to MainTabActivity.
                        ISPMessageManager.connectState = ISPMessageManager.ConnectState.OFFLINE;
                        ISPApplication application = (ISPApplication) mContext.getApplication();
                        application.initMessageManager(user, pass);
                        try {
                            ISPPushService.actionRelogin(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mContext.startActivity(new Intent(mContext, MainTabActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                        mContext.finish();
                    }


                }
            } else if (result == 20) {
                Intent intent = new Intent(mContext, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                intent.putExtra(AuthResultFragment.AUTHRESULT, 1);
                mContext.startActivity(intent);
                mContext.finish();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            NetworkConnector networkConnector = new NetworkConnector();
            // The latch goes to the request; await returns when the latch reaches zero or after 15
            // seconds, whichever comes first, and the code and result are read either way.
            CountDownLatch localCountDownLatch = new CountDownLatch(1);
            LoginAuthRequest request = new LoginAuthRequest(user, pass, localCountDownLatch);

            try {
                workerRequestTask = networkConnector.makeRequest(request.getUrl(), request.toString(), request);
                // 等待
                localCountDownLatch.await(15, TimeUnit.SECONDS);
                // 返回结果
                int code = request.getCode();
                AuthInfo result = request.getResult();
                // Worked cases: code 0 with no result gives -1111; with no result, code -1 also
                // gives -1111, -2 gives -2222, and any other code is returned as is, so -5 shows
                // the wrong-password toast.
                if (code == 0 && result == null) {
                    return -1111;
                }
                if (result == null) {
                    return code == -1 ? -1111
                            : (code == -2 ? -2222 : code);
                }
                // The typed credentials are saved before user and pass are overwritten with ispid
                // and impwd, which the following lines and onPostExecute use.
                saveStatus(user, pass);
                user = result.getIspid();
                pass = result.getImpwd();
                saveDatabaseName(user);
                saveIspMobile(result.getBindmobile());
                ISPApplication.getInstance().setPass(pass);

                // Session values for other screens go to the application preferences file; role
                // holds the identity as an int.
                SharedPreferences spPreferences = mContext.getSharedPreferences("application", Context.MODE_PRIVATE);
                Editor editor = spPreferences.edit();
                editor.putString("token", result.getToken());
                editor.putString("collectionid", result.getCollectionid());
                editor.putString("publicid", result.getUserid());
                editor.putInt("role", result.getIdentity());
                editor.putString("schoolid", result.getSchoolid());
                editor.commit();
                // 是否首次认证通过
                SharedPreferences authPreferences = mContext.getSharedPreferences("authpass", Context.MODE_PRIVATE);
                // The entry is keyed by collectionid with false as the default, so an account
                // never recorded counts as not yet passed.
                isFirstAuthPass = authPreferences.getBoolean(result.getCollectionid(), false);
                // 保存device
                saveDeviceId(user);
                int auditstatus = result.getAuditstatus();

                // 状态为30及首次认证通过（结果页显示姓名）时查询身份资料，查询失败按登录失败处理
                if (auditstatus == 30 || auditstatus == -2 && !isFirstAuthPass) {
                    IdentityAuthInfo authInfo = QueryIdentityController.getInstance().doQuery(
                            result.getCollectionid(), String.valueOf(result.getIdentity()));
                    if (authInfo == null) {
                        return -1111;
                    }
                }

                return auditstatus;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException or InterruptedException.
            return -1111;
        }
    }

    /**
     * Cancels with interruption so that onCancelled runs and stops the request; exceptions are
     * logged and ignored, and a call before doLogin or after a cancel does nothing.
     */
    public void stopLogin() {
        try {
            if (uamTask != null && !uamTask.isCancelled()) {
                uamTask.cancel(true);
                uamTask = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 重新连接消息服务并进入主界面
    public static void continuelogin(Activity activity) {
        // Reads the deviceID saved by saveDeviceId and the password set on the application in
        // doInBackground, so it relies on an earlier successful login; with no saved deviceID an
        // empty string is passed on.
        ISPMessageManager.connectState = ISPMessageManager.ConnectState.OFFLINE;
        SharedPreferences spPreferences = activity.getSharedPreferences("ISPPushService", Context.MODE_PRIVATE);
        String muser = spPreferences.getString("deviceID", "");
        ISPApplication application = (ISPApplication) activity.getApplication();
        application.initMessageManager(muser, ISPApplication.getInstance().getPass());
        try {
            ISPPushService.actionRelogin(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.startActivity(new Intent(activity, MainTabActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
        activity.finish();
    }
}
