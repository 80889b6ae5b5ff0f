package bf.cloud.android.components.statusbar;

/**
 * 状态栏信息发布器
 */
public class StatusInformer {
	private StatusCommander command = null;
	
	public StatusInformer() {
		
	}
	
	/**
	 * 让发布器绑定相应的命令执行实体
	 * @param command
	 */
	public void setCommand (StatusCommander command) {
		this.command = command;
	}
	
	/**
	 * 发布信息
	 * @param msg
	 * @return
	 */
	public boolean postCommand (String msg) {
		// setCommand must be called first, otherwise this throws NullPointerException.
		return this.command.postMsg(msg);
	}
	
}
