/*
 * Sends homework POST requests: the teacher's class list, the subject list for homework,
 * publishing homework to classes with up to nine images, deleting one homework item, and paged
 * homework lists for a user or a group. A lazily created singleton holds the application's shared
 * Volley RequestQueue. Each method builds a parameter map with the current token and its optional
 * filters, wraps it in a GsonRequest parsed into its response entity, and queues it. The outcome
 * comes back through a BaseNetworkLoadedListener as onSuccess, onError or onException.
 */
package com.brilera.isp.manager.http;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.ClassListForTeacherResponseEntity;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.HomeWork2SubjectResponseEntity;
import com.brilera.isp.entity.HomeWorkListResponseEntity;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作业
 */
public class HomeWorkHttpManager {
    /**
     * Single shared instance, built on the first getInstance call from the queue that
     * RRTApplication holds.
     */
    private static HomeWorkHttpManager instance = null;
    private RequestQueue requestQueue;

    private HomeWorkHttpManager() {
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * Checking null both outside and inside the class lock keeps later calls lock-free while
     * preventing two threads from each building an instance.
     */
    public static HomeWorkHttpManager getInstance() {
        if (instance == null) {
            synchronized (HomeWorkHttpManager.class) {
                if (instance == null)
                    instance = new HomeWorkHttpManager();
            }
        }
        return instance;
    }


    /**
     * Wraps the caller's listener so any VolleyError for the request becomes onException. A null
     * listener means the failure is silently ignored.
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
     * 获取当前老师所关联的班级列表
     */
    public void getClassListForTeacher(final BaseNetworkLoadedListener<ClassListForTeacherResponseEntity> listener) {
        // This path has no .action suffix, unlike most other methods here; paths are sent exactly
        // as written.
        final String url = "/api/zz/homework/getClassListForTeacher";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<ClassListForTeacherResponseEntity> request = new GsonRequest<>("获取当前老师所关联的班级列表", Request.Method.POST,
                url, ClassListForTeacherResponseEntity.class, null,
                params, new Response.Listener<ClassListForTeacherResponseEntity>() {
            @Override
            public void onResponse(ClassListForTeacherResponseEntity response) {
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
     * 发布作业
     *
     * @param subjectId  科目ID
     * @param classesIDs 班级ID列表
     * @param content    内容
     */
    public void createHomeWork(String subjectId, List<Integer> classesIDs, String content, List<String> imgArray, final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        final String url = "/api/zz/homework/createHomeWork.action";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        // subjectID is put even when null, unlike the optional keys below.
        params.put("subjectID", subjectId);
        // origin is always sent as the fixed value 2 for every homework created through this
        // method.
        params.put("origin", 2);
        params.put("content", content);
        // A null classesIDs omits the key entirely. An empty list still sends it, in whatever form
        // StringUtil makes of an empty list.
        if (classesIDs != null) {
            params.put("classesIDs", StringUtil.getJsonArrayFormIntegerList(classesIDs));
        }

        // With a null or empty imgArray no ImgArray key is sent. Longer lists are cut to their
        // first nine; for example, twelve paths become subList(0, 9) and the last three are
        // dropped.
        if (imgArray != null && imgArray.size() > 0) {
            // 最多上传9张图片
            imgArray = imgArray.size() > 9 ? imgArray.subList(0, 9) : imgArray;
            params.put("ImgArray", StringUtil.getJsonArrayFormStringList(imgArray));
        }
        GsonRequest<CommonResponseEntity> request = new GsonRequest<>("发作业", Request.Method.POST,
                url, CommonResponseEntity.class, null,
                params, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                // CommonResponseEntity's outcome is read through getSuccess.
                // HomeWork2SubjectResponseEntity and HomeWorkListResponseEntity below use
                // isSuccess instead.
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

    //作业对应科目
    public void homeWorkToSubject(final BaseNetworkLoadedListener<HomeWork2SubjectResponseEntity> listener) {
        // Subject list request carrying only the token. Its path is under /api/rrt rather than
        // /api/zz.
        final String url = "/api/rrt/homeWork2Subject.action";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<HomeWork2SubjectResponseEntity> request = new GsonRequest<>("作业对应科目", Request.Method.POST,
                url, HomeWork2SubjectResponseEntity.class, null,
                params, new Response.Listener<HomeWork2SubjectResponseEntity>() {
            @Override
            public void onResponse(HomeWork2SubjectResponseEntity response) {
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

    //个人作业删除
    public void delHomeWorkInfo(long hid, final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        // Deletes one homework by id; the reply's success flag decides between onSuccess and
        // onError.
        final String url = "/api/rrt/delHomeWorkInfo.action";
        Map<String, Object> params = new HashMap<>();
        // The id travels under the key hId as a boxed long.
        params.put("hId", hid);
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<CommonResponseEntity> request = new GsonRequest<>("作业删除", Request.Method.POST,
                url, CommonResponseEntity.class, null,
                params, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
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

    //个人作业列表
    public void getHomeWorkList2User(String classId, String subjectID, String searchKey, int pageNumber, int pageSize,
                                     final BaseNetworkLoadedListener<HomeWorkListResponseEntity> listener) {
        final String url = "/api/rrt/getHomeWorkList2User.action";
        Map<String, Object> params = new HashMap<>();
        // Filters are optional. Each is added only when StringUtil.notEmpty accepts it, so a blank
        // filter is left out rather than sent. The key subjectId differs in case from the
        // parameter subjectID.
        if (StringUtil.notEmpty(classId))
            params.put("classId", classId);
        if (StringUtil.notEmpty(subjectID))
            params.put("subjectId", subjectID);
        if (StringUtil.notEmpty(searchKey))
            params.put("searchKey", searchKey);
        // Paging here uses the keys page and rows, not pageNumber as in the news-topic lists. The
        // values are passed unchecked.
        params.put("page", pageNumber);
        params.put("rows", pageSize);
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<HomeWorkListResponseEntity> request = new GsonRequest<>("作业列表", Request.Method.POST,
                url, HomeWorkListResponseEntity.class, null,
                params, new Response.Listener<HomeWorkListResponseEntity>() {
            @Override
            public void onResponse(HomeWorkListResponseEntity response) {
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
     * 群作业列表
     */
    public void getHomeWorkList2Group(String grJid, String subjectId, String content, int pageNumber, int pageSize,
                                      int ownerflag, final BaseNetworkLoadedListener<HomeWorkListResponseEntity> listener) {
        final String url = "/api/rrt/getHomeWorkList2Group.action";
        Map<String, Object> params = new HashMap<>();
        // gId is always sent, even when grJid is null.
        params.put("gId", grJid);
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("page", pageNumber);
        params.put("rows", pageSize);
        // Unlike getHomeWorkList2User, these filters are tested only for null, so an empty string
        // is still sent as subjectId or searchKey.
        if (subjectId != null) {
            params.put("subjectId", subjectId);
        }
        if (content != null) {
            params.put("searchKey", content);
        }
        // ownerflag is sent only when it equals 1; 0, 2 or any other value leaves the key out
        // entirely.
        if (ownerflag == 1)
            params.put("ownerflag", ownerflag);
        GsonRequest<HomeWorkListResponseEntity> request = new GsonRequest<>("群作业列表", Request.Method.POST,
                url, HomeWorkListResponseEntity.class, null,
                params, new Response.Listener<HomeWorkListResponseEntity>() {
            @Override
            public void onResponse(HomeWorkListResponseEntity response) {
                if (response.isSuccess()) {
                    if (listener != null)
                        listener.onSuccess(response);
                } else {
                    if (listener != null)
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        }, getErrorListener(listener));
        // Queued and returned immediately; the list arrives later through the listener.
        requestQueue.add(request);
    }
}
