/*
 * Adds pull-to-refresh to an ExpandableListView through a header that stays hidden above the list
 * until the user drags down. The header is inflated and measured once, then hidden by a negative
 * top padding equal to its measured height. The scroll listener records the first visible
 * position, and dispatchTouchEvent uses it to start measuring a drag only when the list is at its
 * top. Drag distance drives a state machine (DONE, PULL_REFRESH, RELEASE_REFRESH, REFRESHING), and
 * changeHeaderViewByStatus redraws the header and its padding for each state. Releasing past the
 * threshold calls the registered callback, and the header stays in REFRESHING until
 * resetHeaderStatus is called.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;

public class ChannelExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * @interface
     * @brief Listview refresh callback.
     */
    public interface ChannelListViewCallback {
        /**
         * Called during ACTION_UP when the drag ended in RELEASE_REFRESH; the header stays in
         * REFRESHING afterwards until resetHeaderStatus is called.
         */
        public void onRefreshAction();
    }

    /**
     * Moves are DONE to PULL_REFRESH on any downward drag, PULL_REFRESH and RELEASE_REFRESH swap
     * at the height threshold, either drops to DONE on an upward drag, and RELEASE_REFRESH becomes
     * REFRESHING on release.
     */
    private enum HEADER_VIEW_STATUS {
        PULL_REFRESH,
        RELEASE_REFRESH,
        REFRESHING,
        DONE,// Also idle status.
    }

    private static final int ANIMATION_DURATION = 300;
    private static final float ANIMATION_REVERSE_DEGREES = 180.0f;
    /**
     * Drag distance is divided by this before it is compared with or applied to the header, so a
     * 60 px header needs a 180 px drag to reach RELEASE_REFRESH.
     */
    private static final float RATIO = 3.0f;

    private HEADER_VIEW_STATUS mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
    /**
     * Status seen on the previous redraw; the arrow flip runs only when the status actually
     * changes between the two pull states.
     */
    private HEADER_VIEW_STATUS mHeaderViewLastStatus = HEADER_VIEW_STATUS.DONE;

    private LinearLayout mHeaderView;
    private TextView mHeaderTip1TextView;
    private TextView mHeaderTip2TextView;
    private ProgressBar mHeaderProgressBar;

    private ImageView mHeaderArrowImage;
    private RotateAnimation mDownToUpAnimation;
    private RotateAnimation mUpToDownAnimation;

    /**
     * Also the amount of negative top padding that hides the header.
     */
    private int mHeaderViewHeight;
    private ChannelListViewCallback mCallback;

    /**
     * Y of the event that started recording; each later delta is measured from here.
     */
    private int mLastY;
    /**
     * Updated from onScroll; a drag can begin recording only while this is 0.
     */
    private int mFirstVisibleItemIndex = 0;
    /**
     * True from the first recorded event of a gesture until ACTION_UP or ACTION_CANCEL, so later
     * events do not move the baseline.
     */
    private boolean mIsRecord = false;

    public ChannelExpandableListView(Context context) {
        super(context);
        init();
    }

    public ChannelExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChannelExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnRefreshCallback(ChannelListViewCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Reset header status.
     */
    public void resetHeaderStatus() {
        // The touch handlers never leave REFRESHING, so this is the only way back to idle after a
        // refresh.
        mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
        changeHeaderViewByStatus(0);
    }

    private void init() {
        createAnimation();
        setScrollListener();
        setUpHeaderView();
    }

    private void createAnimation() {
        // Both rotations turn the arrow half a turn about its own center; fill-after keeps the end
        // angle once the animation stops.
        mDownToUpAnimation = new RotateAnimation(0,
                                                 ANIMATION_REVERSE_DEGREES,
                                                 Animation.RELATIVE_TO_SELF,
                                                 0.5f,
                                                 Animation.RELATIVE_TO_SELF,
                                                 0.5f);
        mDownToUpAnimation.setDuration(ANIMATION_DURATION);
        mDownToUpAnimation.setFillAfter(true);

        mUpToDownAnimation = new RotateAnimation(ANIMATION_REVERSE_DEGREES,
                                                 0,
                                                 Animation.RELATIVE_TO_SELF,
                                                 0.5f,
                                                 Animation.RELATIVE_TO_SELF,
                                                 0.5f);
        mUpToDownAnimation.setDuration(ANIMATION_DURATION);
        mUpToDownAnimation.setFillAfter(true);
    }

    private void setScrollListener() {
        this.setOnScrollListener(this);
    }

    private void setUpHeaderView() {
        // With a null root the inflated header has no layout params, so measureView falls back to
        // its defaults.
        mHeaderView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.camera_list_header, null);
        mHeaderArrowImage = mHeaderView.findViewById(R.id.channel_header_arrow_imageview);
        mHeaderProgressBar = mHeaderView.findViewById(R.id.channel_header_progressbar);
        mHeaderTip1TextView = mHeaderView.findViewById(R.id.channel_header_info1_textview);
        mHeaderTip2TextView = mHeaderView.findViewById(R.id.channel_header_info2_textview);

        // The header is not laid out yet, so it is measured by hand to learn the height used for
        // hiding it and for the pull threshold.
        measureView(mHeaderView);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        mHeaderView.setPadding(0, mHeaderViewHeight * -1, 0, 0);
        this.addHeaderView(mHeaderView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItemIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            int currentY = (int) ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The baseline is taken only when the list is at its top and no baseline
                    // exists yet for this gesture.
                    if (mFirstVisibleItemIndex == 0 && !mIsRecord) {
                        mIsRecord = true;
                        mLastY = currentY;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began mid-list can still start recording once scrolling reaches
                    // the top, using this move's Y as the baseline.
                    if (mFirstVisibleItemIndex == 0 && !mIsRecord) {
                        mIsRecord = true;
                        mLastY = currentY;
                    }

                    // Positive when the finger is below the baseline, that is, pulling down.
                    int deltaY = currentY - mLastY;
                    if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING && mIsRecord) {
                        switch (mHeaderViewStatus) {
                            case PULL_REFRESH:
                                if (deltaY < 0) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                                } else if (deltaY / RATIO >= mHeaderViewHeight) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.RELEASE_REFRESH;
                                }
                                break;
                            case RELEASE_REFRESH:
                                if (deltaY < 0) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                                } else if (deltaY / RATIO < mHeaderViewHeight) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.PULL_REFRESH;
                                }
                                break;
                            case DONE:
                                if (deltaY > 0) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.PULL_REFRESH;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release short of the threshold hides the header; a release past it starts
                    // the refresh.
                    if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING) {
                        switch (mHeaderViewStatus) {
                            case PULL_REFRESH:
                                mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                                break;
                            case RELEASE_REFRESH:
                                // With no callback the header returns to idle; the exception
                                // is only printed.
                                if (mCallback == null) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                                    new Exception("没有设置回调  (ChannelListViewCallback is NULL)").printStackTrace();
                                    break;
                                }

                                // Status is set before the callback, so a callback that calls
                                // resetHeaderStatus at once leaves DONE in place rather than
                                // having it overwritten.
                                mHeaderViewStatus = HEADER_VIEW_STATUS.REFRESHING;
                                mCallback.onRefreshAction();
                                break;
                            default:
                                break;
                        }
                    }
                    // The next gesture has to take a fresh baseline.
                    mIsRecord = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A gesture that a parent takes over ends without a refresh.
                    if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING) {
                        mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                    }
                    mIsRecord = false;
                    break;
            }

            // Runs on every event, including ones outside the pull, so padding follows the finger.
            changeHeaderViewByStatus(currentY - mLastY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The event always reaches the list as well, so normal scrolling and item taps still work;
        // exceptions above are only printed.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets arrow, progress bar, text and top padding for the current status; deltaY matters only
     * in the two pull states.
     */
    private synchronized void changeHeaderViewByStatus(int deltaY) {
        switch (mHeaderViewStatus) {
            case PULL_REFRESH:
                mHeaderArrowImage.setVisibility(View.VISIBLE);
                mHeaderProgressBar.setVisibility(View.INVISIBLE);
                mHeaderTip1TextView.setText(R.string.kPullDownRefresh);
                // Padding is -height + deltaY / RATIO; with height 60 and a 90 px pull that is -60
                // + 30 = -30, so half the header shows.
                mHeaderView.setPadding(0, (int) ((mHeaderViewHeight * -1) + (deltaY / RATIO)), 0, 0);

                // Only coming back from RELEASE_REFRESH plays the arrow back down, so repeated
                // move events do not restart the animation.
                if (HEADER_VIEW_STATUS.RELEASE_REFRESH == mHeaderViewLastStatus) {
                    mHeaderArrowImage.clearAnimation();
                    mHeaderArrowImage.startAnimation(mUpToDownAnimation);
                }
                break;
            case RELEASE_REFRESH:
                mHeaderArrowImage.setVisibility(View.VISIBLE);
                mHeaderProgressBar.setVisibility(View.INVISIBLE);
                mHeaderTip1TextView.setText(R.string.kReleaseRefresh);
                mHeaderView.setPadding(0, (int) ((mHeaderViewHeight * -1) + deltaY / RATIO), 0, 0);

                if (HEADER_VIEW_STATUS.PULL_REFRESH == mHeaderViewLastStatus) {
                    mHeaderArrowImage.clearAnimation();
                    mHeaderArrowImage.startAnimation(mDownToUpAnimation);
                }
                break;
            case REFRESHING:
                mHeaderArrowImage.setVisibility(View.INVISIBLE);
                mHeaderProgressBar.setVisibility(View.VISIBLE);
                mHeaderTip1TextView.setText(R.string.kRefreshing);

                mHeaderArrowImage.clearAnimation();
                // Zero padding shows the whole header while the refresh runs.
                mHeaderView.setPadding(0, 0, 0, 0);
                break;
            case DONE:
                mHeaderArrowImage.setVisibility(View.VISIBLE);
                mHeaderProgressBar.setVisibility(View.INVISIBLE);

                mHeaderArrowImage.clearAnimation();
                // Same padding as set at construction, hiding the header again.
                mHeaderView.setPadding(0, mHeaderViewHeight * -1, 0, 0);
                break;
            default:
                break;
        }

        // Recorded after redrawing so the next call can detect a status change.
        mHeaderViewLastStatus = mHeaderViewStatus;
    }

    /**
     * Measures a view that has no parent yet, so its natural height is known before layout.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 leaves the width without a real constraint; only the height is needed
        // from this measurement.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            // With no fixed height the view is measured unconstrained and reports the height its
            // content needs.
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }
}
