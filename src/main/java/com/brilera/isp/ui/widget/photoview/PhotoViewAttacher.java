/*
 * Turns touches on an ImageView into tap callbacks through a GestureDetector. A confirmed single
 * tap inside the drawn image reports its position as a fraction of the image size; otherwise the
 * view-level listener gets the raw coordinates. A long press is forwarded as the view's own long
 * click.
 */
package com.brilera.isp.ui.widget.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片点击处理：点在图片上回调 OnPhotoTapListener（x、y 为在图片中的比例位置），点在图片外回调 OnViewTapListener
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// Installing itself as the touch listener replaces any touch listener already set on the
		// view.
		mImageView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Claiming the down event keeps the following events of the gesture
						// flowing into onTouch, so taps can be detected.
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// Fires only after the double-tap timeout shows no second tap followed, so
						// a double tap produces no callback here.
						return onTap(e.getX(), e.getY());
					}

					@Override
					public void onLongPress(MotionEvent e) {
						mImageView.performLongClick();
					}
				});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private boolean onTap(float x, float y) {
		RectF rect = getDisplayRect();
		// Example: display rect left 0, top 100, 400 wide and 300 high, and a tap at (200, 250)
		// reports (0.5, 0.5). The photo listener takes priority when the tap is inside the image.
		if (mPhotoTapListener != null && rect != null && rect.contains(x, y)) {
			mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(),
					(y - rect.top) / rect.height());
			return true;
		}
		// Reached for taps outside the image, or anywhere when no photo listener is set. It
		// receives view coordinates, not fractions.
		if (mViewTapListener != null) {
			mViewTapListener.onViewTap(mImageView, x, y);
			return true;
		}
		return false;
	}

	/**
	 * 图片在控件中实际显示的区域
	 */
	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// Maps the drawable's intrinsic bounds through the image matrix, then shifts by padding
		// because that matrix is relative to the padded content area.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mImageView.getImageMatrix().mapRect(rect);
		rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
		return rect;
	}
}
