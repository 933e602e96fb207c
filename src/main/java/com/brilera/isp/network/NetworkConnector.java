package com.brilera.isp.network;

import com.brilera.isp.util.Logger;
import com.brilera.isp.util.concurrent.AbstractRunnableTask;
import com.brilera.isp.util.concurrent.WorkerThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Connects to the server using the Apache HTTP library.
 * 
 */
public class NetworkConnector {

    /**
     * One static worker is shared by all connector instances, so tasks from any of them are put on
     * the same worker.
     */
    private static WorkerThread worker = new WorkerThread();

    private static final int DEFAULT_TIMEOUT = 15000;

    private static final String HEADER_LOCATION = "Location";

    /**
     * These settings are shared by every client this class creates: HTTP/1.1, UTF-8 content
     * charset, and 15000 ms each for waiting on a pooled connection, connecting, and every socket
     * read.
     */
    private static final HttpParams params = new BasicHttpParams();

    static {
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        ConnManagerParams.setTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
    }

    /**
     * An instance of {@link HttpClient} which is used by connector. Note, we
     * reuse same instance of HttpClient for all connections.
     */
    private final HttpClient httpClient;

    /**
     * Attempts to shut down all connections.
     */
    public static void shutdownall() {
        // This acts on the shared static worker, so it affects tasks of every connector. Open HTTP
        // connections are handled separately by shutdownConnector.
        try {
            worker.removeAllTasks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempts to shut down the current connector.
     */
    public void shutdownConnector() {
        try {
            // After shutdown this connector's client cannot send further requests, so a new
            // connector is needed.
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new instance of connector.
     */
    public NetworkConnector() {
        httpClient = getNewHttpClient(params);
    }

    public HttpClient getNewHttpClient(HttpParams params) {

        HttpClient defaultHttpClient;

        try {
            defaultHttpClient = new DefaultHttpClient(params);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback client does not carry the shared timeouts or charset.
            defaultHttpClient = new DefaultHttpClient();
        }

        return defaultHttpClient;
    }

    /**
     * Does a HTTP POST to specified URL with specified body.
     * 
     * @param url
     *            an URL to POST the body to.
     * @param body
     *            a body associated with request. Body is expected to be in
     *            XML.
     */
    private InputStream request(String url, final String body)
            throws IOException {

        final HttpPost httpPost = new HttpPost(url);
        
        BasicHeader basicHeader = new BasicHeader("User-Agent","Android");
        httpPost.setHeader(basicHeader);

        // When the body is null, the POST is sent with no entity.
        if (body != null) {
            ContentProducer cp = new ContentProducer() {
                public void writeTo(OutputStream outstream) throws IOException {

                    // The body is always encoded as UTF-8, matching the content charset above.
                    // Closing the writer also closes the request stream.
                    Writer writer = new OutputStreamWriter(outstream, "UTF-8");
                    writer.write(body);
                    writer.flush();
                    writer.close();
                }
            };
            HttpEntity entity = new EntityTemplate(cp);
            httpPost.setEntity(entity);
        }
        
        // 连接服务器
        HttpResponse response = httpClient.execute(httpPost);
        
        final int responseCode = response.getStatusLine().getStatusCode();

        // Only 200 and 203 count as success. Any other status, including other 2xx codes, ends in
        // an IOException carrying the code and the URL.
        switch (responseCode) {
        case HttpStatus.SC_OK:
            /** fall through **/
        case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
            // ok response
            break;
        case HttpStatus.SC_MOVED_PERMANENTLY:
            /** fall through **/
        case HttpStatus.SC_MOVED_TEMPORARILY:
            /** fall through **/
        case HttpStatus.SC_SEE_OTHER:
            /** fall through **/
        case HttpStatus.SC_TEMPORARY_REDIRECT:
            // 请求被定位码
            String nextUrl = response
                    .getHeaders(NetworkConnector.HEADER_LOCATION)[0].getValue();
            // A redirect re-sends the same POST body to the first Location value by calling
            // request again.
            return request(nextUrl, body);
        default:
            final String message = String.format("Wrong server response: %d "
                    + "for URL = %s", responseCode, url);
            throw new IOException(message);

        }
        // This is the live response body. The connection stays in use until the caller has read or
        // closed the stream.
        return response.getEntity().getContent();
    }

    /**
     * Request IS server.
     * 
     * @param url
     *            URL
     * @param params
     *            parameters
     * @param listener
     *            A callback to notify for received data. NOTE This call is
     *            non-blocking.
     * 
     * @return WorkerRequestTask handle. It can be used to interrupt request.
     * 
     * @throws IOException
     *             IO problem.
     */
    public WorkerRequestTask makeRequest(String url, String params,
            NetworkListener listener) throws IOException {
        Logger.logI("networkconnector", url);
        // The task is only queued here. The network call and the listener callbacks happen later,
        // when the worker executes the task.
        WorkerRequestTask task = new WorkerRequestTask(url, params, listener);
        worker.put(task);
        return task;
    }

    public class WorkerRequestTask extends AbstractRunnableTask {

        /**
         * URL to send a request to.
         */
        private final String url;

        /**
         * Parameters of request.
         */
        private final String body;

        /**
         * A callback to notify.
         */
        private NetworkListener listener;

        private int responseCode;

        /**
         * 
         * @param url
         *            a URL to send a request to.
         * @param listener
         *            A callback to notify.
         */
        public WorkerRequestTask(final String url, final String params,
                NetworkListener listener) {
            this.listener = listener;
            // A null URL is rejected here, before anything is queued. A null body is allowed.
            if (url == null) {
                throw new IllegalArgumentException("url parameter can not be"
                        + " null");
            }

            this.url = url;
            this.body = params;

        }

        @Override
        public void execute() {
            try {
                // NOTE: asks for received input stream AFTER
                // request has been completed.
                // So, listener will receive the callback when request has been
                // completed so, it can handle input stream right away.
                InputStream is = NetworkConnector.this.request(url, body);
                // dataReceived runs before responseCode is set to 1. An exception thrown by the
                // listener therefore leaves the code unset and falls to the generic catch.
                if (listener != null) {
                    listener.dataReceived(is);
                }
                responseCode = 1;
            } catch (IOException e) {
                e.printStackTrace();
                responseCode = 2;
                String message = e.getMessage();
                if (listener != null) {
                    listener.dataReceiveFailed(responseCode, message);
                }
            } catch (Exception e) {
                // Failures other than IOException are only printed, and the listener gets no
                // failure callback for them.
                e.printStackTrace();
            }
        }

        public void interrupt() {
            // The listener is called with code 3 on the thread that calls interrupt, whether or
            // not execute has already reported.
            super.interrupt();
            responseCode = 3;
            if (listener != null) {
                listener.dataReceiveFailed(responseCode, "Data receive "
                        + "interrupted");
            }
        }
    }
}
