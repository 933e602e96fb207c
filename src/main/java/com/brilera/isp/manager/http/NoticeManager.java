/*
 * Deprecated JSON version of the notice requests, covering create, confirm, view, update, delete
 * and the school and group lists. Each method fills a parameter map that always includes the
 * session token. It lets RequestBuilder.newJsonParamRequest build a JSONObject request that
 * reports to a NetworkLister, then adds it to the application's Volley queue. Nothing is parsed
 * here; the listener receives the raw JSON. One instance, built on the first getInstance call,
 * keeps the first caller's context for every request.
 */
package com.brilera.isp.manager.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公告管理类
 *
 * @deprecated 使用 NoticeHttpManager
 */
@Deprecated
public class NoticeManager {

    private RequestQueue requestQueue;

    private Context mContext;
    private static NoticeManager instance = null;

    private NoticeManager(Context context) {
        // The context is kept as passed, not reduced to the application context, and every
        // RequestBuilder call receives it.
        mContext = context;
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * Later calls return the first instance whatever context they pass.
     */
    public static NoticeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NoticeManager.class) {
                if (instance == null) {
                    instance = new NoticeManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * 添加公告
     */
    public void addNotice(String subject, String content, List<String> imgs, String nType
            , String schoolid, List<String> gradeIds
            , List<String> classIds, List<String> targets, String groupjid, NetworkLister networkLister) {

        // Same path and parameters as NoticeHttpManager.addNotice, including the nine-image cap
        // and the optional subject, grade, class and groupjid keys.
        String url = "/api/zz/notice/addNotice";

        Map<String, Object> params = new HashMap<String, Object>();
        if (StringUtil.notEmpty(subject))
            params.put("subject", subject);
        params.put("content", content);

        if (imgs != null && imgs.size() > 0) {
            List<String> _imgs;
            //最多传9张
            if (imgs.size() > 9) _imgs = imgs.subList(0, 9);
            else _imgs = imgs;
            params.put("imgsParam", StringUtil.getJsonArrayFormStringList(_imgs));
        }

        params.put("nType", nType);

        params.put("origin", 2);
        // The school id is read from the stored login info here, while NoticeHttpManager reads
        // RRTApplication.getSchoolId.
        params.put("school", RRTApplication.getInstance().getLoginInfo().getSchoolid());

        if (gradeIds != null && gradeIds.size() > 0) {
            params.put("gradeParam", StringUtil.getJsonArrayFormStringList(gradeIds));
        }
        if (classIds != null && classIds.size() > 0) {
            params.put("clasParam", StringUtil.getJsonArrayFormStringList(classIds));
        }

        // Always put with no null or size check, as in NoticeHttpManager.addNotice.
        params.put("targetParam", StringUtil.getJsonArrayFormStringList(targets));

        params.put("creator", RRTApplication.getInstance().getUserId_2());
        params.put("ctName", RRTApplication.getInstance().getUserName());

        if (StringUtil.notEmpty(groupjid))
            params.put("groupjid", groupjid);

        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "发送公告", url, params, networkLister);
        requestQueue.add(request);

    }


    /**
     * 确认公告
     */
    @Deprecated
    public void confirmNotice(int nId, NetworkLister networkLister) {
        // Confirms on behalf of the logged-in user, whose id and name come from RRTApplication.
        // nId is an int here, while the other notice methods take a long.
        String url = "/api/rrt/confirmNotice.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nId", nId);
        params.put("userId", RRTApplication.getInstance().getUserId_2());
        params.put("name", RRTApplication.getInstance().getUserName());
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "公告确认", url, params, networkLister);
        requestQueue.add(request);
    }


    /**
     * 根据公告ID 请求公告详细
     */
    public void getNotice(long nId, NetworkLister networkLister) {
        // Fetches a single notice by id; handleSuccess receives the raw JSON.
        String url = "/api/rrt/getNotice.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nId", nId);
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "公告查看", url, params, networkLister);
        requestQueue.add(request);
    }


    /**
     * 修改公告
     */
    @Deprecated
    public void updateNotice(long nId, String subject, String content, List<String> imgs, String nType
            , List<String> gradeIds, List<String> classIds, List<String> targets
            , String groupjid, NetworkLister networkLister) {
        // Unlike addNotice, the update sends nId, leaves out origin, school, creator and ctName,
        // and leaves out targetParam when targets is null or empty.
        String url = "/api/rrt/updateNotice.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nId", nId);
        if (StringUtil.notEmpty(subject))
            params.put("subject", subject);
        params.put("content", content);

        if (imgs != null && imgs.size() > 0) {
            List<String> _imgs;
            //最多传9张
            if (imgs.size() > 9) _imgs = imgs.subList(0, 9);
            else _imgs = imgs;
            params.put("imgsParam", StringUtil.getJsonArrayFormStringList(_imgs));
        }

        params.put("nType", nType);

        if (gradeIds != null && gradeIds.size() > 0) {
            params.put("gradeParam", StringUtil.getJsonArrayFormStringList(gradeIds));
        }
        if (classIds != null && classIds.size() > 0) {
            params.put("clasParam", StringUtil.getJsonArrayFormStringList(classIds));
        }
        if (targets != null && targets.size() > 0) {
            params.put("targetParam", StringUtil.getJsonArrayFormStringList(targets));
        }

        // groupjid is put unconditionally here, so the key is present even when the value is null
        // or empty; addNotice leaves it out in that case.
        params.put("groupjid", groupjid);
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "公告修改", url, params, networkLister);
        requestQueue.add(request);
    }


    /**
     * 删除公告
     */
    public void delNotice(long nId, NetworkLister networkLister) {

        // Same request as NoticeHttpManager.delNotice, but the reply is passed on as raw JSON.
        String url = "/api/rrt/delNotice.action";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nId", nId);
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "公告删除", url, params, networkLister);
        requestQueue.add(request);

    }


    /**
     * 校园公告列表
     *
     * @param pageSize      每页请求数据条数
     * @param pageNumber    页号
     */
    public void getSchoolNoticeList(String subject, int pageNumber, int pageSize, NetworkLister networkLister) {

        String url = "/api/rrt/getSchoolNoticeList.action";

        Map<String, Object> params = new HashMap<String, Object>();
        // page and rows pass through unchecked, and only a null subject is left out, so an empty
        // string is still sent.
        params.put("page", pageNumber);
        params.put("rows", pageSize);
        if (subject != null)
            params.put("subject", subject);
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "校园公告列表", url, params, networkLister);
        requestQueue.add(request);
    }


    /**
     * Fetches one group's notices, using the same path and parameters as
     * NoticeHttpManager.getGroupNoticeList.
     */
    public void getGroupList(String groupId, String keyword, int pageNumber, int pageSize, NetworkLister networkLister) {
        String url = "/api/rrt/getGroupNoticeList.action";


        Map<String, Object> params = new HashMap<String, Object>();

        if (keyword != null)
            params.put("subject", keyword);
        params.put("groupjid", groupId);
        params.put("page", pageNumber);
        params.put("rows", pageSize);
        params.put("token", RRTApplication.getInstance().getToken());

        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "群公告列表", url, params, networkLister);
        requestQueue.add(request);
    }
}
