/*
 * Drives BFYWifiManager against Robolectric's WifiManager shadow: scans and connection info are
 * planted in the shadow, and saved configurations, the last enabled network and toasts are read
 * back. Network status values are posted on the default EventBus to check when the manager shows
 * its disconnect toast. setUp clears the singleton field so each test gets a new manager, and
 * tearDown unregisters it from the bus, which outlives the test. Network lists are read through
 * getWifiInfo only after scanned has run scanWifi.
 */
package bf.cloud.android.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import bf.cloud.android.base.BFYunApplication;
import bf.cloud.android.components.NetworkStatusData;
import bf.cloud.android.events.NetworkStatusReportEvent;
import bf.cloud.android.wifi.BFYWifiManager.JYZWifiInfo;

import de.greenrobot.event.EventBus;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BFYWifiManagerTest {

	private static final String CAM = "cam#a1B2c3", HOME = "home_ab12_jyz";
	private static final String TOAST = "已与设备的WiFi断开连接";
	private WifiManager wm;
	private BFYWifiManager manager;

	@Before
	public void setUp() {
		BFYunApplication.createInstance();
		BFYunApplication.getInstance().setApp(RuntimeEnvironment.getApplication());
		wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Without this, getInstance would return the manager of an earlier test, built on that
		// test's application.
		ReflectionHelpers.setStaticField(BFYWifiManager.class, "mInstance", null);
		manager = BFYWifiManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Managers of earlier tests left registered would also hear the posted statuses and could
		// add to the toast count.
		EventBus.getDefault().unregister(manager);
	}

	@Test
	public void getWifiInfoKeepsDeviceAndApNetworksStrongestFirstAndMarksConnected() throws Exception {
		scanned(scan(CAM, "b1", -60), scan("Office", "b2", -20), scan(HOME, "b3", -40), scan(CAM, "b4", -50));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(CAM);
		shadowOf(info).setBSSID("b1");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.2"));
		shadowOf(wm).setConnectionInfo(info);

		// Office is dropped and the rest sort by level, -40, -50, -60; only b1, the BSSID the
		// connection info names, gets state 7, the others 0.
		assertEquals(Arrays.asList(HOME + "/b3/0", CAM + "/b4/0", CAM + "/b1/7"), manager.getWifiInfo().stream()
				.map(w -> w.getSSID() + "/" + w.getBSSID() + "/" + w.getConnectState()).collect(Collectors.toList()));
	}

	@Test
	public void connectWifiAddsOpenConfigAndEnablesIt() {
		scanned(scan(HOME, "b3", -40));
		manager.connectWifi(manager.getWifiInfo().get(0));

		WifiConfiguration config = wm.getConfiguredNetworks().get(0);
		assertEquals("\"" + HOME + "\"", config.SSID);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		// The pair is the id and the disableOthers flag of the last enableNetwork call, so the new
		// open network is enabled alone.
		assertEquals(Pair.create(config.networkId, true), shadowOf(wm).getLastEnabledNetwork());
	}

	@Test
	public void connectWifiReusesSavedApConfigButReplacesSavedDeviceConfig() {
		int home = wm.addNetwork(securedConfig(HOME));
		int cam = wm.addNetwork(securedConfig(CAM));
		scanned(scan(HOME, "b3", -40), scan(CAM, "b1", -60));

		// Index 1 is the weaker CAM at -60; its saved secured config comes back open, at the same
		// place and with the same networkId.
		manager.connectWifi(manager.getWifiInfo().get(1));
		WifiConfiguration camConfig = wm.getConfiguredNetworks().get(1);
		assertEquals("\"" + CAM + "\"", camConfig.SSID);
		assertTrue(camConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(Pair.create(cam, true), shadowOf(wm).getLastEnabledNetwork());

		manager.connectWifi(manager.getWifiInfo().get(0));
		// HOME adds no third config: its saved WPA_PSK one is kept and enabled as it is.
		assertEquals(2, wm.getConfiguredNetworks().size());
		assertTrue(wm.getConfiguredNetworks().get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(Pair.create(home, true), shadowOf(wm).getLastEnabledNetwork());
	}

	@Test
	public void disconnectAfterDeviceApShowsToast() {
		post(5);
		post(4);
		assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void disconnectShowsNoToastWithoutDeviceApOrWhenUserCausedIt() {
		// A 4 with no 5 before it shows nothing, and after the 5 neither does the 4 that follows
		// connectWifi.
		post(4);
		post(5);
		scanned(scan(HOME, "b3", -40));
		manager.connectWifi(manager.getWifiInfo().get(0));
		post(4);
		assertEquals(0, ShadowToast.shownToastCount());

		post(6); // the user's action covered one disconnect only
		post(4);
		// The count covers the whole test, so exactly one toast came from this last 4.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void oneUnlockReleasesTheWifiLockTakenTwice() {
		manager.lockWifi();
		manager.lockWifi();
		WifiManager.WifiLock lock = ReflectionHelpers.getField(manager, "mWifiLock");
		// Two lockWifi calls and one unlockWifi must leave the lock free, so the lock may not
		// count references.
		assertTrue(lock.isHeld());
		manager.unlockWifi();
		assertFalse(lock.isHeld());
	}

	private void post(int status) {
		EventBus.getDefault().post(new NetworkStatusReportEvent(new NetworkStatusData(status)));
	}

	private void scanned(ScanResult... results) {
		// Results are planted before scanWifi so that the scan the manager starts already sees
		// them.
		shadowOf(wm).setScanResults(Arrays.asList(results));
		manager.scanWifi();
	}

	private static ScanResult scan(String ssid, String bssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.level = level;
		return result;
	}

	private static WifiConfiguration securedConfig(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return config;
	}
}
