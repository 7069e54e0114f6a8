/*
 * Robolectric tests that check MainActivity's device-info getters against values set through
 * shadows: the advertising id read from a bound service, the connection type from the active
 * network, and the OS, model, language, carrier, screen and user agent. Each test launches a fresh
 * MainActivity. setUp blanks the two static advertising fields, because statics outlive a single
 * test and a value left by one test would hide a read that never happened in the next.
 */
package com.evvelio.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebSettings;

import stubs.AdvertisingIdService;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	/**
	 * Action of the advertising-ID bind intent; declaring it unbindable makes bindService return
	 * false for it.
	 */
	private static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
		MainActivity.googleAdvertiserId = "";
		MainActivity.googleLimitAdTracking = "";
	}

	/** Asks for the advertising id and waits for the worker thread that the call starts. */
	private void readAdvertisingId() throws InterruptedException {
		// Snapshot of live threads: any thread present after the call but not before is the worker
		// the call started. Each such thread is joined for up to 5 seconds, so its results are
		// stored before the asserts read them.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		MainActivity.instance().getAdvertisingIdInfo(activity);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(5000);
			}
		}
	}

	@Test
	public void advertisingIdComesFromTheBoundService() throws Exception {
		AdvertisingIdService service = new AdvertisingIdService();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Robolectric hands this binder to any bind for that component. Calling onServiceConnected
		// directly puts the binder in the queue during bindService itself, before the worker
		// polls.
		app.setComponentNameAndServiceForBindService(new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
		app.setBindServiceCallsOnServiceConnectedDirectly(true);

		service.limitAdTracking = true;
		readAdvertisingId();
		assertEquals(service.id, MainActivity.getAdvertisingId());
		// The flag comes back as the string "1" or "0", not as a boolean.
		assertEquals("1", MainActivity.getAdvertisingLimitAdTracking());

		service.limitAdTracking = false;
		readAdvertisingId();
		assertEquals("0", MainActivity.getAdvertisingLimitAdTracking());

		// With no service to bind, both keep their previous values.
		app.declareActionUnbindable(AD_ID_ACTION);
		// Here bind fails, so the worker gets no result and the fields set by the second read are
		// expected to stay as they were.
		readAdvertisingId();
		assertEquals(service.id, MainActivity.getAdvertisingId());
		assertEquals("0", MainActivity.getAdvertisingLimitAdTracking());
	}

	@Test
	public void connectionTypeFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A Wi-Fi network reports "WF" and counts only as Wi-Fi, not mobile.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals("WF", MainActivity.getConnectionType(activity));
		assertTrue(Connectivity.isConnectedWifi(activity));
		assertFalse(Connectivity.isConnectedMobile(activity));

		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals("2G", MainActivity.getConnectionType(activity));
		assertTrue(Connectivity.isConnectedMobile(activity));
		assertFalse(Connectivity.isConnectedWifi(activity));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
		assertEquals("3G", MainActivity.getConnectionType(activity));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals("4G", MainActivity.getConnectionType(activity));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
		// An unknown mobile subtype falls back to "2G", the same answer as EDGE.
		assertEquals("2G", MainActivity.getConnectionType(activity));

		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the type is an empty string, not null, and isConnected is false.
		assertEquals("", MainActivity.getConnectionType(activity));
		assertFalse(Connectivity.isConnected(activity));
	}

	private static NetworkInfo network(int type, int subtype) {
		// Builds a network that reports itself available and CONNECTED, so only type and subtype
		// differ between cases.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
	}

	/**
	 * The qualifiers set a 360x640 dp screen at xhdpi, that is 320 dpi with a scale of 2, so the
	 * screen is 720x1280 pixels. The fr-rFR locale makes the language read "français", named in
	 * its own language.
	 */
	@Test
	@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
	public void deviceInfoIsWhatTheDeviceReports() {
		ShadowBuild.setVersionRelease("15");
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Phone 9");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier One");
		ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15)");
		// The screen getters are instance methods on the shared instance; the others are static.
		MainActivity helper = MainActivity.instance();

		assertEquals("15", MainActivity.getDeviceOsVersion());
		assertEquals("Acme Phone 9", MainActivity.getModel());
		assertEquals("français", MainActivity.getDeviceLanguage());
		assertEquals("Carrier One", MainActivity.getDeviceCarrier(activity));
		// Height 640 dp times scale 2 gives 1280 pixels; width 360 dp times 2 gives 720.
		assertEquals("1280", helper.getDeviceScreenHeight(activity));
		assertEquals("720", helper.getDeviceScreenWidth(activity));
		assertEquals("320", helper.getDeviceScreenDensity(activity));
		assertEquals("Mozilla/5.0 (Linux; Android 15)", MainActivity.getDefaultUserAgentString(activity));
	}
}
