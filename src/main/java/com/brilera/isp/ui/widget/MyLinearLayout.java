/*
 * Linear layout that draws a black, anti-aliased, 2-pixel rounded outline with corner radius 18
 * around its own bounds, under its children.
 */
package com.brilera.isp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// View groups skip onDraw by default, so without this call the outline would never be
		// drawn.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rectf = new RectF(0,0,this.getWidth(),this.getHeight());
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(rectf, 18, 18, paint);
		super.onDraw(canvas);
	}
}
