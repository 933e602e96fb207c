/*
 * Queues upload jobs for a background dispatcher thread, which each instance starts in its
 * constructor with the application's request queue and server path. Each public upload method
 * picks an endpoint under the server path and a file type. The type tells the dispatcher how to
 * read the file: as a plain file, a local image stream, or an image from a content URI.
 * uploadMutiPhoto queues one job per file and merges their results into a single callback. quit
 * stops the dispatcher and drops any jobs not yet started.
 */
package com.brilera.isp.manager.http.upload;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.manager.http.NetworkLister;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {

    private String mHostUrl;
    /**
     * Unbounded deque, so add does not block or fail for capacity; the dispatcher drains it in
     * insertion order.
     */
    private final BlockingQueue<UploadRequest> mUploadRequestQueue = new LinkedBlockingDeque<UploadRequest>();

    private UploadDispatcher uploadDispatcher;

    private static UploadManager instance = null;

    public UploadManager(){
        RequestQueue mRequestQueue  = RRTApplication.getInstance().getRequestQueue();
        mHostUrl =  RRTApplication.getInstance().getServerPath();
        uploadDispatcher = new UploadDispatcher(mUploadRequestQueue,mRequestQueue);
        uploadDispatcher.start();
    }

    public void quit(){
        if(uploadDispatcher!=null){
            uploadDispatcher.quit();
        }
    }
    /**
     * 上传文件
     * @param fileName
     * @param localFileName
     * @param networkLister
     */
    public void uploadFile(String fileName,String localFileName,NetworkLister networkLister) {

        // Type 2 makes the dispatcher send the local path as a File.
        String uri = mHostUrl + "/api/rrt/upload.action";
        mUploadRequestQueue.add(makeUploadRequest(uri,fileName,localFileName,null,2,networkLister));

    }
    /**
     * 上传聊天图片
     * @param fileName
     * @param localFileName
     * @param networkLister
     */
    public void uploadImage(String fileName,String localFileName,NetworkLister networkLister){
        String uri= mHostUrl + "/api/rrt/uploadChatImg.action";
        // Type 0 makes the dispatcher open the path as an image stream.
        mUploadRequestQueue.add(makeUploadRequest(uri,fileName,localFileName,null,0,networkLister));

    }
    /**
     * 上传头像
     * @param fileName
     * @param uri
     * @param networkLister
     */
    public void uploadPhoto(String fileName,Uri uri,NetworkLister networkLister){
        String url= mHostUrl + "/api/rrt/uploadHeadPhoto.action";
        // Type 1 passes only the URI, with no path; the dispatcher downsizes the image before
        // sending.
        mUploadRequestQueue.add(makeUploadRequest(url,fileName,null,uri,1,networkLister));
    }

    private UploadRequest makeUploadRequest(String uri,String fileName,String filePath,Uri fileUri,int fileType,NetworkLister networkLister){
        return new UploadRequest(uri,fileName,filePath,fileUri,fileType,networkLister);
    }

    /**
     * 上传多个照片
     * @param fils
     * @param networkLister
     */
    public void uploadMutiPhoto(final List<String> fils,final NetworkLister networkLister){
        String uri= mHostUrl + "/api/rrt/uploadChatImg.action";
        final List<String> imageNetUrl = new ArrayList<>();
        for(String filename : fils){
            Logger.d("nick","filename:"+filename);
            String localFileName=filename.substring("file://".length());
            Logger.d("nick",localFileName);
            filename=localFileName;
            // Each job gets its own listener, but all of them append to the shared imageNetUrl
            // list. When its size reaches the file count, the caller gets one handleSuccess with
            // {"images": [...]}. With an empty list no job is queued and the caller is never
            // called.
            mUploadRequestQueue.add(makeUploadRequest(uri,filename,filename,null,0, new NetworkLister() {
                @Override
                public void handleSuccess(JSONObject reponse) {
                    try {
                        // The path comes from the reply's model field; if that parses to null, the
                        // slot holds an empty string.
                        Map<String, Object> retMap = StringUtil.getMap(reponse.getString("model"));
                        String str = "";
                        if (retMap != null) {
                            str = retMap.get("path").toString();
                        }
                        imageNetUrl.add(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // For three files where the second fails, the list grows to [p1, "", p3] and
                    // the third callback delivers the merged result. Entries are added in the
                    // order the callbacks run.
                    if(imageNetUrl.size()>=fils.size()){
                        Map<String,Object> map =new HashMap<>();
                        map.put("images",StringUtil.getJsonArrayFormStringList(imageNetUrl));
                        JSONObject jsonObject = new JSONObject(map);
                        networkLister.handleSuccess(jsonObject);
                    }
                }

                @Override
                public void handleError(int errorCode, String errorMsg) {
                    // Server-reported failures still fill a slot with an empty string and report
                    // through handleSuccess, so the caller must check entries for blanks.
                    imageNetUrl.add("");
                    if(imageNetUrl.size()>=fils.size()){
                        Map<String,Object> map =new HashMap<>();
                        map.put("images",StringUtil.getJsonArrayFormStringList(imageNetUrl));
                        JSONObject jsonObject = new JSONObject(map);
                        networkLister.handleSuccess(jsonObject);
                    }
                }

                @Override
                public void handleError(VolleyError errorCode) {
                    // Transport errors fill a slot the same way, so the count can still reach the
                    // file total.
                    imageNetUrl.add("");
                    if(imageNetUrl.size()>=fils.size()){
                        Map<String,Object> map =new HashMap<>();
                        map.put("images",StringUtil.getJsonArrayFormStringList(imageNetUrl));
                        JSONObject jsonObject = new JSONObject(map);
                        networkLister.handleSuccess(jsonObject);
                    }
                }
            }));
        }
    }
}
