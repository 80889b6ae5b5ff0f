package bf.cloud.android.components.statusbar;

/**
 * Contract for queuing status messages; postMsg returns false once MAX_COMMAND_COUNT messages are
 * already waiting.
 */
public interface IStatusCommand{
	/**
	 * 命令处理n条消息
	 */
	final static int MAX_COMMAND_COUNT = 100;
	
	/**
	 * 发送命令消息
	 * @param msg
	 * @return
	 */
	public boolean postMsg(String msg);
}
