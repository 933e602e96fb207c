/*
 * Sends multipart upload requests through one shared Volley queue and reports to a RequestListener
 * with the response decoded as UTF-8 text. post wraps the listener in a LoadListener and builds a
 * ByteArrayRequest from RequestMap's multipart entity. It binds that request to a
 * ByteArrayLoadControler, which is returned to the caller, fires onRequest, and only then queues
 * the request. Each upload gets a 30 second timeout and no retries.
 */
package com.brilera.isp.manager.http.upload;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * 上传请求管理
 *
 */
public class RequestManager {

    private static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Holds the queue given on the first getInstance call; later calls ignore their queue
     * argument.
     */
    private static RequestManager instance = null;

    private RequestQueue mRequestQueue;

    private RequestManager(RequestQueue requestQueue) {
        this.mRequestQueue = requestQueue;
    }

    /**
     * 获取单例对象，第一次调用时的RequestQueue用于之后的所有请求
     *
     * @param requestQueue
     * @return
     */
    public static RequestManager getInstance(RequestQueue requestQueue) {
        // Double-checked creation, as in ChatManager: the inner check stops two racing threads
        // from building two managers.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(requestQueue);
                }
            }
        }
        return instance;
    }

    /**
     * 请求回调
     */
    public interface RequestListener {
        /**
         * 请求发出
         */
        void onRequest();

        /**
         * 请求成功
         */
        void onSuccess(String response, String url, int actionId);

        /**
         * 请求失败
         */
        void onError(VolleyError error, String url, int actionId);
    }

    /**
     * POST上传
     *
     * @param url             上传地址
     * @param data            上传参数
     * @param requestListener 回调
     * @param actionId        原样传回回调的请求标识
     * @return 请求控制
     */
    public LoadControler post(final String url, RequestMap data, final RequestListener requestListener, int actionId) {
        LoadListener loadListener = new LoadListener() {
            @Override
            public void onStart() {
                requestListener.onRequest();
            }

            @Override
            public void onSuccess(byte[] response, String originUrl, int action) {
                // If decoding fails, result stays null and onSuccess still runs with null.
                String result = null;
                try {
                    result = new String(response, CHARSET_UTF_8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                requestListener.onSuccess(result, originUrl, action);
            }

            @Override
            public void onError(VolleyError error, String originUrl, int action) {
                requestListener.onError(error, originUrl, action);
            }
        };
        // The controller is both the success and the error listener of the request, and it is also
        // the handle the caller gets back.
        ByteArrayLoadControler controler = new ByteArrayLoadControler(loadListener, actionId);
        Request<byte[]> request = new ByteArrayRequest(url, data.getEntity(), controler, controler);
        int SOCKET_TIMEOUT = 30000;//30 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Bound before queueing, so the controller holds the request before any response can
        // arrive.
        controler.bindRequest(request);
        // onRequest is fired before the request is queued, so it always comes before any success
        // or error callback.
        loadListener.onStart();
        mRequestQueue.add(request);
        return controler;
    }

    /**
     * 以multipart请求体发送、返回原始字节的请求
     */
    private static class ByteArrayRequest extends Request<byte[]> {

        private final HttpEntity httpEntity;
        private final Response.Listener<byte[]> mListener;

        public ByteArrayRequest(String url, HttpEntity httpEntity, Response.Listener<byte[]> listener,
                                Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.httpEntity = httpEntity;
            this.mListener = listener;
        }

        @Override
        public String getBodyContentType() {
            // The multipart entity's content type carries its boundary, which must match the bytes
            // that getBody writes.
            return httpEntity.getContentType().getValue();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // The whole entity, file contents included, is written into memory. An IOException is
            // printed, and whatever was written up to that point is sent.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                httpEntity.writeTo(baos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos.toByteArray();
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Raw bytes are passed on unchanged; the UTF-8 decoding happens in post's
            // LoadListener.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            mListener.onResponse(response);
        }
    }
}
