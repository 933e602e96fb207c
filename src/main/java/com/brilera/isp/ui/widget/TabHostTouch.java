/*
 * Gesture listener that switches tabs of an AnimationTabHost on a horizontal fling, wrapping
 * around at both ends.
 */
package com.brilera.isp.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
	private AnimationTabHost mTabHost = null;
	
	public TabHostTouch(AnimationTabHost tabHost) {
		mTabHost = tabHost;
	}
	
	/**
	 * Threshold in pixels, measured between the fling's down and up events.
	 */
	private static final int ON_TOUCH_DISTANCE = 100;
	private int currentTabID = 0;
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
	{
		boolean isTouchDistance = false;
		// Vertical movement is checked first: a fling that moves more than 100 up or down does
		// nothing, however far it moves sideways.
		if(e1.getY() - e2.getY() > ON_TOUCH_DISTANCE)
		{
			
		}
		else if(e2.getY() - e1.getY() > ON_TOUCH_DISTANCE)
		{
			
		}
		else if(e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE)
		{
	        // A rightward fling goes to the previous tab; from tab 0 with 4 tabs it wraps to tab
	        // 3.
	        currentTabID = mTabHost.getCurrentTab();
            currentTabID--;
            if (currentTabID < 0)
            {
                currentTabID = mTabHost.getTabCount() - 1;
            }
            isTouchDistance = true;
	        mTabHost.setCurrentTab(currentTabID);  
		}
		else if(e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE)
		{
            // A leftward fling goes to the next tab; from the last tab it wraps to 0.
            currentTabID = mTabHost.getCurrentTab();
            currentTabID++;
            if (currentTabID >= mTabHost.getTabCount())
            {
                currentTabID = 0;
            }
            isTouchDistance = true;
	        mTabHost.setCurrentTab(currentTabID);  
		}
		// True only when a tab switch happened, so other flings are left unconsumed.
		return isTouchDistance;
	}
}
