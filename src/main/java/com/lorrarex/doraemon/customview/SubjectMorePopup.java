/*
 * Each call to show builds the menu in code. It adds share, then copy only when the topic has
 * text, then delete or report depending on whether the topic is the user's own. Each item closes
 * the popup before running its action. Report and delete send the device id through DataClient and
 * report the outcome with a toast.
 */
package com.lorrarex.doraemon.customview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.PutCallback;
import com.lorrarex.doraemon.api.model.request.DeleteSubjectRequest;
import com.lorrarex.doraemon.api.model.request.ReportPost;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.manager.ReportManager;
import com.lorrarex.doraemon.util.ClipboardUtil;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import de.greenrobot.event.EventBus;

/**
 * The topic page's more-menu, dropped under the menu icon: share the topic, copy its text, and
 * report it once (someone else's topic) or delete it (one's own; the page then closes and the other
 * screens are told through DeleteSubjectEvent).
 */
public class SubjectMorePopup {

    private final Activity activity;
    private final Tile tile;
    /**
     * Used only by the share item; the delete uses the region passed to show.
     */
    private final long regionId;
    /**
     * Null until the first show; afterwards it holds the most recently shown window.
     */
    private PopupWindow popupWindow;

    public SubjectMorePopup(Activity activity, Tile tile, long regionId) {
        this.activity = activity;
        this.tile = tile;
        this.regionId = regionId;
    }

    /**
     * The share goes out with the tile and region this popup was built with; a delete is announced
     * with the topic's location and currentRegionId.
     */
    public void show(View anchor, final Post topic, final Meta meta, Overview overview, final long currentRegionId) {
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        addItem(menu, activity.getString(R.string.more_share), new Runnable() {
            @Override
            public void run() {
                new ShareDialog(activity, topic.getId(), tile, regionId).show();
            }
        });
        // TextUtils.isEmpty covers both null and an empty string, so either case leaves the copy
        // item out.
        if (!TextUtils.isEmpty(topic.getContentText())) {
            addItem(menu, activity.getString(R.string.copy_to_clipboard), new Runnable() {
                @Override
                public void run() {
                    ClipboardUtil.copyToClipboard(topic.getContentText());
                }
            });
        }
        if (topic.isMine()) {
            addItem(menu, activity.getString(R.string.more_delete), new Runnable() {
                @Override
                public void run() {
                    // meta may be null here; delete then announces a null location.
                    delete(topic.getId(), meta, currentRegionId);
                }
            });
        } else {
            addItem(menu, activity.getString(R.string.more_report), new Runnable() {
                @Override
                public void run() {
                    report(topic.getId());
                }
            });
        }
        // Closes a window left open by an earlier show before the field is replaced; otherwise
        // that window would stay on screen with nothing left to dismiss it.
        dismiss();
        // The last argument makes the window focusable, so it takes key input while open.
        popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is what lets the popup react to outside touches and close; a
        // transparent one adds no visible frame around the white menu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(anchor);
    }

    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void addItem(LinearLayout menu, String text, final Runnable action) {
        TextView item = new TextView(activity);
        // This gives 12 dp above and below each item and 24 dp at the sides.
        int padding = SystemUtils.dpToPx(12f);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setTypeface(FontsUtils.getRobotoSlabFont());
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the menu is gone before the action opens a dialog or
                // finishes the activity.
                dismiss();
                action.run();
            }
        });
        menu.addView(item);
    }

    /** A topic is reported once per run (ReportManager); a second report only thanks again. */
    private void report(final long threadId) {
        // The topic is marked as reported only in onSuccess, so a failed report can be tried
        // again. A duration of 0 is the platform's short toast length.
        if (ReportManager.getInstance().isReported(threadId)) {
            Toast.show(activity, R.string.report_done, 0);
            return;
        }
        DataClient.reportPost(new ReportPost(threadId, ReportPost.ReportType.SUBJECT, UDIDUtils.getUDID()), new PutCallback() {
            @Override
            public void onSuccess() {
                ReportManager.getInstance().markReported(threadId);
                Toast.show(activity, R.string.report_done, 0);
            }

            @Override
            public void onFailure(FailResponse failResponse) {
                Toast.show(activity, R.string.send_failed, 0);
            }
        });
    }

    private void delete(final long threadId, final Meta meta, final long regionId) {
        DataClient.deleteSubject(new DeleteSubjectRequest(SendAndDeleteSubjectType.TOPIC, String.valueOf(threadId),
                UDIDUtils.getUDID()), new PutCallback() {
            @Override
            public void onSuccess() {
                // The event is posted before finish, so other screens learn of the deletion even
                // though this page closes right away.
                EventBus.getDefault().post(new DeleteSubjectEvent(threadId, meta == null ? null : meta.getLocation(), regionId));
                activity.finish();
            }

            @Override
            public void onFailure(FailResponse failResponse) {
                Toast.show(activity, R.string.delete_failed, 0);
            }
        });
    }
}
