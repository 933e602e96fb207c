package com.brilera.isp.ui.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilera.isp.R;

import java.util.ArrayList;

/**
 * Lays out a fixed number of image cells in a grid of up to MAX_COLUMN columns.
 */
public class NoticeImagesView extends ViewGroup {
	public static final int MAX_COLUMN = 4;
	
	private int mHeight;
	private int mWidth;
	private int mColumn ;
	private int mHorizontalSpace;
	private int mVerticalSpace;
	private int mImageWidth;
	private int mImageHeight;
	private ArrayList<String> mImagesUrls;
	private Context mContext;
	private int imageSize = 5;
	public NoticeImagesView(Context context) {
		super(context);
		
		init(context);
	}
	public NoticeImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	public NoticeImagesView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	private void init(Context context){
		mContext = context;
		mImagesUrls = new ArrayList<String>();
		mColumn = 4;
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
	    mWidth =d.getWidth();
	    mVerticalSpace = 10;
	    mHorizontalSpace = 10;
	    // Width and height are equal, so each cell is square. The size is the full display width
	    // minus padding and the gaps between columns, divided by the column count.
	    mImageHeight = mImageWidth =(mWidth - getPaddingLeft()-getPaddingRight() - (mColumn - 1) * 
	    		mVerticalSpace) / mColumn;
		
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}
	
	public void addImages(ArrayList<String> list){
		mImagesUrls = list;
		// Adds a cell for each URL, at most imageSize (5). Each call adds more children without
		// removing the old ones.
		for(int i = 0 ; i < imageSize && i < mImagesUrls.size(); i ++){
			addView(initItemView(mImagesUrls.get(i)));
		}
		
	}
	private View initItemView(String imageUrl){
		FrameLayout itemView = new FrameLayout(mContext);
		itemView.addView(initImagesView(imageUrl));
		return itemView;
	}
	private ImageView initImagesView(String imageUrl){
		ImageView view = new ImageView(mContext);
		// The URL is not loaded; every cell shows the launcher icon.
		view.setBackgroundResource(R.drawable.ic_launcher);
		return view;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for(int i = 0 ; i< count ; i ++){
			View v = getChildAt(i);
			// The raw pixel size is passed as a measure spec with no mode bits, so it is read as
			// UNSPECIFIED with that size.
			v.measure(mImageWidth, mImageHeight);
			
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Width and height are assigned crosswise here. Neither field is read after layout.
		mWidth = getMeasuredHeight();
		mHeight = getMeasuredWidth();
		int rows;
		for(int i = 0 ; i < getChildCount() ; i++){
			// With MAX_COLUMN 4, children 0 to 3 share row 0 and child 4 starts row 1.
			rows = i / MAX_COLUMN;
			View v = getChildAt(i);
			// The right and bottom arguments are the left and top edges plus the cell size.
			v.layout((i % MAX_COLUMN) * mImageWidth,mImageHeight * rows,
					(i % MAX_COLUMN) * mImageWidth + mImageWidth,mImageHeight * rows + mImageHeight);
		}
		
	}

}
