/*
 * Exercises WifiHelper against Robolectric's shadowed WifiManager and ConnectivityManager. Each
 * test clears the helper singleton, builds a new one, and registers a dynamic proxy as both
 * listener types, recording each callback's name with its first argument. Tests drive the helper
 * through scan results, wifi state broadcasts, status events on the default EventBus, and connect
 * calls, and then read the callbacks heard and the saved and enabled networks in the shadow. The
 * CAM and HOME names are the two SSIDs the helper treats as its own kind of network in these
 * tests.
 */
package bf.cloud.android.modules.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import bf.cloud.android.components.NetworkStatusData;
import bf.cloud.android.events.NetworkStatusReportEvent;
import bf.cloud.android.modules.wifi.wifiinfo.AbsWifiInfo;
import bf.cloud.android.modules.wifi.wifiinfo.WifiInfoHelper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {

	private static final String CAM = "cam#a1B2c3", HOME = "home_ab12_jyz";
	private Application app;
	private WifiManager wm;
	private WifiHelper helper;
	/** listener callbacks heard: method name -> last argument */
	private final Map<String, Object> heard = new HashMap<>();
	private Object listener;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Clearing the static instance makes getInstance build a helper around this test's system
		// services instead of reusing the last test's.
		ReflectionHelpers.setStaticField(WifiHelper.class, "mInstance", null);
		helper = WifiHelper.getInstance(app);
		// A single proxy implements both listener interfaces; a callback with no arguments is
		// stored under its name with a null value.
		listener = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWifiStatusListener.class, IWifiConnectedStatusListener.class },
				(p, m, a) -> heard.put(m.getName(), a == null ? null : a[0]));
		helper.addWifiStatusListener((IWifiStatusListener) listener);
		helper.addWifiConnectedListener((IWifiConnectedStatusListener) listener);
	}

	@After
	public void tearDown() {
		// The default bus outlives the test, and a helper left registered would also receive the
		// next test's events.
		EventBus.getDefault().unregister(helper);
	}

	@Test
	public void scanHandsListenersDeviceAndApNetworksStrongestFirst() {
		// Of the four results, only CAM and HOME are handed on, with HOME at -40 dBm ahead of CAM
		// at -70 dBm, while the stronger "Office" and "cam#a1B2" are dropped.
		shadowOf(wm).setScanResults(Arrays.asList(scan(CAM, -70), scan("Office", -20),
				scan(HOME, -40), scan("cam#a1B2", -30)));
		helper.startScan();
		// Idling runs the scan-results broadcast that startScan triggers in the shadow.
		shadowOf(Looper.getMainLooper()).idle();

		WifiList list = (WifiList) heard.get("OnScaned");
		assertEquals(Arrays.asList(HOME, CAM),
				list.stream().map(AbsWifiInfo::getSSID).collect(Collectors.toList()));
	}

	@Test
	public void connectWhileWifiOffOpensItAndConnectsOnceEnabled() {
		wm.setWifiEnabled(false);
		helper.connect(WifiInfoHelper.getWifiInfoInstance(scan(CAM, -50)));
		// Connecting turns wifi on but enables no network yet.
		assertTrue(wm.isWifiEnabled());
		assertNull(shadowOf(wm).getLastEnabledNetwork());

		// The enabled broadcast completes the pending connect: an open network with the quoted
		// SSID is saved and enabled, with the flag passed alongside it set to true.
		broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
		WifiConfiguration config = wm.getConfiguredNetworks().get(0);
		assertEquals("\"" + CAM + "\"", config.SSID);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(Pair.create(config.networkId, true), shadowOf(wm).getLastEnabledNetwork());
	}

	@Test
	public void statusEventWithConnectedWifiReachesOnConnected() {
		shadowOf(wm).setConnectionInfo(wifi(HOME, 3));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, true));
		// EventBus delivers onEvent on the posting thread by default, so the callback has run by
		// the next line.
		EventBus.getDefault().post(new NetworkStatusReportEvent(new NetworkStatusData(5)));

		assertEquals(HOME, ((AbsWifiInfo) heard.get("OnConnected")).getSSID());
	}

	@Test
	public void statusEventWithWifiOffReportsDisconnectedFromNoNetwork() {
		wm.setWifiEnabled(false);
		EventBus.getDefault().post(new NetworkStatusReportEvent(new NetworkStatusData(4)));

		assertFalse(heard.containsKey("OnConnected"));
		assertTrue(heard.containsKey("OnDisconnected"));
		// The key is present with a null value, so OnDisconnected was called with no network,
		// which differs from never being called.
		assertNull(heard.get("OnDisconnected"));
	}

	@Test
	public void leavingKeepsOtherNetworksButForgetsDeviceHotspotAndReusesSavedConfigs() {
		wm.addNetwork(config("\"Office\""));
		int home = wm.addNetwork(config("\"" + HOME + "\""));
		int cam = wm.addNetwork(config("\"" + CAM + "\""));

		shadowOf(wm).setConnectionInfo(wifi(HOME, home));
		// While on HOME, connecting to CAM keeps all three saved configs and enables CAM's
		// existing id instead of adding another.
		helper.connect(WifiInfoHelper.getWifiInfoInstance(scan(CAM, -50)));
		assertEquals(3, wm.getConfiguredNetworks().size());
		assertEquals(Pair.create(cam, true), shadowOf(wm).getLastEnabledNetwork());

		shadowOf(wm).setConnectionInfo(wifi(CAM, cam));
		// Leaving CAM for HOME removes CAM's config, keeps "Office" and HOME in order, and reuses
		// HOME's saved id.
		helper.connect(WifiInfoHelper.getWifiInfoInstance(scan(HOME, -50)));
		assertEquals(Arrays.asList("\"Office\"", "\"" + HOME + "\""),
				wm.getConfiguredNetworks().stream().map(c -> c.SSID).collect(Collectors.toList()));
		assertEquals(Pair.create(home, true), shadowOf(wm).getLastEnabledNetwork());
	}

	@Test
	public void openingWifiForgetsSavedDeviceHotspotsOnly() {
		wm.addNetwork(config("\"" + HOME + "\""));
		wm.addNetwork(config("\"" + CAM + "\""));
		// The enabling broadcast alone removes the saved CAM config and leaves HOME.
		broadcastWifiState(WifiManager.WIFI_STATE_ENABLING);

		assertEquals("\"" + HOME + "\"", wm.getConfiguredNetworks().get(0).SSID);
		assertEquals(1, wm.getConfiguredNetworks().size());
	}

	@Test
	public void connectTellsListenerWhenNetworkCannotBeAdded() {
		// From here, the shadow's addNetwork fails.
		shadowOf(wm).setAddNetworkFailure();
		AbsWifiInfo cam = WifiInfoHelper.getWifiInfoInstance(scan(CAM, -50));
		// Calling connect on the info directly uses the given manager and listener without the
		// helper.
		cam.connect(wm, (IWifiConnectedStatusListener) listener);

		// The failed add is reported as OnDisconnected with the same info object, and nothing gets
		// enabled.
		assertSame(cam, heard.get("OnDisconnected"));
		assertNull(shadowOf(wm).getLastEnabledNetwork());
	}

	private void broadcastWifiState(int state) {
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ScanResult scan(String ssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// The BSSID is built from the level, so -70 gives "00:11:22:33:44:70", and results with
		// different levels get different BSSIDs.
		result.BSSID = "00:11:22:33:44:" + (-level);
		result.level = level;
		return result;
	}

	private static WifiInfo wifi(String ssid, int networkId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setNetworkId(networkId);
		return info;
	}

	/**
	 * The SSID is stored as given, so callers pass it already wrapped in double quotes, the form
	 * the assertions compare against.
	 */
	private static WifiConfiguration config(String quotedSsid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quotedSsid;
		return config;
	}
}
