package bf.cloud.android.example;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import bf.cloud.android.components.mediaplayer.Controller;
import bf.cloud.android.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the sample media of stubs/ with hardware decoding and prints what the screen shows until
 * the end. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

	@Test
	public void play() {
		Host.init();
		// The system property "decode" picks the decoder, and hardware (1) is the default; errors
		// are printed as they come.
		Activity player = Host.start("Sample", Integer.getInteger("decode", 1),
				(what, type) -> System.out.println("error " + what + "," + type)).get();
		// the list has its items once the stream engine has reported its port
		String[] definitions = { "" };
		// When the list is still empty after 5000 ms, printing goes on with an empty list.
		Host.runUntil(() -> !(definitions[0] = definitions(player)).isEmpty(), 5000);
		System.out.println("definitions: " + definitions[0]);
		// Eleven lines, from 0 s to 10 s, so the end of the 8 s default stream shows.
		for (int second = 0; second <= 10; second++) {
			System.out.println(second + " s: " + text(player, "media_controller_title") + " | "
					+ text(player, "media_controller_time_current") + " / " + text(player, "media_controller_time_total")
					+ " | " + text(player, "media_controller_play") + " | loading "
					+ shown(player, "status_controller_text") + " | cover " + shown(player, "place_holder_cover"));
			Host.run(1000);
		}
	}

	/**
	 * Opens the definition list, reads it and closes it again.
	 */
	private static String definitions(Activity player) {
		// The definition button hides the controls and shows the list.
		player.findViewById(ResUtil.getId(player, "media_controller_definition")).performClick();
		ViewGroup list = player.findViewById(ResUtil.getId(player, "definition_list"));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView item = (TextView) list.getChildAt(i);
			names.append(item.getText()).append(item.isSelected() ? " (playing) " : " ");
		}
		((Controller) list.getParent()).hide();
		return names.toString();
	}

	private static String text(Activity player, String id) {
		// String.valueOf prints "null" rather than failing on null text.
		return String.valueOf(((TextView) player.findViewById(ResUtil.getId(player, id))).getText());
	}

	private static boolean shown(Activity player, String id) {
		return player.findViewById(ResUtil.getId(player, id)).isShown();
	}
}
