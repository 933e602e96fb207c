/*
 * Creates, deletes and lists notices by posting form parameters with Volley, and hands the
 * Gson-parsed reply to a typed BaseNetworkLoadedListener. Each method fills a HashMap that always
 * includes the session token from RRTApplication. It builds a GsonRequest for its entity class,
 * adds it to the application's queue and returns before the reply arrives. Parsed replies that
 * report success reach onSuccess, parsed failures reach onError with the server code and message,
 * and Volley errors reach onException. The single instance is created by the first getInstance
 * call and keeps only the application context.
 */
package com.brilera.isp.manager.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.AddNoticeResponseEntity;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.NoticeListResponseEntity;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告管理类
 */
public class NoticeHttpManager {

    /**
     * Taken from RRTApplication, so these requests go on the application's queue rather than one
     * owned by this class.
     */
    private RequestQueue requestQueue;

    private static NoticeHttpManager instance = null;

    private Context mContext;

    private NoticeHttpManager(Context context) {
        mContext = context.getApplicationContext();
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * The first call decides the instance. The check repeated under the lock stops a second
     * construction when two threads both pass the outer null check.
     */
    public static NoticeHttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NoticeHttpManager.class) {
                if (instance == null) {
                    instance = new NoticeHttpManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each request gets its own error callback; with a null listener, Volley failures are dropped
     * without any callback.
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
     * 添加 新公告
     *
     * @param targets  不能为空
     * @param groupjid 群 ejid
     */
    public void addNotice(String subject, String content, List<String> imgs, String nType
            , String schoolid, List<String> gradeIds
            , List<String> classIds, List<String> targets, String groupjid,
                          final BaseNetworkLoadedListener<AddNoticeResponseEntity> listener) {

        // This path is under /api/zz, unlike the /api/rrt paths of the other notice methods.
        String url = "/api/zz/notice/addNotice";

        Map<String, Object> params = new HashMap<String, Object>();
        // Subject is optional and its key is left out when it is null or empty. Content is always
        // put, even when null.
        if (StringUtil.notEmpty(subject))
            params.put("subject", subject);
        params.put("content", content);

        // Images are sent as one parameter built by StringUtil from at most nine entries. For
        // example, 12 URLs send only the first 9. subList returns a view, so the caller's list is
        // not changed.
        if (imgs != null && imgs.size() > 0) {
            List<String> _imgs;
            //最多传9张
            if (imgs.size() > 9) _imgs = imgs.subList(0, 9);
            else _imgs = imgs;
            params.put("imgsParam", StringUtil.getJsonArrayFormStringList(_imgs));
        }

        params.put("nType", nType);

        // origin is fixed at 2, and school is read from RRTApplication.getSchoolId.
        params.put("origin", 2);
        params.put("school", RRTApplication.getInstance().getSchoolId());

        // Grade and class lists are sent only when non-empty, so a null list and an empty list
        // both leave the key out.
        if (gradeIds != null && gradeIds.size() > 0) {
            params.put("gradeParam", StringUtil.getJsonArrayFormStringList(gradeIds));
        }
        if (classIds != null && classIds.size() > 0) {
            params.put("clasParam", StringUtil.getJsonArrayFormStringList(classIds));
        }

        // Always put, with no null or size check, unlike the grade and class lists, so callers
        // must supply targets as the javadoc requires.
        params.put("targetParam", StringUtil.getJsonArrayFormStringList(targets));

        // The creator id and name come from the logged-in user held by RRTApplication, not from
        // the arguments.
        params.put("creator", RRTApplication.getInstance().getUserId_2());
        params.put("ctName", RRTApplication.getInstance().getUserName());

        // A null or empty groupjid leaves the key out.
        if (StringUtil.notEmpty(groupjid))
            params.put("groupjid", groupjid);

        params.put("token", RRTApplication.getInstance().getToken());

        GsonRequest<AddNoticeResponseEntity> request = new GsonRequest<>("发送公告", Request.Method.POST, url,
                AddNoticeResponseEntity.class, null, params,
                new Response.Listener<AddNoticeResponseEntity>() {
                    @Override
                    public void onResponse(AddNoticeResponseEntity response) {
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
     * 删除公告
     */
    public void delNotice(long nId, final BaseNetworkLoadedListener<CommonResponseEntity> listener) {

        // Only the notice id and the token are sent, and the reply is parsed as the generic
        // CommonResponseEntity.
        String url = "/api/rrt/delNotice.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nId", nId);
        params.put("token", RRTApplication.getInstance().getToken());

        GsonRequest<CommonResponseEntity> request = new GsonRequest<>("公告删除", Request.Method.POST, url,
                CommonResponseEntity.class, null, params,
                new Response.Listener<CommonResponseEntity>() {

                    @Override
                    public void onResponse(CommonResponseEntity response) {
                        // CommonResponseEntity exposes success through getSuccess rather than
                        // isSuccess; the branching is otherwise the same as in the other methods.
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
     * 校园公告列表
     *
     * @param subject  根据标题搜索
     * @param pageSize 每页请求数据条数
     * @param pageNum  页号
     */
    public void getSchoolNoticeList(String subject, int pageNum, int pageSize
            , final BaseNetworkLoadedListener<NoticeListResponseEntity> listener) {

        String url = "/api/rrt/getSchoolNoticeList.action";

        Map<String, Object> params = new HashMap<String, Object>();
        // page and rows are sent as given with no range check, so zero or negative values reach
        // the server unchanged.
        params.put("page", pageNum);
        params.put("rows", pageSize);
        // Only a null subject is left out; an empty string is still put under the subject key.
        if (subject != null)
            //根据标题搜索
            params.put("subject", subject);
        params.put("token", RRTApplication.getInstance().getToken());

        GsonRequest<NoticeListResponseEntity> request = new GsonRequest<>("校园公告列表", Request.Method.POST, url,
                NoticeListResponseEntity.class, null, params,
                new Response.Listener<NoticeListResponseEntity>() {

                    @Override
                    public void onResponse(NoticeListResponseEntity response) {
                        if (response.isSuccess()) {
                            if (listener != null)
                                listener.onSuccess(response);
                        } else {
                            if (listener != null)
                                listener.onError(response.getErrorCode(), response.getErrorMsg());
                        }
                    }
                }, getErrorListener(listener));
        // Each listing call stands alone; the caller keeps track of which page comes next.
        requestQueue.add(request);
    }


    /**
     * Lists one group's notices by groupjid, with the same paging and optional subject filter as
     * getSchoolNoticeList. groupjid is put even when it is null.
     */
    public void getGroupNoticeList(String groupId, String keyword, int pageNum, int pageSize
            , final BaseNetworkLoadedListener<NoticeListResponseEntity> listener) {
        String url = "/api/rrt/getGroupNoticeList.action";


        Map<String, Object> params = new HashMap<String, Object>();

        //根据标题搜索
        if (keyword != null)
            params.put("subject", keyword);

        params.put("groupjid", groupId);
        params.put("page", pageNum);
        params.put("rows", pageSize);
        params.put("token", RRTApplication.getInstance().getToken());


        GsonRequest<NoticeListResponseEntity> request = new GsonRequest<>("群公告列表", Request.Method.POST, url,
                NoticeListResponseEntity.class, null, params,
                new Response.Listener<NoticeListResponseEntity>() {

                    @Override
                    public void onResponse(NoticeListResponseEntity response) {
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
