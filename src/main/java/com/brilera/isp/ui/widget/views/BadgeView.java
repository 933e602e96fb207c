/*
 * Shows a small red rounded counter label on the corner of another view. The constructor fixes its
 * look and places it top-right through FrameLayout params. setTargetView first detaches the badge
 * from any earlier parent, then either adds it to the target's FrameLayout parent or puts a new
 * FrameLayout in the target's place that holds both the target and the badge. The text is set
 * directly, and setBadgeGravity moves the badge inside that FrameLayout.
 */
package com.brilera.isp.ui.widget.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标(未读数): 通过setTargetView挂在目标View的角上
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP);
		setLayoutParams(params);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = dip2px(5);
		setPadding(padding, 0, padding, 0);
		setMinWidth(dip2px(18));
		setMinHeight(dip2px(18));
		GradientDrawable background = new GradientDrawable();
		// A 9dp radius is half the 18dp minimum height, so a one-digit badge is a circle and wider
		// text becomes a pill.
		background.setCornerRadius(dip2px(9));
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	public void setBadgeCountText(String text) {
		setText(text);
	}

	public void setBadgeGravity(int gravity) {
		// Relies on the FrameLayout.LayoutParams set in the constructor.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	/**
	 * 把角标放到目标View上: 目标的父布局不是FrameLayout时,用一个FrameLayout替换目标并包住目标和角标
	 */
	public void setTargetView(View target) {
		// Removing the badge from its old parent first lets this be called again for a new target,
		// and a null target just detaches the badge.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		// If the target has no ViewGroup parent, the badge stays unattached.
		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this);
		} else if (target.getParent() instanceof ViewGroup) {
			ViewGroup parentContainer = (ViewGroup) target.getParent();
			// The target's index and layout params are captured before removal, so the wrapper
			// takes the target's exact slot and size.
			int groupIndex = parentContainer.indexOfChild(target);
			ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
			parentContainer.removeView(target);

			FrameLayout badgeContainer = new FrameLayout(getContext());
			parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
			// The target fills the wrapper, and the badge is added last so it draws on top.
			badgeContainer.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			badgeContainer.addView(this);
		}
	}

	private int dip2px(float dip) {
		// Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5, which truncates to 8.
		return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
