/*
 * Deprecated JSON version of the instant-messaging requests. Each method builds a parameter map
 * that includes the token and lets RequestBuilder.newJsonParamRequest make a JSONObject request
 * that reports to a NetworkLister. The request is then added to the application's Volley queue.
 * Unlike IMHttpManager, this class also covers the user's group list and the contact menu list,
 * which take no group id. One instance, created on the first getInstance call, serves every
 * method.
 */
package com.brilera.isp.manager.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.brilera.isp.RRTApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @deprecated 使用 IMHttpManager
 */
@Deprecated
public class IMManager {

    private RequestQueue requestQueue;

    private static IMManager instance = null;

    private Context mContext;

    private IMManager(Context context) {
        // The context is stored as given and passed to every RequestBuilder call, so the first
        // caller's context stays for the life of the instance.
        mContext = context;
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * 沒有使用 Gson 不要用了，用 IMHttpManager
     */
    public static IMManager getInstance(Context context) {
        // Same double-checked creation as IMHttpManager; the context passed on later calls is
        // dropped.
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager(context);
                }
            }
        }
        return instance;
    }


    public void getUserGroupList(NetworkLister networkLister) {

        // No group id is sent: the token is the only parameter.
        String url = "/im/getUserGroupList.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", RRTApplication.getInstance().getToken());

        // RequestBuilder receives the context and a label along with the path and parameters. How
        // the reply is split between handleSuccess and the two handleError overloads is decided
        // inside RequestBuilder.
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "群组列表信息", url, params, networkLister);
        requestQueue.add(request);
    }

    /**
     * 群组成员列表
     */
    public void getGroupUserList(final String grjid, NetworkLister networkLister) {

        String url = "/im/getGroupUserList.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("grjid", grjid);
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "群组成员列表", url, params, networkLister);
        requestQueue.add(request);
    }


    /**
     * 单个群资料
     */
    public void getGroupInfo(final String grjid, NetworkLister networkLister) {

        String url = "/im/getGroupInfo.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("grjid", grjid);
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "单个群资料", url, params, networkLister);
        requestQueue.add(request);
    }

    /**
     * 通讯录列表
     */
    public void getContactMenuList(NetworkLister networkLister) {

        // Like getUserGroupList, this sends only the token.
        String url = "/im/getContactMenuList.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "通讯录列表信息", url, params, networkLister);
        requestQueue.add(request);
    }


    /**
     * 通讯录详细用户列表
     */
    public void getMemberContactList(final String grjid, NetworkLister networkLister) {

        String url = "/im/getMemberContactList.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("grjid", grjid);
        params.put("token", RRTApplication.getInstance().getToken());

        // Same path and parameters as IMHttpManager.getMemberContactList, which returns a parsed
        // entity instead of raw JSON.
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "通讯录对应用户列表", url, params, networkLister);
        requestQueue.add(request);
    }


}
