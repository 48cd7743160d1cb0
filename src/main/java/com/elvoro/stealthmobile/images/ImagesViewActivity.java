/*
 * Shows every image and video that ImagesManager holds, gathered date by date into one flat list,
 * in a swipeable pager that opens at the index passed in the intent extras. A single touch
 * listener on the pager routes each event: video pages feed only a tap detector, while picture
 * pages feed a tap and pan detector, a pinch detector and the pager itself, unless the zoomed
 * picture overflows both sides of the view. The flags mOnScale and mOnPagerScoll are set by the
 * pinch and page-change listeners and keep pan, pinch and paging from acting at the same time. A
 * background task ticks about every 500 ms and hides the navigation bar and toolbar once 10 s pass
 * with no touch. Delete asks for confirmation, then removes the current item from both the list
 * and the manager.
 */
package com.elvoro.stealthmobile.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.CustomLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//set images to imageview pager, support scale zoom and pan
//receive double tap and single tap signal
//support delete picture
public class ImagesViewActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra read by initViews; the launching intent must carry an extras bundle, a missing
     * key reads as 0, and only negative values are clamped to 0.
     */
    public static final String CURRENT_IMG_INDEX_KEY = "current_image_index";
    
    //scale and pan variable
    private ImageViewPager mImageViewPager;
    /**
     * mGestureDetector drives panning, tap toggling and double-tap zoom on pictures;
     * mVideoGestureDetector only toggles the bars on video pages.
     */
    private GestureDetector mGestureDetector, mVideoGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Index of the shown page, which also indexes mImageList; onPageSelected updates it, and the
     * title, delete and touch routing all read it.
     */
    private int mCurrentPosition = 0;
    /**
     * mOnScale stays true from pinch start until 300 ms after pinch end; mOnPagerScoll is true
     * while the pager is dragged or sits off its rest offset; mIsViewsHidden records whether the
     * bars are hidden.
     */
    private boolean mOnScale = false, mOnPagerScoll = false, mIsViewsHidden = false;
    
    
    private TextView mTitleView;
    private Button mBackButton, mDeleteButton;
    private RelativeLayout mNavigationBarLayout;
    private LinearLayout mToolbarLayout;
    
    private ImagesManager mImagesManager;
    private List<Image> mImageList;
    private ImageViewPagerAdapter mPagerAdapter;

    private AlertDialog mDeleteDialog; 
    
    private static final String TAG = "ImagesViewActivity";
    /**
     * Idle time after the last touch before the bars hide; processTaskUpdate checks it on each
     * tick of TASK_LOOP_INTERVAL.
     */
    private static final int HIDE_TIMEOUT_IN_MS = 10000;
    private static final int TASK_LOOP_INTERVAL = 500;
    /**
     * Wall-clock time of the last touch or of onStart, compared against HIDE_TIMEOUT_IN_MS.
     */
    private long mStartTimeInMillis;
    
    /**
     * Created in onStart and cancelled in onStop, so the hide timer runs only while the activity
     * is started.
     */
    private ImageViewTask mImageViewTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_view_activity);
        findViews();
        setListeners();
        // The order matters: findViews fills the fields that setListeners and initViews use, and
        // initViews must set the adapter before setCurrentItem.
        initViews();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Restarting the clock gives a full 10 s before the bars hide after the activity returns.
        resetStartTime();
        mImageViewTask = new ImageViewTask();
        // The thread pool is used because this loop never ends on its own and would otherwise hold
        // the serial executor that AsyncTask uses by default.
        mImageViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }
    
    @Override
    protected void onStop() {
        // cancel(false) does not interrupt the sleep; the loop sees isCancelled when it wakes and
        // exits, and no further progress updates are delivered.
        mImageViewTask.cancel(false);
        mImageViewTask = null;
        super.onStop();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation reapplies the window flags: landscape goes full screen, portrait forces the
        // status bar back.
        setActivityFullScreen();
    }
    
    private void setActivityFullScreen() {
        if (GlobalApplication.getInstance().isLandScape()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    private void findViews() {
        mImageViewPager = findViewById(R.id.images_viewpager);
        mTitleView = findViewById(R.id.image_view_title);
        mBackButton = findViewById(R.id.image_view_back_btn);
        mDeleteButton = findViewById(R.id.image_view_delete_btn);
        mNavigationBarLayout = findViewById(R.id.image_navigationbar_layout);
        mToolbarLayout = findViewById(R.id.image_view_toolbar_layout);
    }

    private void setListeners() {
        mImageViewPager.setOnPageChangeListener(mPageChangeListener);
        mBackButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mGestureDetector = new GestureDetector(ImagesViewActivity.this,
                new PictureGestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(ImagesViewActivity.this, 
                new PictureScaleGestureListener());
        mVideoGestureDetector = new GestureDetector(ImagesViewActivity.this, 
                new VideoGestureListener());
        mImageViewPager.setOnTouchListener(mViewPagerOnTouchListener);
    }

    private void initViews() {
        mImagesManager = ImagesManager.getInstance();
        mImageList = getImageList();
        mPagerAdapter = new ImageViewPagerAdapter(ImagesViewActivity.this, mImageList);
        mImageViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        // The extras bundle must be present or this line throws.
        int imageIndex = getIntent().getExtras().getInt(CURRENT_IMG_INDEX_KEY);
        if(imageIndex < 0) {
            imageIndex = 0;
        }
        mImageViewPager.setCurrentItem(imageIndex);
        mCurrentPosition = imageIndex;
        updateTitleText();
        
        // The dialog is built once and reused; confirming it runs onDeleteButtonClick.
        mDeleteDialog = BuildDeleteImageDialog.buildDeleteImageDialog(this, new OnDeleteImageListener() {
            @Override
            public void onDeleteImage() {
                onDeleteButtonClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mBackButton.getId() == v.getId()) {
            onBackButtonClick();
        } else if (mDeleteButton.getId() == v.getId()) {
            mDeleteDialog.show();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Resetting here, before any child sees the event, means any touch anywhere keeps the bars
        // up for another full timeout.
        resetStartTime();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Concatenates the per-date lists in getDateList order; for example, dates with 2 and 3 images
     * give indices 0–1 and 2–4.
     */
    public List<Image> getImageList() {
        List<Image> imageList = new ArrayList<Image>();
        List<String> dateList = ImagesManager.getInstance().getDateList();
        for (String day : dateList) {
            imageList.addAll(ImagesManager.getInstance().getImageListForDate(day));
        }
        return imageList;
    }

    private void onBackButtonClick() {
        finish();
    }
    
    private void onDeleteButtonClick() {
        // Guard against a position outside the list, which would make get throw.
        if(mCurrentPosition < 0 || mCurrentPosition >= mImageList.size()) {
            return;
        }
        Image image = mImageList.get(mCurrentPosition);
        // mCurrentPosition is not changed, so the next item slides into that index; for example,
        // deleting position 0 of 3 shows the former second image with title "1/2".
        mImageList.remove(image);
        ImagesManager.getInstance().deleteImage(image);
        
        if(!mImageList.isEmpty()) {
            mPagerAdapter.notifyDataSetChanged();
            updateTitleText();
        } else {
            // Deleting the last item closes the viewer instead of showing an empty pager.
            finish();
        }
    }

    private void updateTitleText() {
        // Shown 1-based; position 0 of 5 reads "1/5".
        mTitleView.setText(String.format("%d/%d", mCurrentPosition + 1,
                mImageList.size()));
    }
    
    ////////////////// view pager touch listener ////////////////
    private View.OnTouchListener mViewPagerOnTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Picture pages return true, so the pager sees the event only through the explicit
            // onTouchEvent call below; video pages return false and the pager handles them
            // normally.
            boolean eventConsume = true;
            // Assumes the list is not empty and the position is in range.
            Image image = mImageList.get(mCurrentPosition);
            if(Image.ImageType.VIDEO == image.getType()) {
                mVideoGestureDetector.onTouchEvent(event);
                eventConsume = false;
            } else {
                // Taps and panning are skipped during a pinch or a page drag, and pinch detection
                // is skipped only during a page drag.
                if (!mOnScale && !mOnPagerScoll) {
                    mGestureDetector.onTouchEvent(event);
                }
                if (!mOnPagerScoll) {
                    mScaleGestureDetector.onTouchEvent(event);
                }

                ImageViewTouch imageView = getCurrentImageView();
                // During a pinch the pager receives nothing, so two fingers cannot also swipe
                // pages.
                if (imageView != null && !mOnScale) {
                    Matrix m = imageView.getImageViewMatrix();
                    // No bitmap yet (still loading): an empty rectangle, so the pager gets the drag.
                    Bitmap bitmap = imageView.mBitmapDisplayed.getBitmap();
                    RectF bounds = (bitmap == null) ? new RectF()
                            : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Maps the bitmap rectangle to view coordinates. For example, on a 1080-wide
                    // view, a mapped left of -200 and right of 1400 overflow both sides, so only
                    // panning happens; once an edge comes within the 0.1 tolerance, the pager gets
                    // the event and can page.
                    m.mapRect(bounds);
                    if (bounds.right > imageView.getWidth() + 0.1
                            && bounds.left < -0.1) {
                        // image overflows the view on both sides: pan the image instead of paging
                    } else {
                        // Any exception from the pager is printed and that event is dropped.
                        try {
                            mImageViewPager.onTouchEvent(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return eventConsume;
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Only a drag sets the flag; settling and idle clear it, though onPageScrolled may set
            // it again.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mOnPagerScoll = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                mOnPagerScoll = false;
            } else {
                mOnPagerScoll = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll movement off the page's rest position, including settling after a fling,
            // also counts as pager scrolling until the state changes again; a report at rest (as
            // a layout may give) does not.
            if (0 != positionOffsetPixels) {
                mOnPagerScoll = true;
            }
        }

        @Override
        public void onPageSelected(int position) {
            CustomLog.printLogD(TAG, "onPageSelected, position: " + position);
            // The previous page's view is fetched before mCurrentPosition changes, then given its
            // own bitmap again with the reset flag true.
            ImageViewTouch preImageView = mPagerAdapter.getImageView(mCurrentPosition);
            mCurrentPosition = position;
            updateTitleText();
            if (preImageView != null) {
                preImageView.setImageBitmapResetBase(
                        preImageView.mBitmapDisplayed.getBitmap(), true);
            }
        }

    };

    private ImageViewTouch getCurrentImageView() {
        return mPagerAdapter.getImageView(mCurrentPosition);
    }

    ////////////////////// hide and show views ////////////////////
    private void showViews() {
        mNavigationBarLayout.setVisibility(View.VISIBLE);
        mToolbarLayout.setVisibility(View.VISIBLE);
        mIsViewsHidden = false;
    }
    
    private void hideViews() {
        mNavigationBarLayout.setVisibility(View.GONE);
        mToolbarLayout.setVisibility(View.GONE);
        mIsViewsHidden = true;
    }
    
    /**
     * Toggles the bars; single taps on both pictures and videos come here.
     */
    private void showOrHideViews() {
        if(!mIsViewsHidden) {
            hideViews();
        } else {
            showViews();
        }
    }
    
    private void resetStartTime() {
        mStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
    }

    /////////////////////// gesture listener class ///////////////////////////////
    private class PictureGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            CustomLog.printLogD(TAG, "Picture gesture onScroll");
            if (!mOnScale) {
                ImageViewTouch imageView = getCurrentImageView();
                if (imageView != null) {
                    // GestureDetector reports distance as previous minus current position, so it
                    // is negated to move the image with the finger.
                    imageView.panBy(-distanceX, -distanceY);
                    imageView.center(true, true);
                    imageView.center(true, true);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            CustomLog.printLogD(TAG, "Picture gesture onSingleTapUp");
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            CustomLog.printLogD(TAG, "Picture gesture onSingleTapConfirmed");
            showOrHideViews();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            CustomLog.printLogD(TAG, "Picture gesture onDoubleTap");
            ImageViewTouch imageView = getCurrentImageView();
            if (imageView != null) {
                // When mBaseZoom is below 1, the zoom toggles between 1.0 and 3.0 around a
                // threshold of 2.0. Otherwise the threshold is the midpoint of min and max: with
                // min 1 and max 4 it is 2.5, so scale 3 zooms to 1 and scale 1.2 zooms to 4 at the
                // tap point.
                if (imageView.mBaseZoom < 1.f) {
                    if (imageView.getScale() > 2.0F) {
                        imageView.zoomTo(1.0f);
                    } else {
                        imageView.zoomToPoint(3.0f, e.getX(), e.getY());
                    }
                } else {
                    if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom)
                            / 2.0F) {
                        imageView.zoomTo(imageView.mMinZoom);
                    } else {
                        imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),
                                e.getY());
                    }
                }
            }

            return true;
        }

    }
    
    private class PictureScaleGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Last target scale and focus point from onScale, which onScaleEnd uses to settle the
         * final zoom.
         */
        private float currentScale, currentMiddleX, currentMiddleY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            CustomLog.printLogD(TAG, "Picture Scale gesture onScaleStart");
            // Set at pinch start, this blocks panning, taps and pager input in the touch listener.
            mOnScale = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            CustomLog.printLogD(TAG, "Picture Scale gesture onScaleEnd");
            ImageViewTouch imageView = getCurrentImageView();
            if (imageView != null) {
                CustomLog.printLogD(TAG, "currentScale: " + currentScale
                        + ", maxZoom: " + imageView.mMaxZoom);
                // Out-of-range results are pulled back. For example, with max 4 and a pinch ending
                // at 5, the ratio 1.25 and 1.0 are passed for the animation and the value is then
                // set to 4. Below min, the current scale and the minimum are passed directly.
                if (currentScale > imageView.mMaxZoom) {
                    imageView.zoomToNoCenterWithAni(
                            currentScale / imageView.mMaxZoom, 1.0f,
                            currentMiddleX, currentMiddleY);
                    currentScale = imageView.mMaxZoom;
                    imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
                            currentMiddleY);
                } else if (currentScale < imageView.mMinZoom) {
                    imageView.zoomToNoCenterWithAni(currentScale,
                            imageView.mMinZoom, currentMiddleX, currentMiddleY);
                    currentScale = imageView.mMinZoom;
                    imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
                            currentMiddleY);
                } else {
                    imageView.zoomToNoCenter(currentScale, currentMiddleX,
                            currentMiddleY);
                }
                imageView.center(true, true);
                // The 300 ms delay keeps events that arrive just after the pinch from starting a
                // pan or a page swipe.
                imageView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mOnScale = false;
                    }
                }, 300);
            }

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            CustomLog.printLogD(TAG, "Picture Scale gesture onScale");
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            ImageViewTouch imageView = getCurrentImageView();
            if (imageView != null) {
                // The scale factor is relative to the previous onScale event, so multiplying gives
                // an absolute target: scale 2 times factor 1.1 gives 2.2. It is not clamped here;
                // onScaleEnd corrects out-of-range values.
                float targetScale = imageView.getScale() * detector.getScaleFactor();
                currentScale = targetScale;
                currentMiddleX = focusX;
                currentMiddleY = focusY;
                if (detector.isInProgress()) {
                    imageView.zoomToNoCenter(targetScale, focusX, focusY);
                }
            }
            return true;
        }

    }
    
    private class VideoGestureListener extends
    GestureDetector.SimpleOnGestureListener  {

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        CustomLog.printLogD(TAG, "Video gesture onSingleTapConfirmed");
        showOrHideViews();
        return true;
    }
    }
    
    private class ImageViewTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Sleeps, then posts one tick, until cancelled; an interrupted sleep just runs the
            // next check early.
            while(!isCancelled()) {
                try {
                    Thread.sleep(TASK_LOOP_INTERVAL);
                } catch (InterruptedException e) {
                    //do nothing
                }
                // The second check skips a tick when cancel arrived during the sleep.
                if(isCancelled()) {
                    break;
                }
                // publishProgress runs onProgressUpdate on the UI thread, so processTaskUpdate may
                // touch views.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            processTaskUpdate();
        }
    }
    
    private void processTaskUpdate() {
        // Hidden bars need no work; for example, with the last touch at time t, the first tick at
        // or after t plus 10 s hides them.
        if(!mIsViewsHidden) {
            long timeNow = Calendar.getInstance().getTimeInMillis();
            if(timeNow - mStartTimeInMillis >= ImagesViewActivity.HIDE_TIMEOUT_IN_MS) {
                hideViews();
            }
        }
    }
}
