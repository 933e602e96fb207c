/*
 * An ImageView that shows its picture centred and whole, and hands tap handling to a
 * PhotoViewAttacher created in the constructor. The two setters only forward listeners to that
 * attacher.
 */
package com.brilera.isp.ui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图显示控件：图片居中完整显示，点击交给 PhotoViewAttacher 区分点在图片上还是图片外
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		// The attacher maps taps through the image matrix that FIT_CENTER produces, and it takes
		// over the view's touch listener.
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}
}
