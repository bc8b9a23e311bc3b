/*
 * Builds the whole layout in code in onCreate: a white card holding a title with the version, the
 * release notes and right-aligned cancel and update buttons. The card is centred over a
 * half-transparent black frame. Pressing update first queues the download and then closes the
 * dialog. The download step prepares a fixed destination file before handing the request over.
 */
package com.lorrarex.doraemon.customview;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Upgrade;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.SystemUtils;

import java.io.File;

/**
 * Shows a release's version and notes. Update hands the APK url to the system download service,
 * saving to the path DownloadBroadcastReceiver installs from, and stores the download id in
 * Config so the receiver knows the finished download; cancel only closes.
 */
public class UpgradeDialog extends DoraemonDialog {

    /**
     * This object supplies the version for the title, the notes text and the download url.
     */
    private final Upgrade upgrade;

    public UpgradeDialog(Context context, Upgrade upgrade) {
        super(context);
        this.upgrade = upgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = SystemUtils.dpToPx(16f);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(context.getResources().getColor(R.color.content_body_1));
        // The version is passed into the upgrade_title string as a format argument.
        title.setText(context.getString(R.string.upgrade_title, upgrade.getVersion()));
        card.addView(title);

        TextView notes = new TextView(context);
        notes.setPadding(0, padding, 0, padding);
        notes.setTextColor(context.getResources().getColor(R.color.title_3));
        notes.setText(upgrade.getDescription());
        card.addView(notes);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancel);
        Button update = new Button(context);
        update.setText(R.string.upgrade_now);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is queued before dismiss, and since it runs in the system download
                // service it continues after the dialog closes.
                download();
                dismiss();
            }
        });
        buttons.addView(update);
        card.addView(buttons);

        FrameLayout body = new FrameLayout(context);
        // The half-transparent black frame dims the screen behind the card.
        body.setBackgroundColor(0x80000000);
        // The card spans the width minus 32 dp on each side, wraps its height and is centred
        // vertically.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.leftMargin = params.rightMargin = SystemUtils.dpToPx(32f);
        body.addView(card, params);
        setContentView(body);
    }

    private void download() {
        // The destination sits under the root of external storage, at the same relative path every
        // time.
        File apk = new File(Environment.getExternalStorageDirectory(), "blink_doraemon/apks/doraemon.apk");
        // This creates the missing folders of the path so the download service has a place to
        // write the file.
        apk.getParentFile().mkdirs();
        // The download service does not overwrite; an APK left from an earlier upgrade goes first.
        apk.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upgrade.getUrl()));
        request.setDestinationUri(Uri.fromFile(apk));
        request.setTitle(getContext().getString(R.string.app_name));
        // The notification stays visible after completion, so the user can see that the download
        // finished.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once with the id of the queued download, long before the file
        // arrives.
        Config.setDownloadApkId(downloadManager.enqueue(request));
    }
}
