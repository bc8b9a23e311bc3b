/*
 * Runs a FileDownloadTask's DataCallback onSuccess with the task's file path.
 */
package com.lorrarex.doraemon.manager;

class CallbackNotifier implements Runnable {

    final FileDownloadTask  task;

    CallbackNotifier(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess(task.filePath);
    }
}
