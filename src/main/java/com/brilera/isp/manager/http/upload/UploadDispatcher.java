/*
 * Runs a background thread that takes upload jobs off a shared blocking queue one at a time and
 * builds a multipart parameter map for each. It posts the map through RequestManager, then blocks
 * until that post's success or error callback sets a done flag under a shared lock. Server JSON
 * replies are split into success or error calls on the job's NetworkLister. quit stops the loop by
 * setting a flag, dropping queued jobs and interrupting the thread.
 */
package com.brilera.isp.manager.http.upload;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.brilera.isp.util.picture.ImageUtils;
import com.brilera.isp.manager.http.NetworkLister;
import com.brilera.isp.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDispatcher extends Thread {

    private  BlockingQueue<UploadRequest> mUploadRequestQueue;
    private  RequestQueue mRequestQueue;
    /**
     * Checked only after an interrupt, so an interrupt without quit just restarts the loop.
     */
    private volatile boolean mQuit = false;
    /**
     * Guards mUploadDone: the callbacks set it and notify, and run waits on it, which keeps at
     * most one upload in flight from this loop.
     */
    private Object lock= new Object();
    private volatile boolean mUploadDone = false;


    public UploadDispatcher(BlockingQueue<UploadRequest> mUploadRequestQueue,RequestQueue mRequestQueue){
        this.mUploadRequestQueue = mUploadRequestQueue;
        this.mRequestQueue=mRequestQueue;

    }

    public void quit(){
        mQuit=true;
        // Clearing first leaves no queued job behind, and interrupt wakes the thread from take or
        // wait.
        mUploadRequestQueue.clear();
        interrupt();
    }
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {
                // take blocks until a job arrives; an interrupt while blocked lands in the catch
                // below.
                final UploadRequest request = mUploadRequestQueue.take();
                if(request!=null){
                    RequestMap param = new RequestMap();
                    // Type 0 reads an image stream from the local path. Type 1 decodes the content
                    // URI with 512 by 512 bounds and re-encodes it to a stream. Any other type
                    // sends the file itself.
                    if(request.getFileType()==0){
                        InputStream is = ImageUtils.getImageStream(request.getFilePath());
                        param.put("file", is, request.getFileName());
                    }else if(request.getFileType()==1){
                        param.put("file", ImageUtils.bitmap2InputStream(ImageUtils
                                .decodeSampledBitmapFromResource(request.getFileUri(), 512, 512)),request.getFileName());
                    }else{
                        param.put("file", new File(request.getFilePath()));
                    }
                    // Reset before posting so a flag left true by the previous upload cannot
                    // release the wait early.
                    mUploadDone = false;
                    makeRequest(request.getUri(),request.getmNetworkLister(),param);

                    // 等待当前上传完成后再处理下一个
                    synchronized(lock)
                    {
                        // The loop re-checks after each wakeup; an interrupt here without quit
                        // abandons the wait and goes back to take the next job.
                        while (!mUploadDone) {
                            lock.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                if(mQuit){
                    return ;
                }
                continue;
            }
        }

    }

    /**
     * Posts the map through the shared RequestManager with action 2 and returns its controller,
     * which run does not keep.
     */
    private LoadControler makeRequest(String requestUrl,final NetworkLister networkLister,RequestMap params) {
        Logger.d("上传文件", requestUrl+"----->param"+params.toString());
        return RequestManager.getInstance(mRequestQueue).post(requestUrl,
                params, new RequestManager.RequestListener() {
                    @Override
                    public void onRequest() {
                        Logger.d("上传文件","request send...");
                    }

                    @Override
                    public void onSuccess(String response, String originUrl, int action) {
                        Logger.d("nick","onSuccess");
                        // The dispatcher is released before the reply is parsed, so the next
                        // upload may start while this listener still runs.
                        synchronized(lock){
                            mUploadDone = true;
                            lock.notify();
                        }
                        handeSuccessJson(networkLister, response);

                    }

                    @Override
                    public void onError(VolleyError error, String originUrl, int action) {
                        Logger.d("nick","onError");
                        synchronized(lock)
                        {
                            mUploadDone = true;
                            lock.notify();
                        }
                        handeErrorVolley(networkLister, error);
                    }

                },2);

    }

    /**
     * A reply with success true hands the whole object to handleSuccess; otherwise errorCode and
     * errorMsg go to handleError. A reply that fails to parse or lacks these keys is only printed,
     * and the listener hears nothing.
     */
    private void handeSuccessJson(NetworkLister networkLister ,String response) {
        int errorCode;
        String errorMsg;
        JSONObject jsonReponse ;
        Logger.d("上传文件","response -> " + response);

        try {
            jsonReponse = new JSONObject(response);
            boolean isS = jsonReponse.getBoolean("success");
            if (isS) {
                //成功
                if (networkLister != null) {
                    networkLister.handleSuccess(jsonReponse);
                }
            } else {
                errorCode = jsonReponse.getInt("errorCode");
                errorMsg = jsonReponse.getString("errorMsg");
                if (networkLister != null) {
                    networkLister.handleError(errorCode, errorMsg);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards transport errors unchanged when both the error and the listener are present.
     */
    private void handeErrorVolley(NetworkLister networkLister,VolleyError error) {

        Logger.e("上传文件",error.getMessage(),error);
        if (error != null) {
            if (networkLister != null) {
                networkLister.handleError(error);
            }
        }

    }
}
