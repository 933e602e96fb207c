/*
 * Deprecated general request manager that posts server-redirect, version, feedback, grade and
 * class, and regional education-data queries through RequestBuilder.newJsonParamRequest, handing
 * each reply to a NetworkLister. Each method builds a parameter map, passes it with the stored
 * context and a label to the builder, and adds the resulting JSONObject request to the
 * application's shared queue. A static host URL, set from BuildConfiguration when the singleton is
 * built, is used only by getServerIp. Every other method passes a path without a host.
 */
package com.brilera.isp.manager.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求管理类
 */
@Deprecated
public class CommonManager {
    /**
     * Static, so it is shared across the process and not tied to any one instance. The constructor
     * overwrites it.
     */
    private static String hostURL;
    private static CommonManager instance = null;
    private RequestQueue requestQueue;
    /**
     * Kept as passed to the first getInstance call, without converting it to the application
     * context.
     */
    private Context mContext;

    public static String getHostURL() {
        return hostURL;
    }

    public static void setHostURL(String hostURL) {
        CommonManager.hostURL = hostURL;
    }

    /**
     * not allow clients to creat instances by using new
     */
    private CommonManager(Context context) {
        mContext = context;
        requestQueue = RRTApplication.getInstance().getRequestQueue();
        // This runs only when the single instance is constructed. A value passed to setHostURL
        // before the first getInstance call is replaced by BuildConfiguration.HOST_URL, while one
        // set afterwards stays.
        setHostURL(BuildConfiguration.HOST_URL);
    }

    /**
     * 获取单例对象
     *
     * @return CommonManager对象
     */
    public static CommonManager getInstance(Context context) {
        // The unlocked null test avoids synchronizing after creation, and the inner test stops two
        // racing threads from both constructing an instance.
        if (instance == null)
            synchronized (CommonManager.class) {
                if (instance == null) {
                    instance = new CommonManager(context);
                }
            }
        return instance;
    }

    /**
     * 获取重定向服务器地址
     * @param networkLister 网络请求回调函数
     */
    public void getServerIp(NetworkLister networkLister) {
        // The only method that prefixes the host: with a host h, the request goes to h +
        // "/pub/getServerIp.action". The parameter map stays empty.
        String url = getHostURL() + "/pub/getServerIp.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "服务器重定向",
                url, paramsMap, networkLister);
        requestQueue.add(request);
    }

    /**
     * 判断当前版本是否有更新
     *
     * @param networkLister 网络请求回调函数
     */
    public void queryVersion(NetworkLister networkLister) {
        String url = "/pub/queryVersion.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("verNumb", CommonUtils.getVersionName(mContext));
        paramsMap.put("deviceType", "1");
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "版本更新", url,
                paramsMap, networkLister);
        // Every method ends by enqueuing, and results arrive later through the NetworkLister.
        requestQueue.add(request);
    }

    /**
     * 用户反馈
     *
     * @param content       反馈内容
     * @param networkLister 网络请求回调函数
     */
    public void feedback(String content, NetworkLister networkLister) {
        String url = "/pub/feedback.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // The token is read from RRTApplication at call time.
        paramsMap.put("token", RRTApplication.getInstance().getToken());
        paramsMap.put("content", content);
        paramsMap.put("deviceType", "1");
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext, "用户反馈", url,
                paramsMap, networkLister);
        requestQueue.add(request);
    }

    /**
     * 提问者查询可视年级列表
     *
     * @param networkLister 网络请求回调函数
     */
    public void getGrades(NetworkLister networkLister) {
        String url = "/api/rrt/getGrades.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // Only the token is sent here. getGrades and getClasses fetch grades and classes in
        // separate calls, while getGradeAndClassTree asks for both in one call.
        paramsMap.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext,
                "发起者可视年级", url, paramsMap, networkLister);
        requestQueue.add(request);
    }

    /**
     * 提问者查询可视班级列表
     *
     * @param gradeIds      年级标识列表
     * @param networkLister 网络请求回调函数
     */
    public void getClasses(List<String> gradeIds, NetworkLister networkLister) {
        String url = "/api/rrt/getClasses.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("token", RRTApplication.getInstance().getToken());
        // The grade id list is converted by StringUtil.getJsonArrayFormStringList into the
        // gradeParam value, and the token is sent alongside it.
        paramsMap.put("gradeParam", StringUtil.getJsonArrayFormStringList(gradeIds));
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext,
                "发起者可视班级", url, paramsMap, networkLister);
        requestQueue.add(request);
    }

    /**
     * 提问者查询可视年级班级树
     *
     * @param networkLister 网络请求回调函数
     */
    public void getGradeAndClassTree(NetworkLister networkLister) {
        String url = "/api/rrt/getGradeAndClassTree.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext,
                "发起者可视年级班级树", url, paramsMap, networkLister);
        requestQueue.add(request);
    }

    /**
     * 提问者查询可视班级列表
     *
     * @param networkLister 网络请求回调函数
     */
    public void getClassTree(NetworkLister networkLister) {
        // The method is named getClassTree but posts to getClassNameTree.action, the same endpoint
        // that CommonHttpManager.getClassTree uses.
        String url = "/api/rrt/getClassNameTree.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("token", RRTApplication.getInstance().getToken());
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext,
                "发起者可视班级列表", url, paramsMap, networkLister);
        requestQueue.add(request);
    }

    /**
     * 获取城市基本信息
     *
     * @param provinceId    省份id
     * @param networkLister 网络请求回调函数
     */
    public void findEduCitiesByProvinceId(String provinceId, NetworkLister networkLister) {
        // These two lookups take one parent id each: provinceId for cities and cityId for
        // counties.
        String url = "/api/rrt/baseInfo/findEduCitiesByProvinceId.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("provinceId", provinceId);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext,
                "获取城市基本信息", url, paramsMap, networkLister);
        requestQueue.add(request);
    }

    /**
     * 获取区域基本信息
     *
     * @param cityId        城市id
     * @param networkLister 网络请求回调函数
     */
    public void findEduCountiesByCityId(String cityId, NetworkLister networkLister) {
        String url = "/api/rrt/baseInfo/findEduCountiesByCityId.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("cityId", cityId);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext,
                "获取区域基本信息", url, paramsMap, networkLister);
        requestQueue.add(request);
    }

    /**
     * 获取省以下教育机构基本信息
     *
     * @param version       省市区信息版本号
     * @param networkLister 网络请求回调函数
     */
    public void findAllEduOrgInfo(int version, NetworkLister networkLister) {
        String url = "/api/rrt/baseInfo/findAllEduOrgInfo.action";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // The int version is boxed to an Integer in the Object-valued map.
        paramsMap.put("version", version);
        Request<JSONObject> request = RequestBuilder.newJsonParamRequest(mContext,
                "获取省市区信息", url, paramsMap, networkLister);
        requestQueue.add(request);
    }
}
