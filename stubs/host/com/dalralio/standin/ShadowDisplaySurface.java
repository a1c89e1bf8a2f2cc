// Stand-in for the device's display surface behind a SurfaceView: its holder hands out a canvas over a bitmap of the
// view's size (the screen's before layout), as a device's surface does, so a view that draws from its own thread
// runs its drawing.
package com.dalralio.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
	@RealObject
	SurfaceView view;
	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	final class Holder extends FakeSurfaceHolder {
		private Bitmap screen;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			DisplayMetrics metrics = view.getResources().getDisplayMetrics();
			int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
			int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
			if (screen == null || screen.getWidth() != width || screen.getHeight() != height) {
				screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(screen);
		}
	}
}
