/*
 * A Volley request that sends its parameters as a UTF-8 JSON body, turns the response text into an
 * object of the given class with Gson, and passes it to a listener. Relative URLs get
 * BuildConfiguration.HOST_URL in front. Each request is tried once with a 30 second timeout. A
 * failed charset lookup or bad JSON becomes a ParseError delivered to the error listener.
 */
package com.brilera.isp.manager.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.BuildConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 使用Gson解析返回体的网络请求
 *
 * @param <T> 返回体对应的实体类
 */
public class GsonRequest<T> extends Request<T> {

    private static final String PROTOCOL_CHARSET = "utf-8";

    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final Gson gson = new Gson();
    /**
     * 日志标签
     */
    private final String mLabel;
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, Object> params;
    private final Response.Listener<T> listener;

    /**
     * 请求
     *
     * @param label         日志标签
     * @param method        请求方式
     * @param url           请求地址，相对地址前加BuildConfiguration.HOST_URL
     * @param clazz         返回体实体类
     * @param headers       请求头，为null时用默认请求头
     * @param params        请求参数，以JSON对象放入请求体
     * @param listener      成功回调
     * @param errorListener 异常回调
     */
    public GsonRequest(String label, int method, String url, Class<T> clazz,
                       Map<String, String> headers, Map<String, Object> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The check matches the scheme anywhere in the string. "/user/info" becomes HOST_URL +
        // "/user/info", while a full address with a scheme is used unchanged.
        super(method, url.contains("http://") || url.contains("https://") ? url : BuildConfiguration.HOST_URL + url, errorListener);
        this.mLabel = label;
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
        Logger.d(mLabel, "url： -> " + getUrl());
        int SOCKET_TIMEOUT = 30000;//30 seconds
        // Zero retries with the default backoff multiplier, so a timeout fails the request after a
        // single attempt.
        setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (params == null) {
            // With no parameters the request has no body.
            return null;
        }
        // org.json converts the map, so nested maps and collections become nested JSON.
        String json = new JSONObject(params).toString();
        Logger.d(mLabel, "request -> " + json);
        try {
            return json.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the request is sent without a body.
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with utf-8 when none is given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Logger.d(mLabel, "response -> " + json);
            // The parsed cache headers are handed to Volley so it can cache the response.
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
