package com.elvoro.stealthmobile;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for a SurfaceView (robolectric.properties names it): a device's holder always has
 * a surface to draw into, Robolectric's has none, so this holder gives each view one.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

	/**
	 * One holder per view. getHolder and getFakeSurfaceHolder return the same object, so callbacks
	 * added through either one are seen by both.
	 */
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	private static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Made once per holder. getSurface returns the same surface on every call.
		 */
		private final Surface surface = new Surface(new SurfaceTexture(0));

		@Override
		public Surface getSurface() {
			return surface;
		}
	}
}
