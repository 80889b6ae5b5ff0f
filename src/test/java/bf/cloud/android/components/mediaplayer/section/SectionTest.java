/*
 * Checks how the section overlay works with the media controller and how its control toggles a
 * button. In the first test, touching the section keeps the controller visible while the finger is
 * down, lets the default timeout hide it after release, and delivers the click to an info view
 * that has been moved into the section. The second test toggles a button, found by id under a
 * given root, between gone and visible.
 */
package bf.cloud.android.components.mediaplayer.section;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import bf.cloud.android.R;
import bf.cloud.android.components.mediaplayer.MediaController;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own resumed activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void touchHoldsTheMediaControllerUpAndReachesTheMovedInfoView() {
		MediaController media = new MediaController(activity);
		SectionController section = new SectionController(activity);
		section.setMediaController(media);
		FrameLayout root = new FrameLayout(activity);
		root.addView(media);
		root.addView(section);
		activity.setContentView(root);

		FrameLayout elsewhere = new FrameLayout(activity);
		Button info = new Button(activity);
		elsewhere.addView(info);
		final int[] clicks = {0};
		info.setOnClickListener(v -> clicks[0]++);
		// addMInfoView moves the button out of its old parent into the section, as the parent
		// check shows.
		section.addMInfoView(info);
		assertSame(section, info.getParent());

		// The touch lands at (1, 1), inside the info button that now sits in the section.
		section.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Looper time moves 5 s with the finger still down, which is past the default 3 s timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue("held past the default 3 s while down", media.isShowing());

		section.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, 1, 1, 0));
		// After release, 3 s of looper time is enough for the default timeout to hide the
		// controller.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse("default timeout after release", media.isShowing());
		// The down and up pair reached the moved button as one click.
		assertEquals(1, clicks[0]);
	}

	@Test
	public void sectionControlShowsAndHidesTheRootViewsButton() {
		FrameLayout root = new FrameLayout(activity);
		Button button = new Button(activity);
		button.setId(R.id.section_button);
		root.addView(button);
		// The control looks the button up by R.id.section_button under the root it is given.
		SectionControl control = new SectionControl(activity, root);

		control.hide();
		assertEquals(View.GONE, button.getVisibility());
		control.show();
		assertEquals(View.VISIBLE, button.getVisibility());
	}
}
