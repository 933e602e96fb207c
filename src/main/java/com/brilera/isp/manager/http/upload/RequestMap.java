/*
 * Collects named files and input streams for an upload and turns them into an HttpMime
 * MultipartEntity, which RequestManager.post reads through getEntity. Stream parts always come
 * before file parts. Within each kind, LinkedHashMap keeps insertion order, and a repeated key
 * replaces the earlier value of that kind.
 */
package com.brilera.isp.manager.http.upload;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * 上传请求参数，以multipart/form-data发送
 *
 */
public class RequestMap {

    /**
     * 文件参数
     */
    private Map<String, File> fileParams = new LinkedHashMap<String, File>();
    /**
     * 流参数
     */
    private Map<String, StreamWrapper> streamParams = new LinkedHashMap<String, StreamWrapper>();

    public RequestMap() {
    }

    /**
     * 添加文件
     *
     * @param key
     * @param file
     */
    public void put(String key, File file) {
        fileParams.put(key, file);
    }

    /**
     * 添加流
     *
     * @param key
     * @param stream
     * @param fileName
     */
    public void put(String key, InputStream stream, String fileName) {
        streamParams.put(key, new StreamWrapper(stream, fileName));
    }

    /**
     * 请求体
     */
    HttpEntity getEntity() {
        // A new entity is built on each call, each with its own generated boundary.
        MultipartEntity entity = new MultipartEntity();
        for (Map.Entry<String, StreamWrapper> entry : streamParams.entrySet()) {
            StreamWrapper stream = entry.getValue();
            // The stream part is sent under the file name given to put.
            entity.addPart(entry.getKey(), new InputStreamBody(stream.inputStream, stream.name));
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            // FileBody sends the file under its own name.
            entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
        }
        return entity;
    }

    @Override
    public String toString() {
        // Lists part names only, streams first, joined by "&", for example
        // "a=STREAM(x.jpg)&b=FILE(y.png)"; contents are never read.
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, StreamWrapper> entry : streamParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey()).append("=STREAM(").append(entry.getValue().name).append(")");
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey()).append("=FILE(").append(entry.getValue().getName()).append(")");
        }
        return result.toString();
    }

    private static class StreamWrapper {
        public InputStream inputStream;
        public String name;

        public StreamWrapper(InputStream inputStream, String name) {
            this.inputStream = inputStream;
            this.name = name;
        }
    }
}
