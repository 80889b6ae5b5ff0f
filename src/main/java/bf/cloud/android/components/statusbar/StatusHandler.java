/*
 * Writes each status text into the wrapped title TextView, so action must run on that view's UI
 * thread.
 */
package bf.cloud.android.components.statusbar;

import android.widget.TextView;

/**
 * 状态栏，写操作处理器
 */
public class StatusHandler {
	/**
	 * 标题
	 */
	private TextView text;
	
	public StatusHandler (TextView text) {
		this.text = text;
	}
	
	/**
	 * 写操作
	 * @param msg
	 */
	public void action (String msg) {
		text.setText(msg);
	}
}
