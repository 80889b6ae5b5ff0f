package bf.cloud.android.components.mediaplayer.definition;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bf.cloud.android.components.mediaplayer.Controller;
import bf.cloud.android.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the media's definitions, with the one shown now marked. Picking another hands it to
 * the listener and closes the list.
 */
public class DefinitionController extends Controller {

	public interface OnDefinitionChangedListener {
		/**
		 * The user picked the definition named name.
		 */
		void onDefinitionChanged(String name);

		/**
		 * The definition that plays now.
		 */
		String getShowDefinition();
	}

	private static final int COLOR_SELECTED = 0xFF33B5E5;

	private final LinearLayout mList;
	private List<String> mDefinitions = new ArrayList<String>();
	private OnDefinitionChangedListener mListener;

	public DefinitionController(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "definition_controller"), this);
		mList = findViewById(ResUtil.getId(context, "definition_list"));
		// Starts hidden, so a player that never calls show() never shows this list.
		setVisibility(GONE);
	}

	public void setDefinitions(List<String> definitions) {
		// The reference itself is kept, not a copy; show() reads it anew on each opening.
		mDefinitions = definitions;
	}

	public void setOnDefinitionChangedListener(OnDefinitionChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Opens the list, built anew from the definitions.
	 */
	@Override
	public void show() {
		// Cleared first so reopening neither doubles the items nor keeps a stale mark.
		mList.removeAllViews();
		// Read once per opening, so the mark shows what played when the list opened.
		String current = mListener == null ? null : mListener.getShowDefinition();
		for (final String name : mDefinitions) {
			TextView item = new TextView(getContext());
			item.setText(name);
			item.setPadding(24, 16, 24, 16);
			// equalsIgnoreCase(null) is false, so with no listener nothing is marked; "720p" would
			// match "720P".
			boolean selected = name.equalsIgnoreCase(current);
			item.setSelected(selected);
			item.setTextColor(selected ? COLOR_SELECTED : Color.WHITE);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pick(name);
				}
			});
			mList.addView(item);
		}
		super.show();
	}

	private void pick(String name) {
		// Closes first; picking the definition that already plays only closes the list.
		hide();
		if (mListener != null && !name.equalsIgnoreCase(mListener.getShowDefinition())) {
			mListener.onDefinitionChanged(name);
		}
	}
}
