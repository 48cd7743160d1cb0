package com.elvoro.stealthmobile.playback;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for the play windows: Robolectric's SurfaceView holder has no Surface, where a
 * device's window has a valid one once shown. This holder hands out a valid Surface.
 */
@Implements(SurfaceView.class)
public class ShadowWindowSurface extends ShadowSurfaceView {
	private final Surface mSurface = new Surface(new SurfaceTexture(0));
	private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			return mSurface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}
}
