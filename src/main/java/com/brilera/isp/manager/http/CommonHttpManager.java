/*
 * Issues the app's general requests as POST GsonRequests on the shared Volley queue, each parsed
 * into its own response entity. These cover the version check, user feedback, visible grade and
 * class trees, education-organisation data and start-page configuration. Every method builds a
 * parameter map, and most add the session token from RRTApplication. Each registers a success
 * listener that routes on the entity's success flag to onSuccess or onError, plus an error
 * listener from getErrorListener that routes Volley failures to onException. The application
 * context kept by the singleton supplies the version name and screen density that some requests
 * send.
 */
package com.brilera.isp.manager.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.FindAllEduOrgInfoResponseEntity;
import com.brilera.isp.entity.GetClassTreeResponseEntity;
import com.brilera.isp.entity.GetGradeAndClassTreeResponseEntity;
import com.brilera.isp.entity.GetStartPageInfoResponseEntity;
import com.brilera.isp.entity.QueryVersionResponseEntity;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 公用网络使用管理类
 */
public class CommonHttpManager {

  /**
   * Created on the first getInstance call; context arguments passed on later calls are ignored.
   */
  private static CommonHttpManager instance = null;
  /**
   * The shared application queue from RRTApplication, which every method here adds its request to.
   */
  private RequestQueue requestQueue;
  private Context mContext;

  /**
   * not allow clients to creat instances by using new
   */
  private CommonHttpManager(Context context) {
    // Storing the application context means the singleton keeps no reference to the Activity or
    // other short-lived context that first called getInstance.
    mContext = context.getApplicationContext();
    requestQueue = RRTApplication.getInstance().getRequestQueue();
  }

  /**
   * 获取单例对象
   *
   * @return CommonHttpManager对象
   */
  public static CommonHttpManager getInstance(Context context) {
    // The lock is taken only while instance is still null, and the repeated test inside it keeps
    // two racing callers from each constructing an instance.
    if (instance == null) {
      synchronized (CommonHttpManager.class) {
        if (instance == null) {
          instance = new CommonHttpManager(context);
        }
      }
    }
    return instance;
  }

  @NonNull
  private <T> Response.ErrorListener getErrorListener(final BaseNetworkLoadedListener<T> listener) {
    // Returns a fresh Volley error listener bound to one caller's listener. With a null listener
    // the failure is silently dropped.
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
   * 判断当前版本是否有更新
   *
   * @param listener 网络请求回调函数
   */
  public void queryVersion(final BaseNetworkLoadedListener<QueryVersionResponseEntity> listener) {
    String url = "/pub/queryVersion.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("verNumb", CommonUtils.getVersionName(mContext));
    paramsMap.put("deviceType", "1");
    // The arguments are a label, POST, the relative path, the target entity class, a null
    // argument, the parameter map, then the success and error listeners. Every request in this
    // class follows this order.
    GsonRequest<QueryVersionResponseEntity> request =
        new GsonRequest<QueryVersionResponseEntity>("版本更新", Request.Method.POST, url,
            QueryVersionResponseEntity.class, null, paramsMap,
            new Response.Listener<QueryVersionResponseEntity>() {
              @Override
              public void onResponse(QueryVersionResponseEntity queryVersionResponseEntity) {
                // A reply with success false goes to onError with the server's code and message.
                // Only failures reported by Volley reach onException.
                if (queryVersionResponseEntity.isSuccess()) {
                  if (listener != null) {
                    listener.onSuccess(queryVersionResponseEntity);
                  }
                } else {
                  if (listener != null) {
                    listener.onError(queryVersionResponseEntity.getErrorCode(),
                        queryVersionResponseEntity.getErrorMsg());
                  }
                }
              }
            }, getErrorListener(listener));
    requestQueue.add(request);
  }

  /**
   * 用户反馈
   *
   * @param content 反馈内容
   * @param listener 网络请求回调函数
   */
  public void feedback(String content,
                       final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
    String url = "/pub/feedback.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    // The token is read from RRTApplication at the moment of the call, so the queued request
    // carries whatever token the application held then.
    paramsMap.put("token", RRTApplication.getInstance().getToken());
    paramsMap.put("content", content);
    // Both feedback overloads send deviceType "1", the same value queryVersion sends.
    paramsMap.put("deviceType", "1");
    GsonRequest<CommonResponseEntity> request =
        new GsonRequest<CommonResponseEntity>("用户反馈", Request.Method.POST, url,
            CommonResponseEntity.class, null, paramsMap,
            new Response.Listener<CommonResponseEntity>() {
              @Override
              public void onResponse(CommonResponseEntity commonResponseEntity) {
                if (commonResponseEntity.getSuccess()) {
                  if (listener != null) {
                    listener.onSuccess(commonResponseEntity);
                  }
                } else {
                  if (listener != null) {
                    listener.onError(commonResponseEntity.getErrorCode(),
                        commonResponseEntity.getErrorMsg());
                  }
                }
              }
            }, getErrorListener(listener));
    requestQueue.add(request);
  }

  /**
   * 用户反馈
   *
   * @param content 反馈内容
   * @param phone 联系电话，为空时不上传
   * @param listener 网络请求回调函数
   */
  public void feedback(String content, String phone,
                       final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
    String url = "/pub/feedback.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("token", RRTApplication.getInstance().getToken());
    // The phone key is added only when StringUtil.notEmpty accepts the value. Otherwise the
    // request is identical to the one made by the two-argument feedback overload.
    if (StringUtil.notEmpty(phone))
      paramsMap.put("phone", phone);
    paramsMap.put("content", content);
    paramsMap.put("deviceType", "1");
    GsonRequest<CommonResponseEntity> request =
        new GsonRequest<CommonResponseEntity>("用户反馈", Request.Method.POST, url,
            CommonResponseEntity.class, null, paramsMap,
            new Response.Listener<CommonResponseEntity>() {
              @Override
              public void onResponse(CommonResponseEntity commonResponseEntity) {
                if (commonResponseEntity.getSuccess()) {
                  if (listener != null) {
                    listener.onSuccess(commonResponseEntity);
                  }
                } else {
                  if (listener != null) {
                    listener.onError(commonResponseEntity.getErrorCode(),
                        commonResponseEntity.getErrorMsg());
                  }
                }
              }
            }, getErrorListener(listener));
    requestQueue.add(request);
  }

  /**
   * 提问者查询可视年级班级树
   *
   * @param listener 网络请求回调函数
   */
  public void getGradeAndClassTree(
      final BaseNetworkLoadedListener<GetGradeAndClassTreeResponseEntity> listener) {
    String url = "/api/rrt/getGradeAndClassTree.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("token", RRTApplication.getInstance().getToken());
    // Parsed into GetGradeAndClassTreeResponseEntity, with the same success-flag routing as every
    // other method here.
    GsonRequest<GetGradeAndClassTreeResponseEntity> request =
        new GsonRequest<GetGradeAndClassTreeResponseEntity>("发起者可视年级班级树",
            Request.Method.POST, url, GetGradeAndClassTreeResponseEntity.class, null, paramsMap,
            new Response.Listener<GetGradeAndClassTreeResponseEntity>() {
              @Override
              public void onResponse(GetGradeAndClassTreeResponseEntity response) {
                if (response.isSuccess()) {
                  if (listener != null) {
                    listener.onSuccess(response);
                  }
                } else {
                  if (listener != null) {
                    listener.onError(response.getErrorCode(),
                        response.getErrorMsg());
                  }
                }
              }
            }, getErrorListener(listener));
    requestQueue.add(request);
  }

  /**
   * 提问者查询可视班级列表
   *
   * @param listener 网络请求回调函数
   */
  public void getClassTree(final BaseNetworkLoadedListener<GetClassTreeResponseEntity> listener) {
    // The method is named getClassTree but posts to getClassNameTree.action.
    String url = "/api/rrt/getClassNameTree.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("token", RRTApplication.getInstance().getToken());
    GsonRequest<GetClassTreeResponseEntity> request =
        new GsonRequest<GetClassTreeResponseEntity>("发起者可视班级列表",
            Request.Method.POST, url, GetClassTreeResponseEntity.class, null, paramsMap,
            new Response.Listener<GetClassTreeResponseEntity>() {
              @Override
              public void onResponse(GetClassTreeResponseEntity response) {
                if (response.isSuccess()) {
                  if (listener != null) {
                    listener.onSuccess(response);
                  }
                } else {
                  if (listener != null) {
                    listener.onError(response.getErrorCode(),
                        response.getErrorMsg());
                  }
                }
              }
            }, getErrorListener(listener));
    requestQueue.add(request);
  }

  /**
   * 获取省以下教育机构基本信息
   *
   * @param version 本地已有的省市区信息版本号
   * @param listener 网络请求回调函数
   */
  public void findAllEduOrgInfo(int version,
      final BaseNetworkLoadedListener<FindAllEduOrgInfoResponseEntity> listener) {
    // This path has no .action suffix, unlike the other endpoints in this class.
    String url = "/api/rrt/baseInfo/v2/findAllEduOrgInfo";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    // The int is stored in the map as an Integer, unlike the String values that most other methods
    // put.
    paramsMap.put("version", version);
    GsonRequest<FindAllEduOrgInfoResponseEntity> request =
        new GsonRequest<FindAllEduOrgInfoResponseEntity>("获取省市区信息",
            Request.Method.POST, url, FindAllEduOrgInfoResponseEntity.class, null, paramsMap,
            new Response.Listener<FindAllEduOrgInfoResponseEntity>() {
              @Override
              public void onResponse(
                  FindAllEduOrgInfoResponseEntity response) {
                if (response.isSuccess()) {
                  if (listener != null) {
                    listener.onSuccess(response);
                  }
                } else {
                  if (listener != null) {
                    listener.onError(response.getErrorCode(),
                        response.getErrorMsg());
                  }
                }
              }
            }, getErrorListener(listener));
    requestQueue.add(request);
  }

  /**
   * 获取客户端启动页配置信息
   * 
   * @param version 客户端版本号
   * @param listener 网络请求回调函数
   */
  public void getStartPageInfo(int version,
      final BaseNetworkLoadedListener<GetStartPageInfoResponseEntity> listener) {
    String url = "/pub/getStartPageInfo.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    // Sends the int client version as versionCode, whereas queryVersion sends the version name as
    // verNumb.
    paramsMap.put("versionCode", version);
    // This endpoint gets the device type as the text "android", whereas queryVersion and feedback
    // send "1".
    paramsMap.put("deviceType", "android");
    // densityDpi is an int, and appending an empty string turns it into text, so a screen of 480
    // dpi sends "480".
    paramsMap.put("deviceSize", mContext.getResources().getDisplayMetrics().densityDpi + "");
    paramsMap.put("token", RRTApplication.getInstance().getToken());
    GsonRequest<GetStartPageInfoResponseEntity> request =
        new GsonRequest<GetStartPageInfoResponseEntity>("获取客户端启动页配置信息",
            Request.Method.POST, url, GetStartPageInfoResponseEntity.class, null, paramsMap,
            new Response.Listener<GetStartPageInfoResponseEntity>() {
              @Override
              public void onResponse(
                  GetStartPageInfoResponseEntity response) {
                if (response.isSuccess()) {
                  if (listener != null) {
                    listener.onSuccess(response);
                  }
                } else {
                  if (listener != null) {
                    listener.onError(response.getErrorCode(),
                        response.getErrorMsg());
                  }
                }
              }
            }, getErrorListener(listener));
    // As in every method, the call returns at once and the listener is invoked later when the
    // queue delivers the result.
    requestQueue.add(request);
  }

}
