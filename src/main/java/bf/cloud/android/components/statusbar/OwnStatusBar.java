/*
 * Shows queued text messages in a status bar built from the default_statusbar layout. Construction
 * wires a StatusHandler around the title TextView, a StatusCommander that owns the queue and
 * timer, and a StatusInformer that forwards posts to that commander. postMessage queues the text,
 * starts the commander's timer and shows the bar, and the commander later hides the bar itself
 * once the queue runs dry.
 */
package bf.cloud.android.components.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bf.cloud.android.utils.ResUtil;

/**
 * 状态栏
 */
public class OwnStatusBar extends LinearLayout {
	/**
	 * 标题
	 */
	private TextView mTitle;
	
	/**
	 * 命令控制器
	 */
	private StatusCommander command;
	
	/**
	 * 信息发布器
	 */
	private StatusInformer invoker;
	
	/**
	 * 写操作处理器
	 */
	private StatusHandler receiver;

	public OwnStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init (context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(
				ResUtil.getLayoutId(getContext(), "default_statusbar"), this);
		// mTitle must be set before handlerAssemble runs, because StatusHandler keeps whatever
		// TextView it is given.
		mTitle = findViewById(ResUtil.getId(getContext(), "title"));
		
		//注册装配
		handlerAssemble(context);
	}
	
	private void handlerAssemble (Context context) {
		//1.创建处理器
		receiver = new StatusHandler(mTitle);
		//2.创建命令控制器
		command = new StatusCommander(context,this, receiver);
		//3.创建信息发布器
		invoker = new StatusInformer();
		//4.绑定处理器
		invoker.setCommand(command);
	}
	
	/**
	 * 发送信息
	 * @param msg
	 * @return
	 */
	public boolean postMessage (String msg) {
		//发布命令
		boolean ret = invoker.postCommand(msg);
		
		//执行命令
		command.execute();
		
		//显示状态栏
		if(getVisibility() != View.VISIBLE && ret) {
			// The bar is shown only when the text was accepted, so a queue already holding 100
			// texts leaves visibility as it was, though execute still runs.
			setVisibility(View.VISIBLE);
		}
		
		return ret;
	}
	
	/**
	 * 发送信息
	 * @param msg
	 * @return
	 */
	public boolean postMessage (String msg, long time) {
		//发布命令
		boolean ret = invoker.postCommand(msg);
		
		//执行命令
		command.execute(time);
		
		//显示状态栏
		if(getVisibility() != View.VISIBLE && ret) {
			setVisibility(View.VISIBLE);
		}
		
		return ret;
	}
}
