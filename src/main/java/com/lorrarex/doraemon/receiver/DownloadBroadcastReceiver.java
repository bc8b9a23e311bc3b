/*
 * Starts the package installer for the downloaded app update when a DownloadManager broadcast
 * carries the download id that Config stored.
 */
package com.lorrarex.doraemon.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lorrarex.doraemon.util.Config;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    public DownloadBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is missing, the default -1 matches only if Config also holds -1. Any
        // other id that differs from the stored one is ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long enqueue = Config.getDownloadApkId();
        if (enqueue == downloadId) {
            installApk(context);
        }
    }

    public void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context of a receiver is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The path is fixed, so the download must be saved at exactly this location for the
        // installer to find it.
        String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/blink_doraemon/apks/doraemon.apk";
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
