/*
 * Shows a four-page swipeable guide with no title bar and a page indicator that follows the
 * selected page. A FragmentPagerAdapter builds one GuideFragment per page. Each fragment reads its
 * index from its arguments and fills one shared layout with that page's texts and image. The guide
 * button on every page uses a listener that the activity puts in a static field during onCreate,
 * because the nested fragment class is static and holds no reference to the activity. Pressing the
 * button finishes the guide and opens either AboutActivity or RealPlayActivity, depending on an
 * intent flag read at start.
 */
package com.elvoro.stealthmobile.newfeature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.PageIndicatorsView;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.sysconfig.AboutActivity;

/**
 * 
 * @description 新功能介绍页
 *
 */
public class NewFeatureActivity extends FragmentActivity
{
    private PageAdapter mPageAdapter;
    private ViewPager mViewPager;
    private PageIndicatorsView mPageIndicator;
    /**
     * Argument key under which getInstance stores the page index and the fragment's onCreate reads
     * it back.
     */
    private static final String INDEX_KEY = "INDEX";
    /**
     * Must match the cases in GuideFragment.onCreateView (0 to 3); the adapter and the indicator
     * both take their size from it.
     */
    private static final int PAGE_COUNT = 4;
    private boolean mIsFromAbout = false;
    /**
     * Static so GuideFragment, a static nested class, can reach it; it is null until setListener
     * runs in onCreate, each new activity instance replaces it, and onDestroy clears its own.
     */
    public static View.OnClickListener mClickListener;
    /**
     * The listener this instance created, kept so onDestroy can tell whether the static field
     * still holds it.
     */
    private View.OnClickListener mOwnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called before setContentView, as Android rejects window features requested after content
        // has been added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_feature_activity);
        
        Intent intent = getIntent();
        if (intent != null)
        {
        	// True when opened from About; the exit button then returns to About instead of the
        	// main screen, and Back leaves the process-running flag alone.
        	mIsFromAbout = intent.getBooleanExtra("new_feature", false);
        }
        mPageAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mPageAdapter);
        mPageIndicator = findViewById(R.id.page_indicator);
        mPageIndicator.setItemCount(PAGE_COUNT);
        setListener();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    protected void onDestroy()
    {
        // A newer guide may have put in its own listener already; only this guide's is let go.
        if (mClickListener == mOwnClickListener)
        {
            mClickListener = null;
        }
        super.onDestroy();
    }

    private void setListener()
    {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Keeps the indicator dot in step with the page the user lands on.
                mPageIndicator.setSelectIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }
        });
        // Stored in the static field for the fragments and in mOwnClickListener for the check in
        // onDestroy.
        mClickListener = mOwnClickListener = new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v) 
        	{
        		if (mIsFromAbout)
        			startAboutActivity();
        		else
        			startMainActivity();
        	}
		};
    }

    private void startMainActivity()
    {
        Intent intent = new Intent();

        intent.setClass(this, RealPlayActivity.class);
        startActivity(intent);
        // Finishing removes the guide, so Back from the next screen does not return to it.
        this.finish();
    }
    
    private void startAboutActivity()
    {
    	Intent i = new Intent();
        i.setClass(this, AboutActivity.class);
        i.putExtra("ACTIVITY_JUMP", true);
        startActivity(i);
        this.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Runs for every key press, not only Back, and the event still passes to the default
        // handling below.
        if (!mIsFromAbout)
        {
            GlobalApplication.getInstance().setProcessRunning(false);
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    private class PageAdapter extends FragmentPagerAdapter
    {
        public PageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Gives a fresh fragment for the position; FragmentPagerAdapter calls getItem only
            // when its FragmentManager has no fragment for that position yet.
            return GuideFragment.getInstance(position);
        }

        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }
    }

    public static class GuideFragment extends Fragment
    {
        private int mPageIndex;

        /**
         * The page number goes into the arguments rather than a field, so it survives the system
         * re-creating the fragment.
         */
        public static GuideFragment getInstance(int page)
        {
            GuideFragment guide = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt(INDEX_KEY, page);
            guide.setArguments(args);
            return guide;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Falls back to page 0 when no arguments were given.
            mPageIndex = getArguments() != null ? getArguments().getInt(INDEX_KEY) : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // All four pages share this one layout; only the texts and image set below differ.
            View v = inflater.inflate(R.layout.new_feature_layout_1_en, container, false);
            View gotoView = v.findViewById(R.id.newfeature_goto_layout);
			// The static listener is read at inflation time, so a page built while it is null gets
			// no click handler.
			gotoView.setOnClickListener(mClickListener);
            TextView topWord = v.findViewById(R.id.newfeature_top_word);
    		TextView bottomWord = v.findViewById(R.id.newfeature_bottom_word);
    		ImageView miniImageView = v.findViewById(R.id.newfeature_center_imageview);
    		TextView gotoWord = v.findViewById(R.id.newfeature_goto_word);
    		// Pages 0 to 2 label the button with the skip text and page 3 with the start text; any
    		// other index leaves the layout's own content.
    		switch (mPageIndex) 
    		{
    			case 0:
    				topWord.setText(R.string.kIntroduction1Description1);
    				bottomWord.setText(R.string.kIntroduction1Description2);
    				miniImageView.setBackgroundResource(R.drawable.e_introduction1_1);
    				gotoWord.setText(R.string.kIntroductionSkipDescription);
    				break;
    			case 1 :
    				topWord.setText(R.string.kIntroduction2Description1);
    				bottomWord.setText(R.string.kIntroduction2Description2);
    				miniImageView.setBackgroundResource(R.drawable.e_introduction2_1);
    				gotoWord.setText(R.string.kIntroductionSkipDescription);
    				break;
    			case 2 :
    				topWord.setText(R.string.kIntroduction3Description1);
    				bottomWord.setText(R.string.kIntroduction3Description2);
    				miniImageView.setBackgroundResource(R.drawable.e_introduction3_1);
    				gotoWord.setText(R.string.kIntroductionSkipDescription);
    				break;
    			case 3 :
    				topWord.setText(R.string.kIntroduction4Description1);
    				bottomWord.setText(R.string.kIntroduction4Description2);
    				miniImageView.setBackgroundResource(R.drawable.e_introduction4_1);
    				gotoWord.setText(R.string.kIntroductionStartDescription);
    				break;
    		}
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
        }
    }
}
