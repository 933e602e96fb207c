/*
 * A dialog pinned to the bottom of the screen with camera, gallery and cancel buttons. Each click
 * is passed to one method of OnButtonClickListener. The dialog never dismisses itself, so the
 * listener decides what happens next.
 */
package com.brilera.isp.ui.widget.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilera.isp.R;

/**
 * 选择图片来源的对话框：拍照、从相册选择、取消；点击后交给 OnButtonClickListener 处理
 */
public class PhotoSelectDialog extends Dialog implements View.OnClickListener {

    private OnButtonClickListener mListener;

    /**
     * One callback per button.
     */
    public interface OnButtonClickListener {
        public void camera();

        public void gallery();

        public void cancel();
    }

    public PhotoSelectDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_select);
        // 显示在屏幕底部，与屏幕同宽
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width and content height, set on the window after the content is in place.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // setOnButtonClickListener must be called before the dialog is shown, because clicks call
        // mListener directly.
        switch (v.getId()) {
            case R.id.btn_camera:
                mListener.camera();
                break;
            case R.id.btn_gallery:
                mListener.gallery();
                break;
            case R.id.btn_cancel:
                mListener.cancel();
                break;
            default:
                break;
        }
    }
}
