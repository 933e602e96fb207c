/*
 * An immutable description of one upload: target address, file name, file source and
 * NetworkLister. All fields are set in the constructor and only read afterwards.
 */
package com.brilera.isp.manager.http.upload;

import android.net.Uri;

import com.brilera.isp.manager.http.NetworkLister;

/**
 * 上传请求，由UploadDispatcher按顺序取出处理
 */
public class UploadRequest {

    /**
     * 上传地址
     */
    private String uri;
    /**
     * 上传时使用的文件名
     */
    private String fileName;
    /**
     * 本地文件路径，类型为1时为null
     */
    private String filePath;
    /**
     * 本地文件Uri，仅类型为1时使用
     */
    private Uri fileUri;
    /**
     * 0 图片路径，1 图片Uri，其它 文件路径
     */
    private int fileType;
    private NetworkLister mNetworkLister;

    /**
     * Nothing is checked here. The caller must supply fileUri for type 1 and filePath for other
     * types, matching what the reader of fileType expects.
     */
    public UploadRequest(String uri, String fileName, String filePath, Uri fileUri, int fileType,
                         NetworkLister mNetworkLister) {
        this.uri = uri;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileUri = fileUri;
        this.fileType = fileType;
        this.mNetworkLister = mNetworkLister;
    }

    public String getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public int getFileType() {
        return fileType;
    }

    public NetworkLister getmNetworkLister() {
        return mNetworkLister;
    }
}
