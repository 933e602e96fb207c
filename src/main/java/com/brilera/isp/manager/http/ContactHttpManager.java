/*
 * Sends the contact-related POST requests for the signed-in user: the teacher contact menu, the
 * user's own contact info and the user's group-chat list. One lazily created instance holds the
 * application's shared Volley RequestQueue, so RRTApplication must be set up before getInstance is
 * first called. Each public method puts the current token into a parameter map, wraps it in a
 * GsonRequest parsed into its entity class, and queues it. The result reaches the caller's
 * BaseNetworkLoadedListener later as onSuccess, as onError with the server's code and message, or
 * as onException for a VolleyError.
 */
package com.brilera.isp.manager.http;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.ContactMenuListResponseEntity;
import com.brilera.isp.entity.GroupTalkResponseEntity;
import com.brilera.isp.entity.StuContactInfoResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录
 */
public class ContactHttpManager {
    private static ContactHttpManager instance = null;
    /**
     * Taken once from RRTApplication in the constructor, so every request from this manager goes
     * through the same application-wide queue.
     */
    private RequestQueue requestQueue;

    private ContactHttpManager() {
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * The unlocked null check skips synchronisation once the instance exists. The second check
     * inside the lock stops a second construction when two threads both saw null before either
     * entered the block.
     */
    public static ContactHttpManager getInstance() {
        if (instance == null) {
            synchronized (ContactHttpManager.class) {
                if (instance == null)
                    instance = new ContactHttpManager();
            }
        }
        return instance;
    }


    /**
     * Turns Volley transport failures into onException, kept apart from onError, which the
     * response listeners use for replies the server marks unsuccessful. With a null listener the
     * failure is dropped.
     */
    @NonNull
    private <T> Response.ErrorListener getErrorListener(final BaseNetworkLoadedListener<T> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onException(error);
            }
        };
    }

    /**
     * 老师通讯录菜单列表
     */
    public void getContactMenuList(final BaseNetworkLoadedListener<ContactMenuListResponseEntity> listener) {
        final String url = "/im/getContactMenuList.action";
        Map<String, Object> params = new HashMap<>();
        // The token is read when the request is built, so a request already queued keeps the token
        // that was current at the time of the call.
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<ContactMenuListResponseEntity> request = new GsonRequest<>("老师通讯录", Request.Method.POST,
                url,ContactMenuListResponseEntity.class,null,
                params, new Response.Listener<ContactMenuListResponseEntity>() {
            @Override
            public void onResponse(ContactMenuListResponseEntity response) {
                // Even a parsed reply is checked against its success flag: true hands the whole
                // entity to onSuccess, false passes the server's code and message to onError. With
                // a null listener the request is still sent and its result ignored.
                if (response.getSuccess()) {
                    if (listener != null)
                        listener.onSuccess(response);
                } else {
                    if (listener != null)
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                }

            }
        }, getErrorListener(listener));
        // Queuing returns at once; the method returns nothing and the outcome arrives only through
        // the listener callbacks.
        requestQueue.add(request);
    }

    /**
     * 获取学生通讯录信息
     */
    public void getMyContactInfo(final BaseNetworkLoadedListener<StuContactInfoResponseEntity> listener) {
        final String url = "/api/zz/group/getMyContactInfo.action";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<StuContactInfoResponseEntity> request = new GsonRequest<>("获取学生通讯录", Request.Method.POST,
                url,StuContactInfoResponseEntity.class,null,
                params, new Response.Listener<StuContactInfoResponseEntity>() {
            @Override
            public void onResponse(StuContactInfoResponseEntity response) {
                if (response.getSuccess()) {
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
     * 获取群聊列表
     */
    public void getMyGroupList(final BaseNetworkLoadedListener<GroupTalkResponseEntity> listener) {
        final String url = "/api/zz/group/getMyGroupList.action";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<GroupTalkResponseEntity> request = new GsonRequest<>("获取群聊列表", Request.Method.POST,
                url,GroupTalkResponseEntity.class,null,
                params, new Response.Listener<GroupTalkResponseEntity>() {
            @Override
            public void onResponse(GroupTalkResponseEntity response) {
                if (response.getSuccess()) {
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
