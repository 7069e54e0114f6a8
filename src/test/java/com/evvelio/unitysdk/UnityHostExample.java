/*
 * Calls each public MainActivity job once, in order, and prints the result as "job: result".
 * Shared setup points heatmap and details requests at an AppDataServer and binds a local
 * AdvertisingIdService under the Play services component. A loopback HttpServer serves downloads.
 * Asynchronous jobs are awaited either by polling through waitFor or by queueing behind
 * AsyncTask's serial executor, and each wait ends by draining the main looper. Nothing is
 * asserted; the run fails only if a call throws.
 */
package com.evvelio.unitysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.AdvertisingIdService;
import stubs.AppDataServer;
import stubs.DeviceDownloadManager;

/**
 * The Unity game's part, played under Robolectric: launches MainActivity as Android does, starts
 * the stand-ins, calls each job as the game's C# scripts do and prints what each gives back.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	private static void print(String job, Object result) {
		System.out.println(job + ": " + result);
	}

	/**
	 * Polls the condition up to 200 times 50 ms, 10 seconds in all, then drains the main looper
	 * whether or not it came true. A timeout therefore prints whatever state exists instead of
	 * failing.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Starting from the package's launch intent checks that the manifest declares MainActivity
		// as the launcher activity; setup() then runs create, start and resume.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		MainActivity.instance().setContext(activity);
		print("launched", activity.getComponentName().getClassName());

		AppDataServer appData = new AppDataServer();
		MainActivity.heatmapUrl = appData.url(AppDataServer.HEATMAP_PATH);
		AdvertisingIdService adService = new AdvertisingIdService();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.google.android.gms", "AdvertisingIdService"), adService);
		// Delivers onServiceConnected during bindService itself, so the worker's wait for the
		// binder finds it at once.
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", exchange -> {
			// Each body names its path, so every download can be told apart.
			byte[] body = ("contents of " + exchange.getRequestURI().getPath()).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		files.start();
		String filesUrl = "http://127.0.0.1:" + files.getAddress().getPort();

		MainActivity.instance().getAdvertisingIdInfo(activity);
		// The flag string is empty until the worker stores "0" or "1", so a non-empty value means
		// the advertising read has finished.
		waitFor(() -> MainActivity.getAdvertisingLimitAdTracking().length() > 0);
		print("getAdvertisingId", MainActivity.getAdvertisingId());
		print("getAdvertisingLimitAdTracking", MainActivity.getAdvertisingLimitAdTracking());

		print("getConnectionType", MainActivity.getConnectionType(activity));
		print("getDeviceOsVersion", MainActivity.getDeviceOsVersion());
		print("getModel", MainActivity.getModel());
		print("getDeviceLanguage", MainActivity.getDeviceLanguage());
		// The operator name has to be set before getDeviceCarrier reads it.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Example Carrier");
		print("getDeviceCarrier", MainActivity.getDeviceCarrier(activity));
		print("getDeviceScreenHeight", MainActivity.instance().getDeviceScreenHeight(activity));
		print("getDeviceScreenWidth", MainActivity.instance().getDeviceScreenWidth(activity));
		print("getDeviceScreenDensity", MainActivity.instance().getDeviceScreenDensity(activity));
		print("getDefaultUserAgentString", MainActivity.getDefaultUserAgentString(activity));

		MainActivity.insertHeatmapPoint("Lobby", "0.1,1.2,-3.0", "1.5", activity);
		MainActivity.insertHeatmapPoint("Lobby", "0.4,1.1,-2.8", "2.0", activity);
		MainActivity.insertHeatmapPoint("Table", "2.0,0.9,-1.0", "7.25", activity);
		// The three points go out in one POST; heatmapBodies holds the body the server received.
		MainActivity.senDataToServer("example-app-key", activity);
		print("senDataToServer, body the server received", appData.heatmapBodies);

		MainActivity.instance().addToNotificationList("Pinball Pro", "com.example.pinballpro", "Flippers and ramps.", "id=com.example.pinballpro");
		MainActivity.instance().addToNotificationList("com.example.spacewalk", "id=com.example.spacewalk");
		shadowOf(activity).clearStartedServices(); // Robolectric lists the advertising-ID bind among them
		MainActivity.setNotification(activity);
		Intent started = shadowOf(activity).getNextStartedService();
		print("setNotification started", started.getComponent().getClassName());
		print("setNotification opened", shadowOf(activity).getNextStartedActivity().getDataString());
		// The service is built from the same intent setNotification started. vadrUrl must be
		// redirected before startCommand, which begins the work.
		ServiceController<NotificationIntentService> service = Robolectric.buildService(NotificationIntentService.class, started).create();
		service.get().vadrUrl = appData.url(AppDataServer.DETAILS_PATH);
		service.startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			print("notification", n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
		}

		// Only the started intent is read here; WebViewActivity itself is never launched.
		MainActivity.click(activity, filesUrl + "/ad.html");
		Intent web = shadowOf(activity).getNextStartedActivity();
		print("click opened", web.getComponent().getShortClassName() + " on " + web.getStringExtra("url"));

		// The video is saved under the URL's hashCode plus ".mp4", which the print below rebuilds.
		MainActivity.load2DVideo(filesUrl + "/ads/intro.mp4");
		CountDownLatch downloaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
		// The await result is ignored; if the wait times out, the run goes on and isAdLoaded shows
		// the outcome.
		downloaded.await(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		print("isAdLoaded", MainActivity.isAdLoaded() + ", file " + MainActivity.getFilePath((filesUrl + "/ads/intro.mp4").hashCode() + ".mp4"));

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 64x48 JPEG, so the printed size should read 64x48.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] png = MainActivity.getBitmap(jpeg.toByteArray());
		Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
		print("getBitmap", png.length + " bytes of PNG, " + decoded.getWidth() + "x" + decoded.getHeight());

		DeviceDownloadManager dm = new DeviceDownloadManager(activity);
		DownLoadCompleteReceiver.myDm = dm;
		File target = new File(activity.getExternalFilesDir(null), "level2.obb");
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse(filesUrl + "/files/level2.obb")).setDestinationUri(Uri.fromFile(target)));
		// Recording the id in these preferences is what lets the completion receiver post a
		// notification.
		activity.getSharedPreferences("VadrFileDownloader", Context.MODE_PRIVATE).edit().putLong(String.valueOf(id), id).commit();
		// The manager returns a Uri for the id once the download has finished.
		waitFor(() -> dm.getUriForDownloadedFile(id) != null);
		// Reads back the notification posted under id 12345.
		print("download complete", shadowOf(notifications).getNotification(12345).extras.getString(Notification.EXTRA_TITLE));

		LoadingBar bar = new LoadingBar();
		bar.onCreate(activity);
		// Eight progress values, one per frame named in the print line below.
		for (int progress : new int[] {2, 4, 8, 16, 32, 64, 128, 256}) {
			bar.Draw(new float[16], activity, progress);
		}
		print("LoadingBar", "drew frames loadingbar1 to loadingbar8");

		files.stop(0);
		appData.stop();
	}
}
