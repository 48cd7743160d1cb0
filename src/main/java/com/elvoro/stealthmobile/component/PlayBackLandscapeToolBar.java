/*
 * Implements a floating landscape playback toolbar that handles every touch itself instead of
 * letting its buttons receive them. A quick tap on one of six buttons, found by comparing touch
 * coordinates to button bounds, is forwarded to the LandControlbarClickListener. Dragging past a
 * small slop, or holding for half a second, enlarges the bar, and further moves reposition it
 * through RelativeLayout margins; lifting the finger shrinks it back. findViews must run after the
 * children exist and before any touch, because the hit test and pressed-state helpers use the
 * fields it fills. getLandscapeWidth and getTimeBarWidth estimate the bar's size from drawable
 * paddings and screen dimensions.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;

import java.util.ArrayList;

public class PlayBackLandscapeToolBar extends LinearLayout
{
    private final static String TAG = "PlayBackLandscapeToolBar";
    /**
     * Pixels of straight-line finger travel from the reference point before a gesture counts as a
     * drag.
     */
    private final static int TOUCH_SLOP = 10;
    /**
     * Growth applied on expansion: width +16, height +8, with the top and left margins moved back
     * by 4 so the bar grows around its old spot.
     */
    private final static int EXTEND_SPACE = 16;
    /**
     * Delay in milliseconds after ACTION_DOWN before LongPressRunnable may switch to drag mode.
     */
    private final static int LONG_CLICK_TIME = 500;
    /**
     * Raw screen coordinates of the reference point. Set on down and advanced on each
     * repositioning move, so while dragging each delta covers only one step.
     */
    private int mLastX;
    private int mLastY;
    private LinearLayout mControlBarContent;

    private ImageButton mPausePlayButton;
    private ImageButton mShotPictureButton;
    private ImageButton mRecordButton;
    private ImageButton mDeleteButton;
    private ImageButton mSoundButton;
    private ImageButton mEnlargeButton;
    private LinearLayout mTimerBarLayout;
    private TimeBar mTimeBar;
    /**
     * Filled by findViews in a fixed order. getPressedButton returns the first entry whose bounds
     * contain the touch.
     */
    private ArrayList<ImageButton> mControlChildList = new ArrayList<ImageButton>();

    private LandscapeToolbar.LandControlbarClickListener mLandControlbarListener;
    /**
     * Size before expansion, captured when expanding and restored when collapsing.
     */
    private int mToolbarWidth = 0;
    private int mToolbarHeight = 0;
    private int mTimeBarLayoutWidth = 0;
    private int mTimeBarLayoutHeight = 0;
    private int mOffSpace = 0;
    /**
     * Pending long-press checks. Each down adds one and each LongPressRunnable run removes one, so
     * when downs overlap only the last pending runnable can reach zero and act.
     */
    private int mTouchCount = 0;
    /**
     * Set by any drag or finger lift so that a pending long press does nothing.
     */
    private boolean mIsCancleLongTouch = false;
    /**
     * True while the gesture can still be a tap. It is cleared once the gesture turns into a drag
     * or long press, after which lifting collapses the bar instead of clicking.
     */
    private boolean mClickMode = true;
    private ImageButton mClickImageButton;
    private boolean mIsControlBarExpanded = false;
    private Context mContext;
    private int mLandScapeWidth = 0;
    /**
     * Number of button icon widths counted by getLandscapeWidth. Assigned in findViews.
     */
    private int mShowButtonCount = 0;
    /**
     * Latches true once movement passes TOUCH_SLOP or a long press fires, and stays true until the
     * finger lifts.
     */
    private boolean mIsCanMove = false;

    public PlayBackLandscapeToolBar(Context context)
    {
        super(context);
        mContext = context;
    }

    public PlayBackLandscapeToolBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Clears the list first, so calling this again does not add duplicate buttons.
     */
    public void findViews()
    {
        mControlChildList.clear();
        mControlBarContent = findViewById(R.id.playback_landscape_toolbar_layout);
        mPausePlayButton = findViewById(R.id.playback_landscape_pause_play_button);
        mShotPictureButton = findViewById(R.id.playback_landscape_capture_button);
        mRecordButton = findViewById(R.id.playback_landscape_record_button);
        mDeleteButton = findViewById(R.id.playback_landscape_delete_all_button);
        mSoundButton = findViewById(R.id.playback_landscape_sound_button);
        mEnlargeButton = findViewById(R.id.playback_landscape_enlarge_button);
        mTimerBarLayout = findViewById(R.id.playback_landscape_timebar_frame);
        mTimeBar = findViewById(R.id.landscape_timebar_control);
        mControlChildList.add(mPausePlayButton);
        mControlChildList.add(mShotPictureButton);
        mControlChildList.add(mRecordButton);
        mControlChildList.add(mDeleteButton);
        mControlChildList.add(mSoundButton);
        mControlChildList.add(mEnlargeButton);
        mShowButtonCount = 5;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Collapses the bar if it was left expanded, restoring the saved size. Does nothing when
        // the bar is not expanded.
        expandedControl(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Records only the first positive measured width; later layouts, including expanded ones,
        // never overwrite it.
        if (mLandScapeWidth <= 0)
        {
            mLandScapeWidth = getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Screen bounds used to clamp the dragged bar.
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getAppHeight();
        final int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Each down starts a fresh gesture: tap mode on, long press allowed, movement not
                // yet past slop.
                mClickMode = true;
                mIsCancleLongTouch = false;
                mTouchCount++;
                mIsCanMove = false;
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                // Compares raw coordinates to each button's window location. A touch that misses
                // every button can still become a drag or long press.
                mClickImageButton = getPressedButton(event);
                if (mClickImageButton != null)
                {
                    int id = mClickImageButton.getId();
                    setActionButtonStatus(id, action);
                }
                // A new runnable is posted for every down, and mTouchCount leaves all but the
                // latest one inert.
                postDelayed(new LongPressRunnable(), LONG_CLICK_TIME);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                final int deltaX = x - mLastX;
                final int deltaY = y - mLastY;
                // Proposed new bounds of the whole bar after applying the finger delta to its
                // current edges.
                int touchLeft = getLeft() + deltaX;
                int touchTop = getTop() + deltaY;
                int touchRight = getRight() + deltaX;
                int touchBottom = getBottom() + deltaY;

                // Each clamp keeps the bar at most mOffSpace outside the screen while preserving
                // its size. For example, with screen width 1920, mOffSpace 0 and bar width 600, a
                // proposed right edge of 2000 becomes 1920 and the left edge becomes 1320.
                if (touchLeft < -mOffSpace)
                {
                    touchLeft = -mOffSpace;
                    touchRight = touchLeft + getWidth();
                }
                if (touchRight > (screenWidth + mOffSpace))
                {
                    touchRight = screenWidth + mOffSpace;
                    touchLeft = touchRight - getWidth();
                }
                if (touchTop < -mOffSpace)
                {
                    touchTop = -mOffSpace;
                    touchBottom = touchTop + getHeight();
                }
                if (touchBottom > (screenHeight + mOffSpace))
                {
                    touchBottom = screenHeight + mOffSpace;
                    touchTop = touchBottom - getHeight();
                }

                // Slop is checked only until it is first exceeded, so a small later delta cannot
                // drop the gesture back to tap mode.
                if (!mIsCanMove)
                {
                    mIsCanMove = isCanMove(deltaX, deltaY);
                }

                if (mIsCanMove)
                {
                    // Movement clears pressed highlights and, through mIsCancleLongTouch, disarms
                    // any pending long press.
                    cancleAction();
                    mIsCancleLongTouch = true;
                    // The first movement past slop only expands the bar without moving it. mLastX
                    // and mLastY stay at the down point here, so the next move's delta covers the
                    // whole distance since down.
                    if (mClickMode)
                    {
                        mClickMode = false;
                        expandedControl(true);
                    } else
                    {
                        // The reference point advances only when the bar actually moves, so each
                        // later step applies just the new delta.
                        mLastX = x;
                        mLastY = y;
                        // Assumes the parent is a RelativeLayout. Position is held in the left and
                        // top margins, not in a translation.
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
                        p.leftMargin = touchLeft;
                        p.topMargin = touchTop;
                        setLayoutParams(p);
                    }
                    requestLayout();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                mIsCanMove = false;
                mIsCancleLongTouch = true;
                // After a drag or long press, lifting collapses the bar and fires no click; only a
                // plain tap on a button reaches the listener, and a cancelled gesture fires none.
                if (!mClickMode)
                {
                    expandedControl(false);
                } else if (mClickImageButton != null && MotionEvent.ACTION_UP == action)
                {
                    clickAction(mClickImageButton);
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
                // Pressed highlights are cleared in every case, after any click has been
                // dispatched.
                cancleAction();
                break;
            }
            default:
            {
                break;
            }
        }
        // Always consumes the event so that the following move and up events keep arriving here.
        return true;
    }

    /**
     * Runs LONG_CLICK_TIME after a down. If it is the last pending run and the finger is still
     * down in tap mode, it enters drag mode just as a move past slop would.
     */
    private class LongPressRunnable implements Runnable
    {
        @Override
        public void run()
        {
            mTouchCount--;
            if ((mTouchCount <= 0) && !mIsCancleLongTouch && mClickMode)
            {
                mClickMode = false;
                cancleAction();
                expandedControl(true);
                // With mIsCanMove already set, later moves reposition the bar at once, even when
                // they are below TOUCH_SLOP.
                mIsCanMove = true;
            }
        }
    }

    /**
     * Switches between normal and enlarged size. Each direction checks the flag first, so repeated
     * calls in one direction do nothing and the margins shift by exactly 4 and back. Expansion is
     * skipped while the bar is not shown.
     */
    private synchronized void expandedControl(boolean isExpanded)
    {
        if (isExpanded)
        {
            if (isShown() && !isControlBarExpanded())
            {
                setControlBarExpanded(true);
                // Measured sizes are saved before enlarging so collapsing can restore them
                // exactly. For example, 600x80 becomes 616x88.
                mToolbarWidth = getMeasuredWidth();
                mToolbarHeight = getMeasuredHeight();
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
                p.topMargin -= (EXTEND_SPACE / 4);
                p.leftMargin -= (EXTEND_SPACE / 4);
                p.width = (mToolbarWidth + EXTEND_SPACE);
                p.height = (mToolbarHeight + (EXTEND_SPACE / 2));
                setLayoutParams(p);
                requestLayout();
                // The time bar frame grows by the same 16 and 8 pixels so it keeps filling the
                // wider bar.
                mTimeBarLayoutWidth = mTimerBarLayout.getMeasuredWidth();
                mTimeBarLayoutHeight = mTimerBarLayout.getMeasuredHeight();
                LinearLayout.LayoutParams pTimeBar = (LinearLayout.LayoutParams) mTimerBarLayout
                        .getLayoutParams();
                pTimeBar.width = mTimeBarLayoutWidth + EXTEND_SPACE;
                pTimeBar.height = mTimeBarLayoutHeight + (EXTEND_SPACE / 2);
                mTimerBarLayout.setLayoutParams(pTimeBar);
                mTimerBarLayout.requestLayout();
            }
        } else
        {
            if (isControlBarExpanded())
            {
                setControlBarExpanded(false);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
                p.topMargin += (EXTEND_SPACE / 4);
                p.leftMargin += (EXTEND_SPACE / 4);
                // Restores the sizes saved by the last expansion.
                p.width = mToolbarWidth;
                p.height = mToolbarHeight;
                setLayoutParams(p);
                requestLayout();
                LinearLayout.LayoutParams pTimeBar = (LinearLayout.LayoutParams) mTimerBarLayout
                        .getLayoutParams();
                pTimeBar.width = mTimeBarLayoutWidth;
                pTimeBar.height = mTimeBarLayoutHeight;
                mTimerBarLayout.setLayoutParams(pTimeBar);
                mTimerBarLayout.requestLayout();
            }
        }
    }

    private boolean isCanMove(int deltaX, int deltaY)
    {
        // Euclidean distance. A delta of (6, 8) gives 10, which is not above 10, so the gesture
        // still counts as a tap.
        return (Math.sqrt(deltaX * deltaX + deltaY * deltaY) > TOUCH_SLOP);
    }

    private ImageButton getPressedButton(MotionEvent event)
    {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        if (isShown())
        {
            for (ImageButton b : mControlChildList)
            {
                int[] location = new int[2];
                b.getLocationInWindow(location);
                // Strict comparisons leave out each button's edge pixels.
                if ((x > location[0]) && (x < location[0] + b.getWidth())
                        && (y > location[1])
                        && (y < location[1] + b.getHeight()))
                {
                    return b;
                }
            }
            return null;
        }
        // A hidden bar reports no pressed button.
        return null;
    }

    /**
     * Within this class it is reached only from ACTION_DOWN, where it highlights the button
     * matching the id.
     */
    private void setActionButtonStatus(int id, int motionAction)
    {
        switch (motionAction)
        {
            case MotionEvent.ACTION_DOWN:
            {
                switch (id)
                {
                    case R.id.playback_landscape_pause_play_button:
                        mPausePlayButton.setPressed(true);
                        break;
                    case R.id.playback_landscape_capture_button:
                        mShotPictureButton.setPressed(true);
                        break;
                    case R.id.playback_landscape_record_button:
                        mRecordButton.setPressed(true);
                        break;
                    case R.id.playback_landscape_delete_all_button:
                        mDeleteButton.setPressed(true);
                        break;
                    case R.id.playback_landscape_sound_button:
                        mSoundButton.setPressed(true);
                        break;
                    case R.id.playback_landscape_enlarge_button:
                        mEnlargeButton.setPressed(true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancleAction();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the pressed state on all six buttons, whichever one was touched.
     */
    private void cancleAction()
    {
        mPausePlayButton.setPressed(false);
        mShotPictureButton.setPressed(false);
        mRecordButton.setPressed(false);
        mDeleteButton.setPressed(false);
        mSoundButton.setPressed(false);
        mEnlargeButton.setPressed(false);
    }

    /**
     * Only the six toolbar ids reach the listener.
     */
    private void clickAction(ImageButton btn)
    {
        int id = btn.getId();
        switch (id)
        {
            case R.id.playback_landscape_pause_play_button:
            case R.id.playback_landscape_capture_button:
            case R.id.playback_landscape_record_button:
            case R.id.playback_landscape_delete_all_button:
            case R.id.playback_landscape_sound_button:
            case R.id.playback_landscape_enlarge_button:
                mLandControlbarListener.landControlbarClick(btn);
                break;
            default:
                break;
        }
    }

    public ImageButton getPausePlayButton()
    {
        return mPausePlayButton;
    }

    public ImageButton getShotPictureButton()
    {
        return mShotPictureButton;
    }

    public void setRecordButtonSelected(boolean selected)
    {
        mRecordButton.setSelected(selected);
    }

    public ImageButton getDeleteButton()
    {
        return mDeleteButton;
    }

    public ImageButton getSoundButton()
    {
        return mSoundButton;
    }

    public ImageButton getEnlargeButton()
    {
        return mEnlargeButton;
    }

    /**
     * clickAction calls this listener without a null check, so it must be set before the first
     * tap.
     */
    public void setOnLandControlbarListener(
            LandscapeToolbar.LandControlbarClickListener landControlbarListener)
    {
        this.mLandControlbarListener = landControlbarListener;
    }

    public void setControlBarExpanded(boolean expanded)
    {
        mIsControlBarExpanded = expanded;
    }

    public boolean isControlBarExpanded()
    {
        return mIsControlBarExpanded;
    }

    /**
     * Estimates the full bar width. It adds the content margins, the horizontal padding of the
     * left, center and right background pieces, one pause-icon width per counted button, and the
     * time bar width. For example, margins 10 + paddings 30 + icon 48 × 5 + time bar 1000 = 1280.
     * Needs findViews first for mControlBarContent.
     */
    public int getLandscapeWidth()
    {
        int width;
        Drawable left = mContext.getResources().getDrawable(
                R.drawable.playback_fullscreen_toolbar_left);
        Rect leftRect = new Rect();
        left.getPadding(leftRect);

        Drawable center = mContext.getResources().getDrawable(
                R.drawable.playback_fullscreen_toolbar_center);
        Rect centerRect = new Rect();
        center.getPadding(centerRect);

        Drawable right = mContext.getResources().getDrawable(
                R.drawable.playback_fullscreen_toolbar_right);
        Rect rightRect = new Rect();
        right.getPadding(rightRect);

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mControlBarContent
                .getLayoutParams();

        // The pause icon's intrinsic width is used as the width of every button.
        Drawable image = mContext.getResources().getDrawable(
                R.drawable.playback_fullscreen_pause);

        int timeBarWidth = getTimeBarWidth();

        width = p.leftMargin + p.rightMargin + leftRect.left + leftRect.right
                + centerRect.left + centerRect.right + rightRect.left
                + rightRect.right + (image.getIntrinsicWidth() * mShowButtonCount)
                + timeBarWidth;

        return width;
    }

    /**
     * Starts from the app height in landscape and the screen width otherwise. On non-tablets it
     * subtracts a dimension resource, so 1080 minus a 200-pixel dimension gives 880.
     */
    public int getTimeBarWidth()
    {
        int timeBarWidth;
        if (GlobalApplication.getInstance().isLandScape())
        {
            timeBarWidth = GlobalApplication.getInstance().getAppHeight();
        } else
        {
            timeBarWidth = GlobalApplication.getInstance().getScreenWidth();
        }
        if (!GlobalApplication.getInstance().isTablet())
        {
            int subtract = (int) mContext.getResources()
                    .getDimension(
                            R.dimen.playback_landscapetimebar_substract_width);
            timeBarWidth -= subtract;
        }

        return timeBarWidth;
    }
}
