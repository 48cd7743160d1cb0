/*
 * A horizontal scroll view that passes each scroll position change to one optional listener, set
 * through a setter, before running the standard scroll handling. Each constructor installs a touch
 * listener that consumes no events, so normal dragging still works.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class TimeBarHorizontalScrollView extends HorizontalScrollView {
	private TimeScrollBarScrollListener mTimeScrollBarScrollListener;
		
	public TimeBarHorizontalScrollView(Context context) {
		super(context);
		
		this.init();
	}
	
	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.init();
	}
	
	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.init();
	}		
	
	public void setTimeScrollBarScrollListener (TimeScrollBarScrollListener listener) {
		mTimeScrollBarScrollListener = listener;
	}
	
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)  {
		// With no listener set, scroll changes only reach the superclass; l and oldl are the new
		// and old horizontal scroll offsets.
		if (mTimeScrollBarScrollListener != null) {
			mTimeScrollBarScrollListener.onScrollChange(l, t, oldl, oldt);
		}
		
        super.onScrollChanged(l, t, oldl, oldt);
	}
	
	private void init() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				int action = event.getAction();

		        // Returns false for every action, down and up included, so the touch is never
		        // consumed and the scroll view handles it as usual.
		        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
					
					return false;
					
				}

	            return false;
			}			
		});
	}
	
	
	public interface TimeScrollBarScrollListener {

		public void onScrollChange(int l, int t, int oldl, int oldt);
	}
}
