/*
 * Shows AlertPopupwindow over a minimal BaseActivity and checks its text, placement, context and
 * OK button. The popup is built from only a message and an optional listener, and is anchored by
 * show to the activity's decor view. Pressing OK calls the listener once and dismisses the popup;
 * with a null listener OK still dismisses.
 */
package bf.cloud.android.components.popupwindow;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import bf.cloud.android.R;
import bf.cloud.android.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertPopupwindowTest {

	/** The smallest BaseActivity: EventBus needs a public onEvent method to register it. */
	public static class FrontActivity extends BaseActivity {
		public void onEvent(Object event) {}
		protected void handleIntent() {}
		protected int setLayoutId() { return R.layout.popupwindow_alert_layout; }
		protected void initView(Context context) {}
		protected void initParam(Context context) {}
		protected Handler initHandler() { return null; }
		protected void initListener(Context context) {}
		/**
		 * The decor view serves as the anchor passed to show.
		 */
		public View getRootView() { return getWindow().getDecorView(); }
	}

	@Test
	public void okCallsTheListenerAndDismisses() {
		// setup drives the activity to resumed, so its window exists and can anchor a popup.
		FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
		final int[] clicks = {0};
		AlertPopupwindow alert = new AlertPopupwindow("no network", () -> clicks[0]++);
		alert.show(front.getRootView());
		assertTrue(alert.isShowing());
		View content = alert.getWindow().getContentView();
		// The constructor gets no context, so the content view's context has to come from the
		// anchor passed to show.
		assertSame(front, content.getContext());
		TextView tips = content.findViewById(R.id.popupwindow_alert_tips);
		assertEquals("no network", tips.getText().toString());
		// Gravity is read from the window layout params on the popup's root view.
		int gravity = ((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).gravity;
		// CENTER sets both the horizontal and vertical centre bits; masking checks both are set
		// even if other gravity bits are present.
		assertEquals(Gravity.CENTER, gravity & Gravity.CENTER);

		// performClick returns true only because OK has a click listener.
		assertTrue(content.findViewById(R.id.popupwindow_alert_ok).performClick());
		assertEquals(1, clicks[0]);
		assertFalse(alert.isShowing());

		// without a listener OK still dismisses
		AlertPopupwindow bare = new AlertPopupwindow("bare", null);
		bare.show(front.getRootView());
		bare.getWindow().getContentView().findViewById(R.id.popupwindow_alert_ok).performClick();
		assertFalse(bare.isShowing());
	}
}
