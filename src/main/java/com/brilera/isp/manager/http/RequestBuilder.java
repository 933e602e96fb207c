/*
 * Builds Volley POST requests that send a JSON body and turn the server's JSON envelope into calls
 * on a NetworkLister. Both factory methods follow one path: a relative url gets the application's
 * server path put in front, the body is logged, and the response listener reads the success flag.
 * On success it hands the whole object to handleSuccess; otherwise it hands errorCode and errorMsg
 * to handleError. Transport failures first show a toast chosen by handeErrorMsg and then reach the
 * same listener. The returned request is built but not sent; the caller must add it to a
 * RequestQueue.
 */
package com.brilera.isp.manager.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RequestBuilder {

    /**
     * jsonRequest is sent unchanged as the POST body and must be non-null, since its toString is
     * called for logging before anything else.
     */
    public static Request<JSONObject> newJsonObjectRequest(Context mContext,
                                                           final String tag,
                                                           String url,
                                                           JSONObject jsonRequest,
                                                           final NetworkLister networkLister) {

        Logger.d(tag, "request -> " + jsonRequest.toString());
        if (!url.contains("http://") && !url.contains("https://")) {
            url = RRTApplication.getInstance().getServerPath() + url;
        }
        Logger.d(tag, "url： -> " + url);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                url,
                jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d(tag, "response -> " + response.toString());
                        try {
                            // The envelope's success flag picks the branch; if the key is missing
                            // or not a boolean, getBoolean throws and the catch below reports a
                            // ParseError instead.
                            boolean isSuccess = response.getBoolean("success");
                            if (isSuccess) {
                                if (networkLister != null) {
                                    networkLister.handleSuccess(response);
                                }
                            } else {
                                // On failure both errorCode and errorMsg must be present; if
                                // either is missing, the catch turns this into a ParseError and
                                // handleError(int, String) is not called.
                                int errorCode = response.getInt("errorCode");
                                String errorMsg = response.getString("errorMsg");
                                if (networkLister != null) {
                                    networkLister.handleError(errorCode, errorMsg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (networkLister != null) {
                                // A malformed envelope reaches the listener through the
                                // VolleyError overload of handleError, the same one transport
                                // failures use, not as a server error code.
                                networkLister.handleError(new ParseError(e));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(tag, error.getMessage(), error);
                        if (error != null) {
                            // The toast is shown before the listener runs, so the user sees this
                            // generic message whatever the listener does afterwards.
                            handeErrorMsg(mContext, error);
                            if (networkLister != null) {
                                networkLister.handleError(error);
                            }
                        }
                    }
                }
        );
        // With 0 retries the request is tried once with a 30000 ms timeout; the backoff multiplier
        // then has no effect, because it only scales the timeout of later attempts.
        int SOCKET_TIMEOUT = 30000;//30 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;
    }

    /**
     * Same flow as newJsonObjectRequest, except the body is built from a map: each entry becomes a
     * key of the JSON object, so a map holding a=1 is sent as {"a":1}.
     */
    public static Request<JSONObject> newJsonParamRequest(Context mContext,
                                                          final String tag,
                                                          String url, Map<String, Object> param,
                                                          final NetworkLister networkLister) {
        JSONObject json = new JSONObject(param);
        Logger.d(tag, json.toString());
        if (!url.contains("http://") && !url.contains("https://")) {
            url = RRTApplication.getInstance().getServerPath() + url;
        }
        Logger.d(tag, "url： -> " + url);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                url,
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d(tag, "response -> " + response.toString());
                        try {
                            boolean isSuccess = response.getBoolean("success");
                            if (isSuccess) {
                                if (networkLister != null) {
                                    networkLister.handleSuccess(response);
                                }
                            } else {
                                int errorCode = response.getInt("errorCode");
                                String errorMsg = response.getString("errorMsg");
                                if (networkLister != null) {
                                    networkLister.handleError(errorCode, errorMsg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (networkLister != null) {
                                networkLister.handleError(new ParseError(e));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(tag, error.getMessage(), error);
                        if (error != null) {
                            handeErrorMsg(mContext, error);
                            if (networkLister != null) {
                                networkLister.handleError(error);
                            }
                        }

                    }
                }
        );
        int SOCKET_TIMEOUT = 30000;//30 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;
    }

    /**
     * Picks one toast per error class and shows nothing for any other VolleyError type.
     * NoConnectionError is tested before NetworkError because in Volley it is a subclass of
     * NetworkError; swapping the two branches would send every no-connection case to
     * socket_exception_error.
     */
    private static void handeErrorMsg(Context mContext, VolleyError error) {

        if (error instanceof TimeoutError) {
            ToastUtils.showShort(mContext, mContext.getString(R.string.http_exception_error));
        } else if (error instanceof ServerError) {
            ToastUtils.showShort(mContext, mContext.getString(R.string.server_exception_error));
        } else if (error instanceof NoConnectionError) {
            // A refused connection means a host answered but nothing accepted the connection, so
            // it gets the server error text rather than the not-connected text.
            if (error.getMessage().contains("ECONNREFUSED")) {
                ToastUtils.showShort(mContext, mContext.getString(R.string.server_exception_error));
            } else {
                ToastUtils.showShort(mContext, mContext.getString(R.string.network_not_connected));
            }
        } else if (error instanceof NetworkError) {
            ToastUtils.showShort(mContext, mContext.getString(R.string.socket_exception_error));
        } else if (error instanceof ParseError) {
            ToastUtils.showShort(mContext, mContext.getString(R.string.json_parser_failed));
        }
    }

    private static void handeErrorJson(Context mContext, JSONObject response) {
        try {
            ToastUtils.showShort(mContext, response.getString("errorMsg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
