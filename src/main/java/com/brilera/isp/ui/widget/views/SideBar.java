/*
 * A vertical index bar that draws its letters in equal-height rows and maps the finger's position
 * to a row. setIndexText supplies the letters. During a touch, moving onto a new row notifies the
 * listener and shows that letter in the TextView from setTextView. Lifting or cancelling clears
 * the highlight and hides that TextView. choose holds the highlighted row, or -1 for none, and is
 * shared by touch handling and drawing.
 */
package com.brilera.isp.ui.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录右侧的字母索引条: 字母由setIndexText给出,手指滑到某个字母时通知监听器,并在中间的TextView中显示该字母
 */
public class SideBar extends View {

	private List<String> mIndexText = new ArrayList<String>();
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 中间显示当前字母的TextView
	 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setIndexText(List<String> indexText) {
		this.mIndexText = indexText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIndexText.size() == 0) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		// Integer division: 27 letters on 550px give 20px rows, leaving 10px blank at the bottom.
		int singleHeight = height / mIndexText.size();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < mIndexText.size(); i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#8c8c8c"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(12 * density);
			float xPos = width / 2 - paint.measureText(mIndexText.get(i)) / 2;
			// The baseline sits at the bottom of row i, so row 0's text lies within 0 to
			// singleHeight.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(mIndexText.get(i), xPos, yPos, paint);
			// Reset clears colour, typeface and size, so each letter starts from the same paint
			// state.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Uses the full height rather than singleHeight: y = 275 on 550px with 27 letters gives
		// (int) 13.5 = 13. A value at or past the list size is ignored below.
		final int c = (int) (y / getHeight() * mIndexText.size());

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Fires only on a change of row, so moving within one letter does not repeat the
			// callback.
			if (oldChoose != c && c >= 0 && c < mIndexText.size()) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(mIndexText.get(c));
				}
				if (mTextDialog != null) {
					mTextDialog.setText(mIndexText.get(c));
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consumes every event so the whole gesture stays with this bar.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
