/*
 * Startup screen that decides where the user goes when the app opens. On the first launch it shows
 * the help screen once. On later launches it reads the saved credentials. It then sends the user
 * to login or the main tabs after a 1.8 s delay, or runs a two-step network chain:
 * GetLoginInfoTask fetches the user type, server list and any new-version notice, then doUam
 * starts UamTask to authenticate and route by the returned audit status. Both tasks are held in
 * fields so init, doUam and onDestroy can cancel them, and their results are passed on through
 * several SharedPreferences files.
 */
package com.brilera.isp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Window;

import com.brilera.core.BaseDialog;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.AuthInfo;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.LoginResInfo;
import com.brilera.isp.controller.dao.UpdateVersionInfo;
import com.brilera.isp.demo.ISPPushService;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.loginmanager.LoginAuthRequest;
import com.brilera.isp.network.loginmanager.LoginInfoReponse;
import com.brilera.isp.network.loginmanager.LoginInfoRequest;
import com.brilera.isp.network.loginmanager.QueryLoginRequest;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.IdentityAuthActivity;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.isp.ui.activity.IdentityTeachActivity;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.dialog.WornDialog;
import com.brilera.isp.ui.fragment.HelpFragment;
import com.brilera.isp.ui.fragment.identity.AuthResultFragment;
import com.brilera.isp.update.UpdateUtils;
import com.brilera.isp.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends ISPActivity {
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Removes the new-version dialog from the activity's managed set, so a later showDialog
        // call builds it again in onCreateDialog with that call's bundle instead of reusing the
        // old dialog.
        switch (id) {
        case DIALOG_NEWVERSION:
            removeDialog(DIALOG_NEWVERSION);
            break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog;
        switch (id) {
        case DIALOG_NEWVERSION:
            // The keys are the ones showNewVersionInfo fills in, and that method is the only shown
            // caller for this id, so args is not null here.
            final int force = args.getInt("force");
            final String url = args.getString("url");
            final String last = args.getString("last");
            final String message = args.getString("note");
            final String title = getString(R.string.newver_titile, last);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
            // With force == 1 the negative button closes the splash screen, so the user cannot go
            // on without updating. Any other value sets the application's update flag and goes on
            // to the login screen.
            if (force == 1) {
                builder.setMessage(message).setNegativeButton(R.string.newver_continue, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        SplashActivity.this.finish();
                        dialog.dismiss();
                    }

                });
            } else {
                builder.setMessage(message).setNegativeButton(R.string.newver_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ISPApplication.getInstance().setIsupdate(true);
                        goToLogin();
                    }
                });
            }
            // In both cases the positive button passes the single download URL to the update
            // helper's download dialog.
            builder.setPositiveButton(R.string.newver_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    UpdateUtils.getInstance(SplashActivity.this).showDownloadDialog(url);
                }

            });
            dialog = builder.create();
            break;
        default:
            // Any other dialog id is built by the superclass.
            dialog = super.onCreateDialog(id, args);
        }

        return dialog;
    }

    /**
     * Managed-dialog id shared by onCreateDialog, onPrepareDialog and showNewVersionInfo.
     */
    private static final int DIALOG_NEWVERSION = 0x0a;

    private void showNewVersionInfo(UpdateVersionInfo updateinfo) {
        // only the first download address is offered
        final String url = updateinfo.getUpdateurls().get(0);
        final int force = updateinfo.getForce();
        String note = updateinfo.getNote();
        Bundle args = new Bundle();
        args.putInt("force", force);
        args.putString("url", url);
        args.putString("last", updateinfo.getLastversion());
        // A null note becomes the stock "not forced" text. Otherwise the note is framed by a
        // heading and a closing line, e.g. note "Fixes" becomes heading + "\n" + "Fixes" + "\n" +
        // closing text.
        if (note == null) {
            note = getString(R.string.newver_notforce);
        } else {
            note = getString(R.string.newver_note).concat("\n").concat(note).concat("\n").concat(getString(R.string.newver_end));
        }
        args.putString("note", note);
        showDialog(DIALOG_NEWVERSION, args);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_splash);
        // First launch: the splash screen opens the help fragment in DetailActivity and finishes,
        // and init is not called.
        if (isFirst()) {
            try {
                Intent help = new Intent(this, DetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                help.putExtra("fragmentname", HelpFragment.class.getName());
                startActivity(help);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Writing first=false in finally clears the flag even if starting the help screen
                // throws, so help is offered at most once. After a throw the splash stays open
                // without running init.
                getSharedPreferences("application", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
            }
        } else {
            // Later launches go through the credential checks, using a per-install id.
            init(prepareUUID());
        }
    }

    private boolean isFirst() {
        // A missing key counts as the first launch.
        return getSharedPreferences("application", Context.MODE_PRIVATE).getBoolean("first", true);
    }

    /**
     * Creates a random UUID only when none is stored, and commits it synchronously, so every later
     * call returns the same id for this install.
     */
    private String prepareUUID() {
        SharedPreferences spPreferences = getSharedPreferences("activation", Context.MODE_PRIVATE);
        String uuidString = spPreferences.getString("uuid", null);
        if (uuidString == null) {
            UUID uuid = java.util.UUID.randomUUID();
            uuidString = uuid.toString();
            spPreferences.edit().putString("uuid", uuidString).commit();
        }
        return uuidString;
    }

    private void init(String uuid) {
        SharedPreferences spPreferences = getSharedPreferences("loginshare", Context.MODE_PRIVATE);
        String username = spPreferences.getString("username", null);
        String password = spPreferences.getString("password", null);
        ISPApplication app = (ISPApplication) getApplication();
        // The Handler is created on the UI thread, so the delayed runnables below start activities
        // from the main thread.
        Handler mHandler = new Handler();
        // If either stored credential is missing, the user is sent to the login action after 1800
        // ms.
        if (username == null || password == null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent("com.brilera.isp.action.LOGIN").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                    finish();
                }
            }, 1800);
        } else if (ISPMessageManager.connectState == ISPMessageManager.ConnectState.OFFLINE_FORCE) {
            // When the message manager's state is OFFLINE_FORCE, saved credentials are ignored and
            // the user goes to login after the same delay.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent("com.brilera.isp.action.LOGIN").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
                            Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                    finish();
                }
            }, 1800);
        } else if (app.getMessagesManager() == null) {
            // There is no message manager yet, so a full network login is needed. Any earlier
            // tasks are cancelled first so that only one chain runs at a time.
            if (task != null) {
                task.cancel(true);
                task = null;
            }
            if (uamTask != null) {
                uamTask.cancel(true);
                uamTask = null;
            }
            task = new GetLoginInfoTask(username, password, uuid);
            task.execute();
        } else {
            // A message manager already exists, so the network steps are skipped and the main tabs
            // open after the delay.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                    finish();
                }
            }, 1800);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background thread, which ends any latch wait early. It also
        // stops onPostExecute from running, so no navigation happens after the activity is gone.
        if (uamTask != null) {
            uamTask.cancel(true);
            uamTask = null;
        }
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (uamTask != null) {
            uamTask.cancel(true);
            uamTask = null;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        return;
    }

    /**
     * The current login-info task. init replaces it and onDestroy cancels it.
     */
    private GetLoginInfoTask task;

    /**
     * First network step. It queries the login service for the user type and a service address,
     * asks that address for version and server data, saves the servers, and returns a code that
     * onPostExecute turns into a dialog, login, or the UamTask step.
     */
    class GetLoginInfoTask extends AsyncTask<Void, Void, Integer> {

        private String username;
        private String password;
        private String uuidString;
        /**
         * Holds the response of the latest getNewVersion call. That response object also counts
         * down the latch.
         */
        private LoginInfoReponse infoReponse = null;
        /**
         * The UAM address built by saveServers. It stays null when no UAM entry was returned.
         */
        private String uamurl = null;
        /**
         * Read only when doInBackground returns a non-zero bss.
         */
        private int remaindays;
        private HashMap<String, String> activeresult = null;
        /**
         * Set just before doInBackground returns 100, and read by onPostExecute to build the
         * update dialog.
         */
        private UpdateVersionInfo updateInfo = null;

        GetLoginInfoTask(String username, String password, String uuid) {
            super();
            this.username = username;
            this.password = password;
            this.uuidString = uuid;
            this.remaindays = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The application database is closed before logging in again. A failure is only
            // logged, so the task still runs.
            try {
                ISPApplication.getInstance().closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // Interrupts whichever network request is in flight when the task is cancelled.
            if (workerRequestTask != null) {
                workerRequestTask.interrupt();
                workerRequestTask = null;
            }
            super.onCancelled();
        }

        /**
         * getLoginIp and getNewVersion both overwrite this field, so it always refers to the most
         * recent request.
         */
        NetworkConnector.WorkerRequestTask workerRequestTask;

        /**
         * Sends the username, install id and user type to the address that getLoginIp returned,
         * then waits up to 6 s for the latch. On a timeout it still returns the response object,
         * and its code at that point decides the result.
         */
        private LoginInfoReponse getNewVersion(String url, String userType) {
            NetworkConnector connect = new NetworkConnector();
            CountDownLatch mLatch = new CountDownLatch(1);
            LoginInfoRequest infoRequest = new LoginInfoRequest(url, userType, username, uuidString, 0, 0, 0, 0);
            infoReponse = new LoginInfoReponse(mLatch);
            try {
                workerRequestTask = connect.makeRequest(infoRequest.getUrl(), infoRequest.toString(), infoReponse);
                mLatch.await(6, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return infoReponse;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // -1 goes to login. 100 shows the new-version dialog. 1 warns about the remaining
                // days and then continues with doUam when the user confirms, or shows a failure
                // dialog and closes if no days remain. 2 shows a dialog and closes. 0 and any
                // other bss value go straight to doUam.
                if (result == -1) {
                    goToLogin();
                } else if (result == 100) {
                    showNewVersionInfo(updateInfo);
                } else if (result == 1) {
                    if (remaindays > 0) {
                        // Example: bss 1 with remaindays 3 puts 3 into the login_status_delay
                        // text, and the OK button starts authentication.
                        DialogFragment dialog = WornDialog.newInstance(getString(R.string.login_status_delay, remaindays),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doUam(uamurl, username, password);
                                    }
                                });
                        BaseDialog.show(getSupportFragmentManager(), dialog);
                    } else {
                        DialogFragment dialog = WornDialog.newInstance(getString(R.string.login_status_failed), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        BaseDialog.show(getSupportFragmentManager(), dialog);
                    }
                } else if (result == 2) {
                    DialogFragment dialog = WornDialog.newInstance(getString(R.string.login_status_null), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    BaseDialog.show(getSupportFragmentManager(), dialog);

                } else {
                    doUam(uamurl, username, password);
                }
            } catch (Exception e) {
                // Any exception while building a dialog or starting UamTask is only logged, which
                // leaves the splash screen open.
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        /**
         * The request object is also the response callback. It counts down the latch and holds the
         * code, IP type and result that doInBackground reads. The wait is capped at 5 s.
         */
        private QueryLoginRequest getLoginIp() {
            NetworkConnector connect = new NetworkConnector();
            CountDownLatch mLatch = new CountDownLatch(1);
            QueryLoginRequest loginreq = new QueryLoginRequest("http://inter.login-service.example:9196", mLatch);
            try {
                workerRequestTask = connect.makeRequest(loginreq.getUrl(), loginreq.toString(), loginreq);
                mLatch.await(5, TimeUnit.SECONDS);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return loginreq;
        }

        // -1 failure, 100 new version available, otherwise the account (bss) status; 0 continues to login
        @Override
        protected Integer doInBackground(Void... arg0) {
            // A non-zero code from the address query, including one still unset after the 5 s
            // timeout, ends the chain with -1.
            QueryLoginRequest loginreq = getLoginIp();
            int recode = loginreq.getCode();
            if (recode != 0) {
                return -1;
            } else {
                String usertype = loginreq.getIptype();

                // The user type is saved before the version query, so it is stored even if later
                // steps fail.
                saveUsertype(usertype);
                String serverInfos = loginreq.getResult();
                LoginInfoReponse reponse = getNewVersion(serverInfos, usertype);
                int recode2 = reponse.getCode();
                if (recode2 != 0) {
                    return -1;
                } else {
                    UpdateVersionInfo info = reponse.getupdaVersionInfo();
                    // A version notice takes precedence, and servers and bss are not saved in that
                    // case.
                    if (info != null) {
                        updateInfo = info;
                        return 100;
                    } else {
                        // A response without servers counts as a failure.
                        if (reponse.getServers() == null) {
                            return -1;
                        } else {
                            // Servers are saved before bss is checked, so the stored addresses are
                            // updated even when the account status blocks login.
                            uamurl = saveServers(reponse.getServers());
                            int bss = reponse.getBss();
                            if (bss != 0) {
                                remaindays = reponse.getRemaindays();
                                return bss;
                            }
                        }
                    }
                }
            }
            // Reached only when bss is 0, which onPostExecute treats as "continue to
            // authentication".
            return 0;
        }

        /**
         * Writes one "servershare" entry per server, keyed by its type. A later entry with the
         * same type overwrites an earlier one, and for UAM the last one is also returned.
         */
        private String saveServers(LoginResInfo servers) {
            String urlString = null;
            SharedPreferences sp = getSharedPreferences("servershare", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            ArrayList<LoginResInfo.ServerInfo> serverInfos = servers.getServers();
            Iterator<LoginResInfo.ServerInfo> it = serverInfos.iterator();
            while (it.hasNext()) {
                LoginResInfo.ServerInfo serverInfo = it.next();
                String user = serverInfo.gettype();
                String ip = serverInfo.getIp();
                // For JABBER the port, resource and domain are stored under their own keys, and
                // the raw ip is stored under "JABBER".
                if ("JABBER".equals(user)) {
                    editor.putInt("port", Integer.parseInt(serverInfo.getPort()));
                    editor.putString("resource", serverInfo.getResource());
                    editor.putString("domain", serverInfo.getDomain());
                } else if ("UAM".equals(user)) {
                    ip = "http://" + ip.concat(":").concat(serverInfo.getPort()).concat("/ws");
                    urlString = ip;
                } else if ("ANDROIDPUSH".equals(user)) {
                    ip = "tcp://" + ip + "@" + serverInfo.getPort();
                } else {
                    if (!serverInfo.getPort().equals("80")) {
                        ip = "http://" + ip.concat(":").concat(serverInfo.getPort());
                    } else {
                        ip = "http://" + ip;
                    }
                }
                editor.putString(user, ip);
            }
            editor.commit();
            // Called only after the new entries are committed.
            ISPApplication.getInstance().clearUrl();
            return urlString;
        }

    }

    private UamTask uamTask;

    /**
     * Second network step. It authenticates with the stored credentials, saves the returned
     * account data, and returns either an audit status or a negative error code that onPostExecute
     * turns into a screen change.
     */
    class UamTask extends AsyncTask<Void, Void, Integer> {
        UamTask(String url, String username, String password) {
            this.user = username;
            this.pass = password;
        }

        private int status;
        /**
         * Read from "authpass" under the collection id, and false when absent. It decides where
         * the -2 audit status leads.
         */
        private boolean isFirstAuthPass;
        /**
         * These start as the stored login name and password. After a successful auth they are
         * replaced by the ispid and impwd, which are later passed to initMessageManager.
         */
        private String user, pass;
        private int authcode;
        private NetworkConnector.WorkerRequestTask workerRequestTask;

        @Override
        protected void onCancelled() {
            if (workerRequestTask != null) {
                workerRequestTask.interrupt();
                workerRequestTask = null;
            }
            super.onCancelled();
        }

        /**
         * The ispid is stored as the push service's device id.
         */
        private void saveDeviceId(String deviceId) {
            final SharedPreferences mPrefs = getSharedPreferences("ISPPushService", Context.MODE_PRIVATE);
            mPrefs.edit().putString("deviceID", deviceId).commit();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.d("SplashActivity", "auditstatus " + result);
            // -1111, -3, -5 and -6 each show their own toast and go to login.
            if (-1111 == result) {
                ToastUtils.showLong(SplashActivity.this, getString(R.string.loginauth_failed));
                goToLogin();
            } else if (-3 == result) {
                ToastUtils.showLong(SplashActivity.this, getString(R.string.loginuser_failed));
                goToLogin();
            } else if (-5 == result) {
                ToastUtils.showLong(SplashActivity.this, getString(R.string.loginpass_failed));
                goToLogin();
            } else if (-6 == result) {
                ToastUtils.showLong(SplashActivity.this, getString(R.string.loginpass_more));
                goToLogin();
            } else if (result < 0 && result != -1 && result != -2) {
                ToastUtils.showLong(SplashActivity.this, getString(R.string.login_failed));
                goToLogin();
            } else if (result == -1) {
                Intent intent = null;
                if (ISPApplication.getInstance().getidentity() == 0) {
                    intent = new Intent(SplashActivity.this, IdentityAuthStuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                } else {
                    intent = new Intent(SplashActivity.this, IdentityAuthTeacherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                }
                startActivity(intent);
                finish();
            } else if (result == 10) {
                Intent intent = new Intent(SplashActivity.this, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                intent.putExtra(AuthResultFragment.AUTHRESULT, 2);
                startActivity(intent);
                finish();
            } else if (result == 11) {
                Intent intent = new Intent(SplashActivity.this, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                intent.putExtra(AuthResultFragment.AUTHRESULT, 3);
                startActivity(intent);
                finish();
            } else if (result == -2 || result == 30 || result == 39 || result == 99) {
                // 30 opens the identity form for students or teachers with type 1 and status 1.
                if (result == 30) {
                    if (ISPApplication.getInstance().getidentity() == 0) {
                        Intent intent = new Intent(SplashActivity.this, IdentityAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("status", 1);
                        intent.putExtras(b);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, IdentityTeachActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("status", 1);
                        intent.putExtras(b);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // -2 without the stored pass flag shows auth result 0 with the username from
                    // the query that doInBackground just ran. If that query had returned null, the
                    // result would have been -1111 instead.
                    if (result == -2 && !isFirstAuthPass) {
                        Intent intent = new Intent(SplashActivity.this, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                        intent.putExtra(AuthResultFragment.AUTHRESULT, 0);
                        intent.putExtra("name", QueryIdentityController.getInstance().getIdentityAuthInfo().getUserInfo().getUsername());
                        startActivity(intent);
                        finish();
                    } else {
                        ((ISPApplication) getApplication()).initMessageManager(user, pass);
                        // The message manager is started before the push relogin. A relogin
                        // failure is only logged and does not stop the main tabs from opening. Any
                        // non-negative result not listed here matches no branch and leaves the
                        // splash screen open.
                        try {
                            ISPPushService.actionRelogin(SplashActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(SplashActivity.this, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                        finish();
                    }
                }
            } else if (result == 20) {
                Intent intent = new Intent(SplashActivity.this, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                intent.putExtra(AuthResultFragment.AUTHRESULT, 1);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            NetworkConnector connect = new NetworkConnector();
            CountDownLatch mLatch = new CountDownLatch(1);
            LoginAuthRequest req = new LoginAuthRequest(user, pass, mLatch);
            try {
                workerRequestTask = connect.makeRequest(req.getUrl(), req.toString(), req);
                mLatch.await(15, TimeUnit.SECONDS);
                int recode = req.getCode();
                AuthInfo info = req.getResult();
                // A success code without account data is treated as an auth failure.
                if (recode == 0 && info == null) {
                    return -1111;
                }

                // Without account data, -1 maps to -1111 and -2 maps to -2222, which keeps that
                // error from reaching the audit-status -2 branch. Other codes pass through
                // unchanged, e.g. -5 shows the password toast.
                if (info == null) {
                    if (recode == -1) {
                        return -1111;
                    } else if (recode == -2) {
                        return -2222;
                    } else {
                        return recode;
                    }
                } else {
                    user = info.getIspid();
                    pass = info.getImpwd();
                    // The ispid also serves as the database name and, below, as the device id.
                    saveDatabaseName(user);
                    saveIspMobile(info.getBindmobile());
                    ISPApplication.getInstance().setPass(pass);
                    final SharedPreferences sp = getSharedPreferences("application", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sp.edit();
                    editor.putString("token", info.getToken());
                    editor.putString("collectionid", info.getCollectionid());
                    editor.putString("publicid", info.getUserid());
                    editor.putInt("role", info.getIdentity());
                    editor.putString("schoolid", info.getSchoolid()).commit();
                    SharedPreferences authpassPreferences = getSharedPreferences("authpass", Context.MODE_PRIVATE);
                    isFirstAuthPass = authpassPreferences.getBoolean(info.getCollectionid(), false);

                    saveDeviceId(user);

                    int auditstatus = info.getAuditstatus();
                    status = info.getStatus();
                    // && binds tighter than ||, so the identity query runs for status 30, or for
                    // -2 when the pass flag is false. A null query result is reported as -1111.
                    if (auditstatus == 30 || auditstatus == -2 && !isFirstAuthPass) {
                        IdentityAuthInfo res = QueryIdentityController.getInstance().doQuery(info.getCollectionid(),
                                String.valueOf(info.getIdentity()));
                        if (res == null) {
                            return -1111;
                        }
                    }
                    // The audit status is returned unchanged, e.g. 20 leads to auth result 1.
                    return auditstatus;
                }
            } catch (IOException e) {
                // Exceptions, including an interrupt from cancel(true), are logged and fall
                // through to -1111.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return -1111;
        }
    }

    /**
     * Cancels any running UamTask before starting a new one, so only one authentication runs at a
     * time.
     */
    private void doUam(String url, String username, String paString) {
        if (uamTask != null) {
            uamTask.cancel(true);
            uamTask = null;
        }
        uamTask = new UamTask(url, username, paString);
        uamTask.execute();
    }

    private void goToLogin() {
        // Unlike the delayed routes in init, this intent has no CLEAR_TOP flag. The splash screen
        // finishes either way.
        Intent intent = new Intent("com.brilera.isp.action.LOGIN").addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        finish();
    }

    /**
     * Stored in "loginshare" next to the saved credentials.
     */
    private void saveDatabaseName(String databasename) {
        SharedPreferences spPreferences = getSharedPreferences("loginshare", Context.MODE_PRIVATE);
        spPreferences.edit().putString("databasename", databasename).commit();
    }

    /**
     * The iptype saved here is the one getLoginIp returned, and it is written before the version
     * query.
     */
    private void saveUsertype(String usertype) {
        SharedPreferences spPreferences = getSharedPreferences("loginshare", Context.MODE_PRIVATE);
        spPreferences.edit().putString("iptype", usertype).commit();
    }

    /**
     * The bound mobile goes into "activation", the same file that holds the install UUID.
     */
    private void saveIspMobile(String ispmobile) {
        SharedPreferences spshare = getSharedPreferences("activation", Context.MODE_PRIVATE);
        spshare.edit().putString("ispmobile", ispmobile).commit();
    }
}
