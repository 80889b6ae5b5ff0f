/*
 * Queues status texts and shows them one at a time on a fixed period. postMsg appends to a list
 * capped at MAX_COMMAND_COUNT, and execute starts a daemon Timer whose task polls one text per run
 * and hands it through mHandler to StatusHandler. When a run finds the list empty, the task
 * cancels its timer, clears both timer fields and posts MESSAGE_HANDLE_EMPTY, which hides the
 * view. The list guards the queue, and the commander's own lock guards the timer fields.
 */
package bf.cloud.android.components.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class StatusCommander implements IStatusCommand {
	/**
	 * 消息显示时间
	 */
	public static final int MESSAGE_DISPLAY_TIME = 5000;
	
	/**
	 * 消息切换时间
	 */
	public static final int MESSAGE_SCHDULE_TIME = 1000;
    
	/**
	 * 更新目标消息
	 */
    public static final int MESSAGE_UPDATE_MESSAGE = 10;
    
    /**
     * 消息切换
     */
    public static final int MESSAGE_HANDLE_NEXT = 11;
    
    /**
     * 消息为空
     */
    public static final int MESSAGE_HANDLE_EMPTY = 12;
	/**
	 * 命令列表
	 */
	private LinkedList<String> list = new LinkedList<String>();
	
	/**
	 * 计时任务
	 */
	private MyTimerTask mTimerTask = null;
	
	/**
	 * 计时器
	 */
	private Timer mTimer = null; 
	
	private Handler mHandler = null; 
	
	/**
	 * Runs on the Timer thread, so UI work is posted through mHandler. It finds the queue empty
	 * and stops under the commander's lock, so that execute, which takes the same lock, starts a
	 * new timer for a message posted meanwhile.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			synchronized (StatusCommander.this) {
				String txt = pollMsg();
				if (txt == null) {
					//停止倒计时
					while (true) {
						if (mTimerTask.cancel()) {
							break;
						} else {
							mTimer.cancel();
						}
					}
					
					//清空倒计时内存占用
					mTimerTask = null;
					mTimer = null;
					sendMessage(MESSAGE_HANDLE_EMPTY , null);
					return;
				}
				sendMessage(MESSAGE_UPDATE_MESSAGE, txt);
			}
		}
	}
	
	private void sendMessage (int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public boolean postMsg(String msg) {
		synchronized (list) {
			// With 100 texts pending, the next one is rejected with false; otherwise
			// LinkedList.offer always returns true.
			if (list.size() >= IStatusCommand.MAX_COMMAND_COUNT) {
				return false;
			}
			return list.offer(msg);
		}
	}
	
	public String pollMsg () {
		synchronized (list) {
			return list.poll();
		}
	}
	
	private StatusHandler receiver = null;
	
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;
		private StatusCommander commander;
		
		public MyHandler(Activity activity, StatusCommander commander) {
			mActivity = new WeakReference<Activity>(activity);
			this.commander = commander;
		}
		
		@Override
		public void handleMessage(Message msg) {
			System.out.println(msg);
			// The Activity is held weakly, and once it has been collected, incoming messages are
			// dropped without touching any view.
			if (mActivity.get() == null) {
				return;
			}
			
			switch (msg.what) {
			case MESSAGE_UPDATE_MESSAGE:
				String txt = (String) msg.obj;
				commander.receiver.action(txt);
				break;
			case MESSAGE_HANDLE_NEXT:
				break;
			case MESSAGE_HANDLE_EMPTY:
				// A timer started since then has a message to show, so the bar stays.
				if (commander.view != null && !commander.isExecuting()) {
					commander.view.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * receiver 对象
	 * @param receiver
	 */
	public StatusCommander (Context context, View view, StatusHandler receiver) {
		this.receiver = receiver;
		this.view = view;
		// context must be an Activity, or this cast throws ClassCastException.
		mHandler = new MyHandler((Activity)context, this);
	}
	private View view;
	
	public synchronized boolean isExecuting () {
		if (mTimerTask != null && mTimer != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 执行命令
	 */
	public synchronized void execute () {
		if (mTimerTask == null) {
			mTimerTask = new MyTimerTask();
		}
		
		if (mTimer == null) {
			mTimer = new Timer(true);
			// Delay 0 shows the first text at once and each later one 5000 ms after it. With two
			// texts queued, they appear at 0 and 5000 ms, and the run at 10000 ms finds the list
			// empty and hides the bar. While a timer runs, a new text just waits its turn.
			mTimer.schedule(mTimerTask,0, MESSAGE_DISPLAY_TIME);
		}
	}
	
	/**
	 * 执行命令
	 */
	public synchronized void execute (long time) {
		if (mTimerTask == null) {
			mTimerTask = new MyTimerTask();
		}
		
		if (mTimer == null) {
			mTimer = new Timer(true);
			// time is the period in ms and must be positive, since Timer.schedule rejects a period
			// of 0 or less. It only takes effect when no timer is running; a running timer keeps
			// its own period.
			mTimer.schedule(mTimerTask,0, time);
		}
	}
}
