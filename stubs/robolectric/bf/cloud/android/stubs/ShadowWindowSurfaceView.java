/*
 * Stand-in (stubs/) for the window system's part in surface views, which Robolectric leaves out:
 * a surface view that is attached, or shown again, gets a surface of its size through its
 * holder's callbacks (surfaceCreated, surfaceChanged), and loses it when it is hidden or
 * detached. The tests and the example register it in robolectric.properties.
 */
package bf.cloud.android.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(SurfaceView.class)
public class ShadowWindowSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView realView;

	private final Handler mWindowSystem = new Handler(Looper.getMainLooper());
	private HostHolder mSurface;

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mWindowSystem.post(this::create);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
		mWindowSystem.post(this::destroy);
	}

	@Implementation
	protected void setVisibility(int visibility) {
		boolean wasShown = realView.getVisibility() == View.VISIBLE;
		reflector(SurfaceViewReflector.class, realView).setVisibility(visibility);
		boolean shown = visibility == View.VISIBLE;
		if (wasShown && !shown) {
			mWindowSystem.post(this::destroy);
		} else if (!wasShown && shown) {
			mWindowSystem.post(this::create);
		}
	}

	private void create() {
		if (mSurface != null || !realView.isAttachedToWindow() || realView.getVisibility() != View.VISIBLE) {
			return;
		}
		int width = realView.getWidth();
		int height = realView.getHeight();
		// A view not yet laid out gets a surface the size of the display here, whereas Android
		// sizes a SurfaceView's surface to the view itself.
		if (width <= 0 || height <= 0) {
			width = realView.getResources().getDisplayMetrics().widthPixels;
			height = realView.getResources().getDisplayMetrics().heightPixels;
		}
		mSurface = new HostHolder();
		// Each callback hears surfaceCreated and then surfaceChanged before the next is called,
		// whereas Android first tells every callback of the creation and then every one of the
		// change.
		for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(mSurface);
			callback.surfaceChanged(mSurface, PixelFormat.RGBA_8888, width, height);
		}
	}

	private void destroy() {
		if (mSurface == null) {
			return;
		}
		HostHolder surface = mSurface;
		mSurface = null;
		for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceDestroyed(surface);
		}
	}

	/**
	 * A holder with a surface.
	 */
	private static class HostHolder extends FakeSurfaceHolder {
		private final Surface mSurface = new Surface(new SurfaceTexture(0));

		@Override
		public Surface getSurface() {
			return mSurface;
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void setVisibility(int visibility);

		@Direct
		void onDetachedFromWindow();
	}
}
