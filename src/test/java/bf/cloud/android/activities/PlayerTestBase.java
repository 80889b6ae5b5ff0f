/*
 * Shared setup and view lookups for the player tests. Host initialises the SDK before each test
 * and finishes every activity after it, and the helpers find views by resource name through
 * ResUtil.
 */
package bf.cloud.android.activities;

import android.app.Activity;
import android.widget.TextView;

import bf.cloud.android.components.mediaplayer.PlayerController;
import bf.cloud.android.example.Host;
import bf.cloud.android.utils.ResUtil;

import org.junit.After;
import org.junit.Before;

/**
 * What the player tests look at: the views of a started VideoPlayerActivity.
 */
abstract class PlayerTestBase {

	@Before
	public void initSdk() {
		Host.init();
	}

	@After
	public void closePlayers() {
		Host.finishAll();
	}

	static PlayerController player(Activity activity) {
		return activity.findViewById(ResUtil.getId(activity, "VideoPlayer"));
	}

	/** the video view, which PlayerController holds first */
	static PlayerController.PlayerViewControl video(Activity activity) {
		// Throws a NullPointerException when the VideoPlayer view is missing, and a
		// ClassCastException when the first child is not a PlayerViewControl.
		return (PlayerController.PlayerViewControl) player(activity).getChildAt(0);
	}

	static String text(Activity activity, String id) {
		return String.valueOf(((TextView) activity.findViewById(ResUtil.getId(activity, id))).getText());
	}

	static void click(Activity activity, String id) {
		activity.findViewById(ResUtil.getId(activity, id)).performClick();
	}

	static boolean playing(Activity activity) {
		PlayerController.PlayerViewControl video = video(activity);
		// Returns false rather than failing while the player has no child yet.
		return video != null && video.isPlaying();
	}
}
