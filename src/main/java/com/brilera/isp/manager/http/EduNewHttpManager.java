/*
 * Sends the POST requests behind news-topic articles: adding and removing favourites, adding a
 * like, asking whether an article is favourited and liked, paged lists of favourite and followed
 * articles, and the topic menu. Articles are identified by an infoURL string and pages by
 * pageNumber and rows. A lazily created singleton holds the application's Volley RequestQueue.
 * Each method builds a parameter map around the current token, wraps it in a GsonRequest parsed
 * into its entity class and queues it. Results return asynchronously through a
 * BaseNetworkLoadedListener as onSuccess, onError with the server's code and message, or
 * onException for a VolleyError.
 */
package com.brilera.isp.manager.http;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.BaseResponseEntity;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.EduNewInfoResponseEntity;
import com.brilera.isp.entity.GetAttentionTopicListResponseEntity;
import com.brilera.isp.entity.GetMyFaveriteListResponseEntity;
import com.brilera.isp.entity.GetUserTopicInfoListResponseEntity;

import java.util.HashMap;
import java.util.Map;

public class EduNewHttpManager {
    /**
     * Shared single instance. The first getInstance call creates it, and that call needs
     * RRTApplication already set up because the constructor reads its queue.
     */
    private static EduNewHttpManager instance = null;
    private RequestQueue requestQueue;

    /**
     * Private, so the only way to obtain the manager and its queue is getInstance.
     */
    private EduNewHttpManager() {
        requestQueue = RRTApplication.getInstance().getRequestQueue();
    }

    /**
     * The outer null test avoids taking the class lock on every call. The inner test makes sure
     * that, of two threads racing past the outer test, only the first builds an instance.
     */
    public static EduNewHttpManager getInstance() {
        if (instance == null) {
            synchronized (EduNewHttpManager.class) {
                if (instance == null)
                    instance = new EduNewHttpManager();
            }
        }
        return instance;
    }


    /**
     * Each method gets its own wrapper around its listener. Any VolleyError for that request goes
     * to onException, never to onError, so callers can tell network or transport failures from
     * server-side refusals.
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
     * 资讯文章收藏
     *
     * @param infoUrl 文章标识
     */
    public void addFavorite(String infoUrl, final BaseNetworkLoadedListener<BaseResponseEntity> listener) {
        // This path has no .action suffix, unlike getFavoriteArticles and
        // deleteFavoriteArticleById; every path is passed to GsonRequest as written.
        final String url = "/api/zz/info/topic/addFaverite";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        // infoUrl is sent as given with no null or empty check. The same infoURL key carries the
        // article identity in every per-article method here.
        params.put("infoURL", infoUrl);
        // Arguments in order: a label, the POST method, the relative path, the class the reply is
        // parsed into, a null fifth argument, the parameter map, then the response and error
        // listeners.
        GsonRequest<BaseResponseEntity> request = new GsonRequest<>("添加资讯收藏", Request.Method.POST,
                url, BaseResponseEntity.class, null,
                params, new Response.Listener<BaseResponseEntity>() {
            @Override
            public void onResponse(BaseResponseEntity response) {
                // BaseResponseEntity reports its outcome through isSuccess. Only a true flag
                // reaches onSuccess; anything else is passed on as onError with the server's
                // errorCode and errorMsg.
                if (response.isSuccess()) {
                    if (listener != null)
                        listener.onSuccess(response);
                } else {
                    if (listener != null)
                        listener.onError(response.getErrorCode(), response.getErrorMsg());
                }

            }
        }, getErrorListener(listener));
        // Queued and returned at once; the caller learns the result only through the listener.
        requestQueue.add(request);
    }

    /**
     * 获取资讯的收藏和赞的信息
     */
    public void findEduNewFavoriteInfo(String infoUrl, final BaseNetworkLoadedListener<EduNewInfoResponseEntity> listener) {
        // The whole EduNewInfoResponseEntity goes to onSuccess. This method reads nothing from it
        // beyond the success flag, so interpreting the favourite and like details is left to the
        // caller.
        final String url = "/api/zz/info/topic/getTopicIsFaverite";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("infoURL", infoUrl);
        GsonRequest<EduNewInfoResponseEntity> request = new GsonRequest<>("获取资讯的收藏和赞的信息", Request.Method.POST,
                url,EduNewInfoResponseEntity.class,null,
                params, new Response.Listener<EduNewInfoResponseEntity>() {
            @Override
            public void onResponse(EduNewInfoResponseEntity response) {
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
     * Same token and infoURL parameters as addFavorite, sent to the addLike path. The reply is
     * checked only for its success flag.
     */
    public void addLike(String infoUrl, final BaseNetworkLoadedListener<BaseResponseEntity> listener) {
        final String url = "/api/zz/info/topic/addLike";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("infoURL", infoUrl);
        GsonRequest<BaseResponseEntity> request = new GsonRequest<>("点赞", Request.Method.POST,
                url,BaseResponseEntity.class,null,
                params, new Response.Listener<BaseResponseEntity>() {
            @Override
            public void onResponse(BaseResponseEntity response) {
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
     * Removes a favourite through the deleteFaveriteItem path without the .action suffix and
     * expects a BaseResponseEntity. deleteFavoriteArticleById sends the same two parameters to the
     * suffixed path and parses a CommonResponseEntity.
     */
    public void cancalNewEduFavorite(String infoUrl, final BaseNetworkLoadedListener<BaseResponseEntity> listener) {
        final String url = "/api/zz/info/topic/deleteFaveriteItem";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("infoURL", infoUrl);
        GsonRequest<BaseResponseEntity> request = new GsonRequest<>("取消收藏", Request.Method.POST,
                url,BaseResponseEntity.class,null,
                params, new Response.Listener<BaseResponseEntity>() {
            @Override
            public void onResponse(BaseResponseEntity response) {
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
     * Sends token and infoURL to the deleteAttentionTopicItem path without .action. It reuses the
     * label string of cancalNewEduFavorite, so the two requests carry the same label.
     */
    public void cancalTopicFavorite(String infoUrl, final BaseNetworkLoadedListener<BaseResponseEntity> listener) {
        final String url = "/api/zz/info/topic/deleteAttentionTopicItem";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        params.put("infoURL", infoUrl);
        GsonRequest<BaseResponseEntity> request = new GsonRequest<>("取消收藏", Request.Method.POST,
                url,BaseResponseEntity.class,null,
                params, new Response.Listener<BaseResponseEntity>() {
            @Override
            public void onResponse(BaseResponseEntity response) {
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
     * 收藏文章列表
     *
     * @param pageNumber 页码
     * @param rows       行数
     */
    public void getFavoriteArticles(int pageNumber, int rows, final BaseNetworkLoadedListener<GetMyFaveriteListResponseEntity> listener) {
        // Paged list: pageNumber and rows are boxed and sent unchecked, so zero or negative values
        // reach the server unchanged.
        final String url = "/api/zz/info/topic/getMyFaveriteList.action";
        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", pageNumber);
        params.put("rows", rows);
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<GetMyFaveriteListResponseEntity> request = new GsonRequest<>("收藏文章列表", Request.Method.POST,
                url,GetMyFaveriteListResponseEntity.class,null,
                params, new Response.Listener<GetMyFaveriteListResponseEntity>() {
            @Override
            public void onResponse(GetMyFaveriteListResponseEntity response) {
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
     * 删除收藏的文章
     *
     * @param infoUrl 文章标识
     */
    public void deleteFavoriteArticleById(String infoUrl, final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        final String url = "/api/zz/info/topic/deleteFaveriteItem.action";
        Map<String, Object> params = new HashMap<>();
        params.put("infoURL", infoUrl);
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<CommonResponseEntity> request = new GsonRequest<>("删除收藏的文章", Request.Method.POST,
                url,CommonResponseEntity.class,null,
                params, new Response.Listener<CommonResponseEntity>() {
            @Override
            public void onResponse(CommonResponseEntity response) {
                // CommonResponseEntity exposes its outcome through getSuccess rather than
                // isSuccess; the branch that follows is otherwise the same as in the other
                // methods.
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
     * 关注的主题文章列表
     *
     * @param pageNumber 页码
     * @param rows       行数
     */
    public void getConcernArticles(int pageNumber, int rows, final BaseNetworkLoadedListener<GetAttentionTopicListResponseEntity> listener) {
        // Same paging parameters as getFavoriteArticles, keyed pageNumber and rows, sent to the
        // attention-topic list path.
        final String url = "/api/zz/info/topic/getAttentionTopicList.action";
        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", pageNumber);
        params.put("rows", rows);
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<GetAttentionTopicListResponseEntity> request = new GsonRequest<>("关注的话题", Request.Method.POST,
                url,GetAttentionTopicListResponseEntity.class,null,
                params, new Response.Listener<GetAttentionTopicListResponseEntity>() {
            @Override
            public void onResponse(GetAttentionTopicListResponseEntity response) {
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
     * 删除关注的文章
     *
     * @param infoUrl 文章标识
     */
    public void deleteConcernArticleById(String infoUrl, final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
        // Suffixed counterpart of cancalTopicFavorite: the same token and infoURL are sent, but to
        // the .action path, and the reply is parsed as a CommonResponseEntity.
        final String url = "/api/zz/info/topic/deleteAttentionTopicItem.action";
        Map<String, Object> params = new HashMap<>();
        params.put("infoURL", infoUrl);
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<CommonResponseEntity> request = new GsonRequest<>("删除关注的主题", Request.Method.POST,
                url,CommonResponseEntity.class,null,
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

    /**
     * 资讯主题菜单列表
     */
    public void getUserTopicInfoMenu(final BaseNetworkLoadedListener<GetUserTopicInfoListResponseEntity> listener) {
        // The topic menu request sends only the session token, with no paging or filter
        // parameters.
        final String url = "/api/zz/info/topic/getUserTopicInfoList.action";
        Map<String, Object> params = new HashMap<>();
        params.put("token", RRTApplication.getInstance().getToken());
        GsonRequest<GetUserTopicInfoListResponseEntity> request = new GsonRequest<>("资讯主题菜单列表", Request.Method.POST,
                url,GetUserTopicInfoListResponseEntity.class,null,
                params, new Response.Listener<GetUserTopicInfoListResponseEntity>() {
            @Override
            public void onResponse(GetUserTopicInfoListResponseEntity response) {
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
