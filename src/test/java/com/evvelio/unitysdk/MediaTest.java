/*
 * Tests video-ad download, JPEG-to-PNG conversion, download-complete notifications and loading-bar
 * drawing, with files served by a loopback HTTP server. Every path gets the VIDEO bytes as
 * video/mp4; paths containing "broken" are cut off after the first write. load2DVideo runs on
 * AsyncTask's serial executor. The tests therefore wait on that executor and then drain the main
 * looper, so onPostExecute has run before they assert. setUp resets percentDownload and the static
 * downloadedFiles map, since both carry over between tests.
 */
package com.evvelio.unitysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.EasyMovieTexture.EasyMovieTexture;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.DeviceDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * The content never matters; downloads are only compared byte for byte with it.
	 */
	private static final byte[] VIDEO = "not really a video, but bytes all the same".getBytes();

	private Activity activity;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		MainActivity.percentDownload = 0;
		EasyMovieTexture.DownloadedFile.downloadedFiles.clear();
		// Port 0 lets the system choose a free port, which url() reads back from the server's
		// address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// "broken" files break off in the middle of the body.
			boolean broken = exchange.getRequestURI().getPath().contains("broken");
			exchange.getResponseHeaders().set("Content-Type", "video/mp4");
			// A length of 0 makes the server use chunked encoding. Throwing after the first write
			// ends the exchange before the final chunk, so the client read fails partway.
			exchange.sendResponseHeaders(200, broken ? 0 : VIDEO.length);
			OutputStream body = exchange.getResponseBody();
			body.write(VIDEO);
			body.flush();
			if (broken) {
				throw new RuntimeException("connection lost");
			}
			body.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Waits for the download task queued before it, then runs its onPostExecute. */
	private static void finishDownloadTask() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in submission order, so countDown runs only
		// after the queued download's background work has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoAdIsDownloadedAndOldFilesAreCleared() throws Exception {
		// Three old videos, both on disk and in downloadedFiles. After the new download, each of
		// them is expected to be gone, leaving one file and one map entry.
		new File(MainActivity.getFilePathVideo()).mkdirs();
		for (String old : new String[] {"111", "222", "333"}) {
			Files.write(new File(MainActivity.getFilePath(old + ".mp4")).toPath(), VIDEO);
			EasyMovieTexture.DownloadedFile.downloadedFiles.put(old, "1");
		}
		String url = url("/ads/intro.mp4");

		MainActivity.load2DVideo(url);
		finishDownloadTask();

		assertTrue(MainActivity.isAdLoaded());
		// The saved file is named after url.hashCode() plus ".mp4", and the map key is that hash
		// as a string.
		assertArrayEquals(VIDEO, Files.readAllBytes(new File(MainActivity.getFilePath(url.hashCode() + ".mp4")).toPath()));
		assertEquals("1", EasyMovieTexture.DownloadedFile.downloadedFiles.get("" + url.hashCode()));
		assertEquals(1, EasyMovieTexture.DownloadedFile.downloadedFiles.size());
		assertEquals(1, new File(MainActivity.getFilePathVideo()).list().length);
	}

	@Test
	public void failedVideoDownloadLeavesNoPartialFile() throws Exception {
		String url = url("/ads/broken.mp4");

		MainActivity.load2DVideo(url);
		finishDownloadTask();

		assertFalse(MainActivity.isAdLoaded());
		// A cut-off download leaves no file, no map entry and isAdLoaded false.
		assertFalse(new File(MainActivity.getFilePath(url.hashCode() + ".mp4")).exists());
		assertFalse(EasyMovieTexture.DownloadedFile.downloadedFiles.containsKey("" + url.hashCode()));
	}

	@Test
	public void getBitmapTurnsAJpegIntoAPngOfTheSameSize() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40x30 JPEG goes in. The result must start with the PNG signature bytes and decode back
		// to 40x30.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

		byte[] png = MainActivity.getBitmap(jpeg.toByteArray());

		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
		Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(40, decoded.getWidth());
		assertEquals(30, decoded.getHeight());
	}

	/** Enqueues a download of path as the game's script does and waits until the device ends it. */
	private long download(DownloadManager dm, String path, boolean record) throws InterruptedException {
		// The file is saved under the path's last segment in the app's external files directory.
		File target = new File(activity.getExternalFilesDir(null), Uri.parse(path).getLastPathSegment());
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse(url(path))).setDestinationUri(Uri.fromFile(target)));
		// Recording the id in the "VadrFileDownloader" preferences is what the tests below tie to
		// whether a notification appears.
		if (record) {
			activity.getSharedPreferences("VadrFileDownloader", Context.MODE_PRIVATE).edit()
					.putLong(String.valueOf(id), id).commit();
		}
		// Polls up to 200 times 50 ms, 10 seconds, until the main looper has work queued, then
		// runs it so the completion broadcast is delivered.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	@Test
	public void recordedDownloadIsNotifiedWhenComplete() throws Exception {
		DeviceDownloadManager dm = new DeviceDownloadManager(activity);
		// The receiver reads this static field, so it has to be set before any download completes.
		DownLoadCompleteReceiver.myDm = dm;
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		download(dm, "/files/level1.obb", false);
		// Not recorded: no notification, even though the download succeeded.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		download(dm, "/files/broken.obb", true);
		// Recorded but cut off: still no notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		download(dm, "/files/level2.obb", true);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		// Only a recorded download that succeeds posts one, titled with the file name.
		assertEquals("level2.obb downloaded", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void loadingBarDrawsEachQuadAndFrame() {
		LoadingBar bar = new LoadingBar();
		// onCreate loads what Draw uses, so it must come first.
		bar.onCreate(activity);
		float[] mvp = new float[16];
		// 2, 3, 5 and 7 pick the four quads; 2 also picks the first frame and 256 the last.
		for (int progress : new int[] {2, 3, 5, 7, 256}) {
			// No assertion follows; the test passes if every Draw call returns without throwing.
			bar.Draw(mvp, activity, progress);
		}
	}
}
