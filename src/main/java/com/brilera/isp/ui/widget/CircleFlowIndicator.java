/*
 * Draws one outlined circle per page in a centered row and a filled circle at a fractional
 * position, so the filled dot slides between pages during scrolling. setViewFlow sets the count
 * and start position, and onScrolled recomputes the position from scroll values and the pager's
 * width.
 */
package com.brilera.isp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表情页下方的圆点指示：每页一个空心圆，当前位置画实心圆，随翻页移动
 */
public class CircleFlowIndicator extends View {
	/**
	 * In dp until the constructor scales by density; at density 2 they become 8px and 16px.
	 */
	private float radius = 4;
	private float spacing = 8;
	private int count;
	private ViewPager viewFlow;
	/**
	 * 实心圆所在的位置，以页为单位，可以带小数
	 */
	private float position;
	private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = radius * density;
		spacing = spacing * density;
		paintInactive.setStyle(Paint.Style.STROKE);
		paintInactive.setColor(0xFF999999);
		paintActive.setStyle(Paint.Style.FILL);
		paintActive.setColor(0xFF666666);
	}

	/**
	 * @param view 对应的 ViewPager
	 * @param count 页数
	 */
	public void setViewFlow(ViewPager view, int count) {
		viewFlow = view;
		this.count = count;
		position = view.getCurrentItem();
		// requestLayout is needed because the count changes the measured width.
		requestLayout();
		invalidate();
	}

	/**
	 * @param h 当前页的偏移像素
	 * @param v 翻回上一页时为 1，翻到下一页时为 0
	 * @param ho 翻页前所在的页
	 * @param lo 未使用
	 */
	public void onScrolled(int h, int v, int ho, int lo) {
		int width = viewFlow == null ? 0 : viewFlow.getWidth();
		// Example: a pager 720px wide with ho 2, v 0 and h 360 gives 2.5, halfway past the third
		// circle; with v 1 the same values give 1.5. Before layout the width is 0 and the fraction
		// is dropped.
		position = ho - v + (width > 0 ? (float) h / width : 0);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Count 3 at density 2 gives 48 + 32 = 80px, plus padding and 2; resolveSize then applies
		// the parent's spec.
		int width = (int) (count * 2 * radius + (count - 1) * spacing) + getPaddingLeft() + getPaddingRight() + 2;
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = count * 2 * radius + (count - 1) * spacing;
		// Centers the row on the actual width; left is the center of the first circle.
		float left = (getWidth() - total) / 2 + radius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * (2 * radius + spacing), cy, radius, paintInactive);
		}
		canvas.drawCircle(left + position * (2 * radius + spacing), cy, radius, paintActive);
	}

}
