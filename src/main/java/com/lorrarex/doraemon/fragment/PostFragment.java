/*
 * Runs the compose form for a new post: content text that may start with a coloured tag prefix, an
 * optional title, and at most one attached picture or video. Arguments and sticky EventBus events
 * supply the tile, region, tag and current location. From these, updatePostable decides whether a
 * post is allowed, and updatePostButton enables the button from the text and media state. Camera
 * and recorder results arrive as EventBus events; a pool thread re-encodes pictures or renders
 * video thumbnails and hands the results back through the handler. Sending first stores the
 * subject in the database in the background, then resets the form, crops full-frame videos with
 * FFmpeg if needed, and uploads. Progress, success and failure are announced as PostSubjectEvent,
 * and once the fragment is detached they are shown as a toast on the current activity.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.FilterCameraActivity;
import com.lorrarex.doraemon.activity.FilterFileActivity;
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
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.customview.CircleImageView;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.db.DatabaseManager;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.PostSubjectEvent;
import com.lorrarex.doraemon.event.RecorderVideoEvent;
import com.lorrarex.doraemon.event.TakePictureEvent;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.manager.RepostSubjectManager;
import com.lorrarex.doraemon.model.PostSubjectWithState;
import com.lorrarex.doraemon.util.BitmapUtils;
import com.lorrarex.doraemon.util.BonusUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.lorrarex.doraemon.util.UmengUtil;
import com.lorrarex.doraemon.util.video.FFmpegUtils;
import com.lorrarex.doraemon.util.video.VideoUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Must be hosted by a BaseActivity: onCreateView, onDestroyView, the warnings and the result toast
 * all cast the activity to it.
 */
public class PostFragment extends Fragment {

    private View rootView;

    EditText contentEdit;

    private RelativeLayout loadingLayout;

    EditText titleEdit;
    CircleImageView photoView;

    private ImageView deletePhoto;

    /**
     * Visible only while the attachment is a video; the photo click reads its visibility to tell
     * FilterFileActivity whether the file is an image.
     */
    View videoSign;

    /**
     * Filled both by ButterKnife.inject and by findViewById in initViews, from the same id, so
     * either way it is the post button of rootView.
     */
    @InjectView(R.id.post_btn)
    Button postButton;

    /**
     * Tapping spitLine opens the camera. postLayout swallows clicks so that taps on the form do
     * not reach rootView, which would hide the fragment.
     */
    private View spitLine, postLayout;

    View photoLayout;

    /**
     * May be null. loadSquareDefaults can fill it from the current square when a tag was given
     * without a tile or region.
     */
    private Tile tile;

    /**
     * Zero or less means no region; updatePostable then checks the tile instead, and
     * loadSquareDefaults may replace it.
     */
    private long regionId;

    private String title;

    Tag tag;

    /**
     * Tag title wrapped in '#', e.g. tag "food" gives "#food#". It is null without a tag, and then
     * the text watcher treats the whole content as subject text.
     */
    String tagPrefix;

    /**
     * Trimmed content with the tag prefix cut off; this is what gets sent and what counts toward
     * the 500-character limit.
     */
    String subjectText;

    /**
     * A single span instance that showTagText reapplies over the prefix each time it rebuilds the
     * text.
     */
    private final ForegroundColorSpan tagSpan = new ForegroundColorSpan(DoraemonApplication.getAppContext().getResources().getColor(R.color.blue));

    /**
     * Result of updatePostable; only sendPost reads it.
     */
    private boolean postable = false;

    /**
     * mediaPath is the file produced by the camera or recorder. mediaType is PIC, VIDEO, or null
     * when nothing is attached.
     */
    String mediaPath;
    UploadMediaType mediaType;

    /**
     * Reused by every showTagText call and cleared first, so it holds only the latest prefix and
     * text.
     */
    private SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    /**
     * Sticky location read from EventBus, null until a location has been posted. It is refreshed
     * on view creation, whenever the fragment is shown again, and in sendPost if still null.
     */
    private GetCurrentLocationEvent locationEvent;

    /**
     * When set, this is the file that gets uploaded: the re-encoded JPEG for pictures, or the same
     * file as mediaPath for videos. For a picture it stays null until re-encoding ends, which
     * keeps the post button disabled.
     */
    String compressedPath;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; background work uses it to get back to the views.
     */
    Handler handler = new Handler();

    /**
     * Length of subjectText, or 0 when it is empty; onPostClicked refuses to send above 500.
     */
    int textLength;

    /**
     * Returning true consumes the back press, so a visible fragment is hidden instead of the
     * activity handling back. When it is hidden or not added it returns false and the activity
     * goes on as usual.
     */
    private final OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            if (isAdded() && isVisible()) {
                getFragmentManager().beginTransaction().hide(PostFragment.this).commit();
                return true;
            }
            return false;
        }
    };

    /**
     * tile and tag are stored only when non-null, so initArguments reads them back as null when
     * absent. regionId is always stored.
     */
    public static PostFragment newInstance(Tile tile, long regionId, Tag tag) {
        PostFragment fragment = new PostFragment();
        Bundle args = new Bundle();
        args.putLong("regionId", regionId);
        if (tile != null) {
            args.putSerializable("tile", tile);
        }
        if (tag != null) {
            args.putSerializable("tag", tag);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).addBackPressedListener(backPressedListener);
        rootView = inflater.inflate(R.layout.post_layout, container, false);
        // Read before updatePostable below, so a location that is already known counts from the
        // start.
        locationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        ButterKnife.inject(this, rootView);

        // initArguments must run first: initViews builds the tag prefix from tag, updatePostable
        // reads tag, tile and regionId, and bindListeners needs the views that initViews finds.
        initArguments();
        initViews();
        updatePostable();
        bindListeners();

        return rootView;
    }

    private void initViews() {
        spitLine = rootView.findViewById(R.id.spit_line);
        photoLayout = rootView.findViewById(R.id.photo_layout);
        postLayout = rootView.findViewById(R.id.post_layout);
        contentEdit = (EditText) rootView.findViewById(R.id.editText);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        // Restores the title that onDestroyView saved, so a typed title survives the view being
        // destroyed and recreated.
        title = Config.getPostTitle();
        titleEdit = (EditText) rootView.findViewById(R.id.title_edit);
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
        }
        photoView = (CircleImageView) rootView.findViewById(R.id.photo);
        videoSign = rootView.findViewById(R.id.video_sign);
        deletePhoto = (ImageView) rootView.findViewById(R.id.delete_photo);
        postButton = (Button) rootView.findViewById(R.id.post_btn);
        // With a tag, the content box starts out holding just the coloured prefix.
        if (tag != null) {
            tagPrefix = "#" + tag.getTitle() + "#";
            showTagText("");
        }
    }

    /**
     * Square defaults load only when a tag was passed and there was neither a tile nor a positive
     * regionId. Without a tag the arguments are used exactly as given.
     */
    private void initArguments() {
        if (getArguments().getSerializable("tile") != null) {
            tile = (Tile) getArguments().getSerializable("tile");
        }
        regionId = getArguments().getLong("regionId", 0);
        if (getArguments().getSerializable("tag") != null) {
            tag = (Tag) getArguments().getSerializable("tag");
            if (tile == null && regionId <= 0) {
                loadSquareDefaults();
            }
        }
    }

    private void bindListeners() {
        // A tap outside the form lands on rootView, which hides both keyboards and then the
        // fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideSoftInput(contentEdit);
                SystemUtils.hideSoftInput(titleEdit);
                getFragmentManager().beginTransaction().hide(PostFragment.this).commit();
            }
        });
        spitLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                MobclickAgent.onEvent(getActivity(), "use_camera");
            }
        });
        // Removing the attachment deletes the re-encoded file and the original from disk, not just
        // the references, then re-checks the button.
        deletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.setImageResource(R.color.subject_item_image_default);
                videoSign.setVisibility(View.GONE);
                photoLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(compressedPath)) {
                    File file = new File(compressedPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (!TextUtils.isEmpty(mediaPath)) {
                    File file = new File(mediaPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                mediaType = null;
                compressedPath = null;
                mediaPath = null;
                updatePostButton();
            }
        });
        // An empty handler consumes the click so it never reaches rootView's hide handler.
        postLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Consumes taps while the loading layer covers the form during a send.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked();
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so spaces around the text do not count toward the length or the prefix
                // check.
                String content = s.toString().trim();
                // Keeps the tag prefix intact: if the user damages it, the text is rebuilt.
                // showTagText fires this watcher again, and that nested call recomputes
                // subjectText.
                if (!TextUtils.isEmpty(tagPrefix)) {
                    // Shorter than the prefix means part of it was deleted. E.g. with "#food#",
                    // one backspace leaves "#food" (5 < 6), so the box is reset to the bare prefix
                    // and the nested call sets subjectText to "".
                    if (TextUtils.isEmpty(content)
                            || content.length() < tagPrefix.length()) {
                        showTagText("");
                        contentEdit.setSelection(tagPrefix.length());
                    } else if (!content.contains(tagPrefix)) {
                        showTagText(subjectText);
                        contentEdit.setSelection(tagPrefix.length());
                        return;
                    }
                    // The text past the prefix's length becomes the subject text, e.g. "#food#hi"
                    // gives substring(6, 8) = "hi".
                    if (tagPrefix.length() == content.length()) {
                        subjectText = "";
                    } else if (tagPrefix.length() < content.length()) {
                        subjectText = content.substring(tagPrefix.length(), content.length());
                    }
                } else {
                    subjectText = content;
                }
                if (!TextUtils.isEmpty(subjectText)) {
                    textLength = subjectText.length();
                } else {
                    textLength = 0;
                }

                // Above 500 characters the text turns the "hot" colour as a warning. The button is
                // not disabled; onPostClicked shows the refusal instead.
                if (textLength > 500) {
                    contentEdit.setTextColor(getResources().getColor(R.color.hot));
                } else {
                    contentEdit.setTextColor(getResources().getColor(R.color.content_body_1));
                }
                updatePostButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Opens the editor for the attached file and logs whether it is a picture. is_image is
        // true exactly when the video badge is hidden.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                if (mediaType == UploadMediaType.PIC) {
                    map.put("video_edit", "pic");
                } else {
                    map.put("video_edit", "video");
                }
                MobclickAgent.onEvent(DoraemonApplication.getAppContext(), "video_edit", map);
                SystemUtils.hideSoftInput(contentEdit);
                Intent intent = new Intent(getActivity(), FilterFileActivity.class);
                intent.putExtra("file_path", mediaPath);
                intent.putExtra("is_image", videoSign.getVisibility() == View.GONE);
                startActivity(intent);
            }
        });
        // Registered after the views exist, since the event handlers touch them; unregistered in
        // onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * Rebuilds the content as the prefix plus tagText, with only the prefix coloured. setText
     * fires the text watcher, which recomputes subjectText, textLength and the post button.
     */
    private void showTagText(String tagText) {
        textBuilder.clear();
        textBuilder.append(tagPrefix);
        if (!TextUtils.isEmpty(tagText)) {
            textBuilder.append(tagText);
        }
        textBuilder.setSpan(tagSpan, 0, tagPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEdit.setText(textBuilder);
    }

    /**
     * Unlike the delete button, this leaves the thumbnail and video badge as they are and does not
     * re-check the post button.
     */
    public void clearMedia() {
        photoLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(compressedPath)) {
            File file = new File(compressedPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(mediaPath)) {
            File file = new File(mediaPath);
            if (file.exists()) {
                file.delete();
            }
        }
        mediaType = null;
        compressedPath = null;
        mediaPath = null;
    }

    /**
     * Prepends the title of the tag to the content text and clears the picked media.
     */
    public void setTag(Tag tag) {
        // Needs the view to exist, since it touches the edit and photo views. Any typed text is
        // lost, and the attached files are deleted from disk.
        this.tag = tag;
        tagPrefix = "#" + tag.getTitle() + "#";
        showTagText("");
        photoView.setImageResource(R.color.subject_item_image_default);
        videoSign.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(compressedPath)) {
            File file = new File(compressedPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(mediaPath)) {
            File file = new File(mediaPath);
            if (file.exists()) {
                file.delete();
            }
        }
        mediaType = null;
        compressedPath = null;
        mediaPath = null;
        // Runs after showTagText, so the index equals the text length and the cursor lands right
        // after the prefix.
        contentEdit.setSelection(tagPrefix.length());
    }

    /**
     * The limit uses textLength, which leaves out the tag prefix: 500 characters after "#food#"
     * are sent, 501 are refused.
     */
    final void onPostClicked() {
        if (textLength <= 500) {
            MobclickAgent.onEvent(DoraemonApplication.getAppContext(), "postbutton_click");
            sendPost();
        } else {
            WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm,
                    R.string.cant_post_too_long);
        }
    }

    /**
     * The camera opens only if the cache directory exists or can be created; otherwise the tap
     * does nothing.
     */
    final void openCamera() {
        if (FileUtils.ensureDirectory(FileUtils.cacheDir)) {
            Intent intent = new Intent(getActivity(), FilterCameraActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Save subject to database and then send it to server.
     */
    private void sendPost() {
        // Final because the upload and the crop callback build the request from it again, after
        // the form has been reset.
        final SendSubjectRequest.Builder builder = new SendSubjectRequest.Builder();
        // the location may not have been available yet
        if (locationEvent == null) {
            // Postable is recomputed as well, because without a location updatePostable always
            // leaves it false, with or without a tag.
            locationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
            updatePostable();
        }

        // The logged failure event depends on whether a tag is set.
        if (!postable) {
            if (tag != null) {
                UmengUtil.trackEvent("post_tag_faild", "mobvote_feed_failed_by_permission");
            } else {
                UmengUtil.trackEvent("post_fail", "mobvote_feed_failed_by_permission");
            }
            WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm, R.string.cant_post);
        } else {
            // Disabled and covered by the loading layer so the form can't be sent again while the
            // database insert runs.
            postButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
            builder.setLatLong(locationEvent.getCurrentLocation());

            // The re-encoded file wins. For a video, compressedPath equals mediaPath, so both give
            // the same file.
            if (!TextUtils.isEmpty(compressedPath)) {
                builder.setMediaPath(compressedPath);
            } else {
                builder.setMediaPath(mediaPath);
            }

            builder.setUploadMediaType(mediaType);

            // Text and title are set only when non-empty, so a media-only post carries no text and
            // may carry no title.
            if (!TextUtils.isEmpty(subjectText)) {
                builder.setText(subjectText);
            }

            // get subject's title
            title = titleEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            // set udid
            builder.setUdid(UDIDUtils.getUDID());
            builder.setRegionId(regionId);
            builder.setSendAndDeleteSubjectType(SendAndDeleteSubjectType.sendAndDeleteSubjectTypeValueOf("TOPIC"));
            builder.setTag(tag);

            // The database copy is built from the same builder the upload uses, before the form is
            // reset.
            final PostSubject subject = buildSubject(builder.build(), tile,
                    regionId, tag, mediaType);
            final PostSubjectWithState state = new PostSubjectWithState(subject,
                    PostSubjectWithState.State.SENDING);
            // The insert runs off the main thread, and onPostExecute returns to it to reset the
            // form and start the upload. executeOnExecutor with THREAD_POOL_EXECUTOR runs it
            // alongside other AsyncTasks instead of on the default serial executor.
            new AsyncTask<Void, Void, Long>() {
                // The sent post's media: resetAfterSend clears the form's fields before the upload.
                final UploadMediaType mediaType = PostFragment.this.mediaType;
                final String mediaPath = PostFragment.this.mediaPath;
                final String compressedPath = PostFragment.this.compressedPath;

                @Override
                protected Long doInBackground(Void... params) {
                    return DatabaseManager.getInstance().insertPostSubject(subject);
                }

                @Override
                protected void onPostExecute(Long result) {
                    super.onPostExecute(result);
                    // Re-enables the button only while an activity is still attached.
                    if (getActivity() != null) {
                        postButton.setEnabled(true);
                    }
                    // Only a non-negative row id from the insert leads on to the upload.
                    if (result >= 0) {
                        // Marked SENDING in the manager and announced before the upload, so
                        // listeners see the post as pending right away.
                        RepostSubjectManager.getInstance().setSubjectState(subject,
                                PostSubjectWithState.State.SENDING);
                        PostSubjectEvent event = new PostSubjectEvent(state);
                        EventBus.getDefault().post(event);
                        // The form is emptied and hidden before the upload starts. The captured
                        // fields above keep the media of the sent post.
                        resetAfterSend();
                        if (mediaType == UploadMediaType.VIDEO) {
                            // Full-frame videos are first cropped to a temporary file beside the
                            // original, e.g. /x/clip.mp4 becomes /x/clip_tmp.mp4.
                            if (VideoUtils.isFullFrame(mediaPath)) {
                                final String tempCropFile = mediaPath.substring(0, mediaPath.lastIndexOf(".")) + "_tmp.mp4";
                                VideoUtils.CropParams params = VideoUtils.getCropParams(mediaPath);
                                FFmpegUtils.cropVideo(mediaPath,
                                        tempCropFile, params.width, params.height, params.offsetX, params.offsetY,
                                        new FFmpegExecuteResponseHandler() {
                                            @Override
                                            public void onSuccess(String message) {
                                                // The original is deleted and the crop renamed over
                                                // it, so the path already in the request now points
                                                // at the cropped video.
                                                new File(mediaPath).delete();
                                                new File(tempCropFile).renameTo(new File(mediaPath));
                                                scanMediaFile(mediaPath);
                                                sendSubject(builder.build(), subject, state);
                                            }

                                            @Override
                                            public void onProgress(String message) {
                                            }

                                            @Override
                                            public void onFailure(String message) {
                                                // A failed crop is reported the same way as a failed
                                                // upload, and the video is never uploaded.
                                                onSendFailed(state);
                                            }

                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onFinish() {
                                            }
                                        });
                            } else {
                                scanMediaFile(mediaPath);
                                sendSubject(builder.build(), subject, state);
                            }
                        } else if (mediaType == UploadMediaType.PIC) {
                            // For pictures, the re-encoded JPEG is the file copied to the picture
                            // folder.
                            scanMediaFile(compressedPath);
                            sendSubject(builder.build(), subject, state);
                        } else {
                            sendSubject(builder.build(), subject, state);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing unless the keep-photo setting is on. The copy runs in the background, and the
     * copied file is then announced to the media scanner.
     */
    final void scanMediaFile(final String path) {
        if (Config.isKeepPhoto()) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return FileUtils.copyToPictureDir(path);
                }

                @Override
                protected void onPostExecute(String compressedPath) {
                    super.onPostExecute(compressedPath);
                    if (compressedPath == null) {
                        return;
                    }
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(compressedPath);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    DoraemonApplication.getAppContext().sendBroadcast(mediaScanIntent);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * On success the subject is marked SUCCESS, announced with the server's post, and its database
     * row deleted. On failure onSendFailed marks it FAILED and the row stays.
     */
    private void sendSubject(SendSubjectRequest request, final PostSubject subject,
                             final PostSubjectWithState state) {

        DataClient.sendSubject(request, new DataCallback<SendSubjectResponse>() {
            @Override
            public void onSuccess(final SendSubjectResponse response) {
                if (tag != null) {
                    UmengUtil.trackSendTopic("tag", subject.getMediaType(), true);
                } else {
                    UmengUtil.trackSendTopic("common", subject.getMediaType(), true);
                }
                RepostSubjectManager.getInstance().setSubjectState(subject, PostSubjectWithState.State.SUCCESS);
                state.setState(PostSubjectWithState.State.SUCCESS);
                final PostSubjectEvent event = new PostSubjectEvent(state, response.getPost());
                // While attached, the event is posted at once. If the response has a bonus, it
                // waits until both bonus images load, then shows the bonus fragment with the snow
                // and stamp images in that order.
                if (getActivity() != null) {
                    if (response.getBonus() != null) {
                        List<String> imageUrls = new ArrayList<>();
                        imageUrls.add(response.getBonus().getSnowUrl());
                        imageUrls.add(response.getBonus().getStampUrl());
                        DoraemonImageLoader.loadImages(imageUrls, new DoraemonImageLoader.LoadImagesCallback() {
                            @Override
                            public void onImagesLoaded(Bitmap... bitmaps) {
                                EventBus.getDefault().post(event);
                                BonusUtils.showBonusFragment(getActivity(),
                                        R.id.container, response.getBonus(), bitmaps[0], bitmaps[1]);
                            }
                        });
                    } else {
                        EventBus.getDefault().post(event);
                    }
                }
                // Once the fragment is detached its own views are gone, so the result appears as a
                // toast on whichever activity is current.
                if (getActivity() == null) {
                    String toastTitle = DoraemonApplication.getAppContext().getString(R.string.post_success);
                    // Toast note fallback: the text if there is any; otherwise the title when
                    // there is no media; otherwise a default image or video note. E.g. empty text
                    // with media type PIC gives the image note.
                    String toastNote = TextUtils.isEmpty(subject.getText())
                            ? subject.getMediaType() == null ? subject.getTitle()
                            : MediaType.valueOf(subject.getMediaType()) ==
                            MediaType.PIC ? DoraemonApplication.getAppContext().getString(R.string.subject_image_item_default_note) :
                            DoraemonApplication.getAppContext().getString(R.string.subject_video_item_default_note) : subject.getText();
                    showPostResult(subject, toastTitle, toastNote, R.drawable.postdone);
                }
                // The stored copy is removed once the server has accepted the post.
                DatabaseManager.getInstance().deletePostSubject(subject, false);
            }

            @Override
            public void onFailure(FailResponse response) {
                onSendFailed(state);
            }
        });
    }

    /**
     * Shared by the upload failure and the video crop failure.
     */
    private void onSendFailed(PostSubjectWithState state) {
        if (tag != null) {
            UmengUtil.trackSendTopic("tag", state.getSubject().getMediaType(), false);
        } else {
            UmengUtil.trackSendTopic("common", state.getSubject().getMediaType(), false);
        }
        RepostSubjectManager.getInstance().setSubjectState(state.getSubject(),
                PostSubjectWithState.State.FAILED);
        state.setState(PostSubjectWithState.State.FAILED);
        PostSubjectEvent event = new PostSubjectEvent(state);
        EventBus.getDefault().post(event);

        if (getActivity() == null) {
            Context context = DoraemonApplication.getAppContext();
            String toastTitle = context.getString(R.string.post_failed);
            // Any subject whose media type is not VIDEO gets the image default note here, even one
            // with no media.
            String toastNote = TextUtils.isEmpty(state.getSubject().getText())
                    ? String.valueOf(MediaType.VIDEO).equals(state.getSubject().getMediaType())
                    ? context.getString(R.string.subject_video_item_default_note)
                    : context.getString(R.string.subject_image_item_default_note) : state.getSubject().getText();
            showPostResult(state.getSubject(), toastTitle, toastNote, R.drawable.postfailed_tip);
        }
    }

    /**
     * Does nothing when no activity is current. The toast carries an intent to the tag detail
     * screen when the tag id is positive, otherwise to region news. Either way it uses a view URL
     * built from the stored tile and region.
     */
    final void showPostResult(PostSubject subject, String toastTitle, String toastNote, int iconId) {
        Activity currentActivity = DoraemonApplication.getCurrentActivity();
        if (currentActivity != null) {
            // buildSubject stores the tile as JSON; here it is parsed back, or null when none was
            // stored.
            Tile tile = subject.getTile() != null
                    ? new Gson().fromJson(subject.getTile(), Tile.class) : null;
            String url = DataUtils.buildTileUrl(tile, subject.getRegionId());
            Intent intent = new Intent();
            if (subject.getTagId() <= 0) {
                intent.setClass(currentActivity, RegionNewsActivity.class);
            } else {
                intent.setClass(currentActivity, TagDetailActivity.class);
                intent.putExtra("tag_id", subject.getTagId());
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            WarnToast.showToast((BaseActivity) DoraemonApplication.getCurrentActivity(),
                    iconId, toastTitle, toastNote, intent,
                    WarnToast.ToastType.SUBJECT);
        }
    }

    /**
     * Static, so it uses only its arguments. The media type stays unset when type is null, and the
     * success toast reads that as a post with no media.
     */
    private static PostSubject buildSubject(SendSubjectRequest request, Tile tile,
                                            long regionId, Tag tag, UploadMediaType type) {

        PostSubject subject = new PostSubject();
        subject.setText(request.getText());
        subject.setCreateTime(System.currentTimeMillis());
        if (tile != null) {
            subject.setTile(new Gson().toJson(tile));
        }
        subject.setRegionId(regionId);
        // The request must already carry a location; sendPost sets it from locationEvent before
        // building.
        subject.setLatitude(request.getLatLong().latitude);
        subject.setLongitude(request.getLatLong().longitude);
        subject.setMediaUri(request.getMediaPath());
        subject.setTitle(request.getTitle());

        if (type == UploadMediaType.PIC) {
            subject.setMediaType(String.valueOf(MediaType.PIC));
        }
        if (type == UploadMediaType.VIDEO) {
            subject.setMediaType(String.valueOf(MediaType.VIDEO));
        }

        if (tag != null) {
            subject.setTagId(tag.getId());
            subject.setTagTitle(tag.getTitle());
        }

        return subject;
    }

    /**
     * Falls back to the tile and region of the current square where they are missing.
     */
    private void loadSquareDefaults() {
        // Reads the sticky square event without waiting. If none has been posted, tile and region
        // stay unset.
        CurrentSquareEvent event = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
        if (event != null) {
            if (tile == null) {
                tile = event.getTile();
            }
            // A tile or positive region taken from the arguments is never overwritten.
            if (regionId <= 0 && event.getRegion() != null) {
                regionId = event.getRegion().getId();
            }
        }
    }

    /**
     * Posted on the handler with a 100 ms delay. It then focuses the content box, moves the cursor
     * to its end and opens the keyboard.
     */
    public void showKeyboard() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
                contentEdit.setSelection(contentEdit.getText().length());
                SystemUtils.showSoftInput(contentEdit);
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment that is showing, not hidden, asks for the keyboard on resume.
        if (isVisible()) {
            showKeyboard();
        }
    }

    /**
     * Records the post time, plays the done sound, empties the form and hides the fragment.
     * Clearing contentEdit fires the text watcher, which puts the bare prefix back when there is a
     * tag. The title is left as typed.
     */
    final void resetAfterSend() {
        Config.setPostTime(System.currentTimeMillis());
        SoundHelper.getInstance().playSound(R.raw.creat_done);
        loadingLayout.setVisibility(View.GONE);
        contentEdit.setText("");
        subjectText = null;
        photoView.setImageResource(R.color.subject_item_image_default);
        photoLayout.setVisibility(View.GONE);
        // The form forgets the media; its files stay for the queued post.
        mediaType = null;
        compressedPath = null;
        mediaPath = null;
        SystemUtils.hideSoftInput(contentEdit);
        SystemUtils.hideSoftInput(titleEdit);
        this.getFragmentManager().beginTransaction().hide(this).commit();
        updatePostButton();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Persists the typed title; initViews reads it back the next time the view is created.
        title = titleEdit.getText().toString().trim();
        Config.setPostTitle(title);
        ((BaseActivity) getActivity()).removeBackPressedListener(backPressedListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Enabled when there is text, or when the file to upload still exists on disk. A tag prefix
     * alone does not count as text. Disabled while a picture is still being re-encoded.
     */
    final void updatePostButton() {
        // E.g. with tag "#food#" and content that is just the prefix, subjectText is empty, so
        // only an existing compressedPath enables the button. For a video, that path is the
        // recorded file itself.
        if (mediaType == UploadMediaType.PIC && TextUtils.isEmpty(compressedPath)) {
            postButton.setEnabled(false);
        } else if (TextUtils.isEmpty(subjectText) &&
                (TextUtils.isEmpty(compressedPath) || !new File(compressedPath).exists())) {
            postButton.setEnabled(false);
        } else {
            postButton.setEnabled(true);
        }
    }

    /**
     * Handles a finished recording, ignored while hidden or when the path is empty or missing.
     * Both paths are set to the recorded file right away. The thumbnail is built and saved on a
     * pool thread.
     */
    public void onEventMainThread(RecorderVideoEvent event) {
        if (isVisible() && !TextUtils.isEmpty(event.getFilePath())) {
            final String filePath = event.getFilePath();
            if (new File(filePath).exists()) {
                mediaType = UploadMediaType.VIDEO;
                compressedPath = filePath;
                mediaPath = filePath;
                final int size = getResources().getDimensionPixelSize(R.dimen.circle_photoview_size);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap thumbnail = BitmapUtils.createVideoThumbnail(filePath, size, size, 3);
                        String fileName = System.currentTimeMillis() + ".jpg";
                        FileUtils.saveBitmap(thumbnail, FileUtils.getVideoDir(), fileName, 100);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Applied only if the same video is still attached; a later pick
                                // or a delete, which sets mediaPath to null, makes this result be
                                // dropped.
                                if (!TextUtils.equals(filePath, mediaPath)) {
                                    return;
                                }
                                photoLayout.setVisibility(View.VISIBLE);
                                updatePostButton();
                                photoView.setImageBitmap(thumbnail);
                                videoSign.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Handles a filtered photo, ignored while hidden or without a filtered path. The filtered file
     * is read twice, at screen size for upload and at preview size for the thumbnail, and then
     * deleted.
     */
    public void onEventMainThread(TakePictureEvent event) {
        if (isVisible() && !TextUtils.isEmpty(event.getFilterFilePath())) {
            videoSign.setVisibility(View.GONE);
            mediaType = UploadMediaType.PIC;
            final String filePath = event.getFilterFilePath();
            mediaPath = event.getFilePath();
            final String originalPath = mediaPath;
            final File file = new File(filePath);
            if (file.exists()) {
                // Cleared so the button stays disabled until the new JPEG is ready, even if an
                // earlier picture had finished.
                compressedPath = null;
                updatePostButton();
                final int size = getResources().getDimensionPixelSize(R.dimen.circle_photoview_size);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        int width = SystemUtils.getScreenWidth();
                        int height = SystemUtils.getScreenHeight();
                        Bitmap bitmap = FileUtils.loadBitmap(filePath, width, height);
                        final Bitmap thumbnail = FileUtils.loadBitmap(filePath, size, size);
                        int scaledBmpPixels = bitmap.getWidth() * bitmap.getHeight();
                        // larger pictures are saved with a lower JPEG quality
                        int quality = 100;
                        // Quality falls with pixel count. A 3000x2000 bitmap has 6,000,000 pixels,
                        // above 2048*2048 = 4,194,304, so it gets 40. A 1600x1200 one has
                        // 1,920,000, above 1024*1024 = 1,048,576, so it gets 80. Smaller ones keep
                        // 100.
                        if (scaledBmpPixels > 2048 * 2048) {
                            quality = 40;
                        } else if (scaledBmpPixels > 1024 * 1024) {
                            quality = 80;
                        }
                        final String path = FileUtils.saveJpegToPostDir(bitmap, quality);
                        file.delete();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dropped if the picture was removed, or replaced by another
                                // picture or a video, in the meantime.
                                if (mediaType != UploadMediaType.PIC || !TextUtils.equals(originalPath, mediaPath)) {
                                    return;
                                }
                                // If saving the JPEG gave no path, the original file is uploaded
                                // instead.
                                compressedPath = path != null ? path : mediaPath;
                                photoLayout.setVisibility(View.VISIBLE);
                                updatePostButton();
                                photoView.setImageBitmap(thumbnail);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment pauses.
        SystemUtils.hideSoftInput(contentEdit);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the sticky location is re-read and postable
        // recomputed, since it may have changed while hidden.
        if (!hidden) {
            locationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
            updatePostable();
        }
    }

    /**
     * Posting needs a known location. With a tag that is enough, otherwise the current location
     * must lie in the region or tile.
     */
    private void updatePostable() {
        // Without a tag there are three cases: no location refuses, a positive regionId requires
        // the location to be inside that region, and otherwise the tile is checked.
        if (tag == null) {
            if (locationEvent == null) {
                postable = false;
            } else if (regionId > 0) {
                if (!RegionMemoryStorage.getInstance()
                        .isInRegion(locationEvent.getCurrentLocation(), regionId)) {
                    postable = false;
                    return;
                }
                postable = true;
            } else {
                // Without a region, posting is refused where RegionMemoryStorage has an overview
                // at the location, or when the location lies outside the tile at the tile's zoom.
                // This branch needs tile to be set.
                if (RegionMemoryStorage.getInstance().hasOverviewAt(locationEvent.getCurrentLocation())
                        || !MapUtils.isInSameTile(locationEvent.getCurrentLocation(),
                        tile.getLatLong(), tile.getZoomType())) {
                    postable = false;
                    return;
                }
                postable = true;
            }
        } else {
            // With a tag, a known location is all that is needed.
            postable = locationEvent != null;
        }
    }
}
