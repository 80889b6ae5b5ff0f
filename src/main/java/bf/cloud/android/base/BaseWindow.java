package bf.cloud.android.base;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages shown over the activity in front.
 */
public class BaseWindow {

	private final Toast mToast;

	private BaseWindow(Toast toast) {
		mToast = toast;
	}

	/**
	 * A toast of the string resId over the activity in front, or over the SDK's context when no
	 * activity is in front.
	 */
	public static BaseWindow getToast(int resId) {
		Context context = BaseActivity.getTopActivity();
		if (context == null) {
			// No activity in front, for example after the last one was destroyed.
			context = BFYunApplication.getInstance().getContext();
		}
		return new BaseWindow(Toast.makeText(context, resId, Toast.LENGTH_SHORT));
	}

	/**
	 * Shows the toast, long when millis is above the short duration of 2000 ms.
	 */
	public void show(int millis) {
		// show(2000) gives a short toast and show(2001) a long one.
		mToast.setDuration(millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.show();
	}
}
