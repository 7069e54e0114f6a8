/*
 * Background service that waits two seconds, then walks
 * MainActivity.NotificationHelper.interestedApps. For each package that is not installed, it posts
 * a notification inviting an install, and tapping it opens the market details page. Entries with
 * both a name and a description are used as given. For other entries, the title and description
 * are fetched as JSON from a server by package name. After a full pass the shared list is replaced
 * by an empty one.
 */
package com.evvelio.unitysdk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationIntentService extends IntentService {
	/**
	 * Delay in milliseconds before the list is read.
	 */
	private int THREAD_TIME = 2000;
	String vadrUrl = "https://www.appdata-host.example/getappdata/details/";

	public NotificationIntentService() {
		super("NotificationIntentService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			// Sleep for some time
			Thread.sleep(THREAD_TIME);

			// Entries are read by index on the service's worker thread. A package that is already
			// installed gets no notification.
			for (int i = 0; i < MainActivity.NotificationHelper.interestedApps
					.size(); i++) {
				String packageName = MainActivity.NotificationHelper.interestedApps
						.get(i).getPackageName();
				String appName = MainActivity.NotificationHelper.interestedApps
						.get(i).getAppName();
				String desc = MainActivity.NotificationHelper.interestedApps
						.get(i).getDescription();

				String details = MainActivity.NotificationHelper.interestedApps
						.get(i).getDetails();

				// Both branches use this as the tap target. details is appended unchanged as the
				// query string.
				String playStoreUrl = "market://details?" + details;

				if (!appInstalled(packageName)) {

					final Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(playStoreUrl));

					// An empty name or description sends the entry to the server lookup, which
					// overwrites both values.
					if (desc.length() > 0 && appName.length() > 0) {
						String title = "Install " + appName + " Now!";
						Notification.Builder mBuilder = new Notification.Builder(
								this);

						// The icon is looked up by name among the host package's drawables. A
						// missing resource yields id 0.
						mBuilder.setSmallIcon(getResources().getIdentifier(
								"app_icon", "drawable", getPackageName()));

						mBuilder.setContentTitle(title);

						mBuilder.setContentText(desc);

						TaskStackBuilder stackBuilder = TaskStackBuilder
								.create(this);

						// Adds the Intent that starts the Activity to the top
						// of
						// the stack
						stackBuilder.addNextIntent(myIntent);
						PendingIntent resultPendingIntent = stackBuilder
								.getPendingIntent(0,
										PendingIntent.FLAG_UPDATE_CURRENT);

						mBuilder.setContentIntent(resultPendingIntent);

						NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

						mBuilder.setAutoCancel(true);

						Uri alarmSound = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						mBuilder.setSound(alarmSound);

						// Waits 500 ms, vibrates 500 ms, and alternates like this for 3000 ms in
						// total.
						long[] pattern = { 500, 500, 500, 500, 500, 500 };

						mBuilder.setVibrate(pattern);
						// The id follows the package, so later runs keep other apps' notifications.
						mNotificationManager.notify(packageName.hashCode(), mBuilder.build());

					} else {
						// Get JSon details for app

						try {
							// The package name becomes the last path segment of the details url.
							final URL url = new URL(vadrUrl + packageName);
							final HttpURLConnection urlConnection = (HttpURLConnection) url
									.openConnection();
							try {
								final InputStream in = new BufferedInputStream(
										urlConnection.getInputStream());
								BufferedReader r = new BufferedReader(
										new InputStreamReader(in));

								StringBuilder total = new StringBuilder();

								String line;
								// readLine strips line endings, so a newline is added back after
								// each line.
								while ((line = r.readLine()) != null) {
									total.append(line).append('\n');
								}

								String json = total.toString();

								JSONObject appJson = new JSONObject(json);

								// getString throws if "title" or "description" is missing. The
								// catch below then logs it, and this app gets no notification.
								appName = appJson.getString("title");
								desc = appJson.getString("description");

								String title = "Install " + appName + " Now!";
								Notification.Builder mBuilder = new Notification.Builder(
										this);

								mBuilder.setSmallIcon(getResources()
										.getIdentifier("app_icon", "drawable",
												getPackageName()));

								mBuilder.setContentTitle(title);

								mBuilder.setContentText(desc);

								TaskStackBuilder stackBuilder = TaskStackBuilder
										.create(this);

								// Adds the Intent that starts the Activity to
								// the top of
								// the stack
								stackBuilder.addNextIntent(myIntent);
								PendingIntent resultPendingIntent = stackBuilder
										.getPendingIntent(
												0,
												PendingIntent.FLAG_UPDATE_CURRENT);

								mBuilder.setContentIntent(resultPendingIntent);

								NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

								mBuilder.setAutoCancel(true);

								Uri alarmSound = RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								mBuilder.setSound(alarmSound);

								long[] pattern = { 500, 500, 500, 500, 500, 500 };

								mBuilder.setVibrate(pattern);
								// The id follows the package, so later runs keep
								// other apps' notifications.
								mNotificationManager.notify(packageName.hashCode(), mBuilder.build());

							} catch (Exception e) {
								Log.e("error", "Some exception");
							} finally {
								// Disconnects whether the request succeeded or threw.
								urlConnection.disconnect();
							}

						} catch (Exception e) {
							// Catches failures in building the URL or opening the connection,
							// which happen before the inner try starts.
							Log.e("error", "Some exception");
						}

					}

				}
			}

			// Reached only after a full pass. An interrupt during the sleep skips this and leaves
			// the list unchanged.
			MainActivity.NotificationHelper.interestedApps = new ArrayList<MainActivity.App>();

		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared when it threw.
			Thread.currentThread().interrupt();
		}

	}

	/**
	 * Returns true when the package manager finds the package. NameNotFoundException means it is
	 * not installed.
	 */
	boolean appInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

}
