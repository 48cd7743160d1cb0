/*
 * Plays one local recording in a SurfaceView through LocalFilePlayer and adds play/pause, a sound
 * toggle, seeking and snapshot capture. Lifecycle callbacks drive the player: onResume starts
 * playback or resumes it, onPause pauses it, and onDestroy stops it. After a successful start, a
 * background LocalPlayTask ticks every 200 ms and runs updatePlayProgress on the UI thread. That
 * method syncs the seek bar and played-time label, hides the controls after 10 s without a touch,
 * and leaves when the position reaches the end. Snapshots run in CaptureTask, which registers the
 * new image with ImagesManager. The back key, the back button, a failed start and the end of
 * playback all go through backImageViewActivity.
 */
package com.elvoro.stealthmobile.images;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.LocalFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class LocalPlayActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {

	private static final String TAG = "LocalPlayActivity";

	/**
	 * Keys of the launching intent's extras, read once in onCreate; the file path's name is also
	 * parsed for device name and channel number.
	 */
	public static final String CURRENT_INDEX_KEY = "current_index";
	public static final String ALL_COUNT_KEY = "all_count";
	public static final String FILE_PATH_KEY = "file_path";

	/**
	 * Controls are hidden once this many milliseconds pass without a touch; the check runs on each
	 * progress tick, so hiding can lag by up to one tick.
	 */
	private static final int HIDE_TIMEOUT_IN_MS = 10 * 1000;
	// 任务循环时间间隔，也是联动进度条的时间间隔
	private static final int TASK_LOOP_INTERVAL = 200;
	/**
	 * The seek bar runs from 0 to 100 and maps the player's position fraction, e.g. a position of
	 * 0.437 gives progress 43.
	 */
	private static final int SEEKBAR_MAX = 100;
	private static final int ANIMATION_DURATION = 300;
	/**
	 * In portrait the play window's height is the screen width times this ratio.
	 */
	private static final float SURFACEVIEW_RATIO = 0.75f;

	/**
	 * Changed only by showViews and hideViews, so it always matches the visibility of the three
	 * control bars.
	 */
	private boolean mIsViewsHidden = false;
	private boolean mSeekbarStartTouch = false; // 当前进度条是否处于被手动触动时的状态，避免与自动联动进度条冲突

	/**
	 * Time of the last touch anywhere in the activity, used as the start of the auto-hide
	 * countdown.
	 */
	private long mStartTimeInMillis;

	/**
	 * Shown directly as the first number of the title; it is incremented after each successful
	 * capture.
	 */
	private int mCurrentIndex;
	private int mAllCount;
	/**
	 * Stays 0, and mDeviceName stays null, when the file name does not match the pattern expected
	 * by getDeviceAndChannelName.
	 */
	private int mChannelNo;
	private String mDeviceName;
	private String mFilePath;

	private Button mBackButton;
	private TextView mTitleTextView;
	private SurfaceView mSurfaceView;
	private ImageView mFlashView;
	private Button mStartPlayButton;
	private Button mPauseButton;
	private Button mCaptureButton;
	private Button mSoundButton;
	private TextView mPlayedTimeTextView;
	private TextView mTotalTimeTextView;

	private RelativeLayout mRootLayout;
	private RelativeLayout mNavigationBarLayout;
	private LinearLayout mProgressBarLayout;
	private LinearLayout mToolbarLayout;
	RelativeLayout mPlayWindowLayout;
	private SeekBar mProgressBar;

	private final LocalFilePlayer mPlayer = new LocalFilePlayer();

	/**
	 * Set only when onPause finds the player playing, so onResume resumes only playback it paused
	 * itself and leaves a user's pause in place.
	 */
	private boolean mPausedInBackground = false;
	private boolean mIsCapturing = false;

	// 实时刷新进度条的task
	private LocalPlayTask mPlayTask;
	// 快照闪光动画
	private final Animation mFlashAnimation = new AlphaAnimation(1.0f, 0.0f);
	// 快照提示音播放器
	private final MediaPlayer mMediaPlayer = new MediaPlayer();

	private Handler mHandler;
	/**
	 * The play window's original layout params, captured in findViews; portrait layout changes
	 * only their height and reapplies this same object.
	 */
	private ViewGroup.LayoutParams mPlayWindowPortraitLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localplay_activity);

		// All three values must be present; mFilePath is dereferenced straight away by
		// getDeviceAndChannelName.
		Bundle extras = getIntent().getExtras();
		mCurrentIndex = extras.getInt(CURRENT_INDEX_KEY);
		mAllCount = extras.getInt(ALL_COUNT_KEY);
		mFilePath = extras.getString(FILE_PATH_KEY);
		getDeviceAndChannelName(mFilePath);

		// The flash fades from opaque to transparent over 300 ms.
		mFlashAnimation.setDuration(ANIMATION_DURATION);

		mHandler = new Handler();

		findViews();
		setListeners();

		// Sizes the play window for the current orientation; onConfigurationChanged repeats this
		// on rotation.
		layoutViews();

		// Starts the auto-hide countdown from creation time.
		resetStartTime();
	}

	@Override
	public void onStart() {
		// Window flags are set before super.onStart so the full-screen state is in place before
		// the activity becomes visible.
		setActivityFullScreen();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh activity starts after a 20 ms delay; if the file cannot be played, it returns to
		// the image list at once.
		if (mPlayer.getPlayStatus() == LocalFilePlayer.STAT_STOP) {
			// 延迟20毫秒后再开始播放
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (!startPlay()) {
						backImageViewActivity();
					}
				}
			}, 20);
		} else {
			if (mPausedInBackground) {
				resumePlay();
				mPausedInBackground = false;
			}
		}
	}

	@Override
	protected void onPause() {
		// Only active playback is paused; a stopped or already paused player is left alone and the
		// flag stays false.
		if (LocalFilePlayer.STAT_PLAYING == mPlayer.getPlayStatus()) {
			pausePlay();
			mPausedInBackground = true;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stopping also cancels the progress task, so no tick reaches the activity after it is
		// destroyed.
		if (mPlayer.getPlayStatus() != LocalFilePlayer.STAT_STOP) {
			stopPlay();
			mPausedInBackground = false;
		}
		// The tone player is released here; after this it cannot be used again.
		mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setActivityFullScreen();
		layoutViews();
	}

	// 如果是横屏的情况下全屏
	private void setActivityFullScreen() {
		// Each branch sets one flag and clears its opposite, so the two flags never stay set
		// together after a rotation.
		if (GlobalApplication.getInstance().isLandScape()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch restarts the auto-hide countdown before it is dispatched, including touches
		// that hit buttons.
		resetStartTime();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Expects names shaped like device_channel_rest, e.g. "/x/cam_3_a.jpg" gives file name
	 * "cam_3_a.jpg", cut at the last underscore to "cam_3", then device "cam" and channel 3.
	 */
	private void getDeviceAndChannelName(String path) {
		int startPos = path.lastIndexOf(File.separator);
		if (-1 != startPos) {
			String fileName = path.substring(startPos + 1);
			startPos = fileName.lastIndexOf("_");
			if (startPos >= 1) {
				fileName = fileName.substring(0, startPos);
				startPos = fileName.lastIndexOf("_");
				if (startPos >= 0 && startPos != fileName.length() - 1) {
					// The device name is set before the channel is parsed, so a non-numeric
					// channel keeps the device name and leaves mChannelNo at its previous value.
					mDeviceName = fileName.substring(0, startPos);
					String channelNumber = fileName.substring(startPos + 1);
					try {
						mChannelNo = Integer.parseInt(channelNumber);
					} catch (NumberFormatException ex) {
						return;
					}
				}
			}
		}
	}

	private void resetStartTime() {
		mStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
	}

	private void findViews() {
		mBackButton = findViewById(R.id.localplay_back_btn);
		mTitleTextView = findViewById(R.id.localplay_navigationbar_title);
		mPlayedTimeTextView = findViewById(R.id.localplay_played_time_textview);
		mTotalTimeTextView = findViewById(R.id.localplay_total_time_textview);
		mProgressBar = findViewById(R.id.localplay_progress_seekbar);
		mRootLayout = findViewById(R.id.localplay_root_layout);
		mSurfaceView = findViewById(R.id.localplay_surfaceview);
		mFlashView = findViewById(R.id.localplay_flash_imageview);
		mStartPlayButton = findViewById(R.id.localplay_startplaybtn);
		mPauseButton = findViewById(R.id.localplay_play_pause_btn);
		mCaptureButton = findViewById(R.id.localplay_capture_btn);
		mSoundButton = findViewById(R.id.localplay_sound_btn);
		mNavigationBarLayout = findViewById(R.id.localplay_navigationbar_layout);
		mProgressBarLayout = findViewById(R.id.localplay_progress_layout);
		mToolbarLayout = findViewById(R.id.localplay_toolbar_layout);
		mPlayWindowLayout = findViewById(R.id.localplay_playwindow_layout);

		// Runs after onCreate has read the extras, so the title shows the received index and
		// count.
		mTitleTextView.setText(String.format("%d/%d", mCurrentIndex, mAllCount));

		// Must be read before layoutViews replaces the params; landscape installs a new object,
		// and portrait reuses this saved one.
		mPlayWindowPortraitLayout = mPlayWindowLayout.getLayoutParams();

		mProgressBar.setMax(SEEKBAR_MAX);
	}

	private void setListeners() {
		mBackButton.setOnClickListener(this);
		mStartPlayButton.setOnClickListener(this);
		mPauseButton.setOnClickListener(this);
		mCaptureButton.setOnClickListener(this);
		mSoundButton.setOnClickListener(this);
		mRootLayout.setOnClickListener(this);
		mProgressBar.setOnSeekBarChangeListener(this);
		mFlashAnimation.setAnimationListener(this);
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
	}

	private void layoutViews() {
		// Landscape fills the parent; any other orientation value than portrait leaves the layout
		// unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			RelativeLayout.LayoutParams landscapeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mPlayWindowLayout.setLayoutParams(landscapeParams);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// For example a 1080-pixel-wide screen gives an 810-pixel-high play window.
			mPlayWindowPortraitLayout.height = (int) (dm.widthPixels * SURFACEVIEW_RATIO);
			mPlayWindowLayout.setLayoutParams(mPlayWindowPortraitLayout);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, so each listened view needs a distinct id.
		if (mBackButton.getId() == v.getId()) {
			onBackButtonClick();
		} else if (mStartPlayButton.getId() == v.getId()) {
			onStartPlayButtonClick();
		} else if (mPauseButton.getId() == v.getId()) {
			onPauseButtonClick();
		} else if (mCaptureButton.getId() == v.getId()) {
			onCaptureButtonClick();
		} else if (mSoundButton.getId() == v.getId()) {
			onSoundButtonClick();
		} else if (mRootLayout.getId() == v.getId()) {
			onRootLayoutClick();
		}
	}

	private void onBackButtonClick() {
		backImageViewActivity();
	}

	private void onStartPlayButtonClick() {
		// Resumes a paused player; in any other state it tries a fresh start.
		if (LocalFilePlayer.STAT_PAUSE == mPlayer.getPlayStatus()) {
			resumePlay();
		} else {
			startPlay();
		}
	}

	private void onPauseButtonClick() {
		if (LocalFilePlayer.STAT_PLAYING == mPlayer.getPlayStatus()) {
			pausePlay();
		} else if (LocalFilePlayer.STAT_PAUSE == mPlayer.getPlayStatus()) {
			resumePlay();
		}
	}

	private void onCaptureButtonClick() {
		// Captures only while a file is open; the mIsCapturing flag is cleared in
		// CaptureTask.onPostExecute.
		if (mPlayer.getPlayStatus() != LocalFilePlayer.STAT_STOP && !mIsCapturing) {
			mIsCapturing = true; // 防止多个任务线程同时运行

			// The default executor runs tasks one after another, which is why the endless progress
			// task is started on the thread pool instead.
			new CaptureTask().execute(); // 异步截图，不卡UI主线程
			// 快照闪光
			mFlashView.startAnimation(mFlashAnimation);
			// 快照提示音
			takePictureSound();
		}
	}

	private void onSoundButtonClick() {
		// The button's selected state mirrors whether sound is on, and it changes only when the
		// player reports success.
		if (mSoundButton.isSelected()) {
			if (mPlayer.closeSound()) {
				mSoundButton.setSelected(false);
			}
		} else {
			if (mPlayer.openSound()) {
				mSoundButton.setSelected(true);
			}
		}
	}

	private void onRootLayoutClick() {
		CustomLog.printLogI(TAG, "onPlayFrameLayoutClick");
		if (!mIsViewsHidden) {
			hideViews();
		} else {
			showViews();
		}
	}

	private void showViews() {
		mNavigationBarLayout.setVisibility(View.VISIBLE);
		mProgressBarLayout.setVisibility(View.VISIBLE);
		mToolbarLayout.setVisibility(View.VISIBLE);
		mIsViewsHidden = false;
	}

	private void hideViews() {
		mNavigationBarLayout.setVisibility(View.GONE);
		mProgressBarLayout.setVisibility(View.GONE);
		mToolbarLayout.setVisibility(View.GONE);
		mIsViewsHidden = true;
	}

	private boolean startPlay() {
		boolean ret = false;
		// On failure only a toast is shown; onResume then sends the user back.
		if (!mPlayer.startPlay(mFilePath, mSurfaceView.getHolder())) {
			Toast.makeText(this, R.string.kPlayFail, Toast.LENGTH_SHORT).show();
		} else {
			// The sound button starts unselected, so this click turns sound on for every
			// successful start.
			onSoundButtonClick();
			// 设置视频时长，并启动每200毫秒更新进度条的异步任务
			mTotalTimeTextView.setText(getTimeString(mPlayer.getFileTime()));
			playbackStatusChanged(); // 改变按钮状态
			mPlayTask = new LocalPlayTask();// 每200毫秒更新进度条
			// Run on the thread pool so its endless loop cannot block CaptureTask, which uses the
			// serial default executor.
			mPlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			ret = true;
		}
		return ret;
	}

	private void stopPlay() {
		if (null != mPlayTask) {
			// cancel(false) does not interrupt the sleeping thread; the loop sees the flag after
			// its current sleep and ends within one tick.
			mPlayTask.cancel(false);
			mPlayTask = null;
		}
		if (mPlayer.getPlayStatus() != LocalFilePlayer.STAT_STOP) {
			mPlayer.stop();
			playbackStatusChanged();
		}
	}

	private void pausePlay() {
		if (mPlayer.pause()) {
			playbackStatusChanged();
		}
	}

	private void resumePlay() {
		if (mPlayer.resume()) {
			playbackStatusChanged();
		}
	}

	/**
	 * Updates buttons and time labels from the player's current state, so each successful state
	 * change must call it afterwards.
	 */
	private void playbackStatusChanged() {
		int status = mPlayer.getPlayStatus();

		switch (status) {
		case LocalFilePlayer.STAT_STOP: // 停止
			mStartPlayButton.setVisibility(View.VISIBLE);
			mPlayedTimeTextView.setVisibility(View.INVISIBLE);
			mTotalTimeTextView.setVisibility(View.INVISIBLE);
			mPauseButton.setSelected(false);
			break;
		case LocalFilePlayer.STAT_PLAYING: // 播放
			mStartPlayButton.setVisibility(View.INVISIBLE);
			mPlayedTimeTextView.setVisibility(View.VISIBLE);
			mTotalTimeTextView.setVisibility(View.VISIBLE);
			mPauseButton.setSelected(false);
			break;
		// A pause leaves the time labels as they were and only shows the start button and marks
		// the pause button.
		case LocalFilePlayer.STAT_PAUSE: // 暂停
			mStartPlayButton.setVisibility(View.VISIBLE);
			mPauseButton.setSelected(true);
			break;
		default:
			break;
		}
	}

	// 每200毫秒更新一次进度条，如果播放完成则调用完成回调
	private void updatePlayProgress() {
		if (LocalFilePlayer.STAT_PLAYING == mPlayer.getPlayStatus()) {
			float pos = mPlayer.getPlayPos();
			long playTime = mPlayer.getPlayedTime();

			// Truncates, e.g. a position of 0.999 gives 99, so the bar reaches 100 only when the
			// position is exactly 1.0.
			int progress = (int) (pos * SEEKBAR_MAX);
			mPlayedTimeTextView.setText(getTimeString(playTime));
			// While the user drags, the bar is not moved, but the played time still updates.
			if (!mSeekbarStartTouch) {
				mProgressBar.setProgress(progress);
			}
			// Playback is treated as finished only when the player reports exactly 1.0.
			if (1.0 == pos) {
				playbackFinished();
			}
		}

		if (!mIsViewsHidden) { // 隐藏视图UI
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Runs on each tick whether or not the player is playing, as long as the task is
			// alive.
			if (currentTime - mStartTimeInMillis >= HIDE_TIMEOUT_IN_MS) {
				hideViews();
			}
		}
	}

	// 播放完成回调
	private void playbackFinished() {
		backImageViewActivity();
	}

	/**
	 * Takes whole seconds, e.g. 3725 gives 1 hour, remainder 125, then 2 minutes and 5 seconds, so
	 * "01:02:05".
	 */
	private String getTimeString(long totalSecond) {
		int hour = (int) (totalSecond / 3600);
		totalSecond = totalSecond % 3600;
		int minute = (int) (totalSecond / 60);
		int second = (int) (totalSecond % 60);
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mSeekbarStartTouch = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = mProgressBar.getProgress();
		// Seeks to the bar's fraction, e.g. progress 25 gives 0.25.
		mPlayer.setPlayPos((float) progress / SEEKBAR_MAX);

		try {
			// Blocks the calling thread for one tick interval before the drag flag is cleared.
			Thread.sleep(TASK_LOOP_INTERVAL);
		} catch (InterruptedException e) {
		}
		mSeekbarStartTouch = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// With onAnimationStart, the flash overlay is visible only while the fade runs.
		mFlashView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mFlashView.setVisibility(View.VISIBLE);
	}

	// 快照时播放声音
	private void takePictureSound() {
		try {
			// The same player is reused for each capture; reset returns it to the idle state so
			// that setDataSource can be called again.
			mMediaPlayer.reset();
			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.paizhao);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// Closing the descriptor after setDataSource and before prepare is how the tone is
			// loaded; errors are only printed, and the capture still proceeds.
			afd.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void backImageViewActivity() {
		Bundle extras = new Bundle();
		// The title shows mCurrentIndex as is, while the list activity receives a value one lower.
		extras.putInt("current_image_index", mCurrentIndex - 1);
		Intent intent = new Intent(LocalPlayActivity.this, ImagesViewActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is consumed and sends the user to the image list like the back button;
		// other keys go to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			backImageViewActivity();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// 每隔设定值时间刷新进度条
	private class LocalPlayTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Checks cancellation again after sleeping, so a tick already waiting is not published
			// after stopPlay.
			while (!isCancelled()) {
				try {
					Thread.sleep(TASK_LOOP_INTERVAL);
				} catch (InterruptedException e) {
				}

				if (isCancelled()) {
					break;
				}

				// Triggers onProgressUpdate, which runs updatePlayProgress on the UI thread.
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... arg) {
			updatePlayProgress();
		}
	}

	// 截图任务
	private class CaptureTask extends AsyncTask<Void, Void, Boolean> {
		private String mPicturePath;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The name is built from the device and channel parsed in onCreate, so an unmatched
			// file name gives a null device and channel 0.
			String name = LocalFileUtils.getFormatedFileName(mDeviceName, mChannelNo);
			mPicturePath = LocalFileUtils.getCaptureFileFullPath(name, true);
			String thumbnailsFilePath = LocalFileUtils.getThumbnailsFileFullPath(name, true);
			// The thumbnail path is passed with the picture path, so both files come from this one
			// call.
			boolean isCaptured = mPlayer.capturePictrue(mPicturePath, thumbnailsFilePath);
			if (isCaptured) {
				// 将快照以及相关信息添加到相应的容器中
				File file = new File(mPicturePath);
				// Registers the image only if the picture file is present; the entry records a
				// date in %tF form, which is year-month-day.
				if (file.exists()) {
					Image image = new Image(Image.ImageType.PICTURE, name + ".jpg", mPicturePath, thumbnailsFilePath,
							String.format("%tF", Calendar.getInstance()), file.lastModified());
					ImagesManager.getInstance().addImage(image);
				}
			}
			return isCaptured;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared on the UI thread whether or not the capture succeeded, so a failure does not
			// block later captures.
			mIsCapturing = false;
			if (result) {
				CustomToast.makeText(LocalPlayActivity.this, mPicturePath, Toast.LENGTH_SHORT).show();
				// Each successful capture adds one to both the index and the count shown in the
				// title.
				mTitleTextView.setText(String.format("%d/%d", ++mCurrentIndex, ++mAllCount));
			}
		}
	}
}
