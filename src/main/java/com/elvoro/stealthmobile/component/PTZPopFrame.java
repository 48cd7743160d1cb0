/*
 * Turns touches on this overlay into PTZ commands. A one-finger drag is reduced to one of eight
 * directions and reported as a start each time the direction changes, with a stop when the finger
 * lifts. A second finger ends any running move; when the last finger lifts, the code reports zoom
 * in or out by comparing the finger spread at press and at release. Every event first goes to an
 * optional GestureDetector. Both listeners are called without null checks, so they must be set
 * before touches reach them.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.RelativeLayout;

import com.elvoro.stealthmobile.util.Utility;
import com.elvoro.stealthmobile.realplay.PTZControl;

import java.util.HashMap;

public class PTZPopFrame extends RelativeLayout
{
	public static String TAG = "PTZPopFrame";
	
	/**
	 * A lift sooner than this many milliseconds after the press is reported with needDelay true.
	 */
	public static long SHORT_PRESS_TIME = 200;
	
	/**
	 * The raw screen point the next direction is measured from; mCoordinate holds the latest raw
	 * point.
	 */
	private float[] mAnchor = new float[2];
	
	private float[] mCoordinate = new float[2];
	
	public static final int ACTION_ZOOM_TIME = 1000;
	
	public static final int PTZ_DELAY_SPACE = 1000;
	
	/**
	 * Last direction sent (0..7), or -1 after a fresh press, so the first qualifying move always
	 * sends a start.
	 */
	private int mLastPostion = -1;
	
	private long mDownTime = -1;
	
	private boolean mMultiTouchMode = false;
	
	/**
	 * True while a start has been sent without its matching stop.
	 */
	private boolean mPTZOpened = false;
	
	private static final float ACTION_SPACE = 30;
	
	/**
	 * Press and release records for each pointer, keyed by pointer id in view-local coordinates;
	 * each entry is removed when its pointer lifts.
	 */
	private HashMap<Integer, TouchActionStruct> mTouchActionStructMap = new HashMap<Integer, TouchActionStruct>();
	
	private OnZoomActionListener mZoomActionListener;
	
	private OnArrowActionListener mArrowActionListener;
	
	private GestureDetector mGestureDector;
	
	/**
	 * firstStruct is the pointer that lifted while two were tracked, and secondStruct the one that
	 * lifted last; together they give the spread at press and at release.
	 */
	private TouchActionStruct firstStruct;
	private TouchActionStruct secondStruct;
	
	public PTZPopFrame(Context context)
	{
		super(context);
	}
	
	public PTZPopFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public PTZPopFrame(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int pointerCount = event.getPointerCount();
		
		int index = event.getActionIndex();
		int pointerID = event.getPointerId(index);

		if(mGestureDector != null)
		{
			mGestureDector.onTouchEvent(event);
		}
		
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				TouchActionStruct t = new TouchActionStruct(pointerID);
				t.setDown(event.getX(index), event.getY(index));
				mTouchActionStructMap.put(pointerID, t);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				// The lifting pointer is recorded as the first when two are tracked and as the
				// second when it is the last. The get assumes a down was stored for this id.
				TouchActionStruct t = mTouchActionStructMap.get(pointerID);
				t.setUp(event.getX(index), event.getY(index));
				if(2 == mTouchActionStructMap.size())
				{
					firstStruct = t;							
				}
				else if(1 == mTouchActionStructMap.size())
				{
					secondStruct = t;
				}
				mTouchActionStructMap.remove(pointerID);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				TouchActionStruct t = new TouchActionStruct(pointerID);
				t.setDown(event.getX(index), event.getY(index));
				mTouchActionStructMap.put(pointerID, t);
				break;
			}
		}
		
		// A second finger switches to zoom handling and stops any PTZ move in progress at its last
		// direction.
		if (pointerCount >= 2)
		{
			setMultiMode(true);
			if (mPTZOpened)
			{
				mArrowActionListener.onArrawAction(mLastPostion, PTZControl.PTZ_SPEED, 1, false);
				mPTZOpened = false;
			}
		}
		
		if (isMultiMode())
		{
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			{
				break;
			}
			default:
			{
				// On ACTION_UP the lifting pointer is still counted, so count is 1 only when the
				// final finger is released. A POINTER_UP with two fingers down reports 2 and
				// waits.
				int count = event.getPointerCount();
				// A cancelled gesture (a parent took the touch) ends multi mode without a zoom and
				// forgets its fingers, so the next drag moves the PTZ again.
				if (MotionEvent.ACTION_CANCEL == (event.getAction() & MotionEvent.ACTION_MASK))
				{
					setMultiMode(false);
					mTouchActionStructMap.clear();
				}
				else if ( 1 == count)
				{
					//only one finger remain when up, 
					setMultiMode(false);
					//calculate the zoom type;
					double downTwoPointerSpace = Utility.calTwoPointerSpace(firstStruct.getDownPostion(), secondStruct.getDownPostion());
					double upTwoPointerSpace = Utility.calTwoPointerSpace(firstStruct.getUpPostion(), secondStruct.getUpPostion());
					
					// With press and release spreads of 100 and 180, isForwardZoom is true; with
					// 100 and 60 it stays false.
					boolean isForwardZoom = false;
					
					if (upTwoPointerSpace > downTwoPointerSpace)
					{
						isForwardZoom = true;
					}
					
					mZoomActionListener.onZoomAction(isForwardZoom);
				}
				break;
			}
			}
		}
		else
		{
			// Only one pointer is down here, so the unmasked action equals the masked one.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				mAnchor[0] = event.getRawX();
				mAnchor[1] = event.getRawY();
				
				mCoordinate[0] = event.getRawX();
				mCoordinate[1] = event.getRawY();
				
				mLastPostion = -1;
				
				mDownTime = System.currentTimeMillis();
				
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
					long upTime = System.currentTimeMillis();
					
					boolean needDelay = false;
					if (upTime - mDownTime < SHORT_PRESS_TIME)
					{
						needDelay = true;
					}
					
					// Without a started move the touch counts as a tap and only plays the click
					// sound.
					if (mPTZOpened)
					{
						mArrowActionListener.onArrawAction(mLastPostion, PTZControl.PTZ_SPEED, 1, needDelay);
						mPTZOpened = false;
					}
					else
					{
						playSoundEffect(SoundEffectConstants.CLICK);
					}
					break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				mCoordinate[0] = event.getRawX();
				mCoordinate[1] = event.getRawY();

				// Small moves accumulate until they reach ACTION_SPACE from the anchor. The anchor
				// then jumps to the current point, so each direction reflects the latest stretch
				// of the drag.
				if(Utility.calTwoPointerSpace(mAnchor, mCoordinate) >= ACTION_SPACE)
				{
					double arc = getArc(mAnchor, mCoordinate);
					
					// split the circle into 8 sectors of 45 degrees, centred on the directions
					int position = (int)(((arc + Math.PI / 8) % (2 * Math.PI)) / (Math.PI / 4));
					
					// Only a change of direction sends a start; continuing the same way sends
					// nothing.
					if(mLastPostion != position)
					{
						mArrowActionListener.onArrawAction(position, PTZControl.PTZ_SPEED, 0, false);
						mLastPostion = position;
						mPTZOpened = true;
					}
					
					mAnchor[0] = mCoordinate[0];
					mAnchor[1] = mCoordinate[1];
				}
				break;
			}
			}
		}
		
		return true;
	}
	
	private double getArc(float[] start, float[] end)
	{
		// asin of the vertical share gives 0..pi/2 from the horizontal, and the branches map it to
		// 0..2pi clockwise from right. Callers pass points at least ACTION_SPACE apart, so
		// moveSpace is not zero. Straight up (dx 0) falls to the last branch and gives 3pi/2,
		// which is sector 6.
		double moveSpace = Utility.calTwoPointerSpace(start, end);
		double spaceY = Math.abs(end[1] - start[1]);
		double arc = Math.asin(spaceY / moveSpace);

		// right and below (screen y grows downward)
		if (end[0] > start[0] && end[1] >= start[1])
		{
		}
		// left and below
		else if (end[0] <= start[0] && end[1] > start[1])
		{
			arc = Math.PI - arc;
		}
		// left and above
		else if (end[0] < start[0] && end[1] <= start[1])
		{
			arc += Math.PI;
		}
		// right and above
		else if (end[0] >= start[0] && end[1] < start[1])
		{
			arc = 2 * Math.PI - arc;
		}
		return arc;
	}
	
	public void setOnArrowActionListener(OnArrowActionListener listener)
	{
		mArrowActionListener = listener;
	}
	
	public void setOnZoomActionListener(OnZoomActionListener listener)
	{
		mZoomActionListener = listener;
	}

	public void setGestureDetector(GestureDetector detector)
	{
		mGestureDector = detector;
	}
	
	public boolean isMultiMode()
	{
		return mMultiTouchMode;
	}

	public void setMultiMode(boolean is)
	{
		mMultiTouchMode = is;
	}
	
	public interface OnZoomActionListener
	{
		/***
		 * @param isZoomIn
		 * 			true : fingers moved apart, false : fingers moved together
		 */
		public void onZoomAction(boolean isZoomIn);
	}
	
	public interface OnArrowActionListener
	{
		/***
		 * onArrawAction
		 *
		 * @param position：方向索引 0~7, 从右开始顺时针
		 * 
		 * @param speed
		 * 
		 * @param ptzStatus： 0:开始 1: 停止 
		 */
		public void onArrawAction(int position, int speed, int ptzStatus, boolean needDelay);
	}
	
	private class TouchActionStruct
	{
		private float[] mDown = new float[2];
		
		private float[] mUp = new float[2];
		
		private int mActionID;
		
		public TouchActionStruct(int id)
		{
			mActionID = id;
		}
		
		public void setDown(float downX, float downY)
		{
			mDown[0] = downX;
			mDown[1] = downY;
		}
		
		public void setUp(float upX, float upY)
		{
			mUp[0] = upX;
			mUp[1] = upY;
		}
		
		public float getDownX()
		{
			return mDown[0];
		}
		
		public float getDownY()
		{
			return mDown[1];
		}
		
		public float[] getDownPostion()
		{
			return mDown;
		}
		
		public float getUpX()
		{
			return mUp[0];
		}
		
		public float getUpY()
		{
			return mUp[1];
		}
		
		public float[] getUpPostion()
		{
			return mUp;
		}
		
		public int getActionID()
		{
			return mActionID;
		}
	}
}
