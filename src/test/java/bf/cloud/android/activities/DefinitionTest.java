/*
 * Robolectric tests that start the sample player through Host, switch definition from the media
 * controller's list, and check that the new stream resumes at the old position, or starts from
 * zero when that position lies past the new stream's end. pick opens the list, records the names
 * it shows and clicks the chosen one.
 */
package bf.cloud.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.example.Host;
import bf.cloud.android.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefinitionTest extends PlayerTestBase {

	@Test
	public void pickedDefinitionPlaysFromTheCurrentPosition() {
		VideoPlayerActivity activity = pick720PAfter2s(1);
		assertEquals("720P", activity.getShowDefinition());
		// Passing null only reopens and reads the list, showing it is rebuilt with the same two
		// names after the change.
		assertEquals("480P 720P", pick(activity, null));
	}

	@Test
	public void pickedDefinitionPlaysFromTheCurrentPositionWithSoftwareDecoding() {
		pick720PAfter2s(2);
	}

	/**
	 * Plays the default stream with decodeType for 2 s, picks 720P and checks that it goes on from
	 * there.
	 */
	private static VideoPlayerActivity pick720PAfter2s(int decodeType) {
		VideoPlayerActivity activity = Host.start("Sample", decodeType, null).get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		Host.run(2000);
		int position = video(activity).getCurrentPosition();
		assertTrue(position >= 1000);

		assertEquals("480P 720P", pick(activity, "720P"));
		// The 5000 ms duration tells the 720P stream apart from the default one.
		assertTrue(Host.runUntil(() -> playing(activity) && video(activity).getDuration() == 5000, 5000));
		PlayerController.PlayerViewControl video = video(activity);
		// Resuming must land within a second of the old position: 2100 before the pick allows 2100
		// to 2999 after.
		assertTrue(video.getCurrentPosition() >= position && video.getCurrentPosition() < position + 1000);
		return activity;
	}

	@Test
	public void positionPastTheNewStreamsEndStartsItFromZero() {
		VideoPlayerActivity activity = Host.start("Sample", 1, null).get();
		assertTrue(Host.runUntil(() -> playing(activity), 5000));
		// Six seconds is past the 720P stream's 5000 ms length, so the switch cannot resume there.
		Host.run(6000);

		pick(activity, "720P");
		assertTrue(Host.runUntil(() -> playing(activity) && video(activity).getDuration() == 5000, 5000));
		assertTrue(video(activity).getCurrentPosition() < 1000);
	}

	/**
	 * Opens the definition list from the media controller and picks name (none when null);
	 * returns the names that the list showed.
	 */
	private static String pick(Activity activity, String name) {
		click(activity, "media_controller_definition");
		ViewGroup list = activity.findViewById(ResUtil.getId(activity, "definition_list"));
		StringBuilder names = new StringBuilder();
		TextView picked = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView item = (TextView) list.getChildAt(i);
			names.append(i == 0 ? "" : " ").append(item.getText());
			if (item.getText().toString().equals(name)) {
				picked = item;
			}
		}
		if (picked != null) {
			picked.performClick();
		}
		return names.toString();
	}
}
