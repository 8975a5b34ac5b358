package standins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's display, for Robolectric (its own SurfaceView holder hands out no
 * canvas): each SurfaceView's holder draws into a Bitmap of the screen's size, waits about a
 * frame per draw, and keeps the last posted frame for a screenshot. Use it with native graphics.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceDisplay extends ShadowSurfaceView {
	private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
	@RealObject
	private SurfaceView surfaceView;

	/** The surface is shown: as on a device, the view punches a hole in its window for it. */
	@Implementation
	@Override
	protected void onAttachedToWindow() {
		ReflectionHelpers.setField(surfaceView, "mDrawFinished", true);
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** A copy of the frame last posted to the surface. */
	public Bitmap getFrame() {
		return holder.copyFrame();
	}

	public static class BitmapSurfaceHolder extends FakeSurfaceHolder {
		private static final long FRAME_MS = 16;
		private final Bitmap back;
		private final Bitmap front;
		private final Object frameLock = new Object();

		BitmapSurfaceHolder() {
			DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
			back = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
			front = back.copy(Bitmap.Config.ARGB_8888, true);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return new Canvas(back);
		}

		/**
		 * The canvas argument is ignored in this stub, unlike Android, which throws if it is not
		 * the one lockCanvas returned.
		 */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (frameLock) {
				new Canvas(front).drawBitmap(back, 0, 0, null);
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, back.getWidth(), back.getHeight());
		}

		Bitmap copyFrame() {
			synchronized (frameLock) {
				return front.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}
}
