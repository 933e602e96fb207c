/*
 * Sends the three captcha calls (send a code, validate a code, and validate a code for
 * password-free login) as POST requests on the application's shared Volley queue. Each call's
 * reply becomes a callback on a BaseNetworkLoadedListener. Each method builds a parameter map,
 * wraps it in a GsonRequest that targets a response entity class, and enqueues it. The entity's
 * success flag then chooses onSuccess or onError, while Volley-level failures reach onException
 * through getErrorListener. Callbacks are made only when the listener is non-null, so passing null
 * still sends the request but discards the outcome.
 */
package com.brilera.isp.manager.http;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.NoPasswdLoginResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码网络请求管理类
 */
public class CaptchaHttpManager {

  /**
   * Created lazily by getInstance and then shared by every caller for the life of the process.
   */
  private static CaptchaHttpManager instance = null;
  /**
   * Taken once from RRTApplication in the constructor, so every request from this manager joins
   * that one application-wide queue.
   */
  private RequestQueue requestQueue;

  /**
   * not allow clients to creat instances by using new
   */
  private CaptchaHttpManager() {
    requestQueue = RRTApplication.getInstance().getRequestQueue();
  }

  /**
   * 获取单例对象
   *
   * @return CaptchaHttpManager对象
   */
  public static CaptchaHttpManager getInstance() {
    // The unlocked check skips synchronization once the instance exists. The second check inside
    // the lock stops a thread that passed the first check at the same moment as another from
    // building a second instance.
    if (instance == null) {
      synchronized (CaptchaHttpManager.class) {
        if (instance == null) {
          instance = new CaptchaHttpManager();
        }
      }
    }
    return instance;
  }

  @NonNull
  private <T> Response.ErrorListener getErrorListener(final BaseNetworkLoadedListener<T> listener) {
    // Shared by all three request methods, so failures reported by Volley go to onException.
    // onError is kept for replies that the server marks as unsuccessful.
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
   * 发送验证码
   *
   * @param phoneNumb 手机号码
   * @param type 验证码类型
   * @param listener 网络请求回调函数
   */
  public void sendCaptcha(String phoneNumb, String type,
      final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
    String url = "/captcha/sendCaptcha.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("phoneNumb", phoneNumb);
    paramsMap.put("type", type);
    GsonRequest<CommonResponseEntity> request =
        new GsonRequest<CommonResponseEntity>(
            "发送验证码", Request.Method.POST, url, CommonResponseEntity.class, null, paramsMap,
            new Response.Listener<CommonResponseEntity>() {
              @Override
              public void onResponse(CommonResponseEntity commonResponseEntity) {
                // A parsed reply whose success flag is false is a business error, and its code and
                // message are forwarded unchanged.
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
    // Enqueuing returns at once, and the callbacks above run later when Volley delivers the
    // result.
    requestQueue.add(request);
  }

  /**
   * 验证验证码
   *
   * @param phoneNumb 手机号码
   * @param type 验证码类型
   * @param captcha 验证码
   * @param listener 网络请求回调函数
   */
  public void validCaptcha(String phoneNumb, String type, String captcha,
      final BaseNetworkLoadedListener<CommonResponseEntity> listener) {
    String url = "/captcha/validCaptcha.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("phoneNumb", phoneNumb);
    paramsMap.put("type", type);
    paramsMap.put("captcha", captcha);
    GsonRequest<CommonResponseEntity> request =
        new GsonRequest<CommonResponseEntity>(
            "验证验证码", Request.Method.POST, url, CommonResponseEntity.class, null, paramsMap,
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
   * 无密码登陆验证
   *
   * @param phoneNumb 手机号码
   * @param type 验证码类型
   * @param captcha 验证码
   * @param listener 网络请求回调函数
   */
  public void validPhoneCaptcha(String phoneNumb, String type, String captcha,
      final BaseNetworkLoadedListener<NoPasswdLoginResponseEntity> listener) {
    String url = "/captcha/validPhoneCaptcha.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("phoneNumb", phoneNumb);
    paramsMap.put("type", type);
    paramsMap.put("captcha", captcha);
    // This request targets NoPasswdLoginResponseEntity instead of CommonResponseEntity, so
    // onSuccess hands the caller that entity type.
    GsonRequest<NoPasswdLoginResponseEntity> request =
        new GsonRequest<NoPasswdLoginResponseEntity>(
            "免密码登陆", Request.Method.POST, url, NoPasswdLoginResponseEntity.class, null,
            paramsMap, new Response.Listener<NoPasswdLoginResponseEntity>() {
              @Override
              public void onResponse(NoPasswdLoginResponseEntity result) {
                // This entity exposes isSuccess() rather than getSuccess(), but the branching
                // matches the other two methods.
                if (result.isSuccess()) {
                  if (listener != null) {
                    listener.onSuccess(result);
                  }
                } else {
                  if (listener != null) {
                    listener.onError(result.getErrorCode(),
                        result.getErrorMsg());
                  }
                }
              }
            }, getErrorListener(listener));
    requestQueue.add(request);
  }
}
