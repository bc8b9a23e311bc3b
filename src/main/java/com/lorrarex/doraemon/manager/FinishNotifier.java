/*
 * Runs on the main thread after a move. It removes the download from downloadsById and reports the
 * target path, but only when a callback exists.
 */
package com.lorrarex.doraemon.manager;

class FinishNotifier implements Runnable {
    final MoveFileTask task;

    FinishNotifier(MoveFileTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.data.getCallback() != null) {
            DownloadManager.downloadsById.remove(task.downloadId);
            task.data.getCallback().onSuccess(task.data.getPath());
        }
    }
}
