/*
 * Draws the progress bar that MediaController inflates into a recording Canvas and checks the two
 * end dots it draws. After the bar is measured and laid out at 400 x 40 px, every drawBitmap call
 * is captured, both its left offset and its bitmap. The assertions expect exactly two bitmaps, the
 * left and right dot drawables, placed at fixed dp offsets from each end.
 */
package bf.cloud.android.components.mediaplayer.playprogress;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;

import bf.cloud.android.R;
import bf.cloud.android.components.mediaplayer.MediaController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayProgressBarTest {

	@Test
	public void drawsTheLayoutsDotsAtBothEnds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The bar comes from the controller's own layout, so the test checks the layout's
		// attributes and not just a bare view.
		PlayProgressBar bar = new MediaController(activity)
				.findViewById(R.id.media_controller_progress);
		bar.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		bar.layout(0, 0, 400, 40);
		final List<Float> lefts = new ArrayList<Float>();
		final List<Bitmap> dots = new ArrayList<Bitmap>();
		// The overriding drawBitmap records each call instead of painting, so only these bitmap
		// draws are observed.
		bar.draw(new Canvas(Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				lefts.add(left);
				dots.add(bitmap);
			}
		});
		float dp = activity.getResources().getDisplayMetrics().density;
		// The offsets scale with density: at density 1 the list must be exactly [3.0, 392.0], and
		// a third bitmap draw would fail it.
		assertEquals(List.of(3 * dp, 400 - 8 * dp), lefts);
		assertTrue(dots.get(0).sameAs(bitmapOf(activity, R.drawable.dot_left)));
		assertTrue(dots.get(1).sameAs(bitmapOf(activity, R.drawable.dot_right)));
	}

	private static Bitmap bitmapOf(Activity activity, int id) {
		return ((BitmapDrawable) activity.getDrawable(id)).getBitmap();
	}
}
