package bf.cloud.android.components.mediaplayer;

import android.content.Context;
import android.view.LayoutInflater;

import bf.cloud.android.utils.ResUtil;

/**
 * The loading overlay, shown while the player prepares, buffers or seeks.
 */
public class StatusController extends Controller {

	public StatusController(Context context) {
		super(context);
		// Attaching to this makes the layout's views children of this controller itself.
		LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "status_controller"), this);
		setVisibility(GONE);
	}
}
