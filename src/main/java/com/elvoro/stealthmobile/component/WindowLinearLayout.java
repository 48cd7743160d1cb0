package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elvoro.stealthmobile.R;

/**
 * The frame of one live or playback window; the selected window draws a border in
 * R.color.window_selected_color around its content.
 */
public class WindowLinearLayout extends LinearLayout {
	/**
	 * Border width in dp.
	 */
	private static final float BORDER_WIDTH_DP = 2.0f;

	private boolean mIsWindowSelected = false;
	private Paint mBorderPaint;

	public WindowLinearLayout(Context context) {
		super(context);
		init();
	}

	public WindowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WindowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBorderPaint = new Paint();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// The colour is read once; the border keeps it for the life of the view.
		mBorderPaint.setColor(getResources().getColor(R.color.window_selected_color));
		mBorderPaint.setStrokeWidth(BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
		// dispatchDraw must run even when the layout has no background.
		setWillNotDraw(false);
	}

	public void setWindowSelected(boolean selected) {
		// Redraws only when the state changes.
		if (mIsWindowSelected != selected) {
			mIsWindowSelected = selected;
			invalidate();
		}
	}

	public boolean isWindowSelected() {
		return mIsWindowSelected;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the surface frame cannot cover the border.
		if (mIsWindowSelected) {
			// A stroke is centred on its path. Insetting by half keeps the whole width inside the
			// view; 2 dp at density 3 is 6 px, inset 3 px.
			float half = mBorderPaint.getStrokeWidth() / 2;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
		}
	}
}
