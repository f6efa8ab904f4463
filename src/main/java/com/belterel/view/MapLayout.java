/*
 * Wraps a map and tells touchOverride when a finger goes down (true) or up (false). A second
 * finger takes the gesture over from the child views, and the parent then hands it to the scale
 * gesture detector.
 */
package com.belterel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.belterel.util.MapScaleGestureDetector;

public class MapLayout extends FrameLayout {
	private Action<Boolean> touchOverride = null;
	private ScaleGestureDetector mScaleGestureDetector = null;

	public MapLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
    
	public MapLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Until a detector is set, touches are consumed with no scaling.
    	if(mScaleGestureDetector != null) {
    		mScaleGestureDetector.onTouchEvent(event);
    	}

		// Returning true keeps the rest of the gesture's events coming here.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The mask removes the pointer index, so second-finger down and up events match their
		// cases.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;

		switch(action)
		{
			case MotionEvent.ACTION_MOVE:
			{
				break;
			}
			case MotionEvent.ACTION_DOWN:
			{
				if(touchOverride != null) {
					touchOverride.run(true);
				}
				// A first finger is reported but not intercepted, so single-finger touches still
				// reach the map.
				return false;
			}
			case MotionEvent.ACTION_UP:
			{
				if(touchOverride != null) {
					touchOverride.run(false);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// A second finger takes the gesture away from the child views
				if(touchOverride != null) {
					touchOverride.run(false);
				}
				// Intercepting here sends the rest of this gesture to onTouchEvent and the scale
				// detector.
				return true;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				break;
			}
		}

		return false;
	}

	protected Action<Boolean> getTouchOverride() {
		return touchOverride;
	}

	public void setTouchOverride(Action<Boolean> touchOverride) {
		this.touchOverride = touchOverride;
	}

	/**
	 * Builds a new detector on each call, replacing any earlier one.
	 */
	public void setMapScaleGestureDetector(MapScaleGestureDetector msgd) {
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), msgd);
	}
}
