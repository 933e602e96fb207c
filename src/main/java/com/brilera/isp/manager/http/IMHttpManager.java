/*
 * Sends the instant-messaging group and contact queries as POST requests on the application's
 * Volley queue, and hands each Gson-parsed reply to a typed listener. Each public method builds a
 * parameter map with the group id and the session token from RRTApplication. It wraps that map in
 * a GsonRequest for its response entity, adds the request to the queue and returns at once.
 * Replies whose isSuccess is true go to onSuccess, other parsed replies go to onError with the
 * server's code and message, and Volley errors go to onException through getErrorListener. One
 * instance is shared, created on the first getInstance call.
 */
package com.brilera.isp.manager.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.GetGroupInfoResponseEntity;
import com.brilera.isp.entity.GetGroupUserListResponseEntity;
import com.brilera.isp.entity.GetMemberContactListResponseEntity;

import java.util.HashMap;
import java.util.Map;

public class IMHttpManager {

    /**
     * Taken from RRTApplication rather than created here, so requests added by this class go on
     * the application's queue.
     */
    private RequestQueue requestQueue;

    private static IMHttpManager instance = null;

    private Context mContext;

    private IMHttpManager(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to an
        // Activity or Service passed in by the first caller.
        mContext = context.getApplicationContext();
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }


    /**
     * The first caller's context builds the instance, and later calls return it and ignore their
     * argument. The check repeated inside the lock stops two threads that both saw null from each
     * building one.
     */
    public static IMHttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IMHttpManager.class) {
                if (instance == null) {
                    instance = new IMHttpManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds the Volley error callback used by every request: any VolleyError the queue reports
     * becomes listener.onException, and nothing happens when the listener is null.
     */
    @NonNull
    private <T> Response.ErrorListener getErrorListener(final BaseNetworkLoadedListener<T> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onException(volleyError);
                }
            }
        };
    }


    /**
     * 群组成员列表
     */
    public void getGroupUserList(final String grjid, final BaseNetworkLoadedListener<GetGroupUserListResponseEntity> listener) {

        // Only the path is given here; it is passed to GsonRequest as is.
        String url = "/im/getGroupUserList.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("grjid", grjid);
        // The token is read when the method is called, so the request carries whatever token
        // RRTApplication holds at that moment.
        params.put("token", RRTApplication.getInstance().getToken());

        // The entity class tells GsonRequest what to build from the reply. The two listeners below
        // separate a reply that parsed from a request that failed.
        GsonRequest<GetGroupUserListResponseEntity> request = new GsonRequest<>("群组成员列表", Request.Method.POST, url,
                GetGroupUserListResponseEntity.class, null, params,
                new Response.Listener<GetGroupUserListResponseEntity>() {
                    @Override
                    public void onResponse(GetGroupUserListResponseEntity response) {
                        // A reply that parsed but reports failure is not treated as an exception;
                        // it goes to onError, so callers must handle both onError and onException
                        // to see every outcome.
                        if (response.isSuccess()) {
                            if (listener != null)
                                listener.onSuccess(response);
                        } else {
                            if (listener != null)
                                listener.onError(response.getErrorCode(), response.getErrorMsg());
                        }
                    }
                }, getErrorListener(listener));
        // The request is only queued here: the method returns before any callback, and the
        // listener is called later when Volley delivers the result.
        requestQueue.add(request);
    }

    /**
     * 单个群资料
     */
    public void getGroupInfo(final String grjid, final BaseNetworkLoadedListener<GetGroupInfoResponseEntity> listener) {

        String url = "/im/getGroupInfo.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("grjid", grjid);
        params.put("token", RRTApplication.getInstance().getToken());

        // Same flow as getGroupUserList, with GetGroupInfoResponseEntity as the parse target.
        GsonRequest<GetGroupInfoResponseEntity> request = new GsonRequest<>("单个群资料", Request.Method.POST, url,
                GetGroupInfoResponseEntity.class, null, params,
                new Response.Listener<GetGroupInfoResponseEntity>() {
                    @Override
                    public void onResponse(GetGroupInfoResponseEntity response) {
                        if (response.isSuccess()) {
                            if (listener != null)
                                listener.onSuccess(response);
                        } else {
                            if (listener != null)
                                listener.onError(response.getErrorCode(), response.getErrorMsg());
                        }
                    }
                }, getErrorListener(listener));
        requestQueue.add(request);
    }

    /**
     * 通讯录详细用户列表
     */
    public void getMemberContactList(final String grjid, final BaseNetworkLoadedListener<GetMemberContactListResponseEntity> listener) {

        String url = "/im/getMemberContactList.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("grjid", grjid);
        params.put("token", RRTApplication.getInstance().getToken());

        // Same path and parameters as IMManager.getMemberContactList, but the reply is parsed into
        // GetMemberContactListResponseEntity instead of being passed on as a raw JSONObject.
        GsonRequest<GetMemberContactListResponseEntity> request = new GsonRequest<>("通讯录对应用户列表", Request.Method.POST, url,
                GetMemberContactListResponseEntity.class, null, params,
                new Response.Listener<GetMemberContactListResponseEntity>() {
                    @Override
                    public void onResponse(GetMemberContactListResponseEntity response) {
                        if (response.isSuccess()) {
                            if (listener != null)
                                listener.onSuccess(response);
                        } else {
                            if (listener != null)
                                listener.onError(response.getErrorCode(), response.getErrorMsg());
                        }
                    }
                }, getErrorListener(listener));
        requestQueue.add(request);
    }
}
