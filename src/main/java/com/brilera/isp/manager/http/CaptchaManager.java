/*
 * Deprecated counterpart that posts the same three captcha endpoints, but hands request
 * construction and reply handling to RequestBuilder.newJsonParamRequest and a NetworkLister
 * instead of typed entities. Each method fills a parameter map, obtains a JSONObject request from
 * the builder using the stored context, and adds it to the application's shared request queue.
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
 * 验证码管理类
 */
@Deprecated
public class CaptchaManager {
  private static CaptchaManager instance = null;
  private RequestQueue requestQueue;
  /**
   * Stored exactly as passed to the first getInstance call. Later calls with a different context
   * still get this instance and its original context.
   */
  private Context mContext;

  /**
   * not allow clients to creat instances by using new
   */
  private CaptchaManager(Context context) {
    mContext = context;
    requestQueue = RRTApplication.getInstance().getRequestQueue();
  }

  /**
   * 获取单例对象
   *
   * @return CaptchaManager对象
   */
  public static CaptchaManager getInstance(Context context) {
    // The outer check avoids locking once the instance is built, and the inner check prevents two
    // racing callers from each constructing one.
    if (instance == null)
      synchronized (CaptchaManager.class) {
        if (instance == null) {
          instance = new CaptchaManager(context);
        }
      }
    return instance;
  }

  /**
   * 发送验证码
   *
   * @param phoneNumb 手机号码
   * @param type 验证码类型
   * @param networkLister 网络请求回调函数
   */
  public void sendCaptcha(String phoneNumb, String type,
                          NetworkLister networkLister) {
    String url = "/captcha/sendCaptcha.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("phoneNumb", phoneNumb);
    paramsMap.put("type", type);
    // The context, a label, the relative path and the map are all passed through, and
    // RequestBuilder decides what the request does with them.
    Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "发送验证码", url, paramsMap,
        networkLister);
    requestQueue.add(request);
  }

  /**
   * 验证验证码
   *
   * @param phoneNumb 手机号码
   * @param type 验证码类型
   * @param captcha 验证码
   * @param networkLister 网络请求回调函数
   */
  public void validCaptcha(String phoneNumb, String type, String captcha,
                           NetworkLister networkLister) {
    String url = "/captcha/validCaptcha.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("phoneNumb", phoneNumb);
    paramsMap.put("type", type);
    paramsMap.put("captcha", captcha);
    Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "验证码验证", url, paramsMap,
        networkLister);
    requestQueue.add(request);
  }

  /**
   * 无密码登陆验证
   * 
   * @param phoneNumb 手机号码
   * @param type 验证码类型
   * @param captcha 验证码
   * @param networkLister 网络请求回调函数
   */
  public void validPhoneCaptcha(String phoneNumb, String type, String captcha,
                                NetworkLister networkLister) {
    // Unlike validCaptcha, this posts to the phone-captcha endpoint used for password-free login,
    // with the same three parameters.
    String url = "/captcha/validPhoneCaptcha.action";
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("phoneNumb", phoneNumb);
    paramsMap.put("type", type);
    paramsMap.put("captcha", captcha);
    Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "验证码验证", url, paramsMap,
        networkLister);
    requestQueue.add(request);
  }
}
