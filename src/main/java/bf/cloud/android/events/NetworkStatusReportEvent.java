/*
 * Event carrying a NetworkStatusData report, which getData returns as a plain Object for receivers
 * to cast back.
 */
package bf.cloud.android.events;

import bf.cloud.android.components.NetworkStatusData;

/**
 * 网络状况报告
 */
public class NetworkStatusReportEvent implements ICustomEvent {	
	private Object data;
	
	/**
	 * 构造函数，所有集成此类的函数请实现此构造函数，以达到传递事件的目的
	 * @param data
	 */
	public NetworkStatusReportEvent (NetworkStatusData data) {
		this.data = data;
	}

	@Override
	public Object getData() {
		return data;
	}
	
}
