/*
 * Shows a full-screen popup with a tip text and an OK button; pressing OK calls the listener and
 * then dismisses the window. Views are built on BaseActivity.getTopActivity(); when that returns
 * null nothing is created and mMainWindow and mTips stay null. Because of that, setText, show,
 * dismiss and isShowing all need a top activity to exist at construction.
 */
package bf.cloud.android.components.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import bf.cloud.android.base.BaseActivity;
import bf.cloud.android.utils.ResUtil;

/**
 * 提示popupwindow
 */
public class AlertPopupwindow implements AbsPopupWindow {

	private PopupWindow mMainWindow = null;
	private Button mBtnCancel;
	private TextView mTips = null;
	private onButtonClickListener mListener = null;

	public AlertPopupwindow(String text, final onButtonClickListener listener) {
		Context context = BaseActivity.getTopActivity();
		if (context != null) {
			LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(ResUtil.getLayoutId(context,
					"popupwindow_alert_layout"), null);
			// MATCH_PARENT in both directions makes the popup cover the whole parent area.
			mMainWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mTips = view.findViewById(ResUtil.getId(context,
					"popupwindow_alert_tips"));
			Button btnOk = view.findViewById(ResUtil.getId(context,
					"popupwindow_alert_ok"));
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Calls mListener rather than the captured listener; it is assigned just
						// below, before any click can occur, and both refer to the same object.
						mListener.onClick();
					}
					mMainWindow.dismiss();
				}
			});
			mListener = listener;
			setText(text);
		}
	}

	public void setText(String text) {
		mTips.setText(text);
	}

	public void show(View viewParent) {
		// Showing only when not already visible avoids calling showAtLocation a second time on an
		// open window.
		if (!mMainWindow.isShowing()) {
			//居中显示
			mMainWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
		}
	}

	public void dismiss() {
		if (mMainWindow.isShowing()) {
			mMainWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return mMainWindow.isShowing();
	}

	@Override
	public PopupWindow getWindow() {
		return mMainWindow;
	}

	public interface onButtonClickListener {
		public void onClick();
	}
}
