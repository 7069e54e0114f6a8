/*
 * Extends the Unity player activity with public methods that report device details, the
 * advertising id and the browser user agent, store and upload heatmap points, open ad links and
 * app-store pages, and download video files to external storage. Static fields carry state between
 * calls. The advertising id fields are filled by a background thread and read later.
 * NotificationHelper.interestedApps is filled by addToNotificationList and read by setNotification
 * and NotificationIntentService. percentDownload is reset by load2DVideo and set to 100 by a
 * finished download task. The heatmap store is opened before and closed after each insert or
 * upload.
 */
package com.evvelio.unitysdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.EasyMovieTexture.EasyMovieTexture;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	public Context context;
	public static boolean adComplete = false;
	/**
	 * Created on the first heatmap call, with that call's activity as its context, and reused
	 * afterwards.
	 */
	static HeatMapData heatmap;
	public static MainActivity instance;
	/**
	 * Empty until the background lookup in getAdvertisingIdInfo succeeds. A failed lookup leaves
	 * the previous value.
	 */
	public static String googleAdvertiserId = "";
	/**
	 * "1" when the user has limited ad tracking, "0" otherwise, and empty until the lookup
	 * completes.
	 */
	public static String googleLimitAdTracking = "";
	/**
	 * Largest number of stored points that one senDataToServer call reads and posts.
	 */
	public static int LIMIT = 20;
	public static String heatmapUrl = "https://www.appdata-host.example/heatmap/";
    /**
     * load2DVideo resets this to 0, and a successful DownloadFileFromURL task sets it to 100.
     * isAdLoaded tests for exactly 100.
     */
    public static int percentDownload;

    /**
     * State shared with NotificationIntentService: the apps to promote and a flag that gates
     * setNotification.
     */
    public static class NotificationHelper {

		public static ArrayList<App> interestedApps = new ArrayList<App>();
		/**
		 * Starts true. click clears it, and setNotification acts only while it is true.
		 */
		public static boolean isPause = true;
	}

	/**
	 * Keeps the API 17 call in its own class, which getDefaultUserAgentString reaches only after
	 * checking the SDK level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	static class NewApiWrapper {
		static String getDefaultUserAgent(Context context) {
			return WebSettings.getDefaultUserAgent(context);
		}
	}

	public MainActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Returns the stored instance, or builds one with the plain constructor when none is stored.
	 * Its context field stays null until setContext is called.
	 */
	public static MainActivity instance() {
		if (instance == null) {
			instance = new MainActivity();

		}

		return instance;
	}

	public void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * An app to promote. The two-argument constructor leaves the name and description empty, which
	 * makes NotificationIntentService fetch them from its server.
	 */
	public class App {

		String appName = "";
		String packageName = "";
		String description = "";
		String details = "";

		public App(String name, String pack, String desc, String details) {
			appName = name;
			packageName = pack;
			description = desc;
			this.details = details;

		}

		public App(String pack, String details) {
			packageName = pack;
			this.details = details;
			description = "";
			appName = "";

		}

		public void setAppName(String name) {
			appName = name;

		}

		public void setDescription(String desc) {
			description = desc;

		}

		public String getDescription() {
			return description;

		}

		public void setPackageName(String name) {
			packageName = name;

		}

		public void setDetails(String name) {
			details = name;

		}

		public String getAppName() {
			return appName;

		}

		public String getPackageName() {
			return packageName;

		}

		public String getDetails() {
			return details;

		}
	}

	/**
	 * Starts the lookup on a new thread and returns at once. Until that thread finishes,
	 * getAdvertisingId and getAdvertisingLimitAdTracking return their old values, which start as
	 * empty strings. Exceptions are only printed.
	 */
	public void getAdvertisingIdInfo(Activity context) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					AdvertisingIdClientInfo.AdInfo adInfo = AdvertisingIdClientInfo.getAdvertisingIdInfo(context);
					googleAdvertiserId = adInfo.getId();
					if (adInfo.isLimitAdTrackingEnabled()) {
						googleLimitAdTracking = "1";
					} else {
						googleLimitAdTracking = "0";
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public static String getAdvertisingId() {
		return googleAdvertiserId;
	}

	public static String getAdvertisingLimitAdTracking() {

		return googleLimitAdTracking;

	}

	public static String getConnectionType(Activity context) {
		return Connectivity.getConnectionType(context);
	}

	public static String getDeviceOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDeviceLanguage() {
		// Returns the language's name, not a code, written in the default locale itself, for
		// example "Deutsch" for a German locale.
		return Locale.getDefault().getDisplayLanguage();
	}

	public static String getDeviceCarrier(Activity context) {

		TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}
	
	/**
	 * Returns the default display's height in pixels as a string. The width and density methods
	 * below differ only in which DisplayMetrics field they read.
	 */
	public String getDeviceScreenHeight(Activity context) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		return String.valueOf(displaymetrics.heightPixels);
	}

	public String getDeviceScreenWidth(Activity context) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		return String.valueOf(displaymetrics.widthPixels);
	}

	public String getDeviceScreenDensity(Activity context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		return String.valueOf(displaymetrics.densityDpi);
	}

	/**
	 * On API 17 and up this asks the platform directly. Below that, it builds a WebSettings
	 * through its (Context, WebView) constructor by reflection. If that throws, it reads the value
	 * from a newly created WebView.
	 */
	public static String getDefaultUserAgentString(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return NewApiWrapper.getDefaultUserAgent(context);
		}

		try {
			Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
			constructor.setAccessible(true);
			try {
				WebSettings settings = constructor.newInstance(context, null);
				return settings.getUserAgentString();
			} finally {
				// Restores the accessibility flag whether or not newInstance throws.
				constructor.setAccessible(false);
			}
		} catch (Exception e) {
			return new WebView(context).getSettings().getUserAgentString();
		}
	}

	/**
	 * Opens the store, creating it on first use, adds one point and closes it again. open's return
	 * value replaces the field only when the store is created; later calls ignore it.
	 */
	public static void insertHeatmapPoint(String scene, String point,String time, Activity root) {

		if (heatmap == null) {
			heatmap = new HeatMapData();
			heatmap.setContext(root);
			heatmap = heatmap.open();
		} else {
			heatmap.open();
		}

		heatmap.insertPoint(scene, point, time);
		heatmap.close();

	}

	/**
	 * Reads at most LIMIT points and groups each run of consecutive points with the same scene
	 * into one scene entry. Example: scenes A, A, B, A give three entries A[2], B[1], A[1]. A
	 * scene that reappears later is not merged with its earlier run. The batch is posted to
	 * heatmapUrl; a failed post is logged, and the points stay stored either way.
	 */
	public static void senDataToServer(String appKey, Activity root) throws JSONException {

		if (heatmap == null) {
			heatmap = new HeatMapData();
			heatmap.setContext(root);
			heatmap = heatmap.open();
		} else {
			heatmap.open();
		}
		// Starts empty, so the first point opens a new scene entry. A point whose scene is itself
		// empty matches the current value, so it joins the open entry instead. If it is the first
		// point, that entry has no name.
		String prevScene = "";

		ArrayList<HeatmapPoint> data = heatmap.getPoints(LIMIT);

		if (data.size() > 0) {

			JSONObject parentJson = new JSONObject();
			parentJson.put("Application", appKey);
			JSONArray scenesArray = new JSONArray();
			JSONObject scenesObject = new JSONObject();
			JSONArray pointsArray = new JSONArray();

			for (int i = 0; i < data.size(); i++) {
				String scene = data.get(i).getScene();
				if (!scene.equals(prevScene)) {
					// Adds the finished run before starting the next one. This is skipped for the
					// first point, since no run is open yet.
					if (prevScene.length() > 0) {

						scenesObject.put("Points", pointsArray);
						scenesArray.put(scenesObject);
					}
					scenesObject = new JSONObject();
					pointsArray = new JSONArray();
					scenesObject.put("name", scene);

				}
				JSONObject pointObj = new JSONObject();
				pointObj.put("point", data.get(i).getPoint());
				pointObj.put("time", data.get(i).getTime());
				pointsArray.put(pointObj);

				prevScene = data.get(i).getScene();

			}
			// The loop never adds the last run, so it is added here.
			scenesObject.put("Points", pointsArray);
			scenesArray.put(scenesObject);
			parentJson.put("Scenes", scenesArray);

			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(heatmapUrl).openConnection();
				try {
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream body = connection.getOutputStream();
					body.write(parentJson.toString().getBytes("UTF-8"));
					body.close();
					// Only a status outside 200-299 is logged. Example: 404 / 100 = 4, so it is
					// logged, while 204 / 100 = 2 passes.
					if (connection.getResponseCode() / 100 != 2) {
						Log.e("error", "Some exception");
					}
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				Log.e("error", "Some exception");
			}

		}

		// Also reached when no points were read, so the open above is paired with this close.
		heatmap.close();

	}

	/**
	 * Clearing isPause first makes later setNotification calls do nothing.
	 */
	public static void click(Activity root, String url) {
		NotificationHelper.isPause=false;
		Intent in = new Intent(root, WebViewActivity.class);
		in.putExtra("url", url);
		root.startActivity(in);
	}

	/**
	 * Appends to the shared list without checking for duplicates. NotificationIntentService visits
	 * every entry, including duplicates.
	 */
	public void addToNotificationList(String app, String pack, String desc,
			String details) {

		App newApp = new App(app, pack, desc, details);

		NotificationHelper.interestedApps.add(newApp);

	}

	public void addToNotificationList(String pack, String details) {

		App newApp = new App(pack, details);

		NotificationHelper.interestedApps.add(newApp);

	}

	/**
	 * Decodes any image format BitmapFactory reads and re-encodes it as PNG. PNG is lossless, so
	 * the quality value 100 has no effect. Bytes that do not decode make decodeByteArray return
	 * null, and compress then throws.
	 */
	public static byte[] getBitmap(byte[] pix) {

		Bitmap bitmap = BitmapFactory.decodeByteArray(pix, 0, pix.length);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

		return stream.toByteArray();
	}

	/**
	 * Runs only while isPause is true. It starts NotificationIntentService, which posts its
	 * notifications after a delay. If the list is not empty, it also opens the store page of the
	 * last-added app straight away.
	 */
	public static void setNotification(Activity root) {


		if (NotificationHelper.isPause) {
			Intent intent = new Intent(root, NotificationIntentService.class);
			root.startService(intent);

			if (NotificationHelper.interestedApps.size() > 0) {
				String details = NotificationHelper.interestedApps.get(NotificationHelper.interestedApps.size() - 1).getDetails();

				try {
					// The market: scheme is tried first. If no activity handles it, the same query
					// is sent to the Play web page below.
					Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + details));
					// setFlags replaces any existing flags with TASK_ON_HOME, so back from the
					// store returns to the home screen. NEW_TASK is then added, which starting an
					// activity with these flags requires.
					storeIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					root.startActivity(storeIntent);
				} catch (ActivityNotFoundException anfe) {
					Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + details));
					storeIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					root.startActivity(storeIntent);
				}
			}
		}

	}

	public static boolean isAdComplete() {
		return adComplete;

	}
    /**
     * Copies the url in argument 0 to the file path in argument 1. It returns the url on success.
     * On failure it deletes any partial file and returns null.
     */
    static class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();


                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(connection.getInputStream(), 8192);

                // Output stream to write file
                output = new FileOutputStream(f_url[1]);

                // Copies 1 KB chunks until read returns -1 at the end of the stream.
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // Returns the url, not the path, because onPostExecute keys downloadedFiles by the
                // url's hash.
                return f_url[0];

            } catch (Exception e) {
				// A failure in the loop skips the closes above, so the streams are closed here.
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (Exception closeFailure) {
				}
				File file= new File(f_url[1]);
				if(file.exists()){
					file.delete();
				}
                Log.e("jordan_Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * Marks the downloaded url as available
         **/
        @Override
        protected void onPostExecute(String file_url) {

            // Runs on the UI thread. The key is the url's hashCode as a decimal string, the same
            // as the file-name stem built by load2DVideo. Example: a hash of -12345 gives the key
            // "-12345" and a file named "-12345.mp4".
            if(file_url != null) {
                if (!EasyMovieTexture.DownloadedFile.downloadedFiles.containsKey("" + file_url.hashCode())) {
                    EasyMovieTexture.DownloadedFile.downloadedFiles.put("" + file_url.hashCode(), "1");
                }
                percentDownload = 100;
            }

        }

    }
/**
 * Names each video by the url's hash plus the text after the url's last dot. If the folder holds
 * more than two files, it deletes every file except this url's and drops their keys. It then
 * starts a download if this url's file is absent, or marks the url as downloaded if the file is
 * present.
 */
public static void load2DVideo(String url){
	percentDownload =0;
	boolean isDirectoryCreated = true;
	File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "vadrVideoAds");
	if (!folder.exists()) {
		isDirectoryCreated = folder.mkdir();
	}

	if(isDirectoryCreated) {
		File[] files = folder.listFiles();
		String[] parts = url.split("\\.");
		String type =  parts[parts.length - 1];
		String filename = url.hashCode()+"."+type;
		// Pruning starts at three files. With one or two files, older videos stay on disk.
		if(files.length>2){
			for(int loop =0;loop<files.length;loop++){
				if(!files[loop].getName().equals(filename)){
					files[loop].delete();
					String[] filePart = files[loop].getName().split("\\.");
					// the part before the extension is the url hash used as key
					String fileName = filePart[0];
					if (EasyMovieTexture.DownloadedFile.downloadedFiles.containsKey(fileName)) {
							EasyMovieTexture.DownloadedFile.downloadedFiles.remove(fileName);
					}
				}
			}
		}
// Only when this file is absent is a download task started. Otherwise the url is marked as
// downloaded and percentDownload stays at the 0 set above.
File file = new File(getFilePath(filename));
		if(!file.exists()){
			new DownloadFileFromURL().execute(url,getFilePath(filename));
		}else{

			if (!EasyMovieTexture.DownloadedFile.downloadedFiles.containsKey("" + url.hashCode())) {
				EasyMovieTexture.DownloadedFile.downloadedFiles.put("" + url.hashCode(), "1");
			}
		}
	}


}
	/**
	 * Resolves name inside the same folder that load2DVideo creates.
	 */
	public static String getFilePath(String name) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "vadrVideoAds/"+name);
		return file.getAbsolutePath();
	}
	/**
	 * Returns the same folder as a path string ending in "/".
	 */
	public static String getFilePathVideo() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()+ "/vadrVideoAds/";
		return path;
	}

	/**
	 * Reports whether percentDownload has reached 100 since the last load2DVideo reset.
	 */
	public static boolean isAdLoaded() {
		if(percentDownload ==100){
			return true;
		}else {
			return false;
		}
	}


}
