/*
 * Shows a full-width popup for a post that failed to send, offering retry or delete, and counts
 * down what is left of a 30 minute window that starts at the post's creation time. Each action
 * records the new state through RepostSubjectManager, sets it on the shared PostSubjectWithState
 * and posts a PostSubjectEvent on the default EventBus so other views can redraw. A retry rebuilds
 * the send request from the stored PostSubject, crops full-frame video with FFmpeg first when
 * needed, then sends it through DataClient. Success or failure ends in a warning toast linking to
 * the post's region or tag page, and success also deletes the post from the database. The
 * countdown starts only when showAtLocation is called and stops on dismiss.
 */
package com.lorrarex.doraemon.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.TagDetailActivity;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.request.UploadMediaType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.db.DatabaseManager;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.event.PostSubjectEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.RepostSubjectManager;
import com.lorrarex.doraemon.model.PostSubjectWithState;
import com.lorrarex.doraemon.util.BonusUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.lorrarex.doraemon.util.video.FFmpegUtils;
import com.lorrarex.doraemon.util.video.VideoUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 重发弹窗
 */
public class RetryPopupWindow extends PopupWindow {

    TextView retryView;
    private TextView deleteView;
    Context context;
    PostSubjectWithState subjectWithState;

    private long createTime;
    /**
     * Moment in epoch milliseconds, compared against System.currentTimeMillis by countdownTask,
     * after which retry is no longer offered.
     */
    long expireTime;

    public RetryPopupWindow(Context context, PostSubjectWithState subjectWithState) {
        this.context = context;
        this.subjectWithState = subjectWithState;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.retry_view, null);
        setContentView(view);
        setOutsideTouchable(true);
        // A non-null background drawable is set together with setOutsideTouchable so that touches
        // outside the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        retryView = (TextView) view.findViewById(R.id.retry);
        deleteView = (TextView) view.findViewById(R.id.delete);
        bindClickListeners(view);
        createTime = subjectWithState.getSubject().getCreateTime();
        // 30 * 60 * 1000 is 1,800,000 ms, so a post created at time t expires at t + 1,800,000.
        expireTime = createTime + 30 * 60 * 1000;
    }

    private void bindClickListeners(View view) {
        // Tapping the popup's root view anywhere outside the two buttons only closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(DoraemonApplication.getInstance(), "delete_retry_post");
                PostSubject subject = subjectWithState.getSubject();
                // DELETE is recorded in the manager first, then mirrored on the in-memory object
                // before broadcasting, so listeners read the updated state.
                RepostSubjectManager.getInstance().setSubjectState(subject, PostSubjectWithState.State.DELETE);
                // 更新UI
                subjectWithState.setState(PostSubjectWithState.State.DELETE);
                EventBus.getDefault().post(new PostSubjectEvent(subjectWithState));
                dismiss();
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(DoraemonApplication.getInstance(), "repost_thread");
                PostSubject subject = subjectWithState.getSubject();
                String mediaUri = subject.getMediaUri();
                // Set when the post's media file no longer exists; such a post cannot be resent,
                // so it is turned into a deletion instead. Text-only posts with an empty mediaUri
                // skip the file check.
                boolean deleteState = false;
                if (!TextUtils.isEmpty(mediaUri)) {
                    if (!new File(mediaUri).exists()) {
                        RepostSubjectManager.getInstance().setSubjectState(subject, PostSubjectWithState.State.DELETE);
                        subjectWithState.setState(PostSubjectWithState.State.DELETE);
                        EventBus.getDefault().post(new PostSubjectEvent(subjectWithState));
                        deleteState = true;
                    }
                }
                if (!deleteState) {
                    // RETRY is broadcast before resendSubject runs; resendSubject then moves the
                    // manager's state to SENDING, and later to SUCCESS or FAILED.
                    RepostSubjectManager.getInstance().setSubjectState(subject, PostSubjectWithState.State.RETRY);

                    subjectWithState.setState(PostSubjectWithState.State.RETRY);
                    EventBus.getDefault().post(new PostSubjectEvent(subjectWithState));

                    resendSubject();
                }
                dismiss();
            }
        });
        // Removing the pending callbacks on dismiss keeps countdownTask from rescheduling itself
        // every second after the popup is gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (handler != null) {
                    handler.removeCallbacks(countdownTask);
                }
            }
        });
    }

    /*
        try again 倒计时
     */
    final Handler handler = new Handler();
    /**
     * Each run updates the retry label and posts itself again one second later while the remaining
     * time is strictly between zero and thirty minutes. Otherwise it marks the post EXPIRE,
     * broadcasts that and dismisses the popup. A remaining time of 30 minutes or more, as when the
     * creation time lies ahead of the clock, also counts as expired.
     */
    final Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            long timeInterval = expireTime - currentTime;
            if (timeInterval > 0 && timeInterval < 30 * 60 * 1000) {
                // Example: 17 min 30 s left is 1,050,000 ms, so min = 1,050,000 / 1000 / 60 = 17
                // and second = 1,050 % 60 = 30, both formatted into R.string.try_again.
                long min = timeInterval / 1000 / 60;
                long second = timeInterval / 1000 % 60;

                String retryText = DoraemonApplication.getInstance().getString(R.string.try_again
                        , min, second);
                retryView.setText(retryText);
                handler.postDelayed(this, 1000);
            } else {
                PostSubject subject = subjectWithState.getSubject();
                RepostSubjectManager.getInstance().setSubjectState(subject, PostSubjectWithState.State.EXPIRE);

                subjectWithState.setState(PostSubjectWithState.State.EXPIRE);
                EventBus.getDefault().post(new PostSubjectEvent(subjectWithState));
                dismiss();
            }
        }
    };


    /**
     * 重发消息
     */
    final void resendSubject() {
        // Location, UDID, region and the TOPIC send type are always set. Media path and type are
        // set only when a media URI exists, and text and title only when they are non-empty.
        final PostSubject postSubject = subjectWithState.getSubject();
        final SendSubjectRequest.Builder builder = new SendSubjectRequest.Builder();
        builder.setLatLong(new LatLong(postSubject.getLatitude(), postSubject.getLongitude()));
        if (!TextUtils.isEmpty(postSubject.getMediaUri())) {
            builder.setMediaPath(postSubject.getMediaUri());
            builder.setUploadMediaType(UploadMediaType.valueOf(postSubject.getMediaType()));
        }
        if (!TextUtils.isEmpty(postSubject.getText())) {
            builder.setText(postSubject.getText());
        }
        if (!TextUtils.isEmpty(postSubject.getTitle())) {
            builder.setTitle(postSubject.getTitle());
        }
        builder.setUdid(UDIDUtils.getUDID());
        builder.setRegionId(postSubject.getRegionId());
        builder.setSendAndDeleteSubjectType(
                SendAndDeleteSubjectType.sendAndDeleteSubjectTypeValueOf("TOPIC"));

        // Only the manager gets SENDING here; the in-memory state stays RETRY until a success or
        // failure callback changes it.
        RepostSubjectManager.getInstance().setSubjectState(postSubject, PostSubjectWithState.State.SENDING);

        // 视频需要裁剪时先裁剪，替换原文件后再发送
        // A text post has no media type.
        if (postSubject.getMediaType() != null
                && UploadMediaType.valueOf(postSubject.getMediaType()) == UploadMediaType.VIDEO
                && VideoUtils.isFullFrame(postSubject.getMediaUri())) {
            // The crop output sits next to the source, e.g. /x/clip.mp4 gives /x/clip_tmp.mp4.
            final String mediaPath = postSubject.getMediaUri().substring(0, postSubject.getMediaUri().lastIndexOf(".")) + "_tmp.mp4";
            VideoUtils.CropParams cropParams = VideoUtils.getCropParams(postSubject.getMediaUri());
            FFmpegUtils.cropVideo(postSubject.getMediaUri(), mediaPath, cropParams.width, cropParams.height, cropParams.offsetX
                    , cropParams.offsetY, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            // The original is deleted and the cropped file renamed into its place,
                            // so the request, built afterwards with the original path, sends the
                            // cropped video.
                            new File(postSubject.getMediaUri()).delete();
                            new File(mediaPath).renameTo(new File(postSubject.getMediaUri()));
                            scanMediaFile(postSubject.getMediaUri());
                            sendRequest(builder.build());
                        }

                        @Override
                        public void onProgress(String s) {

                        }

                        @Override
                        public void onFailure(String s) {
                            // When FFmpeg fails, nothing reaches the server; the post goes
                            // straight to FAILED with a fail toast.
                            markFailed(postSubject);
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } else {
            sendRequest(builder.build());
        }
    }

    private void scanMediaFile(final String mediaPath) {
        // Runs only with the keep-photo setting on. The copy into the picture directory runs on
        // the thread pool, and onPostExecute, back on the main thread, asks the media scanner to
        // index the copy's path. A null copy path means nothing is scanned.
        if (Config.isKeepPhoto()) {
            new  AsyncTask<Void,Void,String>() {

                @Override
                protected String doInBackground(Void... params) {
                    return FileUtils.copyToPictureDir(mediaPath);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (s == null) {
                        return;
                    }
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(s);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    DoraemonApplication.getInstance().sendBroadcast(mediaScanIntent);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 发送请求
     */
    private void sendRequest(SendSubjectRequest sendSubjectRequest) {
        final PostSubject postSubject = subjectWithState.getSubject();

        DataClient.sendSubject(sendSubjectRequest, new DataCallback<SendSubjectResponse>() {
            @Override
            public void onSuccess(final SendSubjectResponse result) {
                // The manager gets SUCCESS even when context is null; the in-memory state and the
                // event are updated only when a context exists.
                RepostSubjectManager.getInstance().setSubjectState(postSubject, PostSubjectWithState.State.SUCCESS);
                MobclickAgent.onEvent(DoraemonApplication.getInstance(), "repost_thread_success");
                if (context != null) {
                    subjectWithState.setState(PostSubjectWithState.State.SUCCESS);

                    final PostSubjectEvent postSubjectEvent = new PostSubjectEvent(subjectWithState, result.getPost());
                    /// bonus 上传成功的特效
                    if (result.getBonus() != null) {
                        // Snow is added first and stamp second, so bitmaps[0] is the snow image
                        // and bitmaps[1] the stamp. With a bonus, the success event is posted only
                        // after both images load, and context is cast to Activity to host the
                        // bonus fragment in R.id.container.
                        List<String> images = new ArrayList<>();
                        images.add(result.getBonus().getSnowUrl());
                        images.add(result.getBonus().getStampUrl());
                        DoraemonImageLoader.loadImages(images, new DoraemonImageLoader.LoadImagesCallback() {
                            @Override
                            public void onImagesLoaded(Bitmap... bitmaps) {
                                EventBus.getDefault().post(postSubjectEvent);
                                BonusUtils.showBonusFragment((Activity) context, R.id.container, result.getBonus(),
                                        bitmaps[0], bitmaps[1]);
                            }
                        });
                    } else {
                        EventBus.getDefault().post(postSubjectEvent);
                    }
                }
                String successTitle = DoraemonApplication.getInstance().getString(R.string.post_success);
                // Empty text falls back to the title when there is no media type, otherwise to a
                // default note, the image note for PIC and the video note for any other media
                // type. A non-null getMediaType must name a MediaType constant, or Enum.valueOf
                // throws.
                String successContent = TextUtils.isEmpty(postSubject.getText()) ?
                        postSubject.getMediaType() == null ? postSubject.getTitle() :
                        Enum.valueOf(MediaType.class, postSubject.getMediaType()) == MediaType.PIC ?
                                DoraemonApplication.getInstance().getString(R.string.subject_image_item_default_note) :
                                DoraemonApplication.getInstance().getString(R.string.subject_video_item_default_note) : postSubject.getText();
                // The toast and the database delete run on every success, whether or not context
                // is null.
                showWarnToast(postSubject, successTitle, successContent, R.drawable.postdone);
                // 数据库删除发送成功的消息
                DatabaseManager.getInstance().deletePostSubject(postSubject, false);
            }

            @Override
            public void onFailure(FailResponse failResponse) {
                markFailed(postSubject);
            }
        });
    }



    /**
     * Shared by a failed FFmpeg crop and a failed server send. It records FAILED in the manager
     * and on the object, broadcasts that, then shows the fail toast.
     */
    private void markFailed(PostSubject postSubject) {
        RepostSubjectManager.getInstance().setSubjectState(postSubject, PostSubjectWithState.State.FAILED);
        subjectWithState.setState(PostSubjectWithState.State.FAILED);
        // 更新UI
        EventBus.getDefault().post(new PostSubjectEvent(subjectWithState));

        String failTitle = DoraemonApplication.getInstance().getString(R.string.post_failed);

        // Same fallback as the success toast: the text, else the title for posts without a media
        // type, else the image or video default note.
        String failContent = TextUtils.isEmpty(postSubject.getText()) ?
                postSubject.getMediaType() == null ? postSubject.getTitle() :
                Enum.valueOf(MediaType.class, postSubject.getMediaType()) == MediaType.PIC ?
                        DoraemonApplication.getInstance().getString(R.string.subject_image_item_default_note) :
                        DoraemonApplication.getInstance().getString(R.string.subject_video_item_default_note) : postSubject.getText();
        showWarnToast(postSubject, failTitle, failContent, R.drawable.postfailed_tip);
    }



    /**
     * Does nothing when no activity is in front. Otherwise the tile, stored on the post as JSON,
     * is parsed with Gson when present and passed with the region id to DataUtils.buildTileUrl.
     * The resulting URL becomes the data URI of an ACTION_VIEW intent.
     */
    final void showWarnToast(PostSubject postSubject, String title, String content, int drawableId) {
        Activity currentActivity = DoraemonApplication.getCurrentActivity();
        if (currentActivity != null) {
            String tileUrl;
            Tile tile = postSubject.getTile() == null ? null : new Gson().fromJson(postSubject.getTile(), Tile.class);
            tileUrl = DataUtils.buildTileUrl(tile, postSubject.getRegionId());

            Intent intent = new Intent();
            // A tag id of zero or below opens RegionNewsActivity; a positive one opens
            // TagDetailActivity with the id in the "tag_id" extra.
            if (postSubject.getTagId() <= 0) {
                intent.setClass(currentActivity, RegionNewsActivity.class);
            } else {
                intent.setClass(currentActivity, TagDetailActivity.class);
                intent.putExtra("tag_id", postSubject.getTagId());
            }

            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(tileUrl));
            // The current activity is read again here and cast to BaseActivity, as WarnToast
            // requires.
            WarnToast.showToast((BaseActivity) DoraemonApplication.getCurrentActivity(), drawableId,
                    title, content, intent, WarnToast.ToastType.SUBJECT);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Running the task directly instead of posting it fills in the retry label at once and
        // starts the once-per-second loop. An already expired post is marked EXPIRE and dismissed
        // right after the popup is shown.
        countdownTask.run();
    }
}
