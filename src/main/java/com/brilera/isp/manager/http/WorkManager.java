/*
 * Builds and queues homework and news-topic HTTP requests: adding, viewing, editing, deleting and
 * accepting homework, listing homework for a user or a group, and managing favorite articles and
 * followed topics. Each method fills a new HashMap, attaches the session token read from
 * RRTApplication at call time, and passes the map with a label and a relative path to
 * RequestBuilder.newJsonParamRequest. It then adds the request to the application's shared Volley
 * queue, so results come back only through the NetworkLister. getInstance creates one instance
 * lazily, which keeps the Context of the first call. Optional filters are added only when present,
 * so absent ones are left out rather than sent empty.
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
 * 作业相关的请求
 *
 */
@Deprecated
public class WorkManager {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static WorkManager instance = null;

    /**
     * Taken once from RRTApplication in the constructor and shared by every request this class
     * builds.
     */
    private RequestQueue requestQueue;
    private Context mContext;

    private WorkManager(Context context) {
        this.mContext = context;
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * Double-checked creation, as in UserManager: the lock is taken only while the instance is
     * still null, and only the first caller's appContext is kept.
     */
    public static WorkManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (WorkManager.class) {
                if (instance == null) {
                    instance = new WorkManager(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * 作业添加
     */
    @Deprecated
    public void addHomeWorkInfo(String subjectId, String subjectName, String gId, String content, String token,
                                String submitTime, List<String> classs, List<String> imgparams, NetworkLister ack) {
        String url = "/api/rrt/addHomeWorkInfo.action";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("subjectId", subjectId);
        params.put("subjectName", subjectName);
        params.put("submitTime", submitTime);
        params.put("content", content);
        // gId is added only when non-null. The class list, when given, is converted by StringUtil
        // into JSON-array form.
        if (gId != null) {
            params.put("gId", gId);
        }
        if (classs != null) {
            params.put("classs", StringUtil.getJsonArrayFormStringList(classs));
        }
        if (imgparams != null && imgparams.size() > 0) {
            // Images are capped at nine: a list of 12 sends only entries 0 to 8 through subList(0,
            // 9). A null or empty list leaves the field out entirely.
            params.put("imgparams", StringUtil.getJsonArrayFormStringList(imgparams.size() > 9 ? imgparams.subList(0, 9) : imgparams));
        }
        // ctName and token both come from RRTApplication's current session at call time.
        params.put("ctName", RRTApplication.getInstance().getUserName());// 创建人
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "发作业", url,
                params, ack);
        requestQueue.add(rq);
    }

    public void homeWorkToSubject(NetworkLister ack) {
        String url = "/api/rrt/homeWork2Subject.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the session token is sent; the request carries no other fields.
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "作业对应科目", url,
                params, ack);
        requestQueue.add(rq);
    }

    @Deprecated
    public void homeWorkSee(long hid, NetworkLister ack) {
        String url = "/api/rrt/homeWorkSee.action";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", RRTApplication.getInstance().getToken());
        // hId is sent as a long along with the session token.
        params.put("hId", hid);
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "作业查看", url,
                params, ack);
        requestQueue.add(rq);
    }

    @Deprecated
    public void updateHomeWorkInfo(long hId, String subjectId, String subjectName, String content, String submitTime, List<String> imgparams, NetworkLister ack) {
        String url = "/api/rrt/updateHomeWorkInfo.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike addHomeWorkInfo, no gId or class list is sent; the nine-image cap below works the
        // same way.
        params.put("hId", hId);
        params.put("subjectId", subjectId);
        params.put("subjectName", subjectName);
        params.put("submitTime", submitTime);
        params.put("content", content);
        params.put("token", RRTApplication.getInstance().getToken());
        if (imgparams != null && imgparams.size() > 0) {
            params.put("imgparams", StringUtil.getJsonArrayFormStringList(imgparams.size() > 9 ? imgparams.subList(0, 9) : imgparams));
        }
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "作业修改", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 作业删除
     */
    public void delHomeWorkInfo(long hid, NetworkLister ack) {
        String url = "/api/rrt/delHomeWorkInfo.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // The homework ID and session token are the only fields sent.
        params.put("hId", hid);
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "作业删除", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 作业确认接收
     */
    @Deprecated
    public void acceptHomeWork(long hId, NetworkLister ack) {
        String url = "/api/rrt/acceptHomeWork.action";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("hId", hId);
        // The accepting user's name is read from RRTApplication rather than passed in.
        params.put("name", RRTApplication.getInstance().getUserName());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "接收作业", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 个人作业列表
     *
     * @param classId----班级id
     * @param bookid------科目id
     * @param searchKey---搜索关键字
     * @param page--------分页页数
     * @param rows
     */
    public void getHomeWorkList2User(String classId, String bookid, String searchKey, int page, int rows, NetworkLister ack) {
        String url = "/api/rrt/getHomeWorkList2User.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // StringUtil.notEmpty filters each optional field, so a null or an empty string leaves it
        // out. bookid is sent under the key subjectId.
        if (StringUtil.notEmpty(classId)) {
            params.put("classId", classId);
        }
        if (StringUtil.notEmpty(bookid)) {// 添加传递科目的筛选条件
            params.put("subjectId", bookid);
        }
        if (StringUtil.notEmpty(searchKey)) {
            params.put("searchKey", searchKey);
        }
        // page and rows are always sent as given; no defaults or range checks are applied here.
        params.put("page", page);
        params.put("rows", rows);
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "作业列表", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 班级作业列表
     */
    public void getHomeWorkList2Group(String gId, String bookid, String searchKey, int page, int rows, int ownerflag, NetworkLister ack) {
        String url = "/api/rrt/getHomeWorkList2Group.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // gId is put with no null check, unlike the optional fields below.
        params.put("gId", gId);
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("page", page);
        params.put("rows", rows);
        // Only null checks are made here, unlike getHomeWorkList2User, so an empty bookid or
        // searchKey is still sent.
        if (bookid != null) {
            params.put("subjectId", bookid);
        }
        if (searchKey != null) {
            params.put("searchKey", searchKey);
        }
        // ownerflag is sent only when it equals 1; any other value, such as 0 or 2, leaves the
        // field out.
        if (ownerflag == 1) {
            params.put("ownerflag", ownerflag);
        }
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "作业列表", url,
                params, ack);
        requestQueue.add(rq);
    }

    /*首页--资讯页对应接口*/

    /**
     * 收藏的文章列表
     *
     * @param pageNumber
     * @param rows
     */
    public void getFavoriteArticles(int pageNumber, int rows, NetworkLister ack) {
        String url = "/api/zz/info/topic/getMyFaveriteList.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Paging here uses the key pageNumber, whereas the homework lists use page.
        params.put("pageNumber", pageNumber);
        params.put("rows", rows);
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "收藏文章列表", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 删除收藏的文章
     */
    public void deleteFavoriteArticleById(String infoURL, NetworkLister ack) {
        String url = "/api/zz/info/topic/deleteFaveriteItem.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // infoURL names the favorite to delete, and the session token identifies whose favorite it
        // is.
        params.put("infoURL", infoURL);
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "删除收藏的文章", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 关注的话题
     *
     * @param pageNumber
     * @param rows
     */
    public void getConcernArticles(int pageNumber, int rows, NetworkLister ack) {
        String url = "/api/zz/info/topic/getAttentionTopicList.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Uses the same pageNumber and rows paging fields as getFavoriteArticles.
        params.put("pageNumber", pageNumber);
        params.put("rows", rows);
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "关注的话题", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 删除关注的话题
     */
    public void deleteConcernArticleById(String infoURL, NetworkLister ack) {
        String url = "/api/zz/info/topic/deleteAttentionTopicItem.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // infoURL names the followed topic to remove, mirroring deleteFavoriteArticleById.
        params.put("infoURL", infoURL);
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "删除关注的主题", url,
                params, ack);
        requestQueue.add(rq);
    }

    /**
     * 资讯主题菜单列表
     */
    public void getUserTopicInfoMenu(NetworkLister ack) {
        String url = "/api/zz/info/topic/getUserTopicInfoList.action";
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the session token is sent; the menu is chosen for whichever user that token belongs
        // to.
        params.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> rq = RequestBuilder.newJsonParamRequest(mContext, "资讯主题菜单列表", url,
                params, ack);
        requestQueue.add(rq);
    }

}
