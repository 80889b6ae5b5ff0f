/*
 * Checks OwnStatusBar's message queue as seen through its title text, and the StatusCommander
 * queue behind it. Messages posted to the bar show in the order posted; a timer thread, whose
 * updates run on the main looper, hides the bar when the queue is empty, and a later post shows it
 * again. The commander accepts at most MAX_COMMAND_COUNT messages, and polling frees a slot.
 */
package bf.cloud.android.components.statusbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import bf.cloud.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OwnStatusBarTest {

	@Test
	public void showsQueuedMessagesInTurnThenHidesAndStartsAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The bar is built with a null attribute set, as code creates it.
		OwnStatusBar bar = new OwnStatusBar(activity, null);
		final List<String> shown = new ArrayList<String>();
		((TextView) bar.findViewById(R.id.title)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { shown.add(s.toString()); }
		});

		assertTrue(bar.postMessage("a", 200));
		// The second message queues behind the first and is shown only after it.
		assertTrue(bar.postMessage("b", 200));
		awaitGone(bar);
		assertEquals(List.of("a", "b"), shown);

		// the drained commander starts a new timer, and the bar comes back
		assertTrue(bar.postMessage("c", 200));
		// The bar shows again at once on a post, before any looper work runs.
		assertEquals(View.VISIBLE, bar.getVisibility());
		awaitGone(bar);
		assertEquals(List.of("a", "b", "c"), shown);
	}

	@Test
	public void queueRefusesMessagesBeyondTheMaximum() {
		// No setup call: the commander needs an activity object but not a resumed one.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		StatusCommander commander = new StatusCommander(activity, null, null);
		for (int i = 0; i < IStatusCommand.MAX_COMMAND_COUNT; i++) {
			assertTrue(commander.postMsg("m" + i));
		}
		// With the queue full, postMsg returns false rather than dropping an older message.
		assertFalse(commander.postMsg("one too many"));
		// Polling returns the oldest message first, which frees one slot.
		assertEquals("m0", commander.pollMsg());
		assertTrue(commander.postMsg("room again"));
	}

	/** Waits for the timer thread while running what it posts to the main looper. */
	private static void awaitGone(View bar) throws InterruptedException {
		// The loop fails after 5 s of wall time if the bar is never hidden.
		long deadline = System.currentTimeMillis() + 5000;
		while (bar.getVisibility() != View.GONE) {
			assertTrue("bar never hidden", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			// Idling after each sleep runs what the timer thread posted to the main looper since
			// the last check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
