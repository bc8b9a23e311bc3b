/*
 * Uploads stored log rows in small batches. start schedules UploadLogsTask on a daemon Timer that
 * calls uploadLogs every 30 seconds; uploadLogs moves itself off the main thread, returns early
 * unless Wi-Fi is connected, then sends each of up to ten rows with device and app details through
 * DataClient. Each send's callback deletes the row on success and, on failure, either bumps its
 * retry count or deletes it, so a row is dropped after its fourth failed attempt.
 */
package com.lorrarex.doraemon.log;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.PutCallback;
import com.lorrarex.doraemon.api.model.request.LogRequest;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.db.greendao.Log;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.NetworkUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogManager {

    private static final Long flushIntervalMillis = 30 * 1000L;

    private ExecutorService executor;

    LogDatabase logDatabase;

    public LogManager(LogDatabase logDatabase) {
        this.logDatabase = logDatabase;
        // One worker thread, so uploads handed over from the main thread run one after another.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Uploads the stored logs every flushIntervalMillis, on a timer thread.
     */
    public void start() {
        UploadLogsTask task = new UploadLogsTask();
        task.manager = this;
        // The first upload runs 30 s after start; the daemon timer thread does not keep the
        // process alive, and each call to start adds another timer.
        new Timer("log-upload", true).schedule(task, flushIntervalMillis, flushIntervalMillis);
    }

    /**
     * Synchronized so the timer thread and the executor thread never run the body at the same
     * time.
     */
    final synchronized void uploadLogs() {

        // On the main thread the call only queues itself on the executor, where this check is
        // false and the body runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    uploadLogs();
                }
            });
            return;
        }

        // Without Wi-Fi nothing is read, so rows wait for a later tick.
        if (!NetworkUtils.isWifiConnected(DoraemonApplication.getContext())) {
            return;
        }

        String versionName = "";
        try {
            PackageInfo packageInfo = DoraemonApplication.getContext().getPackageManager()
                    .getPackageInfo(DoraemonApplication.getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without the app's version, no row is sent on this pass.
            return;
        }

        // Ten rows per pass: 25 stored rows need at least three passes, even when every send
        // succeeds.
        List<Log> logs = logDatabase.loadLogs(10);
        for (final Log log : logs) {
            // The detail column is parsed as JSON with the fields event and content.
            LogItem item = LogItem.fromJson(log.getDetail());
            DataClient.sendLog(LogRequest.newBuilder()
                            .setChannel(Config.getChannel())
                            .setUdid(UDIDUtils.getUDID())
                            .setDeviceName(Build.DEVICE)
                            .setDeviceVersion(String.valueOf(Build.VERSION.SDK_INT))
                            .setClientVersion(versionName)
                            .setEvent(item.event)
                            .setContent(item.content)
                            .build(),
                    new PutCallback() {
                        @Override
                        public void onSuccess() {
                            logDatabase.deleteLog(log.getId());
                        }

                        @Override
                        public void onFailure(FailResponse error) {
                            // The check uses the count read when the row was loaded: 0, 1 and 2
                            // are incremented, and a row already at 3 is deleted.
                            if (log.getRetryTimes() < 3) {
                                logDatabase.increaseRetryCount(log.getId());
                            } else {
                                logDatabase.deleteLog(log.getId());
                            }
                        }
                    });
        }

    }

    /**
     * Gson reads and writes the private final fields by name, so the stored JSON keys are event
     * and content.
     */
    private static final class LogItem implements Serializable {
        private static final long serialVersionUID = 3879075295865524260L;

        private final String event;
        private final String content;

        private LogItem(String event, String content) {
            this.event = event;
            this.content = content;
        }

        private LogItem(String event, Object jsonObject) {
            this.event = event;
            Gson gson = new Gson();
            // This constructor stores an arbitrary object's JSON text as the content.
            this.content = gson.toJson(jsonObject);
        }

        private String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public static LogItem fromJson(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, LogItem.class);
        }
    }

    /**
     * 定时触发日志上传的任务
     */
    private static class UploadLogsTask extends TimerTask {
        /**
         * Must be set before the task is scheduled, as start does.
         */
        LogManager manager;

        @Override
        public void run() {
            manager.uploadLogs();
        }
    }

}
