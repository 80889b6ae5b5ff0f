package bf.cloud.android.modules.wifi;

/**
 * wifi状态的监听者，表现为是否已经打开，是否扫描完成或者开始，是否正在连接.
 * 
 */
public interface IWifiStatusListener {

	/**
	 * 当wifi开始扫描时.
	 */
	public void OnStartScan();

	/**
	 * 当wifi扫描完成.
	 * 
	 * @param wifiList
	 */
	public void OnScaned(WifiList wifiList);

	/**
	 * 当wifi开始打开时.
	 */
	public void OnStartOpen();

	/**
	 * 当wifi开始关闭时.
	 */
	public void OnStartClose();

	/**
	 * 当wifi已经打开.
	 */
	public void OnOpend();

	/**
	 * 当wifi关闭.
	 */
	public void OnClosed();

	/**
	 * 当wifi正在连接时.
	 */
	public void OnStartConnection();
}
