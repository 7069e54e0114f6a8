/*
 * Turns a finished DownloadManager download into a notification whose tap opens a chooser for the
 * downloaded file. onReceive acts only on the completion broadcast, and only when the download's
 * id was recorded earlier in the "VadrFileDownloader" preferences. It then asks the shared static
 * myDm for the file's URI and takes the name from the URI's last path segment for file URIs, or
 * from the media TITLE column for content URIs.
 */
package com.evvelio.unitysdk;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class DownLoadCompleteReceiver extends BroadcastReceiver {

    /**
     * Must hold a DownloadManager before a recorded download completes, because onReceive calls it
     * without a null check.
     */
    public static DownloadManager myDm = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            SharedPreferences sharedPrefs = context.getSharedPreferences("VadrFileDownloader", Context.MODE_PRIVATE);
            // The preference key is the broadcast's id as a decimal string, so download 42 is
            // looked up under "42"; a broadcast without the extra gives id 0 and key "0". The
            // stored long, not the broadcast id, is what myDm is queried with, and -1 marks
            // downloads this receiver ignores.
            long recordedId = sharedPrefs.getLong(String.valueOf(downloadId), -1);
            if (recordedId != -1) {
                Uri uri = DownLoadCompleteReceiver.myDm.getUriForDownloadedFile(recordedId);
                // A failed or cancelled download has no file, so there is nothing to notify.
                if (uri == null) {
                    return;
                }
                DownLoadCompleteReceiver.myDm.getMimeTypeForDownloadedFile(recordedId);
                // Stays empty when the scheme is neither file nor content, or when the content
                // query returns no row, giving the title " downloaded".
                String fileName = "";
                String scheme = uri.getScheme();
                if (scheme.equals("file")) {
                    fileName = uri.getLastPathSegment();
                } else if (scheme.equals("content")) {
                    String[] projection = {MediaStore.MediaColumns.TITLE};
                    ContentResolver cr = context.getContentResolver();
                    Cursor metaCursor = cr.query(uri, projection, null, null, null);
                    if (metaCursor != null) {
                        try {
                            if (metaCursor.getCount() != 0) {
                                int titleColumn = metaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
                                metaCursor.moveToFirst();
                                fileName = metaCursor.getString(titleColumn);
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if the TITLE column
                            // is missing and getColumnIndexOrThrow throws.
                            metaCursor.close();
                        }
                    }
                }
                Notification.Builder mBuilder = new Notification.Builder(context);
                mBuilder.setSmallIcon(context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()));
                mBuilder.setContentTitle(fileName + " downloaded");
                mBuilder.setContentText("Your file has been downloaded. Click to open");
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Create an Intent using which the user can select of the preloaded file browser app on the device
                Intent fileCheckerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileCheckerIntent.setDataAndType(uri, "*/*");
                // Pop Up app selection on the device
                Intent launchChooserIntent = Intent.createChooser(fileCheckerIntent, "Open Folder");
                stackBuilder.addNextIntent(launchChooserIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every download share one
                // PendingIntent, whose extras are replaced by the newest chooser intent each time.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // automatically cancels the notification when the user taps it.
                mBuilder.setAutoCancel(true);
                // The fixed id means each download replaces the previous notification.
                mNotificationManager.notify(12345, mBuilder.build());
            }
        }
    }
}
