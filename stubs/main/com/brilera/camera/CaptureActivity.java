/*
 * Plain stand-in for the device camera screen: it opens no camera and takes no picture by itself.
 * A picture reaches it only as DecodeHandler's message 2 (bitmap saved, "path" and "name" in its
 * data), which it hands back to the caller as the activity result.
 */
package com.brilera.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 拍照界面
 */
public class CaptureActivity extends Activity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // 2: 照片已保存，带 path 和 name 返回
                if (message.what == 2) {
                    Intent data = new Intent();
                    data.putExtra("path", message.getData().getString("path"));
                    data.putExtra("name", message.getData().getString("name"));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }
}
