package bf.cloud.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * The SDK's activity template. onCreate runs handleIntent, sets the content view from
 * setLayoutId and runs initHandler and initView, before the subclass's onCreate goes on;
 * initParam and initListener run once that onCreate is done (onPostCreate), so they see what it
 * set. The activity's onEvent methods are registered on EventBus until it is destroyed.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * A weak reference, so that this static field never keeps a finished activity in memory.
	 */
	private static WeakReference<Activity> sTopActivity = new WeakReference<Activity>(null);

	private Handler mWindowHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also set here, not only in onResume, so that the activity counts as in front during its
		// own setup.
		sTopActivity = new WeakReference<Activity>(this);
		handleIntent();
		// The content view is set before initHandler and initView, so that both can find views.
		setContentView(setLayoutId());
		mWindowHandler = initHandler();
		initView(this);
		// Registered after the views exist, so that the onEvent methods can reach them.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initParam(this);
		initListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sTopActivity = new WeakReference<Activity>(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Cleared only when this activity is still the one in front, so a newer activity stays in
		// front.
		if (sTopActivity.get() == this) {
			sTopActivity.clear();
		}
		super.onDestroy();
	}

	/**
	 * The activity now in front, or null.
	 */
	public static Activity getTopActivity() {
		return sTopActivity.get();
	}

	public Handler getWindowHandler() {
		return mWindowHandler;
	}

	protected abstract void handleIntent();

	protected abstract int setLayoutId();

	protected abstract void initView(Context context);

	protected abstract void initParam(Context context);

	protected abstract Handler initHandler();

	protected abstract void initListener(Context context);

	public abstract View getRootView();
}
