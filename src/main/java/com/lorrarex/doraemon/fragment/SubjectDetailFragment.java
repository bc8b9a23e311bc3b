/*
 * Shows one discussion thread: a header with title, counts and age, a pager holding the topic's
 * photo or video plus a map page, and a comment list with an input, all inside a scroll layout
 * with opened and middle states. onCreateView builds the map, reads the launching intent in
 * findViews, wires the listeners and requests the first comment page; the reply fills in any Meta
 * or topic the intent lacked. The shared isBlueTheme flag is updated by EventBus location and
 * square events and decides whether users who are not the author may comment. A sent comment comes
 * back as a PostCommentEvent that appends to posts, whose first entry is the topic.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.ImageDetailActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.VideoDetailActivity;
import com.lorrarex.doraemon.adapter.CommentAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.request.ThreadDetailRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Media;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.MessageSummary;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;
import com.lorrarex.doraemon.api.model.response.ThreadChat;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.customview.DoraemonViewPager;
import com.lorrarex.doraemon.customview.LoadingProgressDialog;
import com.lorrarex.doraemon.customview.NetworkImageView;
import com.lorrarex.doraemon.customview.ProgressBarCircularIndeterminate;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout;
import com.lorrarex.doraemon.customview.SubjectMorePopup;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.event.PostCommentEvent;
import com.lorrarex.doraemon.event.UpdateMetaEvent;
import com.lorrarex.doraemon.fragment.guide.FeedDetailGuideFragment;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.DownloadManager;
import com.lorrarex.doraemon.manager.MapManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.NetworkUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.lorrarex.doraemon.util.UmengUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs a host activity whose intent carries the thread extras read in findViews. It is subscribed
 * to EventBus from onCreateView until onDestroyView, so the onEventMainThread methods only run
 * while its view exists.
 */
public class SubjectDetailFragment extends Fragment
{
    /**
     * Static flag shared by all instances; this fragment only ever clears it, in findViews.
     */
    public static boolean sFirstLaunch = false;
    DoraemonViewPager mediaViewPager;
    private View rootView;
    private MapView mapView;
    AMap aMap;
    private MapManager mapManager;
    private View backButton;
    View menuButton;
    private ImageView menuIcon;
    CommentAdapter commentAdapter;
    private View headView;
    RecyclerView commentRecyclerView;
    TextView titleNameText;
    private TextView publishTimeText;
    private TextView commentNumText;
    private TextView commentText;
    private TextView viewNumText;
    private TextView viewsText;
    private TextView publishTimeSuffix;

    Button postButton;
    EditText commentEdit;

    /**
     * Together with hasAnimatedIn, ensures the scroll layout offsets are applied on the first
     * onResume only, not on every return to the screen.
     */
    private boolean offsetsInitialized;
    private boolean hasAnimatedIn;

    ScrollMiddleLayout scrollLayout;
    FrameLayout fragmentContainer;

    /**
     * Backing list handed to commentAdapter. Index 0 holds the topic once loadComments succeeds.
     * Older pages are inserted from index 1, and comments from PostCommentEvent are appended at
     * the end.
     */
    List<Post> posts;
    /**
     * Topic of the thread, taken from the intent's "post" extra or else from the first server
     * reply. isMine and isCommentByMe return false while it is null.
     */
    Post topicPost;
    Meta meta;
    Tile tile;
    Overview overview;
    long regionId;
    long tagId;

    /**
     * Read from resources the first time the scroll progress changes; 0 means it has not been read
     * yet.
     */
    int indicatorMarginTop;
    /**
     * Measured header height, filled in loadComments. showLoading uses it to centre the dialog in
     * the space below the header.
     */
    private int headHeight = 0;
    /**
     * Length of the trimmed comment text. tryPostComment refuses to send when it is above 500.
     */
    int commentLength;
    /**
     * Set when the menu is tapped while the layout is fully open. onStatusChanged shows the popup
     * once the layout leaves OPENED, then clears the flag.
     */
    boolean reopenMorePopup;
    /**
     * True means the blue theme and open commenting. False means the red theme, where only the
     * author or an earlier commenter may comment. It is only recomputed while tagId <= 0.
     */
    boolean isBlueTheme = true;
    long threadId;
    /**
     * Trimmed text of commentEdit, or null when the field is empty or only whitespace; sendComment
     * sends it unchanged.
     */
    String commentContent;
    /**
     * URL of the topic's first media, set only for pictures. The image detail screen is opened
     * from the scroll listener only when this is non-empty.
     */
    String mediaUrl;

    /**
     * Places the location label on the map page for each layout state. Nothing happens until
     * setupMedia has inflated locationText.
     */
    private void onScrollStatusChanged(ScrollMiddleLayout.Status status)
    {
        if (locationText != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationText.getLayoutParams();
            int marginBottom = getResources().getDimensionPixelOffset(R.dimen.location_margin_bottom);
            // Fully open: only the base margin is used, and the label is made visible 100 ms later
            // whatever its text.
            if (status == ScrollMiddleLayout.Status.OPENED)
            {
                params.bottomMargin = marginBottom;
                locationText.setLayoutParams(params);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        locationText.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
            else if (status == ScrollMiddleLayout.Status.MIDDLE)
            {
                // Middle: the margin grows by one eighth of the screen width, e.g. 135 px more on
                // a 1080 px wide screen. The label is shown 100 ms later, and only if it has text.
                params.bottomMargin = marginBottom + SystemUtils.getScreenWidth() / 8;
                locationText.setLayoutParams(params);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!TextUtils.isEmpty(locationText.getText().toString()))
                        {
                            locationText.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);
            }
            else
            {
                // Any other state hides the label.
                locationText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters here. The map must exist before findViews, because findViews may call
     * setupMedia, which adds mapView to the map page and zooms aMap. The views must be found
     * before listeners are bound or the header is filled. loadComments needs headView for the
     * dialog offset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_feed_detail, container, false);

        initMapView(savedInstanceState);

        findViews();

        bindListeners();

        bindHeaderInfo();

        loadComments();

        // The input starts empty, so posting stays disabled until the text watcher sees non-blank
        // text.
        postButton.setEnabled(false);

        // Registering as sticky delivers the latest sticky event of each subscribed type right
        // away. A GetCurrentLocationEvent that was already posted therefore runs updateTheme here,
        // after the views and the adapter exist.
        EventBus.getDefault().registerSticky(this);

        // Measures the header at exactly the screen width, with its height capped at the screen
        // height. loadComments uses the same measurement for headHeight.
        View view = rootView.findViewById(R.id.subject_detail_head);
        int h = View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenHeight(),
                View.MeasureSpec.AT_MOST);
        int w = View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenWidth(),
                View.MeasureSpec.EXACTLY);

        view.measure(w, h);

        scrollLayout.setAssociatedView(commentRecyclerView, false);

        mapManager.disableScrollAndZoom();

        // With a Meta from the intent the map can be placed now. Otherwise loadComments does it
        // when the server Meta arrives.
        if (meta != null)
        {
            moveMapToMeta();
        }

        return rootView;
    }

    /**
     * Unsubscribes so that no event handler touches the destroyed views, and closes any loading
     * dialog that is still showing.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        dismissLoading();
    }

    /**
     * Created on first use with the tile and region known at that moment, then reused for later
     * taps.
     */
    private SubjectMorePopup morePopup;

    /**
     * Does nothing until meta is known. The popup gets a fresh Post built from the first entry of
     * posts (the topic once loaded), with this thread's id and ownership. If posts is empty, the
     * text is empty and the media list is null.
     */
    final void showMorePopup()
    {
        if (morePopup == null)
        {
            morePopup = new SubjectMorePopup(getActivity(), tile, regionId);
        }

        if (meta != null)
        {
            List<Media> mediaList = null;
            Post post = null;
            if (posts != null && !posts.isEmpty())
            {
                post = posts.get(0);
            }

            Post topic = new Post.Builder().setComment(false).setMine(isMine()).setId(meta.getId())
                    .setContentText(post == null ? "" : post.getContentText()).setMedias(post == null ? mediaList : post.getMedias())
                    .build();
            morePopup.show(menuIcon,
                    topic,
                    meta, overview, regionId);
        }
    }

    final boolean isMine()
    {
        return topicPost != null && topicPost.isMine();
    }

    /**
     * Together with isMine, this is what lifts the red-theme comment lock in the touch handler,
     * the click handler and updateCommentInputState.
     */
    final boolean isCommentByMe()
    {
        return topicPost != null && topicPost.isCommentByMe();
    }

    /**
     * Wires all user input. Each listener reads fields when the event happens, so later changes to
     * isBlueTheme, topicPost or posts take effect without rebinding.
     */
    private void bindListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SystemUtils.hideSoftInput(commentEdit);
                getActivity().onBackPressed();
                SoundHelper.getInstance().playSound(R.raw.click);
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SystemUtils.hideSoftInput(commentEdit);
                commentEdit.clearFocus();
                // With the layout fully open, the popup is deferred. The layout scrolls back to
                // middle, and onStatusChanged opens the popup when that status arrives.
                if (scrollLayout.getCurrentStatus() == ScrollMiddleLayout.Status.OPENED)
                {
                    scrollLayout.scrollToMiddle();
                    reopenMorePopup = true;
                }
                else
                {
                    showMorePopup();
                }
            }
        });
        // A touch that starts on the scroll layout, or on the comment list below, drops focus and
        // hides the keyboard. Returning false leaves the touch to normal handling, so scrolling
        // still works.
        scrollLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    SystemUtils.hideSoftInput(commentEdit);
                    commentEdit.clearFocus();
                }
                return false;
            }
        });
        commentRecyclerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    SystemUtils.hideSoftInput(commentEdit);
                    commentEdit.clearFocus();
                }
                return false;
            }
        });
        scrollLayout.setOnScrollChangedListener(new ScrollMiddleLayout.OnScrollChangedListener()
        {
            @Override
            public void onScrollProgressChanged(float paramFloat)
            {
                // Read once, on the first progress callback.
                if (indicatorMarginTop == 0)
                {
                    indicatorMarginTop = getResources().getDimensionPixelSize(R.dimen.indicator_margin_top);
                }

                // Move the media area by half of the scroll distance
                int following = (int) (scrollLayout.getMaxOffset() * (paramFloat - 1));
                // For example, with a max offset of 1080 and progress 0.75, following is -270 and
                // the media area scrolls to -135. At progress 1 it is back at 0.
                fragmentContainer.setScrollY(following / 2);

                // Any movement hides the location label; onScrollStatusChanged shows it again when
                // the layout settles.
                if (locationText != null)
                {
                    locationText.setVisibility(View.GONE);
                }

                // At or below half progress the page indicator slides up by up to
                // indicatorMarginTop. With a 40 px margin, progress 0.25 gives -20 and 0 gives
                // -40, where the indicator is also hidden.
                if (paramFloat <= 0.5f)
                {
                    int offset = (int) ((paramFloat - 0.5) * indicatorMarginTop * 2);
                    pageIndicator.setTranslationY(offset);
                    if (paramFloat <= 0)
                    {
                        pageIndicator.setVisibility(View.GONE);
                    }
                    else
                    {
                        pageIndicator.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onStatusChanged(ScrollMiddleLayout.Status status)
            {
                // Leaving OPENED is the moment a deferred menu tap is honoured.
                if (status != ScrollMiddleLayout.Status.OPENED)
                {
                    if (reopenMorePopup)
                    {
                        reopenMorePopup = false; // Reset flag
                        showMorePopup();
                    }
                }
                // Fully open acts as a request to view the current page in full, and paging is
                // locked. On page 0 of a topic with media, a picture opens ImageDetailActivity if
                // mediaUrl is set. A video opens VideoDetailActivity only while it plays, with the
                // local file and position. On page 1, or for a topic without media, the map only
                // zooms out to 15.
                if (status == ScrollMiddleLayout.Status.OPENED)
                {
                    mediaViewPager.setScanScroll(false);
                    if (topicPost != null && topicPost.getMedias() != null && !topicPost.getMedias().isEmpty())
                    {
                        if (mediaViewPager.getCurrentItem() == 0)
                        {

                            if (topicPost.getMedias().get(0).getMediaType() == MediaType.PIC)
                            {
                                if (!TextUtils.isEmpty(mediaUrl))
                                {
                                    commentEdit.clearFocus();
                                    SystemUtils.hideSoftInput(commentEdit);
                                    ImageDetailActivity.start(getActivity(), mediaUrl, tile, regionId, SystemUtils.getScreenWidth(),
                                            SystemUtils.getScreenWidth());
                                }
                            }
                            else if (topicPost.getMedias().get(0).getMediaType() == MediaType.VIDEO)
                            {
                                if (mediaPlayer != null && mediaPlayer.isPlaying())
                                {
                                    VideoDetailActivity
                                            .start(getActivity(), localVideoPath, mediaPlayer.getCurrentPosition());
                                }
                            }

                            // Returns to middle after 100 ms even when nothing was opened, e.g.
                            // for a video that is not playing yet.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollLayout.scrollToMiddle();
                                }
                            }, 100);
                        }
                        else if (mediaViewPager.getCurrentItem() == 1)
                        {
                            aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
                        }
                    }
                    else
                    {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
                    }
                }
                else if (status == ScrollMiddleLayout.Status.MIDDLE)
                {
                    mediaViewPager.setScanScroll(true);
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
                }

                // Label placement runs for every status, after the zoom changes above.
                onScrollStatusChanged(status);
            }
        });
        // On every change, keeps commentContent, commentLength, the text colour and the post
        // button in step with the input.
        commentEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Trimming stores "  hi  " as "hi" with length 2. Whitespace only gives null,
                // length 0 and a disabled button.
                if (s != null && !TextUtils.isEmpty(s.toString().trim()))
                {
                    commentContent = s.toString().trim();
                }
                else
                {
                    commentContent = null;
                }

                if (commentContent != null)
                {
                    commentLength = commentContent.length();
                }
                else
                {
                    commentLength = 0;
                }

                // Above 500 characters the text turns red. The button stays enabled, and
                // tryPostComment shows the too-long warning instead of sending.
                if (commentLength > 500)
                {
                    commentEdit.setTextColor(getResources().getColor(R.color.hot));
                }
                else
                {
                    commentEdit.setTextColor(getResources().getColor(R.color.content_body_1));
                }

                if (!TextUtils.isEmpty(commentContent))
                {
                    postButton.setEnabled(true);
                }
                else
                {
                    postButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Controls who can focus the input. The author or an earlier commenter always gets the
        // keyboard. Anyone else needs a known current location and the blue theme. Otherwise a
        // warning is shown and true is returned, which consumes the touch so the field does not
        // take focus.
        commentEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {

                    if (!isCommentByMe() && !isMine())
                    {
                        GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault()
                                .getStickyEvent(GetCurrentLocationEvent.class);
                        if (getCurrentLocationEvent != null)
                        {
                            // forbidden comment in red mode
                            if (!isBlueTheme)
                            {
                                WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm, R.string.cant_comment);
                                return true;
                            }
                            else
                            {
                                // Before the keyboard opens, the layout is closed and the list
                                // jumps to its top.
                                resetCommentScroll();
                                SystemUtils.showSoftInput(commentEdit);
                            }
                        }
                        else
                        {
                            // No location yet: the loading-location toast is shown and the touch
                            // is consumed.
                            Context ctx = getActivity();
                            String warnMessage = getString(R.string.location_toast_loading);
                            Toast.makeText(ctx, warnMessage, android.widget.Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    else
                    {
                        resetCommentScroll();
                        SystemUtils.showSoftInput(commentEdit);
                    }
                }

                return false;
            }
        });
        postButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SystemUtils.hideSoftInput(commentEdit);
                commentEdit.clearFocus();
                // Repeats the checks from the input's touch handler at send time, because
                // isBlueTheme and the sticky location can change after the text was typed. The
                // red-theme refusal is also recorded as an analytics event.
                if (isCommentByMe() || isMine())
                {
                    tryPostComment();
                }
                else
                {
                    GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault()
                            .getStickyEvent(GetCurrentLocationEvent.class);
                    if (getCurrentLocationEvent != null)
                    {
                        if (isBlueTheme)
                        {
                            tryPostComment();
                        }
                        else
                        {
                            UmengUtil.trackEvent("comment_fail", "mobvote_feed_failed_by_permission");
                            WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm, R.string.cant_comment);
                        }
                    }
                    else
                    {
                        Context ctx = getActivity();
                        String warnMessage = getString(R.string.location_toast_loading);
                        Toast.makeText(ctx, warnMessage, android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The history row in the adapter fetches the next page of older comments.
        commentAdapter.setHistoryListener(new CommentAdapter.OnGetCommentHistoryListener()
        {
            @Override
            public void onHistoryClick()
            {
                loadMoreComments();
            }
        });
    }

    /**
     * Last length check before sending. For example, 501 characters shows the too-long warning and
     * nothing is sent.
     */
    final void tryPostComment()
    {
        if (commentLength <= 500)
        {
            SoundHelper.getInstance().playSound(R.raw.click_circle_button);
            sendComment();
        }
        else
        {
            WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm, R.string.cant_post_too_long);
        }
    }

    /**
     * Posted to a Handler on the current thread, so it runs after the current touch event has been
     * dispatched. It closes the scroll layout and shows the list from its first item.
     */
    final void resetCommentScroll()
    {
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollLayout.scrollToClose();
                commentRecyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Sends the current comment to the thread, together with the current location and device id.
     * Does nothing while meta is null. While no location is known it shows the location toast and
     * returns before the dialog opens. Otherwise the loading dialog stays up until a callback
     * closes it.
     */
    private void sendComment()
    {
        if (meta != null)
        {
            SendSubjectRequest.Builder builder = new SendSubjectRequest.Builder();
            GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault()
                    .getStickyEvent(GetCurrentLocationEvent.class);
            if (getCurrentLocationEvent == null)
            {
                Toast.makeText(getActivity(), getString(R.string.location_toast_loading),
                        android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            LatLong currentLocation = getCurrentLocationEvent.getCurrentLocation();
            builder.setLatLong(currentLocation);
            builder.setText(commentContent);
            builder.setUdid(UDIDUtils.getUDID());
            builder.setSendAndDeleteSubjectType(SendAndDeleteSubjectType.sendAndDeleteSubjectTypeValueOf("COMMENT"));
            builder.setThreadId(meta.getId());
            SendSubjectRequest request = builder.build();

            showLoading(LoadingProgressDialog.ProgressStyle.BOUNCE);

            DataClient.sendSubject(request, new DataCallback<SendSubjectResponse>()
            {
                @Override
                public void onSuccess(SendSubjectResponse response)
                {
                    // Analytics tell tagged threads (tagId > 0) apart from plain ones; this runs
                    // even if the fragment has detached.
                    if (tagId <= 0)
                    {
                        MobclickAgent.onEvent(DoraemonApplication.getInstance(), "post_comment");
                    }
                    else
                    {
                        MobclickAgent.onEvent(getActivity(), "comment_tag");
                    }

                    // UI changes happen only while attached. The new comment is not added here:
                    // the PostCommentEvent posted below reaches onEventMainThread of this
                    // fragment, which appends it and raises the count. Clearing the input also
                    // runs the text watcher, which disables the post button.
                    if (getActivity() != null)
                    {
                        PostCommentEvent event = new PostCommentEvent(response.getPost(), threadId);
                        commentEdit.setText("");
                        dismissLoading();
                        EventBus.getDefault().post(event);
                    }
                }

                @Override
                public void onFailure(FailResponse response)
                {
                    dismissLoading();
                    final VolleyError volleyError = response.getVolleyError();
                    // 451: the thread has been removed
                    if (volleyError.networkResponse != null
                            && volleyError.networkResponse.statusCode == 451)
                    {
                        if (tagId <= 0)
                        {
                            UmengUtil.trackEvent("comment_fail", "mobtopic_deleted");
                        }
                        else
                        {
                            UmengUtil.trackEventWithReason("comment_tag_faild", "mobtopic_deleted");
                        }

                        // The thread is gone. Scoring in the list is locked, and a
                        // DeleteSubjectEvent carrying the thread's location and region is posted
                        // to other subscribers.
                        commentAdapter.setScoreLocked(true);
                        EventBus.getDefault().post(new DeleteSubjectEvent(threadId, meta.getLocation(), regionId));

                        Toast.makeText(DoraemonApplication.getInstance(), R.string.feed_gone,
                                android.widget.Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Every other failure is recorded under the network reason and shows the
                        // generic send-failed toast.
                        if (tagId <= 0)
                        {
                            UmengUtil.trackEvent("comment_fail", "mobnetwork_not_connected");
                        }
                        else
                        {
                            UmengUtil.trackEventWithReason("comment_tag_faild", "mobnetwork_not_connected");
                        }

                        Toast.makeText(DoraemonApplication.getInstance(), R.string.send_failed,
                                android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Requests 50 more comments. The id of the comment at index 1 is used as lastId, since that is
     * where each older page is inserted. With only the topic in posts, or an empty list, lastId
     * stays 0 as in the first load. The location is optional here.
     */
    public void loadMoreComments()
    {
        long lastId = 0;
        if (posts != null && !posts.isEmpty() && posts.size() > 1)
        {
            lastId = posts.get(1).getId();
        }

        GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault()
                .getStickyEvent(GetCurrentLocationEvent.class);
        LatLong currentLocation = null;
        if (getCurrentLocationEvent != null)
        {
            currentLocation = getCurrentLocationEvent.getCurrentLocation();
        }
        DataClient.getThreadDetail(new ThreadDetailRequest(threadId, UDIDUtils.getUDID(), lastId, 50, currentLocation),
                new DataCallback<ThreadChat>()
                {
                    @Override
                    public void onSuccess(ThreadChat threadChat)
                    {
                        if (getActivity() != null)
                        {
                            // Re-posts the current Meta, unchanged, for other subscribers.
                            EventBus.getDefault().post(new UpdateMetaEvent(meta));
                            List<Post> morePosts = threadChat.getPosts();
                            // No older comments left
                            if (morePosts.isEmpty())
                            {
                                commentAdapter.setShowHistory(false);
                            }
                            else
                            {
                                commentAdapter.setMeta(meta);
                                // Older comments go right after the topic post
                                posts.addAll(1, morePosts);
                                commentAdapter.setPosts(posts);
                                // A page shorter than the 50 passed in the request hides the
                                // history row; a full page keeps it. For example, 50 back shows
                                // the row again and 12 back hides it.
                                if (morePosts.size() < 50)
                                {
                                    commentAdapter.setShowHistory(false);
                                }
                                else
                                {
                                    commentAdapter.setShowHistory(true);
                                }
                            }
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(FailResponse response)
                    {
                        dismissLoading();
                        // While attached, any failure hides the history row, and a 451 shows the
                        // not-exist toast and returns early. Other failures fall through to the
                        // load error toast.
                        if (getActivity() != null)
                        {
                            commentAdapter.setShowHistory(false);
                            final VolleyError volleyError = response.getVolleyError();
                            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 451)
                            {
                                android.widget.Toast.makeText(getActivity(), R.string.subject_not_exist,
                                        android.widget.Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Toast.show(getActivity(), R.string.load_comment_list_error, android.widget.Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Location name and tile name of the topic, joined by a space. It is kept so that setupMedia
     * can fill a label created after the reply arrived.
     */
    String locationName;
    /**
     * Label on the map page; null until setupMedia runs.
     */
    TextView locationText;
    private RelativeLayout locationLayout;

    /**
     * First-page request for the thread, starting from id 0 with 20 passed as the count. The
     * circular loading dialog is shown first, centred below the header. The header height is
     * measured here only once.
     */
    private void loadComments()
    {
        showLoading(LoadingProgressDialog.ProgressStyle.CIRCULAR);

        if (headHeight == 0)
        {
            int h = View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenHeight(),
                    View.MeasureSpec.AT_MOST);
            int w = View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenWidth(),
                    View.MeasureSpec.EXACTLY);
            headView.measure(w, h);
            headHeight = headView.getMeasuredHeight();
        }
        GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault()
                .getStickyEvent(GetCurrentLocationEvent.class);
        LatLong currentLocation = null;
        if (getCurrentLocationEvent != null)
        {
            currentLocation = getCurrentLocationEvent.getCurrentLocation();
        }
        DataClient.getThreadDetail(
                new ThreadDetailRequest(threadId, UDIDUtils.getUDID(), 0, 20, currentLocation),
                new DataCallback<ThreadChat>()
                {
                    @Override
                    public void onSuccess(ThreadChat threadChat)
                    {
                        // View work is skipped once the fragment has detached. The message summary
                        // is still requested and the dismissal still runs.
                        if (getActivity() != null)
                        {
                            Meta metaFromServer = threadChat.getMeta();

                            // Fills only what the intent did not supply. A server Meta is taken
                            // when none was passed; the header is then redrawn, tag and region
                            // come from the first tag, and the map is moved.
                            if (meta == null)
                            {
                                meta = metaFromServer;
                                bindHeaderInfo();
                                if (meta.getTags() != null && !meta.getTags().isEmpty())
                                {
                                    tagId = meta.getTags().get(0).getId();
                                    regionId = meta.getRegionId();
                                }
                                moveMapToMeta();
                            }

                            if (TextUtils.isEmpty(titleNameText.getText()))
                            {
                                titleNameText.setText(R.string.anonymous);
                            }

                            // Posted for other subscribers whether the Meta came from the intent
                            // or from the server.
                            EventBus.getDefault().post(new UpdateMetaEvent(meta));

                            List<Post> latestPosts = threadChat.getPosts();
                            Post topic = threadChat.getTopic();
                            locationName = topic.getLocationName() + " " + topic.getTileName();
                            // The label text is set now if the map page already exists; otherwise
                            // setupMedia uses the stored locationName.
                            if (locationText != null)
                            {
                                locationText.setText(locationName);
                                locationText.setVisibility(View.VISIBLE);
                            }

                            // The topic from the reply is used only when none came with the
                            // intent. In that case the page view is reported and the media pages
                            // are built, which also creates locationText with the stored name.
                            if (topicPost == null)
                            {
                                topicPost = topic;
                                reportPageView();
                                setupMedia(topicPost);
                            }

                            // Ownership may have just become known, so the lock icon, hint and
                            // button colour are refreshed.
                            updateCommentInputState();

                            // The topic goes in first, so it sits at index 0 for the adapter and
                            // for loadMoreComments.
                            posts.add(topic);

                            if (latestPosts.isEmpty())
                            {
                                commentAdapter.setShowHistory(false);
                                commentAdapter.setPosts(posts);
                            }
                            else
                            {
                                // A reply with 20 or more comments keeps the history row for older
                                // pages; fewer means the whole thread is loaded.
                                if (latestPosts.size() < 20)
                                {
                                    commentAdapter.setShowHistory(false);
                                }
                                else
                                {
                                    commentAdapter.setShowHistory(true);
                                }
                                commentAdapter.setMeta(meta);
                                posts.addAll(latestPosts);
                                commentAdapter.setPosts(posts);
                            }
                        }

                        // Whenever this callback succeeds, the message summary is fetched and
                        // stored as a sticky MessageSummaryEvent. A failure there is ignored.
                        DataClient.getMessageSummary(UDIDUtils.getUDID(), new DataCallback<MessageSummary>()
                        {
                            @Override
                            public void onSuccess(MessageSummary messageSummary)
                            {
                                EventBus.getDefault().postSticky(new MessageSummaryEvent(messageSummary));
                            }

                            @Override
                            public void onFailure(FailResponse response)
                            {
                            }
                        });

                        dismissLoading();
                    }


                    // The header falls back to the anonymous title. A 451 means the thread is
                    // gone: scores are locked, a DeleteSubjectEvent without a location is posted,
                    // and the menu and the input are disabled.
                    @Override
                    public void onFailure(FailResponse response)
                    {
                        dismissLoading();
                        if (getActivity() != null)
                        {
                            if (TextUtils.isEmpty(titleNameText.getText()))
                            {
                                titleNameText.setText(R.string.anonymous);
                            }

                            final VolleyError volleyError = response.getVolleyError();
                            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 451)
                            {
                                commentAdapter.setScoreLocked(true);
                                EventBus.getDefault().post(new DeleteSubjectEvent(threadId, null, regionId));

                                android.widget.Toast.makeText(getActivity(), R.string.subject_not_exist,
                                        android.widget.Toast.LENGTH_SHORT).show();
                                menuButton.setEnabled(false);
                                commentEdit.setEnabled(false);
                            }
                            else
                            {
                                Toast.show(getActivity(), R.string.load_comment_list_error, android.widget.Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }

    /**
     * An open dialog is reused, so the style only applies when none is showing. dismissLoading
     * clears the field, so the next call builds a dialog with its own style. The colour follows
     * the theme. The offset is half the space below the header, e.g. (1920 - 400) / 2 = 760 px.
     * headHeight is 0 until loadComments measures it.
     */
    private void showLoading(LoadingProgressDialog.ProgressStyle style)
    {
        if (getActivity() != null)
        {
            if (progressDialog == null)
            {
                progressDialog = new LoadingProgressDialog(getActivity(), R.style.progressDialog, style);
            }

            if (isBlueTheme)
            {
                progressDialog.setProgressColor(R.color.news_title_color_blue);
            }
            else
            {
                progressDialog.setProgressColor(R.color.news_title_color_red);
            }

            final int offsetY = (SystemUtils.getScreenHeight() - headHeight) / 2;
            progressDialog.showAtYOffset(offsetY);
        }
    }

    /**
     * The check on getActivity means a dialog left after detaching is not dismissed or cleared
     * here.
     */
    final void dismissLoading()
    {
        if (getActivity() != null && progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private int placeholderResId;
    /**
     * Holds the photo or the video thumbnail. Video playback hides it once it starts.
     */
    NetworkImageView mediaImageView;
    private View photoView;
    SurfaceView videoSurface;
    View videoView;
    String localVideoPath;
    private String videoUrl;
    View playButton;
    ProgressBarCircularIndeterminate loadingView;
    /**
     * Created only for a video topic with a URL; onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Makes reportPageView send at most once per fragment.
     */
    private boolean umengReported = false;
    /**
     * Tied to the thread that creates the fragment. The download failure callback posts its UI
     * work through it.
     */
    Handler handler = new Handler();

    /**
     * Builds the pager pages from the topic. An optional photo or video page comes first, then
     * always the map page. A topic without media shows the text guide. An unknown media type only
     * shows a warning and gets no page.
     */
    private void setupMedia(Post post)
    {
        final List<View> pages = new ArrayList<>();

        if (post.getMedias() != null && post.getMedias().size() > 0)
        {
            if (post.getMedias().get(0).getMediaType() == MediaType.PIC)
            {
                setupPhotoMedia(post, pages);
            }
            else if (post.getMedias().get(0).getMediaType() == MediaType.VIDEO)
            {
               setupVideoMedia(post, pages);
            }
            else
            {
                WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm, R.string.other_media_tips_name,
                        R.string.other_media_tips_note);
            }
        }
        else
        {
            showGuide(false);
        }

        // findViews calls this when the intent carries a post, and loadComments only while
        // topicPost is still null, so it runs at most once per view. This matters because mapView,
        // added below, can have only one parent.
        locationLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.feed_deatil_map_view, null);
        locationText = (TextView) locationLayout.findViewById(R.id.location_view);

        if (!TextUtils.isEmpty(locationName))
        {
            locationText.setText(locationName);
            locationText.setVisibility(View.VISIBLE);
        }
        // Untagged threads in the red theme get the red label background.
        if (!isBlueTheme && tagId <= 0)
        {
            locationText.setBackgroundResource(R.drawable.location_red_shape);
        }

        // Tapping the label opens the region news screen when there is a tile or a positive region
        // id. The region id, tile and overview are passed as extras.
        locationText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tile != null || regionId > 0)
                {
                    Intent intent = new Intent(getActivity(), RegionNewsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("regionId", regionId);
                    intent.putExtra("tile", tile);
                    intent.putExtra("overview",overview);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Applies the middle-state margin and delayed visibility to the new label.
        onScrollStatusChanged(ScrollMiddleLayout.Status.MIDDLE);

        pages.add(locationLayout);

        locationLayout.addView(mapView, 0);

        // Starting zoom for the map page. onStatusChanged switches between 16 at middle and 15
        // when fully open.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));

        MediaPagerAdapter mediaPagerAdapter = new MediaPagerAdapter(pages);
        mediaViewPager.setAdapter(mediaPagerAdapter);

        // The circle indicator is attached only when a media page exists besides the map.
        if (pages.size() >= 2)
        {
            pageIndicator.setViewPager(mediaViewPager);
        }
    }

    /**
     * Adds a square photo page, screen width on each side, only when the first media has a URL;
     * the guide is offered either way. The spinner hides when the loader calls back, and tapping
     * the photo opens the image detail screen.
     */
    private void setupPhotoMedia(Post post, List<View> pages)
    {
        if (!TextUtils.isEmpty(post.getMedias().get(0).getMediaUrl()))
        {
            photoView = LayoutInflater.from(getActivity()).inflate(R.layout.feed_detail_photo_view, null);

            mediaImageView = (NetworkImageView) photoView .findViewById(R.id.subject_replies_image_view);
            mediaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // pickPlaceholderImage writes to mediaImageView, so it must run after the view is
            // found.
            placeholderResId = pickPlaceholderImage();
            mediaUrl = post.getMedias().get(0).getMediaUrl();
            final ProgressBarCircularIndeterminate indicator =
                    (ProgressBarCircularIndeterminate) photoView.findViewById(R.id.feed_detail_circular);
            indicator.setVisibility(View.VISIBLE);
            DoraemonImageLoader.getInstance()
                    .display(mediaUrl, mediaImageView, placeholderResId, SystemUtils.getScreenWidth(),
                            SystemUtils.getScreenWidth(), new DoraemonImageLoader.LoadImageCallback()
                    {
                        @Override
                        public void onImageLoaded()
                        {
                            indicator.setVisibility(View.GONE);
                        }
                    });

            mediaImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ImageDetailActivity.start(getActivity(), mediaUrl, tile, regionId,
                            SystemUtils.getScreenWidth(), SystemUtils.getScreenWidth());
                }
            });

            pages.add(photoView);
        }

        showGuide(true);
    }

    /**
     * Adds a video page when the first media has a URL. The page shows a thumbnail three quarters
     * as tall as the screen is wide. The download starts at once on Wi-Fi; otherwise it waits for
     * the play button.
     */
    private void setupVideoMedia(Post post, List<View> pages)
    {
        if (!TextUtils.isEmpty(post.getMedias().get(0).getMediaUrl()))
        {
            mediaPlayer = new MediaPlayer();

            videoUrl = post.getMedias().get(0).getMediaUrl();

            videoView = LayoutInflater.from(getActivity()).inflate(R.layout.feed_detail_video_view, null);

            mediaImageView = (NetworkImageView) videoView.findViewById(R.id.subject_replies_image_view);
            mediaImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            playButton = videoView.findViewById(R.id.play);
            playButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // The play button downloads on any network and swaps itself for the spinner.
                    // Without a network only a toast is shown.
                    if (NetworkUtils.isNetworkConnected(getActivity()))
                    {
                        downloadVideo();
                        playButton.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.down_video_fail),
                                android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
            });

            placeholderResId = pickPlaceholderImage();

            loadingView = (ProgressBarCircularIndeterminate) videoView.findViewById(R.id.feed_detail_circular);
            loadingView.setVisibility(View.VISIBLE);

            if (NetworkUtils.isWifiConnected(getActivity()))
            {
                downloadVideo();
            }

            DoraemonImageLoader.getInstance().display(post.getMedias().get(0).getThumbnail(), mediaImageView,
                    placeholderResId, SystemUtils.getScreenWidth(), SystemUtils.getScreenWidth() * 3 / 4,
                    new DoraemonImageLoader.LoadImageCallback()
            {
                @Override
                public void onImageLoaded()
                {
                    // When the thumbnail loads the spinner hides. Off Wi-Fi the play button
                    // appears, because no download has started yet.
                    loadingView.setVisibility(View.GONE);
                    if (!NetworkUtils.isWifiConnected(getActivity()))
                    {
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            pages.add(videoView);
        }

        showGuide(true);
    }

    /**
     * Picks the blue or pink placeholder and sets it as both the default and the error image of
     * mediaImageView. It stays blue without a known location. With a region, it turns pink when
     * the location is outside that region. Without one, it turns pink when there is an overview at
     * the location or the location is not in the topic's tile.
     */
    private int pickPlaceholderImage()
    {
        GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault()
                .getStickyEvent(GetCurrentLocationEvent.class);
        placeholderResId = R.drawable.default_feed_blue;

        if (getCurrentLocationEvent != null && regionId > 0)
        {
            if (!RegionMemoryStorage.getInstance()
                    .isInRegion(getCurrentLocationEvent.getCurrentLocation(), regionId))
            {
                placeholderResId = R.drawable.default_feed_pink;
            }
        }
        else if (getCurrentLocationEvent != null)
        {
            if (RegionMemoryStorage.getInstance().hasOverviewAt(getCurrentLocationEvent.getCurrentLocation()) || !MapUtils
                    .isInSameTile(getCurrentLocationEvent.getCurrentLocation(), tile.getLatLong(), tile.getZoomType()))
            {
                placeholderResId = R.drawable.default_feed_pink;
            }
        }

        mediaImageView.setDefaultImageResId(placeholderResId);
        mediaImageView.setErrorImageResId(placeholderResId);

        return placeholderResId;
    }

    /**
     * Downloads into the cache folder under a name built from the current time in ms, so each call
     * writes a new file and localVideoPath points to the latest one. On success, while the
     * fragment is attached, a preview surface is added to the video page; playback starts when
     * that surface is created.
     */
    final void downloadVideo()
    {
        localVideoPath = FileUtils.getCacheDir() + System.currentTimeMillis() + ".mp4";

        DownloadManager.download(videoUrl, localVideoPath, new DataCallback<String>()
        {
            @Override
            public void onSuccess(String msg)
            {
                if (getActivity() != null)
                {
                    RelativeLayout layout = (RelativeLayout) videoView.findViewById(R.id.feed_detail_video);
                    final View preview = LayoutInflater.from(getActivity()).inflate(R.layout.video_preview_surface, null);
                    videoSurface = (SurfaceView) ButterKnife.findById(preview, R.id.video_preview_surface_view);
                    final ImageView soundIcon = (ImageView) ButterKnife.findById(preview, R.id.sound_switch_icon);
                    updateSoundIcon(soundIcon);

                    soundIcon.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Toggles sound, updates the icon and applies the volume right away.
                            // soundOn starts false, so videos play muted.
                            soundOn = !soundOn;
                            updateSoundIcon(soundIcon);
                            applyVolume();
                        }
                    });
                    // The surface is as wide as the screen and three quarters of that tall, e.g.
                    // 1080 x 810.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SystemUtils.getScreenWidth(),
                            SystemUtils.getScreenWidth() * 3 / 4);

                    layout.addView(preview);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    videoSurface.setLayoutParams(params);
                    // A tap opens full screen only while the video plays, with the file and
                    // current position, and is recorded for analytics.
                    videoSurface.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MobclickAgent.onEvent(DoraemonApplication.getInstance(), "video_full_screen");
                            if (mediaPlayer.isPlaying())
                            {
                                VideoDetailActivity
                                        .start(getActivity(), localVideoPath, mediaPlayer.getCurrentPosition());
                            }
                        }
                    });

                    videoSurface.getHolder().addCallback(surfaceCallback);
                }
            }


            @Override
            public void onFailure(FailResponse response)
            {
                // The failure UI runs through handler, on the thread that created the fragment,
                // and is skipped once detached. The spinner gives way to the play button, so the
                // download can be tried again.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        Toast.makeText(getActivity(), getActivity().getResources().getString(
                                R.string.down_video_fail), android.widget.Toast.LENGTH_SHORT).show();
                        loadingView.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Starts playback each time the preview surface is created and stops it when the surface is
     * destroyed. The next creation starts playback again in playVideoOnSurface.
     */
    final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            playVideoOnSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
        }
    };

    /**
     * Shared by the sound icon and applyVolume; false means muted.
     */
    boolean soundOn = false;

    private void updateSoundIcon(ImageView soundIcon)
    {
        if (soundOn)
        {
            soundIcon.setBackgroundResource(R.drawable.video_play_sound);
        }
        else
        {
            soundIcon.setBackgroundResource(R.drawable.video_play_no_sound);
        }
    }

    /**
     * Full volume on both channels when sound is on, silence otherwise. Does nothing before the
     * player exists.
     */
    final void applyVolume()
    {
        if (mediaPlayer != null)
        {
            if (soundOn)
            {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            else
            {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        }
    }

    /**
     * reset() lets the same player be reused after the surface was destroyed and playback stopped.
     * It loops. On any exception the play button and a message are shown.
     */
    private void playVideoOnSurface(SurfaceHolder surfaceHolder)
    {
        try
        {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(localVideoPath);
            loadingView.setVisibility(View.GONE);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepare();
            applyVolume();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mediaPlayer.start();
                    mediaImageView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            playButton.setVisibility(View.VISIBLE);
            Toast.makeText(DoraemonApplication.getInstance(), R.string.down_video_fail,
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }


    private ImageView commentLockIcon;
    private LoadingProgressDialog progressDialog;

    /**
     * Besides finding views, reads the thread from the activity's intent: regionId, then either a
     * serialized Meta or a bare threadId, then tagId, tile, post and overview. It then derives the
     * theme and creates the comment adapter. setupMedia may run from here, so mapView must already
     * exist.
     */
    private void findViews()
    {
        sFirstLaunch = false;
        backButton = rootView.findViewById(R.id.title_back);
        menuButton = rootView.findViewById(R.id.title_menu);
        commentRecyclerView = (RecyclerView) rootView.findViewById(R.id.comment_recyclerview);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        postButton = (Button) rootView.findViewById(R.id.post_btn);
        commentEdit = (EditText) rootView.findViewById(R.id.comment_edit);
        commentEdit.setTypeface(FontsUtils.getRobotoSlabFont());
        commentLockIcon = (ImageView) rootView.findViewById(R.id.comment_lock);
        mediaViewPager = (DoraemonViewPager) rootView.findViewById(R.id.post_viewpager);
        menuIcon = (ImageView) rootView.findViewById(R.id.title_menu_icon);
        headView = rootView.findViewById(R.id.subject_detail_head);
        titleNameText = (TextView) rootView.findViewById(R.id.title_name);
        publishTimeText = (TextView) rootView.findViewById(R.id.publish_time);
        commentNumText = (TextView) rootView.findViewById(R.id.comment_num);
        commentText = (TextView) rootView.findViewById(R.id.comment_tv);
        viewNumText = (TextView) rootView.findViewById(R.id.view_num);
        viewsText = (TextView) rootView.findViewById(R.id.views_tv);
        fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragment_container);
        publishTimeSuffix = (TextView) rootView.findViewById(R.id.publish_time_suffix);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        ViewGroup.LayoutParams mLayoutParams = fragmentContainer.getLayoutParams();
        // The media area is a square as wide as the screen.
        mLayoutParams.height = SystemUtils.getScreenWidth();
        fragmentContainer.setLayoutParams(mLayoutParams);

        scrollLayout = (ScrollMiddleLayout) rootView.findViewById(R.id.scroll_down_layout);

        posts = new ArrayList<>();

        Intent intent = getActivity().getIntent();
        regionId = intent.getLongExtra("regionId", 0);

        // A passed Meta takes priority over the threadId extra, and its first tag overrides
        // regionId.
        if (intent.getSerializableExtra("meta") == null)
        {
            threadId = intent.getLongExtra("threadId", 0);
        }
        else
        {
            meta = (Meta) intent.getSerializableExtra("meta");
            threadId = meta.getId();
            if (meta.getTags() != null && !meta.getTags().isEmpty())
            {
                tagId = meta.getTags().get(0).getId();
                regionId = meta.getRegionId();
            }
        }

        // The tagId extra is a fallback for when Meta had no tag.
        if (tagId <= 0)
        {
            tagId = intent.getLongExtra("tagId", 0);
        }

        if (intent.getSerializableExtra("tile") != null)
        {
            tile = (Tile) intent.getSerializableExtra("tile");
        }

        // Tagged threads always stay blue. Others are blue only when their tile or region is the
        // current square.
        if (tagId <= 0)
        {
            isBlueTheme = DataUtils.isCurrentSquare(tile, regionId);
        }

        topicPost = (Post) intent.getSerializableExtra("post");

        if (topicPost != null)
        {
            setupMedia(topicPost);
        }

        updateCommentInputState();

        // Created once the theme is known. meta may still be null here; loadComments passes it
        // later through setMeta.
        commentAdapter = new CommentAdapter(getActivity(), meta, tile, regionId, isBlueTheme);

        commentAdapter.setSubjectId(threadId);
        commentRecyclerView.setAdapter(commentAdapter);

        NotificationManager manager =
                (NotificationManager) DoraemonApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Clears any notification posted with this thread's id cast to int.
        manager.cancel((int) threadId);

        // Red theme set-up: locks commenting for users who are not the author or an earlier
        // commenter, and turns the back and menu icons pink.
        if (!isBlueTheme)
        {
            if (!isCommentByMe() && !isMine())
            {
                postButton.setTextColor(getResources().getColor(R.color.post_dis_color));
                commentEdit.setHint(R.string.comments_not_allowed);
                commentLockIcon.setVisibility(View.VISIBLE);
            }

            final ImageView backIcon = (ImageView) rootView.findViewById(R.id.title_back_tv);
            backIcon.setImageResource(R.drawable.feed_detail_close_pink);
            final ImageView menuIcon = (ImageView) rootView.findViewById(R.id.title_menu_icon);
            menuIcon.setImageResource(R.drawable.feed_detail_more_pink);
            this.menuIcon.setImageResource(R.drawable.morepink);
        }

        // Read last; it is only used later, by the location label's click.
        if (intent.getSerializableExtra("overview") != null)
        {
            overview = (Overview) intent.getSerializableExtra("overview");
        }
    }

    /**
     * Rebuilds tile from the Meta location at zoom L13, replacing any tile from the intent, and
     * fills the title, counts and age. A count above 1 takes the plural word, so 0 and 1 both use
     * the singular. Views are local plus foreign, e.g. 3 + 2 shows 5. Called again whenever Meta
     * arrives or the comment count changes.
     */
    final void bindHeaderInfo()
    {
        commentNumText.setTypeface(FontsUtils.getGeorgiaBoldFont());
        viewNumText.setTypeface(FontsUtils.getGeorgiaBoldFont());

        if (meta != null)
        {
            tile = new Tile(meta.getLocation(), ZoomType.L13);
            if (!TextUtils.isEmpty(meta.getTitle()))
            {
                titleNameText.setText(meta.getTitle());
            }
            else
            {
                titleNameText.setText(R.string.anonymous);
            }
            commentNumText.setText(String.valueOf(meta.getComments()));
            if (meta.getComments() > 1)
            {
                commentText.setText(R.string.comments);
            }
            else
            {
                commentText.setText(R.string.comment);
            }
            viewNumText.setText(String.valueOf(meta.getLocalViews() + meta.getForeignViews()));
            if (meta.getLocalViews() + meta.getForeignViews() > 1)
            {
                viewsText.setText(R.string.views);
            }
            else
            {
                viewsText.setText(R.string.view);
            }
            updateTimeText(meta.getCreateTime());
        }
    }

    /**
     * Elapsed time is truncated to whole hours. Above 744 hours (31 days) both labels are hidden.
     * Above 24 hours whole days are shown: 30 hours gives 1 day and 50 gives 2 days. Otherwise
     * minutes decide: under 1 shows only the just-now text, which is also what a future time
     * gives; 1 uses the singular; up to 59 uses the plural. From 60 minutes the hour count shows,
     * e.g. 90 minutes gives 1 with the hours text.
     */
    private void updateTimeText(long createTime)
    {
        long currentTime = System.currentTimeMillis();
        long time;
        int hours;
        long minutes;
        time = currentTime - createTime;
        hours = (int) (time / (1000 * 60 * 60));

        if (hours > 24 * 31)
        {
            publishTimeText.setVisibility(View.GONE);
            publishTimeSuffix.setVisibility(View.GONE);
        }
        else if (hours > 24)
        {
            publishTimeText.setVisibility(View.VISIBLE);
            publishTimeText.setTypeface(FontsUtils.getGeorgiaBoldFont());
            publishTimeSuffix.setVisibility(View.VISIBLE);
            final int days = hours / 24;

            if (days <= 1)
            {
                publishTimeText.setText(String.valueOf(days));
                publishTimeSuffix.setText(R.string.day_ago);
            }
            else
            {
                publishTimeText.setText(String.valueOf(days));
                publishTimeSuffix.setText(R.string.days_ago);
            }
        }
        else
        {
            publishTimeText.setVisibility(View.VISIBLE);
            publishTimeText.setTypeface(FontsUtils.getGeorgiaBoldFont());
            publishTimeSuffix.setVisibility(View.VISIBLE);
            minutes = time / 1000 / 60;

            if (minutes < 1)
            {
                publishTimeText.setVisibility(View.INVISIBLE);
                publishTimeSuffix.setText(R.string.just);
            }
            else if (minutes == 1)
            {
                publishTimeText.setText(String.valueOf(minutes));
                publishTimeSuffix.setText(R.string.minute);
            }
            else if (minutes < 60)
            {
                publishTimeText.setText(String.valueOf(minutes));
                publishTimeSuffix.setText(R.string.minutes);
            }
            else if (hours <= 1)
            {
                publishTimeText.setText(String.valueOf(hours));
                publishTimeSuffix.setText(R.string.hours_ago);
            }
            else
            {
                publishTimeText.setText(String.valueOf(hours));
                publishTimeSuffix.setText(R.string.hours_ago);
            }
        }
    }


    CirclePageIndicator pageIndicator;

    /**
     * Applied once per fragment. onResume passes three quarters of the screen width as the middle
     * offset and the full width as the max, e.g. 810 and 1080.
     */
    private void setScrollOffsets(int middleOffset, int maxOffset)
    {
        if (!offsetsInitialized)
        {
            offsetsInitialized = true;
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setMiddleOffset(middleOffset);
            scrollLayout.applyOffsets();
        }
    }

    /**
     * Creates the MapView in code and forwards the saved state. onResume, onPause,
     * onSaveInstanceState and onDestroy forward the matching lifecycle calls to it.
     */
    private void initMapView(Bundle savedInstanceState)
    {
        mapView = new MapView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mapView.setLayoutParams(params);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        mapManager = new MapManager(aMap, getActivity());
    }

    /**
     * Centres the map on the Meta location at zoom 17. A location marker is added only for a
     * thread with a positive region id.
     */
    final void moveMapToMeta()
    {
        if (meta != null)
        {
            final LatLng newsLocation =
                    new LatLng(meta.getLocation().latitude, meta.getLocation().longitude);

            mapManager.moveCamera(newsLocation);

            mapManager.setZoomLevel(17f);

            if (meta.getRegionId() > 0)
            {
                mapManager.showLocationMarker(meta.getLocation());
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!hasAnimatedIn)
        {
            hasAnimatedIn = true;
            setScrollOffsets(SystemUtils.getScreenWidth() * 3 / 4, SystemUtils.getScreenWidth());
        }

        mapView.onResume();

        // Reports here if the topic came with the intent; otherwise loadComments reports once the
        // topic arrives.
        reportPageView();
    }

    /**
     * Receives comments posted from this screen or any other, and takes only those for the thread
     * in meta. The count goes up by one, the header is rebuilt, the comment is appended, and the
     * list scrolls to the new last item.
     */
    public void onEventMainThread(PostCommentEvent event)
    {
        Post comment = event.getComment();
        if (comment != null && event.getThreadId() == meta.getId())
        {
            meta.setComments(meta.getComments() + 1);

            bindHeaderInfo();
            posts.add(comment);
            commentAdapter.setPosts(posts);
            final int position = posts.size() - 1;
            commentRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Called from onResume and after the topic arrives. The first call made once topicPost is
     * known sends the report, and later calls do nothing.
     */
    final void reportPageView()
    {
        if (!umengReported && topicPost != null)
        {
            umengReported = true;
            UmengUtil.trackTopicView(tile, regionId, topicPost, meta);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The map is paused, and focus and the keyboard are dropped while the screen is not in
        // front.
        mapView.onPause();
        commentEdit.clearFocus();
        SystemUtils.hideSoftInput(commentEdit);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Deletes the latest downloaded video file, releases the player, then destroys the map.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        FileUtils.deleteFile(localVideoPath);
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mapView.onDestroy();
    }

    /**
     * A new location may change whether this thread's tile or region is the current square.
     */
    public void onEventMainThread(GetCurrentLocationEvent event)
    {
        updateTheme(DataUtils.isCurrentSquare(tile, regionId));
    }

    /**
     * Region threads are checked by region id, others by tile.
     */
    public void onEventMainThread(CurrentSquareEvent event)
    {
        if (regionId > 0)
        {
            updateTheme(event.isCurrentSquare(regionId));
        }
        else
        {
            updateTheme(event.isCurrentSquare(tile));
        }
    }

    /**
     * Acts only when the theme actually flips and the thread is untagged. Red turns the icons
     * pink, the split line red and the map theme red; blue reverts them. Then the comment lock
     * state is refreshed and the adapter is redrawn with the new local flag.
     */
    private void updateTheme(boolean isCurrentSquare)
    {
        if (isBlueTheme != isCurrentSquare && tagId <= 0)
        {
            isBlueTheme = isCurrentSquare;
            if (!isBlueTheme)
            {
                final ImageView backIcon = (ImageView) rootView.findViewById(R.id.title_back_tv);
                backIcon.setImageResource(R.drawable.feed_detail_close_pink);
                menuIcon.setImageResource(R.drawable.morepink);
                View view = rootView.findViewById(R.id.split_line);
                view.setBackgroundResource(R.color.news_title_color_red);
                mapManager.applyTheme(R.style.AppTheme_red);
            }
            else
            {
                final ImageView backIcon = (ImageView) rootView.findViewById(R.id.title_back_tv);
                backIcon.setImageResource(R.drawable.feed_detail_close_blue);
                menuIcon.setImageResource(R.drawable.moreblue);
                commentEdit.setHint(R.string.comment_something);
                View view = rootView.findViewById(R.id.split_line);
                view.setBackgroundResource(R.color.news_title_color_blue);
                mapManager.applyTheme(R.style.AppTheme);
            }

            updateCommentInputState();

            if (commentAdapter != null)
            {
                commentAdapter.setLocal(isBlueTheme);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Blue theme, or red with the user as author or earlier commenter: normal button colours, the
     * normal hint and no lock icon. Otherwise the disabled colour, the not-allowed hint and the
     * lock icon. The button itself is not disabled here; the click handler applies the rule.
     */
    final void updateCommentInputState()
    {
        if (!isBlueTheme)
        {
            if (isMine() || isCommentByMe())
            {
                postButton.setTextColor(getResources().getColorStateList(R.color.comment_btn_text_selector));
                commentEdit.setHint(R.string.comment_edit_hint);
                commentLockIcon.setVisibility(View.GONE);
            }
            else
            {
                postButton.setTextColor(getResources().getColor(R.color.post_dis_color));
                commentEdit.setHint(R.string.comments_not_allowed);
                commentLockIcon.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            postButton.setTextColor(getResources().getColorStateList(R.color.comment_btn_text_selector));
            commentEdit.setHint(R.string.comment_edit_hint);
            commentLockIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Pager over a fixed list of prebuilt views. Each view is its own key: it is added at index 0
     * when instantiated and removed when destroyed. The same view objects are reused, which keeps
     * the single mapView inside its page.
     */
    public static class MediaPagerAdapter extends PagerAdapter
    {
        private List<View> pages;

        public MediaPagerAdapter(List<View> pages)
        {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
    /**
     * Shows at most one guide per call, and none once the full detail guide has been played. With
     * media, the full guide comes first if the text guide was never played, and otherwise the
     * image guide once. Without media, the text guide is shown once. Each shown guide sets its own
     * played flag.
     */
    private void showGuide(boolean hasMedia)
    {
        if (!Config.isHasPlayedDetailGuide())
        {
            if(hasMedia)
            {
                if(!Config.isHasPlayedTextDetailGuide())
                {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // Add custom animation for this transaction.
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    FeedDetailGuideFragment feedDetailGuideFragment = new FeedDetailGuideFragment();
                    feedDetailGuideFragment.setGuideType(FeedDetailGuideFragment.DetailGuideType.ALL);
                    // commitAllowingStateLoss lets the guide be added even after the state was
                    // saved; it may then be missing after a restore.
                    fragmentTransaction.replace(R.id.other_container, feedDetailGuideFragment).commitAllowingStateLoss();
                    Config.setHasPlayedDetailGuide(true);
                }
                else if(!Config.isHasPlayedImageDetailGuide())
                {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // Add custom animation for this transaction.
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    FeedDetailGuideFragment feedDetailGuideFragment = new FeedDetailGuideFragment();
                    feedDetailGuideFragment.setGuideType(FeedDetailGuideFragment.DetailGuideType.IMAGE);
                    fragmentTransaction.replace(R.id.other_container, feedDetailGuideFragment).commitAllowingStateLoss();
                    Config.setHasPlayedImageDetailGuide(true);
                }
            }
            else
            {
                if(!Config.isHasPlayedTextDetailGuide())
                {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // Add custom animation for this transaction.
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    FeedDetailGuideFragment feedDetailGuideFragment = new FeedDetailGuideFragment();
                    feedDetailGuideFragment.setGuideType(FeedDetailGuideFragment.DetailGuideType.TEXT);
                    fragmentTransaction.replace(R.id.other_container, feedDetailGuideFragment).commitAllowingStateLoss();
                    Config.setHasPlayedTextDetailGuide(true);
                }
            }
        }
    }
}
