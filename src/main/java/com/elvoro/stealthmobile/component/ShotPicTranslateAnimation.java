/*
 * Fades the flash image's background from opaque to transparent while the animation runs. On the
 * final frame it hides the image and redraws the LiveViewGroup. Alpha is 255 times the remaining
 * fraction, so at the halfway point it is 127.
 */
package com.elvoro.stealthmobile.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ShotPicTranslateAnimation extends Animation
{
    private ImageView mFlashImageView;
    private LiveViewGroup mLiveViewGroup;

    public ShotPicTranslateAnimation(ImageView image,
            LiveViewGroup liveViewGroup)
    {
        mFlashImageView = image;
        mLiveViewGroup = liveViewGroup;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        if (null != mFlashImageView)
        {
            // Changes the background drawable itself, so the last alpha set stays on it after the
            // animation ends.
            Drawable ico = mFlashImageView.getBackground();
            ico.setAlpha((int) (255.0f * (1.0f - interpolatedTime)));
            // Hides the image only on the final frame, when interpolatedTime is exactly 1.
            if (interpolatedTime == 1)
            {
                mFlashImageView.setVisibility(View.GONE);
                if (mLiveViewGroup != null)
                    mLiveViewGroup.invalidate();
            }
        }
    }
}
