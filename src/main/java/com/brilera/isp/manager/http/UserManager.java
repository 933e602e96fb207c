/*
 * Builds and queues user-account HTTP requests: registration, account checks, login by password or
 * token, device reporting, password change and recovery, profile lookups and account switching.
 * Each public method fills a new HashMap of fields and passes it, with a label, a relative path
 * and the caller's NetworkLister, to RequestBuilder.newJsonParamRequest. It then adds the request
 * to the application's shared Volley RequestQueue, so every method returns at once and results
 * reach the caller only through the listener. getInstance creates one shared instance, which keeps
 * the Context from the first call.
 */
package com.brilera.isp.manager.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.utils.DesEncrypt;
import com.brilera.isp.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户相关的请求
 *
 */
@Deprecated
public class UserManager {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static UserManager instance = null;

    /**
     * Taken once from RRTApplication in the constructor; every request built here goes into this
     * one queue.
     */
    private RequestQueue requestQueue;
    /**
     * Context from the first getInstance call, reused for every request and every DeviceUtils
     * lookup for the life of the instance.
     */
    private Context mContext;

    private UserManager(Context context) {
        this.mContext = context;
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test under the lock stops two threads that both saw null from each building one. Only
     * the first call's appContext is kept; later arguments are ignored.
     */
    public static UserManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(appContext);
                }
            }
        }
        return instance;
    }
    /**
     * 用户注册请求 {@link RequestBuilder#newJsonParamRequest(Context, String, String, Map, NetworkLister)}
     *
     * @param userName       用户名
     * @param passwd         密码
     * @param phoneNumber    手机号
     * @param roldCode       角色码
     * @param networkLister  请求回调接口
     */
    public void register(String userName, String passwd, String phoneNumber, String roldCode, NetworkLister networkLister) {
        String url = "/user/register.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // The secret value 1 below is paired with the DesEncrypt call on passwd, so the flag and
        // the encryption must be changed together.
        params.put("loginAccount", userName);
        /** 加密标识--0表示不加密，1表示加密 */
        params.put("secret", 1);
        /** 默认1=>des加密 */
        params.put("passwd", DesEncrypt.encrypt(passwd));
        // registeredSource is put as the String "1" while secret is an Integer; the map keeps each
        // value's own type for RequestBuilder.
        params.put("registeredSource", "1");
        params.put("contactPhone", phoneNumber);
        params.put("roleCode", roldCode);
        // Queued, not run here: register returns before the server answers, and success or failure
        // reaches only networkLister.
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "用户注册", url,
                params, networkLister);
        requestQueue.add(request);
    }

    /**
     * 检查用户唯一性 {@link RequestBuilder#newJsonParamRequest(Context, String, String, Map, NetworkLister)}
     */
    public void checkAccount(String userName, NetworkLister networkLister) {
        String url = "/user/checkAccount.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the account name is sent, with no session token, so this request does not need a
        // logged-in session.
        params.put("loginAccount", userName);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "检查用户唯一性", url, params,
                networkLister);
        requestQueue.add(request);
    }

    /**
     * 用户登录  {@link RequestBuilder#newJsonParamRequest(Context, String, String, Map, NetworkLister)}
     *
     * @param account
     * @param password
     * @param networkLister password 加密
     */
    public void login(String account, String password,
                      NetworkLister networkLister) {

        // loginNoPassword uses the same path; the two differ in the secret value (1 here, 3
        // there), in what passwd holds, and in whether device details are attached.
        String url = "/api/user/login.action";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", account);
        // The password is put as received; unlike register and updatePasswd, no DesEncrypt call is
        // made on it here, although secret is still 1.
        params.put("passwd", password);
        // Device details are read from DeviceUtils at call time and sent together with the
        // credentials.
        params.put("deviceInfo ", DeviceUtils.getDeviceInfo(mContext));
        // 加密标识--0表示不加密，1表示加密
        params.put("secret", 1);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "用户登录", url,
                params, networkLister);
        requestQueue.add(request);
    }

    /* 免密码登录 */
    public void loginNoPassword(String account, String token, NetworkLister networkLister) {
        String url = "/api/user/login.action";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", account);
        // The token argument travels in the passwd field, with secret 3 set just below in place of
        // 1.
        params.put("passwd", token);
        params.put("secret", 3);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "免密码用户登录", url, params, networkLister);
        requestQueue.add(request);
    }

    public void uploadDeviceInfo(String token, NetworkLister networkLister) {
        String url = "/api/user/uploadDeviceInfo.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // The session token comes from RRTApplication, while this method's token argument is sent
        // as deviceId; deviceType is fixed at "1".
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("deviceId", token);
        params.put("deviceType", "1");
        params.put("osVer", DeviceUtils.getSystemVersion(mContext));
        // The phone field carries the device model string from DeviceUtils, not a phone number.
        params.put("phone", DeviceUtils.getModel(mContext));
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "上报设备信息", url, params,
                networkLister);
        requestQueue.add(request);
    }

    public void getUserListWithAccout(String accout, NetworkLister networkLister) {
        String url = "/api/user/getUserListWithAccout.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // A single account field and no session token are sent.
        params.put("account", accout);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "获取用户列表", url,
                params, networkLister);
        requestQueue.add(request);
    }


    public void updatePasswd(String userId, String password, String phoneNumb, String captcha, NetworkLister networkLister) {
        String url = "/api/user/updatePasswd.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Same pairing as register: secret 1 with a DES-encrypted passwd. phoneNumb and captcha
        // are sent exactly as given.
        params.put("userId", userId);
        /** 加密标识--0表示不加密，1表示加密 */
        params.put("secret", 1);
        /** 默认1=>des加密 */
        params.put("passwd", DesEncrypt.encrypt(password));
        params.put("phoneNumb", phoneNumb);
        params.put("captcha", captcha);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "修改密码", url,
                params, networkLister);
        requestQueue.add(request);
    }

    /**
     * 获取个人资料
     */
    public void getUserDetail(long qUserId, NetworkLister ack) {
        String url = "/api/user/getUserDetail.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // The session token is read at call time, so the caller should be logged in; queryUserId
        // is sent as a long.
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("queryUserId", qUserId);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "个人资料", url,
                params, ack);
        requestQueue.add(request);

    }

    /**
     * 修改头像
     */
    public void updateImgSign(String imgsign, NetworkLister ack) {
        // The path is under /user rather than /api/user, as in register and checkAccount.
        String url = "/user/updateImgSign.action";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("imgSign", imgsign);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "修改头像", url,
                params, ack);
        requestQueue.add(request);
    }

    public void modifyPassword(String oldPWd, String newPWd, String confirmPwd, NetworkLister ack) {
        String url = "/api/user/loginUpdatePasswd.action";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("secret", 1);
        // Each of the three passwords is encrypted on its own under secret 1. newPWd and
        // confirmPwd are not compared here, so a mismatch is passed on to the server.
        params.put("oldpwd", DesEncrypt.encrypt(oldPWd));
        params.put("newpwd", DesEncrypt.encrypt(newPWd));
        params.put("confirmpwd", DesEncrypt.encrypt(confirmPwd));
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "修改密码", url,
                params, ack);
        requestQueue.add(request);
    }

    public void findMyUserByPhone(String phone, NetworkLister ack) {
        String url = "/api/user/findMyUserByPhone.action";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNum", phone);
        // Paging is fixed: page 0 with 15 rows, and callers cannot change either value.
        params.put("pageNo", 0);//默认传0
        params.put("pageSize", 15);
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "通过手机号码查询关联的用户", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 忘记密码---校验用户基本信息
     */
    public void checknamepspt(String acctname, String pspt, String type, NetworkLister ack) {
        String url = "/api/retakepwd/checknamepspt.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent with no session token; the name, ID number and ID type go out exactly as given.
        params.put("userName", acctname);
        params.put("identifyNumber", pspt);
        params.put("identifyType", type);
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "验证用户基本信息", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 忘记密码---获取学校基本信息
     */
    public void fetchReTakeSchool(int orgId, int schoolId, NetworkLister ack) {
        String url = "/api/retakepwd/fetchReTackeSchool.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Both IDs are sent as ints, and no session token is attached.
        params.put("orgId", orgId);
        params.put("schoolId", schoolId);
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "获取学校基本信息", url,
                params, ack);
        requestQueue.add(rq);
    }
    /**
     * 忘记密码---修改密码并发送短信
     *
     * @param mobile  手机号码
     * @param validCode 验证码
     * @param userId    用户ID
     */
    public void checkReTakeAcctCode(String mobile, String validCode, String userId, NetworkLister ack) {
        String url = "/api/retakepwd/checkReTackeAcctCode.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Phone, code and user ID are sent as given, with no session token.
        params.put("phone", mobile);
        params.put("validCode", validCode);
        params.put("userId", userId);
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "修改密码并发送短信", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 选择用户登录
     */
    public void chooseUserLogin(String userIds, NetworkLister ack) {
        String url = "/api/user/getUserLoginInfo.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // The userIds argument is sent under the key token, along with device details gathered at
        // call time.
        params.put("token", userIds);
        params.put("deviceInfo ", DeviceUtils.getDeviceInfo(mContext));
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "获取用户的登录基本信息", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 切换用户---获取当前手机号的用户信息
     */
    public void getSwitchAccountList(String token, NetworkLister ack) {
        String url = "/api/user/findUserListByPhone.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike most requests in this class, the token is taken from the caller instead of being
        // read from RRTApplication.
        params.put("token", token);// 当前登录用户的token
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "获取当前手机号的用户信息", url,
                params, ack);
        requestQueue.add(rq);
    }

}
