/*
 * Shows a themed dialog for sharing content. The layout is inflated and its views are looked up
 * once at construction. init then fills in the title, message, recipient line and image, and wires
 * the two buttons. Both buttons pass the edit box's current text to their listener; cancel also
 * dismisses the dialog, while OK leaves closing to its listener.
 */
package com.brilera.isp.ui.widget.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;

public class ShareDialog extends Dialog {
    
    public interface OnShareClickListener {
        public void shareClick(String shareString);
    }
    
    private TextView mcancelButton;
    
    private TextView mOkButton;
    
    private TextView mSenderName;
    
    private TextView mTitleView;
    
    private ImageView mImageView;
    
    private TextView mContentView;
    
    private EditText mEditView;
    
    private Context mContext;
    
    private View mCurrentView;
    
    public ShareDialog(Context context, int theme) {
        super(context, R.style.myDialog);
        initView(context);
    }
    
    public ShareDialog(Context context) {
        super(context, R.style.myDialog);
        initView(context);
    }
    
    protected ShareDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }
    
    private void initView(Context context){
        mContext = context;
        // Inflated without a parent. The views below are found on this tree, so initView must run
        // before init touches any of them.
        mCurrentView = getLayoutInflater().inflate(R.layout.activity_share_dialog,null);
        mSenderName = (TextView)mCurrentView.findViewById(R.id.senderName);
        mTitleView = (TextView)mCurrentView.findViewById(R.id.shareDialogTitle);
        mImageView = (ImageView)mCurrentView.findViewById(R.id.shareDialogImage);
        mContentView = (TextView)mCurrentView.findViewById(R.id.shareDialogContent);
        mEditView = (EditText)mCurrentView.findViewById(R.id.shareEdittext);
        mcancelButton = (TextView)mCurrentView.findViewById(R.id.cancelBtn);
        mOkButton = (TextView)mCurrentView.findViewById(R.id.shareOkBtn);
        setContentView(mCurrentView);
    }

    public void init(String title, String sendName, String message,
            String imageUrl, final OnShareClickListener okListener,
            final OnShareClickListener cancelListener) {
        mTitleView.setText(title);
        mContentView.setText(message);
        mSenderName.setText(String.format("发送给:%s", sendName));
        // A null or empty URL shows the bundled launcher drawable instead of going through
        // ImageLoaderManager.
        if(imageUrl == null || "".equals(imageUrl)){
            mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher));
        }else {
            ImageLoaderManager.displayTopCropImage(mContext, imageUrl, mImageView);
        }
        mcancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. cancelListener must not be
                // null, or this click throws a NullPointerException.
                dismiss();
                cancelListener.shareClick(mEditView.getText().toString());
            }
        });
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, OK does not dismiss, so the dialog stays open unless okListener
                // closes it.
                okListener.shareClick(mEditView.getText().toString());
            }
        });
    }
}
