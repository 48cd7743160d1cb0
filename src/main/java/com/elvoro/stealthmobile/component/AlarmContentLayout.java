/*
 * A LinearLayout subclass whose two constructors only pass the context and the XML attributes on
 * to the superclass; it adds no layout or drawing behaviour of its own.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlarmContentLayout extends LinearLayout {
	
	private static final int MAX_ITEMCOUNT_ONE_PIECE = 4;
	private int mForwardMax;
	private int mToolbarHeight;
	
	public AlarmContentLayout(Context context) {
		super(context);
	}
	
	public AlarmContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
