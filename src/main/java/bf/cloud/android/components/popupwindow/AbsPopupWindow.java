/*
 * Gives callers access to the PopupWindow behind a popup wrapper.
 */
package bf.cloud.android.components.popupwindow;

import android.widget.PopupWindow;

public interface AbsPopupWindow {
	public PopupWindow getWindow();
}
