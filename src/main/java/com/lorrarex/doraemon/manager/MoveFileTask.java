/*
 * Moves a finished download from its URL-based cache file to the requested path on a worker
 * thread. It then posts a FinishNotifier to the main looper to report success.
 */
package com.lorrarex.doraemon.manager;

import android.os.Handler;
import android.os.Looper;

import com.lorrarex.doraemon.util.FileUtils;

import java.io.File;

class MoveFileTask implements Runnable {

    final DownloadManager.DownloadFileBroadcastReceiver receiver;
    final DownloadManager.DownloadData data;
    final long downloadId;

    MoveFileTask(DownloadManager.DownloadFileBroadcastReceiver receiver, DownloadManager.DownloadData data, long downloadId) {
        this.receiver = receiver;
        this.data = data;
        this.downloadId = downloadId;
    }

    @Override
    public void run() {
        // An existing file at the target is removed before copying, and the cache file is deleted
        // once the copy call returns.
        if (new File(data.getPath()).isFile()) new File(data.getPath()).delete();
        FileUtils.copyFile(DownloadManager.getDownloadFile(data.getUrl()).getAbsolutePath(), data.getPath());
        DownloadManager.getDownloadFile(data.getUrl()).delete();
        new Handler(Looper.getMainLooper()).post(new FinishNotifier(MoveFileTask.this));
    }
}
