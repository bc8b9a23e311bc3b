/*
 * Composes a post for the thread of the subject held by the hosting PostSubjectActivity, using a
 * two-page ViewPager: page 0 is the text editor with an optional picture, and page 1 launches the
 * camera. A captured photo comes back through onActivityResult; it is decoded and saved on a
 * ThreadPool worker, then shown on the main thread through the shared handler. The post button is
 * enabled only when there is a picture or non-blank text. Sending requires at least 10 seconds
 * since the last successful post and a location check against the subject's tile. On success the
 * activity finishes and a PostTopicEvent carrying a locally built Subject goes out on EventBus.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.PostSubjectActivity;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.ScoreActionType;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.request.UploadMediaType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Media;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.LoadingProgressDialog;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.PostTopicEvent;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled in three steps from onActivityCreated: initData, then initViews, then
 * bindListeners. The view fields stay null until initViews runs.
 */
public class NewPostSubjectFragment extends Fragment {


    private View rootView;
    private TextView photoTab;
    private TextView postTab;
    ViewPager viewPager;
    private List<View> pageViews;
    private UnderlinePageIndicator pageIndicator;
    ImageView imageStroke;

    private Button postButton;

    /**
     * Recomputed only by updateSendButton. sendSubject declares its own local canPost, which hides
     * this field there.
     */
    private boolean canPost = false;
    /**
     * Trimmed text of inputText, or null when the text is empty or whitespace only, so blank text
     * never counts as content.
     */
    String contentText;
    ImageView deleteImage;
    ImageView postPic;
    /**
     * Local path of the picture to upload. It is set after a capture and set back to null by the
     * delete button; a non-null value alone is enough to enable posting.
     */
    String mediaPath;
    EditText inputText;
    private ImageView backImage;
    /**
     * Timestamp-based name chosen in openCamera, read back in onActivityResult to find the
     * captured file under FileUtils.cacheDir.
     */
    private String photoFileName;
    /**
     * Supplies the tile used for the location check, the thread id and the subject type for the
     * request.
     */
    private PostSubjectActivity.Subject subject;

    /**
     * Never changed here, so every locally built Post is marked as mine.
     */
    private boolean isMine = true;
    private String title;
    private LinearLayout editParentLayout;
    EditText titleEdit;
    /**
     * Created in initData, on the thread running onActivityCreated, so runnables posted to it can
     * touch views.
     */
    Handler handler;

    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view itself.
        rootView = inflater.inflate(R.layout.post_fragment, container, false);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first: initViews adds to pageViews and reads title, and bindListeners
        // needs the views initViews finds.
        initData();
        initViews();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one openCamera passes to startActivityForResult.
        switch (requestCode) {
            case 1:
                // Returns to the editor page without animation after the camera comes back.
                viewPager.setCurrentItem(0, false);
                final String path = FileUtils.cacheDir + photoFileName;
                final File file = new File(path);
                    // Whether the file exists, not resultCode, decides that a picture was taken; a
                    // cancelled capture leaves no file and goes to the else branch.
                    if(file.exists()) {
                        // Decoding and re-saving a full camera image is kept off the main thread.
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The current size of postPic is passed to loadBitmap as the
                                // target size.
                                int width = postPic.getWidth();
                                int height = postPic.getHeight();
                                final Bitmap bitmap = FileUtils.loadBitmap(path, width, height);
                                // The JPEG is saved at quality 100. The cache file is deleted only
                                // when the save returned a path; otherwise it is kept and reused
                                // as mediaPath below.
                                final String savedPath = FileUtils.saveJpegToPostDir(bitmap, 100);
                                if (!TextUtils.isEmpty(savedPath)) {
                                    file.delete();
                                }
                                // View updates go back through handler, since this runnable runs
                                // on a pool thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        postPic.setVisibility(View.VISIBLE);
                                        postPic.setImageBitmap(bitmap);
                                        inputText.setTextColor(getResources().getColor(R.color.white));
                                        inputText.setHintTextColor(getResources().getColor(R.color.white));
                                        inputText.setBackgroundColor(getResources().getColor(R.color.subject_edit_background_color));
                                        deleteImage.setVisibility(View.VISIBLE);
                                        mediaPath = savedPath;
                                        // Fallback when saving failed: the original capture in the
                                        // cache directory is uploaded instead.
                                        if(TextUtils.isEmpty(mediaPath)) {
                                            mediaPath = path;
                                        }
                                        updateSendButton();
                                        updateTabColors(0);

                                    showKeyboardDelayed();
                                    }
                                });
                            }
                        });
                    } else {
                        // No picture: the keyboard is still brought back for the editor.
                        showKeyboardDelayed();
                    }


                break;
        }
    }

    @Override
    public void onPause() {
        // The soft keyboard is dismissed before the fragment leaves the foreground.
        hideKeyboard();
        super.onPause();
    }


    /**
     * Focus and the soft input are requested 200 ms later through handler, not at once.
     */
    final void showKeyboardDelayed(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputText.requestFocus();
                SystemUtils.showSoftInput(inputText);
            }
        },200);
    }



    private void initViews() {
        // 换用自定义字体
        postTab = (TextView) rootView.findViewById(R.id.post_text);
        photoTab = (TextView) rootView.findViewById(R.id.take_photo);
        pageIndicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.post_viewpager);
        backImage = (ImageView) rootView.findViewById(R.id.back);
        postButton = (Button) rootView.findViewById(R.id.post_btn);
        // Pages are inflated without a parent; SubjectPagerAdapter attaches them when the pager
        // asks for them.
        View postLayout = LayoutInflater.from(getActivity()).inflate(R.layout.post_edit_layout, null);
        View photoLayout = LayoutInflater.from(getActivity()).inflate(R.layout.take_photo_layout, null);
        inputText = (EditText) postLayout.findViewById(R.id.input_text);
        postPic = (ImageView) postLayout.findViewById(R.id.post_pic);
        deleteImage = (ImageView) postLayout.findViewById(R.id.delete_imageview);
        imageStroke = (ImageView) postLayout.findViewById(R.id.image_stroke);
        editParentLayout = (LinearLayout) postLayout.findViewById(R.id.edit_parent_layout);
        // The title field lives in rootView, outside the pager pages, so it stays visible on both
        // tabs.
        titleEdit = (EditText) rootView.findViewById(R.id.title_edit);
        // Restores the title that onDestroyView saved through Config.
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
        }
        // Order fixes page indices: 0 is the editor and 1 is the camera page, which the tab
        // clicks, onPageSelected and updateTabColors all assume.
        pageViews.add(postLayout);
        pageViews.add(photoLayout);
        SubjectPagerAdapter pagerAdapter = new SubjectPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        postTab.setTypeface(FontsUtils.getTitleTypeface());
        photoTab.setTypeface(FontsUtils.getTitleTypeface());
        inputText.setTypeface(FontsUtils.getTextTypeface());
        postButton.setTypeface(FontsUtils.getTextTypeface());
        titleEdit.setTypeface(FontsUtils.getTextTypeface());
    }

    private void bindListeners() {
        postTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is animated into place and the text tab is highlighted.
                viewPager.setCurrentItem(0, true);
                updateTabColors(0);
            }
        });

        photoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving to page 1 fires onPageSelected, which opens the camera, so it is not
                // called here.
                hideKeyboard();
                viewPager.setCurrentItem(1, true);
            }
        });

        // Page changes are observed through the indicator, which setViewPager bound to the pager.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
                // Every arrival on page 1, by tab click or swipe, launches the camera.
                if (position == 1) {
                    hideKeyboard();
                    openCamera();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "  hi " stores "hi", while "   " stores null and leaves the
                // button disabled unless a picture is set.
                if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
                    contentText = s.toString().trim();
                } else {
                    contentText = null;
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Config.getPostTime holds the time of the last successful send, written in
                // onSuccess.
                final long lastPostTime = Config.getPostTime();
                final long now = System.currentTimeMillis();

                // Example: last post at 1,000,000 ms and now at 1,009,999 ms gives 9,999, so the
                // frequency toast is shown and nothing is sent.
                if ((now - lastPostTime) >= 10000) {
                    hideKeyboard();
                    // imageStroke stays visible while sending and is hidden again on failure or
                    // when the tile check refuses.
                    imageStroke.setVisibility(View.VISIBLE);
                    showLoading();
                    sendSubject();
                } else {
                    Toast.show(DoraemonApplication.getAppContext(), R.string.post_frequent, android.widget.Toast.LENGTH_SHORT);
                }
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is deleteImage itself, hidden until another picture is taken.
                v.setVisibility(View.GONE);
                mediaPath = null;
                postPic.setVisibility(View.INVISIBLE);

                // Restores the plain editor colours, undoing what onActivityResult set for text
                // drawn over a picture.
                inputText.setTextColor(getResources().getColor(R.color.title_3));
                inputText.setHintTextColor(getResources().getColor(R.color.title_3));
                inputText.setBackgroundColor(getResources().getColor(R.color.white));
                updateSendButton();
            }
        });

        editParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.requestFocus();
                SystemUtils.showSoftInput(inputText);
            }
        });
        // Both touch listeners return false so the EditText still handles the touch normally; they
        // only make the cursor visible.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    titleEdit.setCursorVisible(true);
                }
                return false;
            }
        });
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputText.setCursorVisible(true);
                }
                return false;
            }
        });
    }

    /**
     * Called only after showLoading, and every path hides the dialog, either directly or in a
     * callback.
     */
    final void sendSubject() {
        SendSubjectRequest.Builder builder = new SendSubjectRequest.Builder();

        // The location is read from a sticky event. With no event, posting is allowed without a
        // location. With one, the result of MapUtils.isInSameTile for the current location and the
        // tile's position and zoom type decides.
        GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        // The tile gives the reference position and zoom type for MapUtils.isInSameTile.
        Tile tile = subject.getTile();
        boolean canPost = event == null;
        if (!canPost) {
            canPost = MapUtils.isInSameTile(event.getCurrentLocation(), tile.getLatLong(), tile.getZoomType());
        }
        if (canPost) {
            if (event != null) {
                // The device location is sent only when a sticky event exists.
                builder.setLatLong(event.getCurrentLocation());
            }
            if (!TextUtils.isEmpty(mediaPath)) {
                builder.setMediaPath(mediaPath);
                builder.setUploadMediaType(UploadMediaType.PIC);
            }

            if (!TextUtils.isEmpty(contentText)) {
                builder.setText(contentText);
            }
            // Stored in the field so that buildSubject uses the same title that was sent.
            title = titleEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setUdid(UDIDUtils.getUDID());
            builder.setSendAndDeleteSubjectType(SendAndDeleteSubjectType.sendAndDeleteSubjectTypeValueOf(subject.getSubjectType()));
            // Ties the new post to the thread of the activity's subject.
            builder.setThreadId(subject.getPostId());
            DataClient.sendSubject(builder.build(), new DataCallback<SendSubjectResponse>() {
                @Override
                public void onSuccess(SendSubjectResponse data) {
                    // Starts the 10-second window checked by the post button.
                    Config.setPostTime(System.currentTimeMillis());
                    SoundHelper.getInstance().playSound(R.raw.creat_done);
                    hideLoading();
                    // The response can arrive after the fragment is detached; the toast and finish
                    // are skipped then, but the event below is still posted.
                    if (getActivity() != null) {
                        android.widget.Toast.makeText(DoraemonApplication.getAppContext(), R.string.send_success, android.widget.Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                    // buildSubject reads mediaPath, contentText, title and subject from this
                    // fragment's fields as they are now.
                    Subject subject = buildSubject(data);
                    PostTopicEvent topicEvent = new PostTopicEvent(subject, null);
                    EventBus.getDefault().post(topicEvent);

                }

                @Override
                public void onFailure(FailResponse failResponse) {
                    // The network error is logged under the tag "send" before the UI is restored.
                    Log.e("send", failResponse.getVolleyError().toString());
                    hideLoading();
                    imageStroke.setVisibility(View.GONE);
                    android.widget.Toast.makeText(DoraemonApplication.getAppContext(), R.string.send_failed, android.widget.Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            hideLoading();
            imageStroke.setVisibility(View.GONE);
            // Outside the tile: no request is made and a warning toast is shown.
            WarnToast.show((BaseActivity)getActivity(),R.drawable.alarm, R.string.cant_post);
        }
    }


    /**
     * Builds a local Subject from what was just sent, using the server's thread id for both meta
     * and post. Counts and score start at zero and the creation time is the local clock. The
     * location is the tile's position, not the device's. The media list holds one PIC entry,
     * with mediaPath as it is at this point, when a picture was taken.
     */
    private Subject buildSubject(SendSubjectResponse response) {
        Meta meta = new Meta.Builder().
                setId(response.getPost().getId()).
                setTitle(title).
                setComments(0).
                setCreateTime(System.currentTimeMillis()).
                setForeignViews(0).
                setLocalViews(0).
                setLocation(subject.getTile().getLatLong()).
                build();
        // Empty when no picture was attached, so the post carries text only.
        List<Media> medias = new ArrayList<>();
        if (!TextUtils.isEmpty(mediaPath)) {
            medias.add(new Media(mediaPath, MediaType.PIC));
        }
        Post post = new Post.Builder().
                setId(response.getPost().getId()).
                setComment(false).
                setContentText(contentText).
                setMedias(medias).
                setMine(isMine).
                setScore(0).
                setScoreActionType(ScoreActionType.NONE).
                build();
        List<Post> posts = new ArrayList<>();
        posts.add(post);
        Subject subject = new Subject.Builder().
                setMeta(meta).
                setPosts(posts).
                build();

        return subject;
    }

    final void updateSendButton(){
        // Example: no picture and text "   " gives contentText null, so canPost is false and the
        // button is disabled and grey.
        canPost = mediaPath != null || (!TextUtils.isEmpty(contentText) ) ;
        if (canPost) {
            postButton.setTextColor(getResources().getColor(R.color.post_text_color));
            postButton.setBackgroundResource(R.drawable.post_btn_shape);
        } else {
            postButton.setTextColor(getResources().getColor(R.color.post_disable_color));
            postButton.setBackgroundResource(R.drawable.post_btn_disable_shape);
        }
        postButton.setEnabled(canPost);
    }

    private void initData() {
        pageViews = new ArrayList<>();
        // The fragment must be hosted by PostSubjectActivity; another host fails this cast.
        subject = ((PostSubjectActivity) getActivity()).getSubject();
        // A title saved by an earlier onDestroyView is loaded here and shown in initViews.
        title = Config.getPostTitle();
        handler = new Handler();

    }

    /**
     * Index 0 highlights the text tab in white; any other index highlights the photo tab.
     */
    private void updateTabColors(int index) {
        if (index == 0) {
            postTab.setTextColor(getResources().getColor(R.color.white));
            photoTab.setTextColor(getResources().getColor(R.color.post_default_color));
        } else {
            postTab.setTextColor(getResources().getColor(R.color.post_default_color));
            photoTab.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Serves the fixed list of pre-inflated page views and never creates views itself.
     */
    public class SubjectPagerAdapter extends PagerAdapter {
        private List<View> views;

        public SubjectPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inserted at child index 0, and the same object is returned as the page
            // key.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, because instantiateItem returns the page view itself as the key.
            return view == object;
        }

    }

    final void openCamera(){
        // The camera is only launched when the cache directory exists or can be created.
        // Otherwise page 1 stays open with nothing launched.
        if(FileUtils.ensureDirectory(FileUtils.cacheDir)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Milliseconds give each capture its own file name in the cache directory.
            photoFileName = System.currentTimeMillis() + ".jpg";
            // EXTRA_OUTPUT has the camera write the image to this file, which onActivityResult
            // later looks for.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.cacheDir, photoFileName)));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onDestroyView() {
        // The trimmed title is saved through Config.setPostTitle when the view is torn down.
        title = titleEdit.getText().toString().trim();
        Config.setPostTitle(title);
        super.onDestroyView();
    }

    /**
     * Vertical offset for the loading dialog, computed on the first showLoading and reused after
     * that.
     */
    private int dialogY;
    private LoadingProgressDialog loadingDialog;

    final void showLoading(){
        if (getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingProgressDialog(getActivity(),
                        R.style.progressDialog, LoadingProgressDialog.ProgressStyle.BOUNCE);
            }
            if (dialogY == 0) {
                // Centres the dialog over postPic below the header. Example: header 100 px,
                // postPic 600 px, dialog 80 px gives 100 + (600 - 80) / 2 = 360.
                dialogY = rootView.findViewById(R.id.post_header).getHeight() + (postPic.getHeight() - getResources().getDimensionPixelOffset(R.dimen.loading_dialog_height)) / 2;
            }
            loadingDialog.showAtYOffset(dialogY);
        }
    }

    final void hideLoading(){
        if (getActivity() != null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // Cleared so that the next showLoading builds a new dialog.
                loadingDialog = null;
            }
        }
    }

    final void hideKeyboard(){
        // Focus is cleared from both fields and the soft input is hidden for each, whichever field
        // holds the keyboard.
        inputText.clearFocus();
        titleEdit.clearFocus();
        SystemUtils.hideSoftInput(titleEdit);
        SystemUtils.hideSoftInput(inputText);
    }


}
