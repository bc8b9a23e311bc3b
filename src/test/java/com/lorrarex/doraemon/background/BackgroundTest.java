/*
 * Exercises the app's background paths inside Robolectric: uploading stored logs to the backend,
 * writing a crash file from an uncaught exception, opening the installer when the upgrade download
 * completes, and handling WeChat's get and show commands. The log test sets the backend's failing
 * flag and reads its received logs, and it clears the flag in a finally block so later tests start
 * with a working server. Private members are reached by reflection, to run an upload at once and
 * to find the crash folder.
 */
package com.lorrarex.doraemon.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.activity.ActivateActivity;
import com.lorrarex.doraemon.db.DatabaseManager;
import com.lorrarex.doraemon.db.greendao.Log;
import com.lorrarex.doraemon.db.greendao.LogDao;
import com.lorrarex.doraemon.log.DoraemonUncaughtExceptionHandler;
import com.lorrarex.doraemon.log.LogDatabase;
import com.lorrarex.doraemon.log.LogManager;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class BackgroundTest extends AppTest {

    @Test
    public void aStoredLogIsUploadedOnWifiAndRemovedKeptWhileTheServerFails() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network before any upload is attempted.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LogDao dao = DatabaseManager.getInstance().getLogDao();
        // The nanosecond suffix makes the event text unique, so the final contains check cannot
        // match a log from another test.
        String event = "test-event-" + System.nanoTime();
        // insert returns the row id used for every reload below; after one failed upload the row's
        // retry count reads 1.
        long id = dao.insert(new Log(null, "{\"event\":\"" + event + "\",\"content\":\"{}\"}", 0));
        // The manager the application starts, run now instead of on its 30 s timer.
        LogManager manager = new LogManager(new LogDatabase(dao));
        // uploadLogs is private, so it is called by reflection instead of waiting for the timer.
        Method upload = LogManager.class.getDeclaredMethod("uploadLogs");
        upload.setAccessible(true);

        // While failing is set the upload cannot succeed, and the finally block clears the flag
        // even if the wait fails.
        Backend.server().failing = true;
        try {
            upload.invoke(manager);
            until(() -> dao.load(id).getRetryTimes() == 1);
        } finally {
            Backend.server().failing = false;
        }
        // With the server working again, the same row is sent and then removed from the table.
        upload.invoke(manager);
        until(() -> dao.load(id) == null);
        assertTrue(Backend.server().logs.toString().contains(event));
    }

    @Test
    public void anUncaughtExceptionWritesTheCrashFile() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash-for-the-log");
        });
        thread.start();
        // The uncaught-exception handler runs on the dying thread before it ends, so join returns
        // only after the handler has run.
        thread.join();
        // The folder is fixed when the handler's class loads, i.e. in the first test of this JVM.
        Field dir = DoraemonUncaughtExceptionHandler.class.getDeclaredField("DIAGNOSIS_DIR");
        dir.setAccessible(true);
        File crash = new File((String) dir.get(null), "last_crash_log.txt");
        assertTrue(new String(Files.readAllBytes(crash.toPath())).contains("crash-for-the-log"));
    }

    @Test
    public void aCompletedUpgradeDownloadOpensTheInstaller() {
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The download is only enqueued; the test then sends the completion broadcast itself.
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(Backend.server().url() + "/doraemon.apk")));
        // The stored id is what the receiver's behaviour below is compared against: only a
        // matching download id opens the installer.
        Config.setDownloadApkId(id);
        Application application = (Application) app();

        // A completion for a different id, here id + 1, starts no activity.
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(application).getNextStartedActivity());

        // The matching id starts a view intent for the APK file under the external storage folder.
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "blink_doraemon/apks/doraemon.apk").getAbsolutePath(),
                install.getData().getPath());
    }

    @Test
    public void weChatOpensTheAppAndShowsTheAppExtendInfo() {
        // WeChat's get command makes the entry activity start ActivateActivity.
        WXEntryActivity get = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND, WechatHandlerActivity.COMMAND_GET)).setup().get();
        assertEquals(ActivateActivity.class.getName(), shadowOf(get).getNextStartedActivity().getComponent().getClassName());

        // The show command displays the ext-info text unchanged as a toast.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND, WechatHandlerActivity.COMMAND_SHOW)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "square 31.23_121.47")).setup();
        assertEquals("square 31.23_121.47", ShadowToast.getTextOfLatestToast());
    }
}
