/*
 * Tests the flow for promoting other apps. addToNotificationList fills
 * NotificationHelper.interestedApps, and setNotification starts NotificationIntentService and
 * opens the store page. The service posts a notification for listed apps that are not installed.
 * click opens WebViewActivity, and setNotification starts nothing until that activity closes.
 * setUp replaces the static list and sets isPause to true, so state from an earlier test does not
 * carry over.
 */
package com.evvelio.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AppDataServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private Activity activity;

	@Before
	public void setUp() {
		MainActivity.NotificationHelper.interestedApps = new ArrayList<MainActivity.App>();
		MainActivity.NotificationHelper.isPause = true;
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void setNotificationStartsTheServiceAndOpensTheLastAppsStorePage() {
		// Four arguments give a display name, a package, a text and a store query; the
		// two-argument form gives only the package and the query.
		MainActivity.instance().addToNotificationList("Pinball Pro", "com.example.pinballpro", "Flippers.", "id=com.example.pinballpro");
		MainActivity.instance().addToNotificationList("com.example.spacewalk", "id=com.example.spacewalk");

		MainActivity.setNotification(activity);

		assertEquals(NotificationIntentService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.spacewalk", store.getDataString());
	}

	/** Runs the service as Android does and returns the notifications shown, as "title / text". */
	private List<String> runService(AppDataServer server) throws InterruptedException {
		// The service is created through Robolectric, and vadrUrl is pointed at the local details
		// server before it starts. The loop then waits up to 10 seconds for it to call stopSelf.
		NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class).create().get();
		service.vadrUrl = server.url(AppDataServer.DETAILS_PATH);
		service.onStartCommand(new Intent(activity, NotificationIntentService.class), 0, 1);
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}

		List<String> shown = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			shown.add(n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
		}
		return shown;
	}

	@Test
	public void serviceNotifiesEachAppNotInstalled() throws Exception {
		AppDataServer server = new AppDataServer();
		try {
			// Marking this package installed means its entry must produce no notification.
			PackageInfo installed = new PackageInfo();
			installed.packageName = "com.example.rollercoaster";
			shadowOf(activity.getPackageManager()).installPackage(installed);
			MainActivity.instance().addToNotificationList("Pinball Pro", "com.example.pinballpro", "Flippers.", "id=com.example.pinballpro");
			MainActivity.instance().addToNotificationList("com.example.unknown", "id=com.example.unknown");
			MainActivity.instance().addToNotificationList("Roller Coaster VR", "com.example.rollercoaster", "Loops.", "id=com.example.rollercoaster");
			MainActivity.instance().addToNotificationList("com.example.spacewalk", "id=com.example.spacewalk");

			List<String> shown = runService(server);
			// Of four entries, only two notify: the installed app is skipped and the unknown
			// package shows nothing. The two-argument Space Walk entry gets its title and text
			// from the details server.
			assertEquals(2, shown.size());
			assertTrue(shown.contains("Install Pinball Pro Now! / Flippers."));
			assertTrue(shown.contains("Install Space Walk Now! / Float above the Earth."));
			// The run empties interestedApps.
			assertEquals(0, MainActivity.NotificationHelper.interestedApps.size());

			// A later run adds its notifications beside those still shown.
			MainActivity.instance().addToNotificationList("Marble Run", "com.example.marble", "Ramps.", "id=com.example.marble");
			shown = runService(server);
			// 3 is the 2 still shown from the first run plus Marble Run; posted notifications
			// accumulate.
			assertEquals(3, shown.size());
			assertTrue(shown.contains("Install Pinball Pro Now! / Flippers."));
		} finally {
			server.stop();
		}
	}

	@Test
	public void clickOpensTheWebViewAndPausesNotificationsUntilItCloses() {
		MainActivity.click(activity, "http://127.0.0.1/ad.html");

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, opened).setup();
		// setContentView(webView) makes the WebView the first child of the content frame.
		WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/ad.html", shadowOf(view).getLastLoadedUrl());

		MainActivity.setNotification(activity);
		// While the web view is open, setNotification starts no service.
		assertNull(shadowOf(activity).getNextStartedService());

		// Driving the lifecycle through to destroy runs onDestroy, after which setNotification
		// works again.
		web.pause().stop().destroy();
		MainActivity.setNotification(activity);
		assertEquals(NotificationIntentService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
