package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself focused, so a marquee ellipsize keeps scrolling a text too
 * long for the view even while another view has the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// TextView runs a marquee only for a focused or selected view; true keeps it running
		// without either.
		return true;
	}
}
