package com.lorrarex.doraemon.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorrarex.doraemon.DoraemonApplication;

import java.io.File;

/**
 * Runs on the thread pool. Either reports the existing file at once or hands the URL to the system
 * download service.
 */
final class StartDownloadTask implements Runnable {

    final String filePath;
    final String url;
    final DownloadCallback callback;

    StartDownloadTask(String filePath, String url, DownloadCallback callback) {
        this.filePath = filePath;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        long fileLength = 0;
        // A missing path or a directory counts as length 0.
        if (file.isFile()) {
            fileLength = file.length();
        }

        long remoteLength = 0;
        try {
            remoteLength = DownloadManager.getRemoteFileLength(url);
            // Equal sizes mean the local file is taken as current, e.g. 2048 local and 2048
            // remote. A remote length of 0 or -1 also reports success without downloading.
            if (fileLength == remoteLength || remoteLength <= 0) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new CompleteNotifier(this));
            }else {
                android.app.DownloadManager downloadManager = (android.app.DownloadManager) DoraemonApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
                /* check if the file is already being downloaded */
                long downloadId = DownloadManager.findDownloadId(downloadManager, url);
                // An existing id is reused, and put replaces any earlier registration for it.
                if (downloadId < 0) {
                    android.app.DownloadManager.Request downloadRequest = new android.app.DownloadManager.Request(Uri.parse(url));
                    // Wi-Fi only, with no visible notification.
                    downloadRequest.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI);
                    downloadRequest.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_HIDDEN);
                    downloadRequest.setDestinationUri(Uri.fromFile(DownloadManager.getDownloadFile(url)));
                    downloadId = downloadManager.enqueue(downloadRequest);
                }
                // Registered only after the id is known, because the receiver looks entries up by
                // id.
                synchronized (DownloadManager.downloadsById) {
                    DownloadManager.downloadsById.put(downloadId, new DownloadManager.DownloadData(url, filePath, callback));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
