package com.lorrarex.doraemon.log;

import java.util.TimerTask;

/**
 * 定时触发日志上传的任务
 */
class UploadLogsTask extends TimerTask {
    LogManager manager;

    @Override
    public void run() {
        // Runs on the timer thread, so uploadLogs proceeds without the executor hop.
        manager.uploadLogs();
    }
}
