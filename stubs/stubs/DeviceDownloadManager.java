package stubs;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the device's download manager, where Robolectric's cannot answer a download's type:
 * enqueue fetches the request's url to its destination file on a worker thread, then broadcasts
 * ACTION_DOWNLOAD_COMPLETE with the download's id on the main thread, as a device does for a
 * finished or failed download. A finished download's file Uri and type (the request's, else the
 * server's) are answered; a failed one's are null.
 */
public class DeviceDownloadManager extends DownloadManager {

	private final Context context;
	private final AtomicLong nextId = new AtomicLong(1);
	private final Map<Long, Uri> files = Collections.synchronizedMap(new HashMap<Long, Uri>());
	private final Map<Long, String> types = Collections.synchronizedMap(new HashMap<Long, String>());

	public DeviceDownloadManager(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public long enqueue(Request request) {
		final long id = nextId.getAndIncrement();
		final Uri source = field(request, "mUri");
		final Uri destination = field(request, "mDestinationUri");
		final String type = field(request, "mMimeType");
		new Thread(() -> {
			try {
				URLConnection connection = new URL(source.toString()).openConnection();
				try (InputStream in = connection.getInputStream()) {
					Files.copy(in, new File(destination.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				types.put(id, type != null ? type : connection.getContentType());
				files.put(id, destination);
			} catch (IOException e) {
				Log.e("DeviceDownloadManager", "download " + id + " failed", e);
			}
			new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(
					new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id)));
		}).start();
		return id;
	}

	@Override
	public Uri getUriForDownloadedFile(long id) {
		return files.get(id);
	}

	@Override
	public String getMimeTypeForDownloadedFile(long id) {
		return types.get(id);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Request request, String name) {
		try {
			Field field = Request.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(request);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
