/*
 * Sends user calls as POST requests on the application's shared Volley RequestQueue: registration,
 * account checks, login, password changes, device reporting and user lookups. Each public method
 * fills a parameter map, wraps it in a GsonRequest with a label, a server path and the entity
 * class the reply is read into, and enqueues it. Replies reach a BaseNetworkLoadedListener on one
 * of three paths: onSuccess when the entity reports success, onError with the entity's code and
 * message otherwise, and onException for Volley errors through getErrorListener. The single
 * instance holds the application context and the queue. Methods that need a token either read it
 * from the application at call time or take it as an argument.
 */
package com.brilera.isp.manager.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.ChecknamepsptResponseEntity;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.FetchReTackeSchoolResponseEntity;
import com.brilera.isp.entity.GetSwitchAccountListResponseEntity;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.entity.UserByPhoneResponseEntity;
import com.brilera.isp.entity.UserDetailResponseEntity;
import com.brilera.isp.entity.UserListInfoResponseEntity;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.DesEncrypt;
import com.brilera.isp.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class UserHttpManager {

    /**
     * Taken from the application once, in the constructor, so every request from this class goes
     * to that same queue for the life of the instance.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the application context, not the caller's, so the long-lived singleton keeps no
     * Activity alive; it is used for the device and version lookups.
     */
    private Context mContext;
    private static UserHttpManager instance = null;

    private UserHttpManager(Context context) {
        this.mContext = context.getApplicationContext();
        // The application instance must already exist when the first getInstance call runs, since
        // the queue is read from it here.
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * Double-checked creation: the context matters only on the first call, and later calls return
     * the existing instance and ignore their argument.
     */
    public static UserHttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserHttpManager.class) {
                if (instance == null) {
                    instance = new UserHttpManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册
     */
    public void register(String loginAccount, String passwd,
                         String contactPhone, String roleCode,
                         final BaseNetworkLoadedListener<CommonResponseEntity> listener) {

        // Only a path is given here; GsonRequest receives it as it stands, and no server address
        // is added in this class.
        String serverUrl = "/user/register.action";

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("loginAccount", loginAccount);
        // secret is sent as 1 next to a password passed through DesEncrypt.encrypt; updatePasswd
        // and modifyPassword send the same pairing.
        param.put("secret", 1);
        // The plain password never goes into the map; only the output of DesEncrypt.encrypt is
        // sent.
        param.put("passwd", DesEncrypt.encrypt(passwd));
        // registeredSource is the string "1", while secret is the Integer 1; keep each type as it
        // is when editing, because the map holds them differently.
        param.put("registeredSource", "1");
        param.put("contactPhone", contactPhone);
        param.put("roleCode", roleCode);

        // Arguments, in the order every method here uses: a label, POST, the path, the reply
        // entity class, null, the parameters, the success listener and the shared error listener.
        GsonRequest<CommonResponseEntity> request = new GsonRequest<>("\u7528\u6237\u6ce8\u518c",
                Request.Method.POST, serverUrl, CommonResponseEntity.class, null,
                param, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                // getSuccess picks between the two listener paths; a false value forwards the
                // entity's own errorCode and errorMsg rather than raising an exception.
                if (response.getSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }
            }
        }, getErrorListener(listener));

        // Enqueuing only schedules the request; the method returns at once and the listener is
        // called later, when Volley delivers the reply or the error.
        requestQueue.add(request);
    }

    /**
     * 检查用户名是否重复
     */
    public void checkAccount(String loginAccount, final BaseNetworkLoadedListener<CommonResponseEntity> listener) {

        // Only loginAccount is sent; whether the name is free is reported through the reply's
        // success flag, which routes the result to onSuccess or onError.
        String serverUrl = "/user/checkAccount.action";

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("loginAccount", loginAccount);

        // The label passed first is separate from the path and the parameters, so changing it does
        // not change what is sent to the server.
        GsonRequest<CommonResponseEntity> request = new GsonRequest<CommonResponseEntity>("\u68c0\u67e5\u7528\u6237\u552f\u4e00\u6027",
                Request.Method.POST, serverUrl, CommonResponseEntity.class, null,
                param, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                if (response.getSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }
            }
        }, getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 获取异常回调
     */
    @NonNull
    private <T> Response.ErrorListener getErrorListener(final BaseNetworkLoadedListener<T> listener) {
        // Every Volley failure goes to onException, whatever its type; unlike RequestBuilder, no
        // toast is shown here, so the listener must handle anything the user should see.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null listener is accepted: the error is then dropped with no other trace.
                if (listener != null) {
                    listener.onException(error);
                }
            }
        };
    }

    /**
     * 登录
     */
    public void login(String account, String password,
                      final BaseNetworkLoadedListener<LoginInfoResponseEntity> listener) {
        // This path sits under /api/user, while register, checkAccount and updateImgSign use /user
        // without the /api prefix.
        String serverUrl = "/api/user/login.action";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("account", account);
        // The password goes into the map unchanged, so it is sent in whatever form the caller
        // passes, while secret is still set to 1.
        param.put("passwd", password);
        // deviceInfo is computed from the stored application context on each call; chooseUserLogin
        // sends the same value.
        param.put("deviceInfo", DeviceUtils.getDeviceInfo(mContext));
        param.put("secret", 1);

        GsonRequest<LoginInfoResponseEntity> request = new GsonRequest<>("\u7528\u6237\u767b\u5f55",
                Request.Method.POST, serverUrl, LoginInfoResponseEntity.class, null,
                param, new Response.Listener<LoginInfoResponseEntity>() {
            @Override
            public void onResponse(LoginInfoResponseEntity response) {
                // LoginInfoResponseEntity exposes isSuccess, not getSuccess; each entity type has
                // its own accessor name, so match it when adding a method.
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        // The server's code and message pass through unmapped, and nothing is
                        // shown to the user here.
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 上报分配的devieId
     */
    public void uploadDeviceInfo(String deviceId,
                                 final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        String serverUrl = "/api/user/uploadDeviceInfo.action";
        Map<String, Object> param = new HashMap<String, Object>();
        // The token is read from the application when this method runs, not when the singleton was
        // built, so a token set later is only used by calls made after that point.
        param.put("token", RRTApplication.getInstance().getToken());

        // The exact value "000" is sent as it is; any other id gets the app's version name
        // appended, so deviceId "abc" with version name "V" becomes "abc_V". Calling equals on the
        // literal means a null deviceId takes the else branch and becomes "null_V".
        if ("000".equals(deviceId)) {
            param.put("deviceId", deviceId);
        } else {
            param.put("deviceId", deviceId + "_" + CommonUtils.getVersionName(mContext));
        }
        // deviceType is the string "1"; osVer and phone carry DeviceUtils.getSystemVersion and
        // DeviceUtils.getModel, both read from the application context.
        param.put("deviceType", "1");
        param.put("osVer", DeviceUtils.getSystemVersion(mContext));
        param.put("phone", DeviceUtils.getModel(mContext));

        GsonRequest<CommonResponseEntity> request = new GsonRequest<>("\u4e0a\u62a5\u8bbe\u5907\u4fe1\u606f",
                Request.Method.POST, serverUrl, CommonResponseEntity.class, null,
                param, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                if (response.getSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 根据账号获取关联的用户列表
     */
    public void getUserListWithAccout(String account,
                                      final BaseNetworkLoadedListener<UserListInfoResponseEntity> listener) {
        // Only account is sent, with no token, so this call can run before any token is stored.
        String serverUrl = "/api/user/getUserListWithAccout.action";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("account", account);

        GsonRequest<UserListInfoResponseEntity> request = new GsonRequest<>("\u83b7\u53d6\u7528\u6237\u5217\u8868",
                Request.Method.POST, serverUrl, UserListInfoResponseEntity.class, null,
                param, new Response.Listener<UserListInfoResponseEntity>() {
            @Override
            public void onResponse(UserListInfoResponseEntity response) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 找回密码
     *
     * @param userId      用户ID
     * @param passswd     新密码值
     * @param phoneNumber 手机号
     * @param verCode     验证码
     */
    public void updatePasswd(String userId, String passswd, String phoneNumber, String verCode,
                             final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        // Map keys differ from the parameter names: phoneNumber goes as phoneNumb and verCode as
        // captcha; only passswd goes through DesEncrypt.encrypt.
        String serverUrl = "/api/user/updatePasswd.action";

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", userId);
        param.put("secret", 1);
        param.put("passwd", DesEncrypt.encrypt(passswd));
        param.put("phoneNumb", phoneNumber);
        param.put("captcha", verCode);

        GsonRequest<CommonResponseEntity> request = new GsonRequest<>("\u4fee\u6539\u5bc6\u7801",
                Request.Method.POST, serverUrl, CommonResponseEntity.class, null,
                param, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                if (response.getSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 获取用户详细信息
     */
    public void getUserDetail(String querUserId,
                              final BaseNetworkLoadedListener<UserDetailResponseEntity> listener) {
        String serverUrl = "/api/user/getUserDetail.action";
        Map<String, Object> param = new HashMap<String, Object>();
        // Both the current token and the id being looked up are sent; the map key is queryUserId,
        // although the argument is named querUserId.
        param.put("token", RRTApplication.getInstance().getToken());
        param.put("queryUserId", querUserId);

        GsonRequest<UserDetailResponseEntity> request = new GsonRequest<UserDetailResponseEntity>("\u4e2a\u4eba\u8d44\u6599",
                Request.Method.POST, serverUrl, UserDetailResponseEntity.class, null,
                param, new Response.Listener<UserDetailResponseEntity>() {
            @Override
            public void onResponse(UserDetailResponseEntity response) {
                if (response.getSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 修改头像
     */
    public void updateImgSign(String imgSign, final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        // imgSign is sent as given, together with the current token; this path also uses /user
        // without the /api prefix.
        String serverUrl = "/user/updateImgSign.action";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", RRTApplication.getInstance().getToken());
        param.put("imgSign", imgSign);

        GsonRequest<CommonResponseEntity> request = new GsonRequest<CommonResponseEntity>("\u4fee\u6539\u5934\u50cf",
                Request.Method.POST, serverUrl, CommonResponseEntity.class, null,
                param, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                if (response.getSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    public void modifyPassword(String oldpwd, String newpwd,
                               String confirmpwd, final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        // The three passwords are each encrypted on their own, and newpwd is never compared with
        // confirmpwd here, so a mismatch shows up only through the server's reply on the onError
        // path.
        String serverUrl = "/api/user/loginUpdatePasswd.action";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", RRTApplication.getInstance().getToken());
        param.put("secret", 1);
        param.put("oldpwd", DesEncrypt.encrypt(oldpwd));
        param.put("newpwd", DesEncrypt.encrypt(newpwd));
        param.put("confirmpwd", DesEncrypt.encrypt(confirmpwd));

        GsonRequest<CommonResponseEntity> request = new GsonRequest<CommonResponseEntity>("\u4fee\u6539\u5bc6\u7801",
                Request.Method.POST, serverUrl, CommonResponseEntity.class, null,
                param, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                if (response.getSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 通过手机号码获取关联用户
     */
    public void findMyUserByPhone(String phoneNum,
                                  final BaseNetworkLoadedListener<UserByPhoneResponseEntity> listener) {
        String serverUrl = "/api/user/findMyUserByPhone.action";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("phoneNum", phoneNum);
        // Paging is fixed at pageNo 0 and pageSize 15, so callers cannot ask for another page or
        // size through this method.
        param.put("pageNo", 0);
        param.put("pageSize", 15);

        GsonRequest<UserByPhoneResponseEntity> request = new GsonRequest<UserByPhoneResponseEntity>("\u901a\u8fc7\u624b\u673a\u53f7\u7801\u67e5\u8be2\u5173\u8054\u7684\u7528\u6237",
                Request.Method.POST, serverUrl, UserByPhoneResponseEntity.class, null,
                param, new Response.Listener<UserByPhoneResponseEntity>() {
            @Override
            public void onResponse(UserByPhoneResponseEntity response) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 验证用户基本信息
     */
    public void checknamepspt(String userName, String idNumber, String identifyType,
                              final BaseNetworkLoadedListener<ChecknamepsptResponseEntity> listener) {
        String serverUrl = "/api/retakepwd/checknamepspt";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userName", userName);
        // idNumber is sent under the key identifyNumber; identifyType is passed through as a
        // string with no check on its value.
        param.put("identifyNumber", idNumber);
        param.put("identifyType", identifyType);

        GsonRequest<ChecknamepsptResponseEntity> request = new GsonRequest<ChecknamepsptResponseEntity>("\u9a8c\u8bc1\u7528\u6237\u57fa\u672c\u4fe1\u606f",
                Request.Method.POST, serverUrl, ChecknamepsptResponseEntity.class, null,
                param, new Response.Listener<ChecknamepsptResponseEntity>() {
            @Override
            public void onResponse(ChecknamepsptResponseEntity response) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 获取学校基本信息
     */
    public void fetchReTakeSchool(int orgId, int schoolId,
                                  final BaseNetworkLoadedListener<FetchReTackeSchoolResponseEntity> listener) {
        String serverUrl = "/api/retakepwd/fetchReTackeSchool.action";
        Map<String, Object> param = new HashMap<String, Object>();
        // orgId and schoolId are boxed to Integer in the map, so they are held as numbers, not
        // strings, unlike the string ids in the other methods.
        param.put("orgId", orgId);
        param.put("schoolId", schoolId);

        GsonRequest<FetchReTackeSchoolResponseEntity> request = new GsonRequest<FetchReTackeSchoolResponseEntity>("\u83b7\u53d6\u5b66\u6821\u57fa\u672c\u4fe1\u606f",
                Request.Method.POST, serverUrl, FetchReTackeSchoolResponseEntity.class, null,
                param, new Response.Listener<FetchReTackeSchoolResponseEntity>() {
            @Override
            public void onResponse(FetchReTackeSchoolResponseEntity response) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 校验短信验证码
     */
    public void checkReTakeAcctCode(String phone, String validCode, String uerID,
                                    final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        String serverUrl = "/api/retakepwd/checkReTackeAcctCode.action";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("phone", phone);
        param.put("validCode", validCode);
        // uerID is sent under the key userId; phone and validCode go as given, with no encryption
        // and no secret flag.
        param.put("userId", uerID);

        GsonRequest<CommonResponseEntity> request = new GsonRequest<CommonResponseEntity>("\u4fee\u6539\u5bc6\u7801\u5e76\u53d1\u9001\u77ed\u4fe1",
                Request.Method.POST, serverUrl, CommonResponseEntity.class, null,
                param, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                if (response.getSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 获取用户的登录基本信息
     */
    public void chooseUserLogin(String token,
                                final BaseNetworkLoadedListener<LoginInfoResponseEntity> listener) {
        String serverUrl = "/api/user/getUserLoginInfo.action";
        Map<String, Object> param = new HashMap<String, Object>();
        // Uses the token passed in rather than the application's current token, so the caller
        // decides which token is used; the reply is read into the same entity type as login.
        param.put("token", token);
        param.put("deviceInfo", DeviceUtils.getDeviceInfo(mContext));

        GsonRequest<LoginInfoResponseEntity> request = new GsonRequest<LoginInfoResponseEntity>("\u83b7\u53d6\u7528\u6237\u7684\u767b\u5f55\u57fa\u672c\u4fe1\u606f",
                Request.Method.POST, serverUrl, LoginInfoResponseEntity.class, null,
                param, new Response.Listener<LoginInfoResponseEntity>() {
            @Override
            public void onResponse(LoginInfoResponseEntity response) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }
            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }

    /**
     * 获取当前手机号的用户信息
     */
    public void getSwitchAccountList(String token, final BaseNetworkLoadedListener<GetSwitchAccountListResponseEntity> listener) {
        String serverUrl = "/api/user/findUserListByPhone.action";
        Map<String, Object> param = new HashMap<String, Object>();
        // Only the token argument is sent, with no device data; the reply is read into
        // GetSwitchAccountListResponseEntity and routed by its isSuccess.
        param.put("token", token);

        GsonRequest<GetSwitchAccountListResponseEntity> request = new GsonRequest<GetSwitchAccountListResponseEntity>("\u83b7\u53d6\u5f53\u524d\u624b\u673a\u53f7\u7684\u7528\u6237\u4fe1\u606f",
                Request.Method.POST, serverUrl, GetSwitchAccountListResponseEntity.class, null,
                param, new Response.Listener<GetSwitchAccountListResponseEntity>() {
            @Override
            public void onResponse(GetSwitchAccountListResponseEntity response) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                    }
                }

            }
        }, this.getErrorListener(listener));

        requestQueue.add(request);
    }
}
