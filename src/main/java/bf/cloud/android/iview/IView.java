/*
 * Base view-layer contract: each view must expose its Android Context.
 */
package bf.cloud.android.iview;

import android.content.Context;

/**
 * v层的基接口
 */
public interface IView {
	public Context getContext();
}
