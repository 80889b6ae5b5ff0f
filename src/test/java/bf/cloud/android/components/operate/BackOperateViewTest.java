/*
 * Checks BackOperateView's back button and the adapter types it accepts. An empty attribute set
 * leaves the button visible, and clicking it finishes the host activity; setting showBackButton to
 * false hides it instead. setAdapter accepts an OperateAdapter, throws NullPointerException on
 * null, and throws IllegalArgumentException on any other implementation.
 */
package bf.cloud.android.components.operate;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import bf.cloud.android.R;
import bf.cloud.android.base.BFYunApplication;
import bf.cloud.android.components.operate.adapter.OperateAdapter;
import bf.cloud.android.models.beans.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackOperateViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void backButtonFinishesTheActivityAndTheAttributeHidesIt() {
		BackOperateView view = new BackOperateView(activity,
				Robolectric.buildAttributeSet().build());
		View back = view.findViewById(R.id.back_operate_view_iv_back);
		assertEquals(View.VISIBLE, back.getVisibility());
		// performClick returns true only when a click listener ran, and that listener finishes the
		// activity.
		assertTrue(back.performClick());
		assertTrue(activity.isFinishing());

		BackOperateView hidden = new BackOperateView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.showBackButton, "false").build());
		assertEquals(View.GONE, hidden.findViewById(R.id.back_operate_view_iv_back).getVisibility());
	}

	@Test
	public void setAdapterTakesOnlyAnOperateAdapter() {
		BackOperateView view = new BackOperateView(activity);
		// OperateAdapter takes the application singleton, so it is created first.
		BFYunApplication.createInstance();
		view.setAdapter(new OperateAdapter(new Movie("1"), BFYunApplication.getInstance()));
		try {
			view.setAdapter(null);
			fail();
		} catch (NullPointerException expected) {
		}
		try {
			// A lambda implementing the parameter type is accepted by the compiler but is not an
			// OperateAdapter, so it is rejected at run time.
			view.setAdapter(() -> true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
