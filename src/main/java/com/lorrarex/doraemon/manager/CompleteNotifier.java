/*
 * Reports a StartDownloadTask's file path to its callback's onSuccess, and does nothing when the
 * task has no callback.
 */
package com.lorrarex.doraemon.manager;

class CompleteNotifier implements Runnable {
    final StartDownloadTask task;

    CompleteNotifier(StartDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onSuccess(task.filePath);
        }
    }
}
