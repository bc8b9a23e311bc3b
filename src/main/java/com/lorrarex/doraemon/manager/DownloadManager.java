/*
 * Starts file downloads and tracks those handled by the platform download service. Each download
 * overload hands a task to the shared thread pool, so the caller returns at once.
 * DownloadFileBroadcastReceiver follows downloads registered in downloadsById under their service
 * id: it queries the service for that id's status and calls the matching DownloadCallback method.
 * On success a MoveFileTask copies the file from the URL's cache path to the requested path. The
 * map is shared static state that the receiver and FinishNotifier both read and remove from.
 */
package com.lorrarex.doraemon.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.MD5Utils;
import com.lorrarex.doraemon.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    /**
     * Keyed by platform download id. An entry is removed when its download is cancelled, fails or
     * finishes, but only if it has a callback.
     */
    static Map<Long, DownloadData> downloadsById = new HashMap<Long, DownloadData>();


    /**
     * This overload takes a DownloadCallback and runs a StartDownloadTask on the thread pool; the
     * callback's type decides which overload is chosen.
     */
    public static void download(final String URL, final String path, DownloadCallback<String> downloadCallback) {
        ThreadPool.execute(new StartDownloadTask(path, URL, downloadCallback));
    }

    /**
     * This overload takes a DataCallback and runs a FileDownloadTask, which fetches the URL
     * straight into path.
     */
    public static void download(final String URL, final String path, final DataCallback<String> downloadCallback) {
        ThreadPool.execute(new FileDownloadTask(path, URL, downloadCallback));
    }


    /**
     * Returns the id of the first pending, paused or running download whose URI equals URL
     * exactly, or -1 if none matches. The status flags are OR-ed together because the filter takes
     * a bitmask. The cursor is closed on every path, including the early return.
     */
    public static long findDownloadId(android.app.DownloadManager downloadManager, String URL) {
        android.app.DownloadManager.Query downloadsQuery = new android.app.DownloadManager.Query();
        downloadsQuery.setFilterByStatus(android.app.DownloadManager.STATUS_PENDING | android.app.DownloadManager.STATUS_PAUSED |
                android.app.DownloadManager.STATUS_RUNNING);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(downloadsQuery);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor
                        .getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_URI))
                        .equals(URL))
                    return cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_ID));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return -1;
    }

    /**
     * The cache file is named by the MD5 of the URL inside FileUtils.cacheDir, so the same URL
     * always maps to the same file.
     */
    public static File getDownloadFile(String URL) {
        return new File(FileUtils.cacheDir, MD5Utils.md5(URL));
    }

    /**
     * Holds what a tracked download needs when it completes: the source URL, which locates its
     * cache file, the target path and an optional callback.
     */
    static final class DownloadData {

        private final String url;
        private final String path;
        private final DownloadCallback callback;

        public DownloadData(final String URL, final String path, final DownloadCallback callback) {
            this.url = URL;
            this.path = path;
            this.callback = callback;
        }

        public String getUrl() {
            return url;
        }

        public String getPath() {
            return path;
        }

        public DownloadCallback getCallback() {
            return callback;
        }
    }

    public static class DownloadFileBroadcastReceiver extends BroadcastReceiver {
        public DownloadFileBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is ignored unless -1 has been registered as a key.
            long downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadsById.containsKey(downloadId)) {
                android.app.DownloadManager.Query downloadsQuery = new android.app.DownloadManager.Query();
                downloadsQuery.setFilterById(downloadId);
                // Stays 0 when the query returns no row: the download was cancelled and removed.
                int status = 0;
                android.app.DownloadManager downloadManager = (android.app.DownloadManager) DoraemonApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(downloadsQuery);
                    if (cursor.moveToFirst()) status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                } finally {
                    if (cursor != null) cursor.close();
                }

                // Entries stay in the map for the pending, paused and running states, so later
                // broadcasts for the same id are still handled.
                DownloadData data = downloadsById.get(downloadId);
                switch (status) {
                    case 0:
                        if (data.getCallback() != null) {
                            data.getCallback().onCancel();
                            downloadsById.remove(downloadId);
                        }
                        break;
                    case android.app.DownloadManager.STATUS_SUCCESSFUL:
                        // The copy runs on the thread pool. The map entry is removed later, by
                        // FinishNotifier on the main thread.
                        ThreadPool.execute(new MoveFileTask(this, data, downloadId));
                        break;
                    case android.app.DownloadManager.STATUS_FAILED:
                        if(data.getCallback() != null) {
                            data.getCallback().onError();
                            downloadsById.remove(downloadId);
                        }
                        break;
                    case android.app.DownloadManager.STATUS_PENDING:
                        if(data.getCallback() != null){
                            data.getCallback().onStart();
                        }
                        break;
                    case android.app.DownloadManager.STATUS_PAUSED:
                        if(data.getCallback() != null){
                            data.getCallback().onPause();
                        }
                        break;
                    case android.app.DownloadManager.STATUS_RUNNING:
                        if (data.getCallback() != null) {
                            data.getCallback().onRunning();
                        }
                        break;
                }
            }
        }
    }


    /**
     * Sends a GET and returns the Content-Length of a 200 response. Any other status or an
     * IOException gives 0, and a response without the header gives -1 from getContentLength.
     * Identity encoding asks for an uncompressed body, so the length is that of the raw content.
     */
    static long getRemoteFileLength(String URL) {
        HttpURLConnection connection = null;
        URL url = null;
        try {
            long len = 0;
            url = new URL(URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                len = connection.getContentLength();
            }

            return len;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return 0;
    }


}
