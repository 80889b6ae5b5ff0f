/*
 * Sorted, filtered list of scanned networks. The WifiManager constructor wraps each current scan
 * result through WifiInfoHelper and keeps only the entries whose showInList is true; the
 * no-argument constructor starts empty.
 */
package bf.cloud.android.modules.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import bf.cloud.android.modules.wifi.wifiinfo.AbsWifiInfo;
import bf.cloud.android.modules.wifi.wifiinfo.WifiInfoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiList extends ArrayList<AbsWifiInfo> {

	
	public WifiList(WifiManager wifiManager) {
		super();
		this.mWifiManager = wifiManager;
		addByScan(wifiManager);
	};

	public WifiList() {
	};

	/**
	 * Only these two add overloads filter. An entry whose showInList is false is rejected, and
	 * this overload returns false for it.
	 */
	@Override
	public boolean add(AbsWifiInfo object) {
		// 将满足条件的wifi放入列表
		if (object.showInList()) {
			return super.add(object);
		} else {
			return false;
		}
	}

	@Override
	public void add(int index, AbsWifiInfo object) {
		// 将满足条件的wifi放入列表
		if (object.showInList()) {
			super.add(index, object);
		}
	}

	public boolean hasYB() {
		return false;
	}

	private WifiManager mWifiManager;

	private void addByScan(WifiManager wifiManager) {
		List<ScanResult> scanResults = wifiManager.getScanResults();

		for (ScanResult result : scanResults) {
			AbsWifiInfo info = WifiInfoHelper.getWifiInfoInstance(result);
			// Results that WifiInfoHelper cannot wrap come back as null and are skipped.
			if (info == null) {
				continue;
			}
			if (info.showInList()) {
				this.add(info);
			}
		}
		// A null comparator sorts by the elements' natural ordering, so the AbsWifiInfo entries
		// must be Comparable.
		Collections.sort(this, null);

	}

}
