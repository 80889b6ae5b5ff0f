package bf.cloud.android.components.mediaplayer.placeholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import bf.cloud.android.components.mediaplayer.Controller;
import bf.cloud.android.utils.ResUtil;

/**
 * A plain cover over the video until its first frame.
 */
public class PlaceHolder extends Controller {

	public PlaceHolder(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "place_holder"), this);
		// Starts hidden; the cover shows only while the player asks for it.
		setVisibility(GONE);
	}

	/**
	 * The video view that this covers. The cover fills the player, which holds the video view
	 * too, so nothing here follows the anchor.
	 */
	public void setAnchorView(View view) {
	}
}
