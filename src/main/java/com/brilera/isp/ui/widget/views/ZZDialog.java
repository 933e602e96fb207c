/*
 * Dialog built on one fixed frame holding a title, a message, a body area and OK and cancel texts,
 * used either as a confirm box through init or as a share preview through initShare.
 * setContentView is redirected into the body area, so custom views are added inside the frame
 * instead of replacing it. The inner fields are bound in initView during construction, so every
 * setter works immediately. Each show widens the window to 85 percent of the screen width.
 */
package com.brilera.isp.ui.widget.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;

public class ZZDialog extends Dialog {

    private TextView mTitleView;
    private TextView mSenderName;
    private TextView mMessageView;
    private TextView mContentView;
    private TextView mOkButton;
    private TextView mcancelButton;
    private FrameLayout mFrameLayout;
    private View mCurrentView;
    private ImageView mImageView;
    private EditText mEditView;
    private Context mContext;
    
    public interface OnShareClickListener {
		public void shareClick(String content);
	}
    
    public interface OnOKClickListener {
        public void onOkClick(View v);
    }
    
    public interface OnCancelClickListener {
        public void onCancelClick(View v);
    }
    
    public ZZDialog(Context context) {
        super(context, R.style.myDialog);
        initView(context);
    }

    public ZZDialog(Context context, int theme) {
        super(context, R.style.myDialog);
        initView(context);
    }

    protected ZZDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
    	mContext = context;
        mCurrentView = getLayoutInflater().inflate(R.layout.activity_share_dialog, null);
        mFrameLayout = (FrameLayout) mCurrentView.findViewById(R.id.contentView);
        mSenderName = (TextView) mCurrentView.findViewById(R.id.dialogTitle);
        mMessageView= (TextView) mCurrentView.findViewById(R.id.dialogMessage);
        mcancelButton = (TextView) mCurrentView.findViewById(R.id.cancelBtn);
        mOkButton = (TextView) mCurrentView.findViewById(R.id.shareOkBtn);
        // Calls the superclass version because this class's own setContentView would try to add
        // the frame into its own body area.
        super.setContentView(mCurrentView);
    }

    @Override
    public void setContentView(View view) {
        // Adds rather than replaces, so calling it twice leaves both views stacked in the frame.
        mFrameLayout.addView(view);
    }
    
    /**
     * Writes into the layout's title text instead of the window title that Dialog would set.
     */
    public void setTitle(CharSequence title) {
        mSenderName.setText(title);
    }
    
    public void setTitleSize(float size) {
        mSenderName.setTextSize(size);
    }
    
    public void setMessageSize(float size) {
    	mMessageView.setTextSize(size);
    }
    
    /**
     * Both listeners are required; each button closes the dialog before calling back.
     */
    public void init(String title, String message, final OnOKClickListener okListener, final OnCancelClickListener cancelListener) {
    	
        mSenderName.setText(title);
        mMessageView.setText(message);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	dismiss();
                okListener.onOkClick(v);
            }
        });
        mcancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	dismiss();
                cancelListener.onCancelClick(v);
            }
        });
    }
    
    public void initShare(String title,String sendName, String message, String imageUrl, final OnShareClickListener okListener,final OnShareClickListener cancelListener) {
    	View v = getLayoutInflater().inflate(R.layout.layout_custom_share, null);
    	
        mTitleView = (TextView) v.findViewById(R.id.shareDialogTitle);
        mImageView = (ImageView) v.findViewById(R.id.shareDialogImage);
        mContentView= (TextView) v.findViewById(R.id.shareDialogContent);
        mEditView= (EditText) v.findViewById(R.id.shareEdittext);
        // Goes through the overridden setContentView, so the share body lands in the frame's body
        // area below the shared header and above the buttons.
        setContentView(v);
        
        mTitleView.setText(title);
        mContentView.setText(message);
        // The frame's title text shows the recipient's name through this format, while the share
        // view's own title holds title.
        mSenderName.setText(String.format("发送给:%s",sendName));
        if (imageUrl != null && !"".equals(imageUrl)) {
        	ImageLoaderManager.displayTopCropImage(mContext,imageUrl, mImageView);
        } else {
			// Without an image URL the launcher icon is shown.
			mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher));
		}
        
        // Cancel closes the dialog and still reports the typed text; OK below reports it but
        // leaves the dialog open, so the OK listener decides when to dismiss.
        mcancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	dismiss();
                cancelListener.shareClick(mEditView.getText().toString());
            }
        });
        mOkButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	okListener.shareClick(mEditView.getText().toString());
            }
        });
    }
    @Override
    public void show(){
        super.show();
        // Width is set after super.show() on every show, so a dialog shown again gets the same
        // size.
        setDialogWidth();
    }
    
    @SuppressWarnings("deprecation")
	private void setDialogWidth() {
    	DisplayMetrics dm2 = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        int dialogWidth = dm2.widthPixels;
        double ratio = 0.15;
        // Width is 85 percent of the screen: a 1080 px wide display gives 1080 - 162 = 918 px; the
        // height is unchanged.
        int width = (int) (dialogWidth -(dialogWidth*ratio));
        params.width=width;
        this.getWindow().setAttributes(params);
    }

}
