/*
 * Wraps one live-video tile. It looks up the tile's child views once and hands them out through
 * getters. It stores where the tile sits (screen, row, column, serial) and whether it has a live
 * source, and it plays the PTZ direction and zoom animations. findSubViews must run after the
 * children exist and before any getter or animation method, because until then every view field
 * and array slot is null. The animation methods only toggle visibility and start or stop each
 * icon's AnimationDrawable background; they send no commands themselves.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.PTZControl;

public class LiveViewItemContainer extends RelativeLayout
{
	public static String TAG = "LiveViewItemContainer";
	
	private TextView mWindowInfoText;					//文字信息显示
	
	private CustomSurfaceView mSurfaceView;				//显示图像
	
	private CustomScrollView mCustomScrollView;			//可以对视图定位，放大，缩小的控件
	
	private ProgressBar mProgressBar;					//加载动画
	private WindowLinearLayout mWindowLayout;			//浮动框架
	
	private ImageView mFlashImageView;					//闪光灯控制图标
	private ImageView mRefreshImageView;				//重新连接图标
	
	private LinearLayout mRecordFrame;					//录像指示灯
	
	private RelativeLayout mAllArrowContainer;			//展示8个方向的框架
	
	/**
	 * Eight direction icons, filled by findSubViews with index 0 as right and each next index 45
	 * degrees further clockwise, the same order as the position PTZPopFrame derives from a drag.
	 */
	private ImageView[] mArrowImageArray;
	
	/**
	 * Touch layer that turns drags and pinches into PTZ callbacks; callers reach it through
	 * getPTZControlFrame to attach listeners.
	 */
	private PTZPopFrame mPTZPopFrame;
	
	/**
	 * Four corner icons animated while zooming in; they are shown and hidden together with
	 * mArrowAddFocalLength.
	 */
	private ImageView[] mAddFocalLengthArray;
	
	/**
	 * Four corner icons animated for any zoom command other than PTZControl.ZOOM_IN; they are
	 * paired with mArrowSubFocalLength.
	 */
	private ImageView[] mSubFocalLengthArray;
	
	private RelativeLayout mArrowAddFocalLength;
	
	private RelativeLayout mArrowSubFocalLength;
	
	private boolean mIsFromMultiToOneByDoubleClick;		//是否通过双击从多路切换到单路
	
	/**
	 * Stays -1 until setWindowSerial assigns a serial; this class only stores it for callers.
	 */
	private int mWindowSerial = -1;						//窗口的序号
	
	private boolean mIsHaveLiveChannel = false;			//是否有直播媒体源
	
	//代表界面窗口的索引
	private int mScreenIndex = 0;						
	
	private int mRowIndex = 0;						//所在行的索引
	private int mColumnIndex = 0;					//所在列的索引
	
	/**
	 * Each of the three constructors allocates the same three arrays. Their sizes must match the
	 * slots findSubViews fills and the loops in the animation methods: 8 directions and 4 icons
	 * per zoom direction.
	 */
	public LiveViewItemContainer(Context context)
	{
		super(context);
		mArrowImageArray = new ImageView[8];
		mAddFocalLengthArray = new ImageView[4];
		mSubFocalLengthArray = new ImageView[4];
	}
	
	public LiveViewItemContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mArrowImageArray = new ImageView[8];
		mAddFocalLengthArray = new ImageView[4];
		mSubFocalLengthArray = new ImageView[4];
	}
	
	public LiveViewItemContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mArrowImageArray = new ImageView[8];
		mAddFocalLengthArray = new ImageView[4];
		mSubFocalLengthArray = new ImageView[4];
	}
		
	/**
	 * Call once the layout's children are inflated, since findViewById only searches this view's
	 * descendants. A missing scroll view id throws at the setMaxWidth call below. Any other
	 * missing id leaves its field or slot null until a getter or animation method uses it.
	 */
	public void findSubViews()
    {
		mWindowInfoText = findViewById(R.id.liveview_liveinfo_textview);
		mSurfaceView = findViewById(R.id.liveview_surfaceview);
		mProgressBar = findViewById(R.id.liveview_progressbar);
		mFlashImageView = findViewById(R.id.liveview_flash_imageview);
		mRefreshImageView = findViewById(R.id.liveview_refresh_imageview);
		mWindowLayout = findViewById(R.id.liveview_surface_infotext_layout);
		mAllArrowContainer = findViewById(R.id.liveview_arrow_all_container); 
		mPTZPopFrame = findViewById(R.id.liveview_ptz_control_frame);
		
		mArrowAddFocalLength = findViewById(R.id.arrow_add_frame);
		mArrowSubFocalLength = findViewById(R.id.arrow_sub_frame);
		
		mCustomScrollView = findViewById(R.id.liveview_onewindow_scrollview);
		// The scroll view's pan and zoom bounds come from the app-wide maximum EGL size, and zoom
		// is capped at 2.8 times.
		mCustomScrollView.setMaxWidth(GlobalApplication.getInstance().getMaxEGLWidth());
		mCustomScrollView.setMaxHeight(GlobalApplication.getInstance().getMaxEGLHeight());
		mCustomScrollView.setMaxScale(2.8F);
		
		mRecordFrame = findViewById(R.id.liveview_record_frame);
		
		// Indexes run clockwise from right: 0 right, 2 down, 4 left, 6 up, with the diagonals in
		// between; showArrowAnimation's position refers to these slots.
		mArrowImageArray[0] = findViewById(R.id.arrow_right);
		mArrowImageArray[1] = findViewById(R.id.arrow_right_down);
		mArrowImageArray[2] = findViewById(R.id.arrow_down);
		mArrowImageArray[3] = findViewById(R.id.arrow_left_down);
		mArrowImageArray[4] = findViewById(R.id.arrow_left);
		mArrowImageArray[5] = findViewById(R.id.arrow_left_up);
		mArrowImageArray[6] = findViewById(R.id.arrow_up);
		mArrowImageArray[7] = findViewById(R.id.arrow_right_up);
		
		//set four focallength image view
		mAddFocalLengthArray[0] = findViewById(R.id.arrow_add_left_down);
		mAddFocalLengthArray[1] = findViewById(R.id.arrow_add_left_up);
		mAddFocalLengthArray[2] = findViewById(R.id.arrow_add_right_down);
		mAddFocalLengthArray[3] = findViewById(R.id.arrow_add_right_up);
		
		mSubFocalLengthArray[0] = findViewById(R.id.arrow_sub_left_down);
		mSubFocalLengthArray[1] = findViewById(R.id.arrow_sub_left_up);
		mSubFocalLengthArray[2] = findViewById(R.id.arrow_sub_right_down);
		mSubFocalLengthArray[3] = findViewById(R.id.arrow_sub_right_up);
    }
	
	public void setIsFromMultiToOneByDoubleClick(boolean is)
	{
		mIsFromMultiToOneByDoubleClick = is;
	}
	
	public boolean isFromMultiToOneByDoubleClick()
	{
		return mIsFromMultiToOneByDoubleClick;
	}
	
	public CustomScrollView getCustomScrollView()
	{
		return mCustomScrollView;
	}
	
	public WindowLinearLayout getWindowLayout()
	{
		return mWindowLayout;
	}
	
	public RelativeLayout getAllArrowFrame()
	{
		return mAllArrowContainer;
	}
	
	public PTZPopFrame getPTZControlFrame()
	{
		return mPTZPopFrame;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the indicator's space, so the surrounding layout does not
	 * shift when recording toggles.
	 */
	public void setRecordFrameVisible(boolean is)
	{
		if(is)
			mRecordFrame.setVisibility(View.VISIBLE);
		else
			mRecordFrame.setVisibility(View.INVISIBLE);
	}
	
	public TextView getWindowInfoText()
	{
		return mWindowInfoText;
	}
	
	public CustomSurfaceView getSurfaceView()
	{
		return mSurfaceView;
	}
	
	public ProgressBar getProgressBar()
	{
		return mProgressBar;
	}
	
	public ImageView getFlashImageView()
	{
		return mFlashImageView;
	}
	
	public ImageView getRefreshImageView()
	{
		return mRefreshImageView;
	}
	
	public void setScreenIndex(int screen)
	{
		mScreenIndex = screen;
	}
	
	public int getScreenIndex()
	{
		return mScreenIndex;
	}
	
	public void setRowIndex(int row)
	{
		mRowIndex = row;
	}
	
	public int getRowIndex()
	{
		return mRowIndex;
	}
	
	public void setColumnIndex(int column)
	{
		mColumnIndex = column;
	}
	
	public int getColumnIndex()
	{
		return mColumnIndex;
	}
	
	public boolean isHaveLiveChannel()
	{
		return mIsHaveLiveChannel;
	}
	
	public void setHaveLiveChannel(boolean is)
	{
		mIsHaveLiveChannel = is;
	}
	
	//获取该窗口的序号
	public int getWindowSerial()
	{
		return mWindowSerial;
	}
	
	//设置窗口的序号
	public void setWindowSerial(int serial)
	{
		mWindowSerial = serial;
	}
	
	/***
	 * @param iStopFlag: 0：开始;  其他：结束
	 * @param position: 方向索引 0~7
	 */
	public void showArrowAnimation(int iStopFlag, int position)
	{		
		// Starting shows and animates only the arrow at position, and stops and hides the other
		// seven. A position outside 0..7 matches no index, so all eight end up hidden. Every
		// background must be an AnimationDrawable, or the cast throws ClassCastException.
		if(iStopFlag == 0)
		{
			for (int i = 0; i <= 7; i++)
			{
				if (i == position)
				{
					mArrowImageArray[i].setVisibility(View.VISIBLE);
					AnimationDrawable animation = (AnimationDrawable)mArrowImageArray[i].getBackground();
					animation.start();
				}
				else
				{
					AnimationDrawable animation = (AnimationDrawable)mArrowImageArray[i].getBackground();
					animation.stop();				
					mArrowImageArray[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			// Any non-zero flag stops and hides all eight arrows, whatever position is.
			for (int i = 0; i <= 7; i++)
			{
				AnimationDrawable animation = (AnimationDrawable)mArrowImageArray[i].getBackground();
				animation.stop();				
				mArrowImageArray[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * iStopFlag 0 starts and anything else stops, as in showArrowAnimation. Only
	 * PTZControl.ZOOM_IN selects the add icons; every other command ID drives the sub icons.
	 */
	public void showFocalLengthAnimation(int iStopFlag , int iCommandID)
	{
		if (iStopFlag == 0)
		{
			if (PTZControl.ZOOM_IN == iCommandID)
			{
				// Before zoom-in is shown, the zoom-out set is stopped and hidden, so only one
				// zoom direction is visible at a time.
				for (int i = 0; i < mSubFocalLengthArray.length; i++)
				{
					AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i].getBackground();
					animation.stop();
					mSubFocalLengthArray[i].setVisibility(View.INVISIBLE);
				}
				
				mArrowSubFocalLength.setVisibility(View.INVISIBLE);
				mArrowAddFocalLength.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < mAddFocalLengthArray.length; i++)
				{
					mAddFocalLengthArray[i].setVisibility(View.VISIBLE);
					AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i].getBackground();
					animation.start();
				}
				
			}
			else
			{
				// The mirror case: the zoom-in set is stopped and hidden before the zoom-out set
				// starts.
				for (int i = 0; i < mAddFocalLengthArray.length; i++)
				{
					AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i].getBackground();
					animation.stop();
					mAddFocalLengthArray[i].setVisibility(View.INVISIBLE);
				}
				
				mArrowAddFocalLength.setVisibility(View.INVISIBLE);
				mArrowSubFocalLength.setVisibility(View.VISIBLE);

				for (int i = 0; i < mSubFocalLengthArray.length; i++)
				{
					mSubFocalLengthArray[i].setVisibility(View.VISIBLE);
					AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i].getBackground();
					animation.start();
				}
			}
		}
		else
		{
			// Stopping hides only the group that matches iCommandID. The other group is left as it
			// is, so stopping ZOOM_IN while the zoom-out icons are running leaves them running.
			if (PTZControl.ZOOM_IN == iCommandID)
			{
				for (int i = 0; i < mAddFocalLengthArray.length; i++)
				{
					AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i].getBackground();
					animation.stop();
					mAddFocalLengthArray[i].setVisibility(View.INVISIBLE);
				}
				mArrowAddFocalLength.setVisibility(View.INVISIBLE);
			}
			else
			{
				for (int i = 0; i < mSubFocalLengthArray.length; i++)
				{
					AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i].getBackground();
					animation.stop();
					mSubFocalLengthArray[i].setVisibility(View.INVISIBLE);
				}

				mArrowSubFocalLength.setVisibility(View.INVISIBLE);
			}
		}
	}
}
