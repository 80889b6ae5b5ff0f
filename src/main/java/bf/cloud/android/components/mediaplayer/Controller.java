/*
 * A FrameLayout whose shown state is nothing more than its visibility: show() makes it VISIBLE and
 * hide() makes it GONE, and each returns at once when already in that state, so a repeated call
 * never restarts an animation.
 */
package bf.cloud.android.components.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * An overlay of the player that shows and hides, with an animation where a subclass gives one.
 */
public class Controller extends FrameLayout {

	public Controller(Context context) {
		super(context);
	}

	public Controller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Controller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void show() {
		if (isShowing()) {
			return;
		}
		setVisibility(View.VISIBLE);
		Animation animation = getShowAnimation();
		if (animation != null) {
			startAnimation(animation);
		}
	}

	public void hide() {
		if (!isShowing()) {
			return;
		}
		Animation animation = getHideAnimation();
		if (animation != null) {
			startAnimation(animation);
		}
		setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE counts as hidden here, so show() on an INVISIBLE controller makes it VISIBLE.
	 */
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	protected Animation getShowAnimation() {
		return null;
	}

	protected Animation getHideAnimation() {
		return null;
	}
}
