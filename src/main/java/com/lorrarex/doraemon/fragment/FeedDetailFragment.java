/*
 * Shows one discussion thread: a header with title, comment count, view count and age, a pager
 * with an optional photo page and a map page, and the comment list with a text box for replies.
 * onCreateView builds the map, reads the thread's data from the host activity's intent, wires
 * listeners, then asks the server for the topic post and its first comments. Replies may be sent
 * only by the thread's author, by a user who has already commented, or by a user whose sticky
 * current location falls inside the thread's region or map tile. Sent replies come back to this
 * fragment through the EventBus as PostCommentEvent. The scroll layout's status decides the map
 * zoom and how the location label is placed.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ServerError;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.ImageDetailActivity;
import com.lorrarex.doraemon.adapter.CommentAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.ScoreActionType;
import com.lorrarex.doraemon.api.model.request.OverviewsRequest;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.request.ThreadDetailRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Media;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;
import com.lorrarex.doraemon.api.model.response.ThreadChat;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.BounceLoadingView;
import com.lorrarex.doraemon.customview.DoraemonViewPager;
import com.lorrarex.doraemon.customview.LoadingProgressDialog;
import com.lorrarex.doraemon.customview.NetworkImageView;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout;
import com.lorrarex.doraemon.customview.SubjectMorePopup;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.PostCommentEvent;
import com.lorrarex.doraemon.event.UpdateMetaEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.MapManager;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.LatLongUtils;
import com.lorrarex.doraemon.util.RegionUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedDetailFragment extends Fragment{

	ScrollMiddleLayout scrollLayout;
	View rootView, headView;
	RecyclerView commentList;
	/**
	 * meta can come from the intent or from each thread-detail response, and each response
	 * replaces it; topicPost is set only when the intent carries a "post" extra, and it stops the
	 * server's topic from being bound again.
	 */
	Meta meta; Post topicPost;
	/**
	 * Index 0 holds the topic post once loadThread succeeds, and comments follow it; loadComments
	 * relies on this order when it inserts at index 1.
	 */
	List<Post> postList;
	Overview overview;
	CommentAdapter commentAdapter;
	/**
	 * regionId greater than 0 means the thread belongs to a region, so location checks use
	 * RegionUtils; otherwise they compare map tiles at the tile's zoom type.
	 */
	long regionId, threadId;
	LoadingProgressDialog loadingDialog;
	Tile tile;
	private MapView mapView; private AMap aMap; MapManager mapManager;
	TextView locationView;
	private View photoView; private NetworkImageView photoImageView;
	private RelativeLayout mapContainer;
	SubjectMorePopup morePopup;
	EditText commentEdit;
	Button postButton;
	/**
	 * commentText holds the trimmed text of the edit box, or null when it is blank. isMine and
	 * isCommentByMe each bypass the location check for commenting.
	 */
	String commentText, locationText; boolean isMine = false, isCommentByMe = false;
	View backButton, menuButton;
	private TextView titleView, publishTimeView, commentNumView, viewNumView, publishTimeSuffixView;
	DoraemonViewPager viewPager;
	FrameLayout fragmentContainer;
	List<View> pageViews;						// optional photo page first, then the map page
	ImageView menuIcon;
	/**
	 * Each flag makes its setup run once per fragment instance, even though onResume runs many
	 * times.
	 */
	private boolean offsetsSet = false, scrollSetup = false;
	/**
	 * Measured once in loadThread and used by showLoading to place the dialog; while it is 0 the
	 * dialog sits at half the screen height.
	 */
	private int headHeight = 0;
	/**
	 * URL of the first media item, kept so that both the photo click and opening the scroll layout
	 * can start ImageDetailActivity with it.
	 */
	String mediaUrl;
	public static boolean initialized = false;
	/**
	 * Resolved once when the class loads, from the application's resources rather than the
	 * fragment's, so it does not need an attached activity.
	 */
	final static int bounceDistance = DoraemonApplication.getInstance().getResources().getDimensionPixelOffset(
			com.lorrarex.doraemon.R.dimen.bounce_distance);
	final BounceInterpolator bounceInterpolator = new BounceInterpolator();
	/**
	 * 0 means the pager bounce has not started; the first frame of the animation records the time
	 * here.
	 */
	long bounceStartTime = 0;
	/**
	 * Static, so once set to false it stays false for every later instance of this fragment in the
	 * same process; nothing in this class sets it back to true.
	 */
	static boolean shouldBounce = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initMap must run before initViews, because initViews may call bindPost, which adds
		// mapView to a page and moves aMap's camera; bindListeners needs the adapter that
		// initViews creates.
		rootView = inflater.inflate(com.lorrarex.doraemon.R.layout.fragment_feed_detail, container, false);
		// setup map view
		initMap(savedInstanceState);
		// setup views
		initViews();
		// add listeners
		bindListeners();
		// show meta data in the header
		bindMeta();
		// load thread detail data
		loadThread();
		// disable the send text button
		postButton.setEnabled(false);
		// start receiving events
		EventBus.getDefault().register(FeedDetailFragment.this);
		// pre-measure top view and set the comment list to the scroll layout
		View view = rootView.findViewById(com.lorrarex.doraemon.R.id.subject_detail_head);
		// The header is measured with exactly the screen width and at most the screen height, so
		// its size is known before the first layout pass.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenHeight(), View.MeasureSpec.AT_MOST);
		view.measure(View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenWidth(), View.MeasureSpec.EXACTLY), measureSpec);
		// The comment list becomes the view the scroll layout works with; the false argument goes
		// to ScrollMiddleLayout unchanged.
		scrollLayout.setAssociatedView(commentList, false);
		return rootView;
    }

	/**
	 * Purpose: clean up when view is destroyed
	 *
	 */
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call in onCreateView, so a destroyed view stops getting
		// PostCommentEvent and does not touch released views.
		EventBus.getDefault().unregister(FeedDetailFragment.this);
		dismissLoading();
	}


	/**
	 * Purpose: add listeners to the views
	 *
	 */
	private void bindListeners() {
		// exit on back button pressed
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard first, while the activity is still in front, and only then
				// goes back and plays the click sound.
				SystemUtils.hideSoftInput(commentEdit);
				getActivity().onBackPressed();
				SoundHelper.getInstance().playSound(R.raw.click);
			}
		});

		// click to show popup menu
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SystemUtils.hideSoftInput(commentEdit);
				// Built once with the tile and region known at the first click; a tile that
				// bindMeta builds later is not passed to an existing popup.
				if (morePopup == null) {
					morePopup = new SubjectMorePopup(getActivity(), tile, regionId);
				}
				// Before any thread data exists there is nothing to act on, so the click does
				// nothing. The popup gets a Post that carries the thread id from meta and the text
				// and media of postList's first entry, which is the topic post.
				if(meta!=null){
					Post topPost = null;
					if (postList != null && !postList.isEmpty()) {
						topPost = postList.get(0);
					}
					morePopup.show(menuIcon, new Post.Builder().setComment(false).setMine(isMine)
							.setId(meta.getId()).setContentText(topPost == null?"":topPost.getContentText())
							.setMedias(topPost != null ? topPost.getMedias(): null).build(), meta, overview, regionId);
				}
			 }
		});

		// on touching empty space, close keyboard
		scrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SystemUtils.hideSoftInput(commentEdit);
				}
				// Returning false lets the touch go on to scrolling; the listener only hides the
				// keyboard as a side effect.
				return false;
			}
		});

		commentList.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SystemUtils.hideSoftInput(commentEdit);
				}
				return false;
			}
		});
		
		// synchronize the scroll status and map navigation
		scrollLayout.setOnScrollChangedListener(new ScrollMiddleLayout.OnScrollChangedListener() {
			// The offset moves the map container by half the layout's travel. With a maxOffset of
			// 1080 and a scale of 0.5 it gives (int)(1080 * -0.5) / 2 = -270; a scale of 1.0 gives
			// 0. The location label is hidden while moving and shown again by
			// onScrollStatusChanged.
			public void onScrollProgressChanged(float scale) {
				// move the map container along with the scroll
				fragmentContainer.setScrollY((int)(scrollLayout.getMaxOffset() * (scale - 1.0f)) / 2);
				if(locationView != null){
					locationView.setVisibility(View.GONE);
				}
			}
			
			public void onStatusChanged(ScrollMiddleLayout.Status status) {
				// OPENED calls setScanScroll(false) on the pager and acts on the page in view;
				// MIDDLE calls setScanScroll(true) and sets zoom 16.
				if (status == ScrollMiddleLayout.Status.OPENED) {
					viewPager.setScanScroll(false);
					if (pageViews != null) {
						// With two pages the photo is index 0 and the map index 1; with one page
						// it is the map. When the photo page is showing and the layout opens, the
						// image detail screen is launched.
						if (pageViews.size() == 2) {
							if (viewPager.getCurrentItem() == 0) {
								// the photo page is showing: open the image detail
								if (!TextUtils.isEmpty(mediaUrl)) {
									SystemUtils.hideSoftInput(commentEdit);
									ImageDetailActivity.start(getActivity(), mediaUrl, tile, regionId,
											SystemUtils.getScreenWidth(), SystemUtils.getScreenWidth());
									// Posted so scrollToMiddle runs after the current status
									// callback returns, leaving the layout at its middle position
									// when the user comes back from the image screen.
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											scrollLayout.scrollToMiddle();
										}
									});
								}
							} else if (viewPager.getCurrentItem() == 1) {
								// the map page is showing
								aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
							}
						} else if (pageViews.size() == 1) {
							// only have the map page
							aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
						}
					}
				}
				else if(status == ScrollMiddleLayout.Status.MIDDLE){
					viewPager.setScanScroll(true);
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
				}
				// The label's margin and visibility are updated after the zoom has changed, for
				// every status.
				onScrollStatusChanged(status);
			}
		});

		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only input counts as empty: commentText becomes null and the post
				// button is disabled, so blank replies are never sent.
				if(s != null && !TextUtils.isEmpty(s.toString().trim())){
					commentText = s.toString().trim();
				}
				else{
					commentText = null;
				}
				postButton.setEnabled(!TextUtils.isEmpty(commentText));
			}

			@Override public void afterTextChanged(Editable s) {
				
			}
		});
		
		commentEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Same permission rule as the post button: the author and earlier commenters
					// skip it; anyone else needs a known location inside the region, or inside the
					// same tile when regionId is 0 or less.
					if(!isCommentByMe && !isMine){
						GetCurrentLocationEvent locationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
						if(locationEvent == null){
							Toast.makeText(getActivity(), getString(R.string.location_toast_loading), android.widget.Toast.LENGTH_SHORT).show();
						}
						else{
							if(regionId > 0){
								if (!RegionUtils.isLocationInRegion(locationEvent.getCurrentLocation(), regionId)) {
									WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm, R.string.cant_comment);
						        	// Returning true consumes the touch, so the EditText gets no
						        	// focus and no keyboard opens.
						        	return true;
								} else {
									bounceViewPager();
									SystemUtils.showSoftInput(commentEdit);
								}
							}
							else{
								// Tiles are compared at the zoom type of the tile, which initViews
								// and bindMeta build at L13.
								if(!MapUtils.isInSameTile(locationEvent.getCurrentLocation(), tile.getLatLong(),
										tile.getZoomType())){
									WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm, R.string.cant_comment);
						        	commentEdit.clearFocus();
						        	return true;
								} 
								else {
									bounceViewPager();
									SystemUtils.showSoftInput(commentEdit);
								}
							}
						}
					}
					else{
                        // Allowed users get the list scrolled to its top and the layout closed
                        // before the keyboard opens.
                        bounceViewPager();
						SystemUtils.showSoftInput(commentEdit);
					}
				}
				// false lets the EditText handle the touch normally, which gives it focus.
				return false;
			}
		});
		
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.hideSoftInput(commentEdit);
				// Checks the permission again at send time, because the user may have moved since
				// the edit box was touched.
				if(!isCommentByMe && !isMine){
					GetCurrentLocationEvent currentLocationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
					if(currentLocationEvent == null){
						Toast.makeText(getActivity(), getString(R.string.location_toast_loading), android.widget.Toast.LENGTH_SHORT).show();
					}
					else{
						if(regionId > 0){
							if (!RegionUtils.isLocationInRegion(currentLocationEvent.getCurrentLocation(), regionId)) {
								WarnToast.show((BaseActivity)getActivity(), R.drawable.alarm, R.string.cant_comment);
							} else {
								SoundHelper.getInstance().playSound(R.raw.click_circle_button);
								sendComment();
							}
						}
						else{
							// isMine is always false inside this branch, so only the tile test
							// decides.
							if(!isMine && !MapUtils.isInSameTile(currentLocationEvent.getCurrentLocation(), tile.getLatLong(), 
									tile.getZoomType())){
								WarnToast.show((BaseActivity)getActivity(), R.drawable.alarm, R.string.cant_comment);
							} 
							else {
								SoundHelper.getInstance().playSound(R.raw.click_circle_button);
								sendComment();
							}
						}
					}
				}
				else {
					SoundHelper.getInstance().playSound(R.raw.click_circle_button);
					sendComment();
				}
			}
		});
		
		// The adapter's history item asks for older comments, which loadComments adds after the
		// topic post.
		commentAdapter.setHistoryListener(new CommentAdapter.OnGetCommentHistoryListener() {
			@Override
			public void onHistoryClick() {
				loadComments();
			}
		});
	}

	/**
	 * Purpose: move the scroll layout and scroll the comment list to its first item
	 */
	final void bounceViewPager(){
		// Posted to the main thread queue so the layout moves after the current touch has been
		// handled; scrollToClose and scrollToPosition(0) run together in one step.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollLayout.scrollToClose();
				commentList.scrollToPosition(0);
			}
		});
	}
	
	private void onScrollStatusChanged(ScrollMiddleLayout.Status status){
		if(locationView != null){
			// The label lives in the map page, so it exists only after bindPost has run; before
			// that this method does nothing.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationView.getLayoutParams();
			int margin = getResources().getDimensionPixelOffset(com.lorrarex.doraemon.R.dimen.location_margin_bottom);
            if(status == ScrollMiddleLayout.Status.OPENED){
            	params.bottomMargin = margin;
            	locationView.setLayoutParams(params);
            	// The label is shown again after 100 ms, because onScrollProgressChanged hides it
            	// while the layout moves.
            	new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						locationView.setVisibility(View.VISIBLE);
					}
				}, 100);
            }
            else if(status == ScrollMiddleLayout.Status.MIDDLE){
            	// At MIDDLE the label rises by a quarter of the screen width: with a width of 1080
            	// and a base margin m, bottomMargin becomes m + 270.
            	params.bottomMargin = margin + SystemUtils.getScreenWidth()/4;
            	locationView.setLayoutParams(params);
            	new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						locationView.setVisibility(View.VISIBLE);
					}
				}, 100);
            }
            else{
            	locationView.setVisibility(View.GONE);
            }
		}
		
	}

	/**
	 * Purpose: send the current written comments to the server
	 *
	 */
	final void sendComment() {
		// Without meta there is no thread id to post to; without a sticky location there is no
		// position to send, so nothing is sent.
		if (meta == null) {
			return;
		}
		GetCurrentLocationEvent sendLocationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
		if (sendLocationEvent == null) {
			Toast.makeText(getActivity(), getString(R.string.location_toast_loading), android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		SendSubjectRequest request = new SendSubjectRequest
				.Builder()
				.setLatLong(sendLocationEvent.getCurrentLocation())
				.setText(commentText)
				.setUdid(UDIDUtils.getUDID())
				.setSendAndDeleteSubjectType(SendAndDeleteSubjectType.sendAndDeleteSubjectTypeValueOf("COMMENT"))
				.setThreadId(meta.getId())
				.build();
		// The BOUNCE style counts only when no dialog is held; dismissLoading sets the field to
		// null, so a new dialog is built with this style.
		showLoading(LoadingProgressDialog.ProgressStyle.BOUNCE);
		DataClient.sendSubject(request, new DataCallback<SendSubjectResponse>() {

			@Override
			public void onSuccess(SendSubjectResponse data) {
				// A local Post is built from the typed text and the id the server returned, marked
				// as the user's own comment with score 0, so it can be shown without reloading the
				// thread.
				Post post = new Post.Builder().setContentText(commentText).setId(data.getPost().getId())
						.setMedias(new ArrayList<Media>()).setScoreActionType(ScoreActionType.NONE)
						.setMine(true).setScore(0).setComment(true).build();
				// The new comment reaches the list through the EventBus; this fragment's
				// onEventMainThread appends it and raises the comment count.
				PostCommentEvent event = new PostCommentEvent(post, threadId);
				commentEdit.setText("");
				postButton.setEnabled(false);
				dismissLoading();
				EventBus.getDefault().post(event);
			}

			@Override
			public void onFailure(FailResponse response) {
				Log.e("send", response.getVolleyError().toString());
				dismissLoading();
				// HTTP 451 is read as the thread being gone: scoring is locked in the adapter and,
				// when a square overview is known, a DeleteSubjectEvent asks other screens to drop
				// the thread. Any other error only shows a send-failed toast.
				if (response != null && response.getVolleyError() instanceof ServerError &&
						((ServerError) response.getVolleyError()).networkResponse != null &&
						((ServerError) response.getVolleyError()).networkResponse.statusCode == 451) {
					commentAdapter.setScoreLocked(true);
					if (overview != null) {
						EventBus.getDefault().post(new DeleteSubjectEvent(threadId, tile.getLatLong(), regionId));
					}
					Toast.makeText(DoraemonApplication.getInstance(), R.string.feed_gone, android.widget.Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DoraemonApplication.getInstance(), R.string.send_failed, android.widget.Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Purpose: load more comments from the server
	 *
	 */
	public void loadComments() {
		// The cursor is the id at index 1, the first comment after the topic post; with no comment
		// yet it is 0. Up to 50 posts are requested near the tile's location.
		ThreadDetailRequest request = new ThreadDetailRequest(threadId, UDIDUtils.getUDID(),
				postList != null && !postList.isEmpty() && postList.size() > 1
						? postList.get(1).getId() : 0,
				50, tile.getLatLong());
		DataClient.getThreadDetail(request, new DataCallback<ThreadChat>() {
            @Override
            public void onSuccess(ThreadChat data) {
				// meta is replaced by the server's copy and broadcast as UpdateMetaEvent, even
				// when the fragment is detached, so other screens get the new counts.
				meta = data.getMeta();
				EventBus.getDefault().post(new UpdateMetaEvent(meta));
				List<Post> postList = data.getPosts();
				if (getActivity() != null) {
					if (!postList.isEmpty()) {
						commentAdapter.setMeta(meta);
						// Fetched posts go in at index 1, between the topic post and the comments
						// already shown. With a list [topic, c1, c2] and a page [a, b], the result
						// is [topic, a, b, c1, c2].
						FeedDetailFragment.this.postList.addAll(1, postList);
						// A full page of 50 means more history may exist, so the history entry
						// stays; fewer than 50, or an empty page, hides it.
						if (postList.size() < 50) {
							commentAdapter.setShowHistory(false);
						}
						commentAdapter.setPosts(FeedDetailFragment.this.postList);
						bindMeta();
						commentAdapter.setShowHistory(postList.size() >= 50);
					} else {
						commentAdapter.setShowHistory(false);
					}
				}
				dismissLoading();
			}

            @Override
            public void onFailure(FailResponse response) {
				dismissLoading();
                if(getActivity() != null) {
					commentAdapter.setShowHistory(false);
					if (response != null && response.getVolleyError() != null &&
							response.getVolleyError().networkResponse != null &&
							response.getVolleyError().networkResponse.statusCode == 451) {
						android.widget.Toast.makeText(getActivity(), R.string.subject_not_exist,
								android.widget.Toast.LENGTH_SHORT).show();
						postButton.setEnabled(false);
					} else {
						Toast.show(getActivity(), R.string.load_comment_list_error, android.widget.Toast.LENGTH_SHORT);
					}
                }
            }
        });
	}
	
	/**
	 * Loads the topic post and the first 10 comments; the first load sends the current location
	 * when a sticky location event exists, and null when it does not.
	 */
	private void loadThread() {
		showLoading(LoadingProgressDialog.ProgressStyle.CIRCULAR);
		// Measured here only once, so the header height is known before the first result arrives.
		if(headHeight == 0){
			int measureSpec = View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenHeight(), View.MeasureSpec.AT_MOST);
			headView.measure(View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenWidth(), View.MeasureSpec.EXACTLY), measureSpec);
			headHeight = headView.getMeasuredHeight();
		}

		GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
		LatLong currentLocation = getCurrentLocationEvent != null ? getCurrentLocationEvent.getCurrentLocation() : null;
		ThreadDetailRequest request = new ThreadDetailRequest(threadId, UDIDUtils.getUDID(), 0, 10, currentLocation);
		DataClient.getThreadDetail(request, new DataCallback<ThreadChat>() {
            @Override
            public void onSuccess(ThreadChat data) {
				meta = data.getMeta();
				EventBus.getDefault().post(new UpdateMetaEvent(meta));
				List<Post> postList = data.getPosts();
				Post post = data.getTopic();
				// bindPost runs here only when no topic post came with the intent, so the pager is
				// not built twice; the view-dependent call is skipped when the fragment is
				// detached.
				if(topicPost == null && getActivity() != null) {
					bindPost(post);
				}
				// The topic post is added first, so it takes index 0 of the list, which is empty
				// after initViews; the flags from the server replace the ones from the intent.
				FeedDetailFragment.this.postList.add(post);
				isMine = post.isMine();
				isCommentByMe = post.isCommentByMe();
				if (getActivity() != null) {
					// With no comments only the topic post is shown. A full page of 10 keeps the
					// history entry, since older comments may exist; fewer than 10 hides it.
					if (postList.isEmpty()) {
						commentAdapter.setShowHistory(false);
						commentAdapter.setPosts(FeedDetailFragment.this.postList);
					} 
					else {
						if (postList.size() < 10) {
							commentAdapter.setShowHistory(false);
						}
						else{
							commentAdapter.setShowHistory(true);
						}
						commentAdapter.setMeta(meta);
						FeedDetailFragment.this.postList.addAll(postList);
						commentAdapter.setPosts(FeedDetailFragment.this.postList);
						bindMeta();
					}
				}
				dismissLoading();
			}

            @Override
            public void onFailure(FailResponse response) {
				dismissLoading();
                if(getActivity() != null) {
					// HTTP 451 means the thread no longer exists: the menu, the post button and
					// the edit box are all disabled, and a DeleteSubjectEvent is posted when a
					// square overview is known.
					if (response != null && response.getVolleyError() != null &&
							response.getVolleyError().networkResponse != null &&
							response.getVolleyError().networkResponse.statusCode == 451) {
						commentAdapter.setScoreLocked(true);
						if (overview != null) {
							EventBus.getDefault().post(new DeleteSubjectEvent(threadId, tile.getLatLong(), regionId));
						}
						android.widget.Toast.makeText(getActivity(), R.string.subject_not_exist,
								android.widget.Toast.LENGTH_SHORT).show();
						menuButton.setEnabled(false);
						postButton.setEnabled(false);
						commentEdit.setEnabled(false);
					} else {
						Toast.show(getActivity(), R.string.load_comment_list_error, android.widget.Toast.LENGTH_SHORT);
					}
                }
            }
        });
	}

	/**
	 * Purpose: show loading animation with certain style
	 *
	 * @param style the style of the loading animation
	 */
	private void showLoading(LoadingProgressDialog.ProgressStyle style) {
        if(getActivity() != null){
            if (loadingDialog == null) {
                loadingDialog = new LoadingProgressDialog(getActivity(), com.lorrarex.doraemon.R.style.progressDialog, style);
            }
			// The dialog is centred in the space under the header: with a screen height of 1920
			// and a header of 400 pixels the y offset is (1920 - 400) / 2 = 760.
			int margin = (SystemUtils.getScreenHeight() - headHeight)/2;
			loadingDialog.showAtYOffset(margin);
        }
	}

	/**
	 * Purpose: dismiss the loading animation
	 *
	 */
	final void dismissLoading() {
		if(getActivity() != null && loadingDialog != null) {
			// Nulling the field makes the next showLoading build a new dialog with the style it
			// asks for.
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	private void bindPost(Post post){
		int pinkRes = com.lorrarex.doraemon.R.drawable.defaultfeed_pink;
		// Builds the pager pages: a photo page first when the first media item has a URL, then
		// always the map page with the location label.
		isMine = post.isMine(); isCommentByMe = post.isCommentByMe();
		pageViews = new ArrayList<>();
		if(post.getMedias() != null && post.getMedias().size() > 0
				&& !TextUtils.isEmpty(post.getMedias().get(0).getMediaUrl())){
			// show image as the first part in the view pager
			photoView = LayoutInflater.from(getActivity()).inflate(com.lorrarex.doraemon.R.layout.feed_detail_photo_view, null);
			photoImageView = (NetworkImageView) photoView.findViewById(
					com.lorrarex.doraemon.R.id.subject_replies_image_view);
			// set default image according to current location and the subject region
			GetCurrentLocationEvent currentLocationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
			// The default and error image is blue when the user's current location is in the
			// thread's region, or in its tile when regionId is 0 or less, and pink in every other
			// case.
			if((regionId > 0 && RegionUtils.isLocationInRegion(currentLocationEvent.getCurrentLocation(), regionId)) ||
					(regionId <= 0 && MapUtils.isInSameTile(currentLocationEvent.getCurrentLocation(), tile.getLatLong(),
							tile.getZoomType()))){
				pinkRes = com.lorrarex.doraemon.R.drawable.defaultfeed_blue;
			}
			photoImageView.setDefaultImageResId(pinkRes);
			photoImageView.setErrorImageResId(pinkRes);
			final BounceLoadingView loadingView = (BounceLoadingView) photoView.findViewById(
					com.lorrarex.doraemon.R.id.bounce_loadingview);

			// The loading indicator stays visible until the image loader reports the image as
			// loaded.
			mediaUrl = post.getMedias().get(0).getMediaUrl();
			loadingView.setVisibility(View.VISIBLE);
			DoraemonImageLoader.getInstance().display(mediaUrl, photoImageView,
					pinkRes, SystemUtils.getScreenWidth(), SystemUtils.getScreenWidth(),
					new DoraemonImageLoader.LoadImageCallback() {
						@Override
						public void onImageLoaded() {
							loadingView.setVisibility(View.GONE);
						}
					});

			photoImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageDetailActivity.start(getActivity(), mediaUrl, tile, regionId,
							SystemUtils.getScreenWidth(), SystemUtils.getScreenWidth());
				}
			});
			pageViews.add(photoView);
		}
		// add the map view
		mapContainer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				com.lorrarex.doraemon.R.layout.feed_deatil_map_view, null);
		// locationText is the formatted coordinates or the square's name; the label is shown only
		// when that text exists.
		locationView = (TextView) mapContainer.findViewById(com.lorrarex.doraemon.R.id.location_view);
		if(!TextUtils.isEmpty(locationText)){
			locationView.setText(locationText);
			locationView.setVisibility(View.VISIBLE);
		}
		// Places the label as for the MIDDLE status, which is where the scroll layout rests at
		// first.
		onScrollStatusChanged(ScrollMiddleLayout.Status.MIDDLE);
		pageViews.add(mapContainer);
		// Index 0 puts the map under the label that the layout already holds.
		mapContainer.addView(mapView, 0);
		// set the zoom level of the map
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
		// The list is passed in as is, so the number of pages decides which page is the map in
		// onStatusChanged.
		MediaPagerAdapter mapPagerAdapter = new MediaPagerAdapter(pageViews);
		viewPager.setAdapter(mapPagerAdapter);
	}

	/**
	 * Purpose: initialize views in the layout, 
	 * 			get attributes those are passed to this fragment
	 * 			and make assignments
	 * 			to the view variables
	 * 			if needed
	 */
	private void initViews() {
		initialized = false;
		backButton = rootView.findViewById(com.lorrarex.doraemon.R.id.title_back);
		menuButton = rootView.findViewById(com.lorrarex.doraemon.R.id.title_menu);
		commentList = (RecyclerView) rootView.findViewById(com.lorrarex.doraemon.R.id.comment_recyclerview);
		commentList.setLayoutManager(new LinearLayoutManager(getActivity()));
		postButton = (Button) rootView.findViewById(com.lorrarex.doraemon.R.id.post_btn);
		commentEdit = (EditText) rootView.findViewById(com.lorrarex.doraemon.R.id.comment_edit);
		commentEdit.setTypeface(FontsUtils.getTextTypeface());
		viewPager = (DoraemonViewPager) rootView.findViewById(com.lorrarex.doraemon.R.id.post_viewpager);
		menuIcon = (ImageView) rootView.findViewById(com.lorrarex.doraemon.R.id.title_menu_tv);
		headView = rootView.findViewById(com.lorrarex.doraemon.R.id.subject_detail_head);
		titleView = (TextView) rootView.findViewById(com.lorrarex.doraemon.R.id.title_name);
		publishTimeView = (TextView) rootView.findViewById(com.lorrarex.doraemon.R.id.publish_time);
		commentNumView = (TextView) rootView.findViewById(com.lorrarex.doraemon.R.id.comment_num);
		viewNumView = (TextView) rootView.findViewById(com.lorrarex.doraemon.R.id.view_num);
		fragmentContainer = (FrameLayout) rootView.findViewById(com.lorrarex.doraemon.R.id.fragment_container);
		publishTimeSuffixView = (TextView) rootView.findViewById(com.lorrarex.doraemon.R.id.publish_time_suffix);

		// The map and photo area is made square: its height is set to the screen width, to match
		// the images, which are loaded at screen-width by screen-width.
		ViewGroup.LayoutParams layoutParams = fragmentContainer.getLayoutParams();
		layoutParams.height = SystemUtils.getScreenWidth();
		fragmentContainer.setLayoutParams(layoutParams);

		scrollLayout = (ScrollMiddleLayout) rootView.findViewById(com.lorrarex.doraemon.R.id.region_news_scroll_down_layout);
		postList = new ArrayList<Post>();
		// retrieve data those are passed here previously
		Intent intent = getActivity().getIntent();
		// get region id first for region case
		regionId = intent.getLongExtra("regionId", 0);
		// whether the meta object was passed or not
		if(intent.getSerializableExtra("meta") == null){
			// Without a Meta extra the thread is found by the "threadId" extra and a "tile" extra;
			// either way the tile is rebuilt at zoom L13 from the location, so later tile checks
			// use L13.
			threadId = intent.getLongExtra("threadId", 0);
			tile = (Tile) intent.getSerializableExtra("tile");
			tile = new Tile(tile.getLatLong(), ZoomType.L13);
			locationText = LatLongUtils.formatCoordinates(tile.getLatLong());
			isMine = intent.getBooleanExtra("isMine", false);
			isCommentByMe = intent.getBooleanExtra("commentByMe", false);
		}
		else{
			// With a Meta extra, the thread id and the tile both come from meta.
			meta = (Meta) intent.getSerializableExtra("meta");
			tile = new Tile(meta.getLocation(), ZoomType.L13);
			locationText = LatLongUtils.formatCoordinates(tile.getLatLong());
			isMine = intent.getBooleanExtra("isMine", false);
			isCommentByMe = intent.getBooleanExtra("commentByMe", false);
			threadId = meta.getId();
		}

		// A topic post passed in by the caller is shown at once, before the server's reply;
		// loadThread then skips binding the server's topic.
		topicPost = (Post) intent.getSerializableExtra("post");
		if(topicPost != null) {
			bindPost(topicPost);
		}

		// isLocal true is the adapter's own default (blue rows, voting allowed); this screen never
		// chose one.
		commentAdapter = new CommentAdapter(getActivity(), meta, tile, regionId, true);
		// The thread id is cast to int and used as the notification id, so an open notification
		// for this thread is dismissed.
		commentAdapter.setSubjectId(threadId);
		commentList.setAdapter(commentAdapter);

		((NotificationManager)DoraemonApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel((int)threadId);	// dismiss notification of this threadId
		
		// not allowed to post comments
		GetCurrentLocationEvent locationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
		// When commenting is not allowed the screen turns pink and shows the comments-not-allowed
		// text; the check is skipped while no location is known, and the touch and post handlers
		// check again later.
		if(!isMine && !isCommentByMe && locationEvent != null){
			if(regionId > 0){
				if (!RegionUtils.isLocationInRegion(locationEvent.getCurrentLocation(), regionId)) {
		        	disableCommenting();
		        	menuIcon.setImageResource(com.lorrarex.doraemon.R.drawable.morepink);
		        	commentEdit.setText(com.lorrarex.doraemon.R.string.comments_not_allowed);
				}
			}
			else{
				if(!MapUtils.isInSameTile(locationEvent.getCurrentLocation(), tile.getLatLong(),
						tile.getZoomType())){
					disableCommenting();
					menuIcon.setImageResource(com.lorrarex.doraemon.R.drawable.morepink);
		        	commentEdit.setText(com.lorrarex.doraemon.R.string.comments_not_allowed);
				}
			}
		}
		// get the name of the tile, if not set
		if(intent.getSerializableExtra("overview") != null &&
				!TextUtils.isEmpty(((Overview)intent.getSerializableExtra("overview")).getName())){
			// Uses the square overview from the intent when it has a name; otherwise loadOverview
			// asks the server for it.
			overview = (Overview) intent.getSerializableExtra("overview");
			// The adapter keeps no overview: its DeleteSubjectEvent names the square by meta's
			// location and the region it was built with.
			showOverviewName();
		}
		else{
			loadOverview();
		}
	}
	
	private void loadOverview(){
		// Asks for the square overview of the thread's location at zoom L14, one zoom step finer
		// than the L13 tile used for permission checks, and takes the first result.
		List<Tile> tiles = Arrays.asList(new Tile(tile.getLatLong(), ZoomType.L14));
		DataClient.getOverviews(new OverviewsRequest(UDIDUtils.getUDID(), tiles, null), new DataCallback<List<Overview>>() {

			@Override
			public void onSuccess(List<Overview> data) {
				// An empty result or a failure leaves overview null, so DeleteSubjectEvent is not
				// posted for this thread and the label keeps the coordinates.
				if (data != null && !data.isEmpty()) {
                    overview = data.get(0);
					showOverviewName();
				}
				
			}

			@Override
			public void onFailure(FailResponse response) {
				
			}
		});
	}
	
	final void showOverviewName(){
		// The label is updated through a posted runnable, because this may run before bindPost has
		// created it; locationText keeps the name so a label created later shows it.
		if(!TextUtils.isEmpty(overview.getName())){
			locationText = overview.getName();
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					if(locationView != null && !TextUtils.isEmpty(locationText)){
						locationView.setText(locationText);
						locationView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * Turns the post button and the header icons pink, to show that the user cannot comment here.
	 */
	private void disableCommenting(){
		postButton.setEnabled(false);
    	postButton.setTextColor(getResources().getColor(com.lorrarex.doraemon.R.color.post_dis_color));
    	((ImageView)rootView.findViewById(com.lorrarex.doraemon.R.id.title_back_tv)).setImageResource(
    			com.lorrarex.doraemon.R.drawable.feed_detail_close_pink);
    	((ImageView)rootView.findViewById(com.lorrarex.doraemon.R.id.title_menu_tv)).setImageResource(
    			com.lorrarex.doraemon.R.drawable.feed_detail_more_pink);
	}

	/**
	 * Purpose: load views based on the attributes of the meta object
	 *
	 */
	final void bindMeta() {
		// Each call rebuilds the tile from meta's location at L13, so the checks after a reload
		// use the server's location.
		if (meta != null) {
			// set views for the header
			tile = new Tile(meta.getLocation(), ZoomType.L13);
			if (!TextUtils.isEmpty(meta.getTitle())) {
				titleView.setText(meta.getTitle());
			} else {
				titleView.setText(com.lorrarex.doraemon.R.string.anonymous);
			}
			commentNumView.setText(String.valueOf(meta.getComments()));
			// The view count shown is the sum of local and foreign views: 12 local and 3 foreign
			// show as 15.
			viewNumView.setText(String.valueOf(meta.getLocalViews() + meta.getForeignViews()));
			updatePublishTime(meta.getCreateTime());
		} else {
			titleView.setText(com.lorrarex.doraemon.R.string.anonymous);
			commentNumView.setText(String.valueOf(0));
			viewNumView.setText(String.valueOf(0));
			publishTimeView.setVisibility(View.GONE);
			publishTimeSuffixView.setVisibility(View.GONE);
		}
	}
	
	private void updatePublishTime(long publishMilli){
		long currentMilli = System.currentTimeMillis();
		// The age is shown in whole days above 24 hours and up to 744 hours, which is 31 days. For
		// example 30 hours shows 1 day ago, 90 minutes shows 1 hour ago, and an age of 24 hours
		// still shows 24 hours ago.
		long interval = currentMilli - publishMilli;
		// convert interval to hour counts
		int hours = (int) (interval/(1000 * 60 * 60));
		if(hours > 744){	// never show publish time for pieces of news older than one month
			publishTimeView.setVisibility(View.GONE);
        	publishTimeSuffixView.setVisibility(View.GONE);
		}else if(hours > 24){
			publishTimeView.setVisibility(View.VISIBLE);
        	publishTimeSuffixView.setVisibility(View.VISIBLE);
        	// Integer division drops the remainder, so 47 hours shows 1 day.
        	int days = hours/24;
        	publishTimeView.setText(String.valueOf(days));
        	publishTimeSuffixView.setText(com.lorrarex.doraemon.R.string.days_ago);
		}else{
			publishTimeView.setVisibility(View.VISIBLE);
        	publishTimeSuffixView.setVisibility(View.VISIBLE);
			// Under a minute only the suffix is shown, with the number hidden; a publish time in
			// the future also gives a negative value and lands here.
			long minutes = interval / 1000 / 60;
			if (minutes < 1) {
				publishTimeView.setVisibility(View.GONE);
				publishTimeSuffixView.setText(com.lorrarex.doraemon.R.string.just);
			} else if (minutes < 60) {
				publishTimeView.setText(String.valueOf(minutes));
				publishTimeSuffixView.setText(com.lorrarex.doraemon.R.string.minutes);
			} else {
				publishTimeView.setText(String.valueOf(hours));
				publishTimeSuffixView.setText(com.lorrarex.doraemon.R.string.hours_ago);
			}
			
		}
	}
	
	/**
	 * The middle stop is half of the maximum offset: with a width of 1080 the layout stops at 540
	 * and 1080.
	 */
	private void setupScrollOffsets(int maxOffset) {
    	if(!offsetsSet) {
    		offsetsSet = true;
    		scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setMiddleOffset(maxOffset / 2);
    		scrollLayout.applyOffsets();
    	}
    }

    /**
     * The MapView is created here in code, without a parent; bindPost later adds it to the map
     * page, and the fragment's lifecycle calls are forwarded to it.
     */
    private void initMap(Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mapView.setLayoutParams(params);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
		mapManager = new MapManager(aMap, getActivity());
    }

	@Override
	public void onResume() {
		super.onResume();
		// The offsets come from the screen width, the same value as the square map area's height.
		if(!scrollSetup){
    		scrollSetup = true;
    		setupScrollOffsets(SystemUtils.getScreenWidth());
    	}
		mapView.onResume();
		if(mapManager != null){
			// drop the markers of an earlier resume
			aMap.clear();
			// Markers of earlier resumes are cleared, and the camera moves to the tile's location
			// at zoom 17; the marker is added only once the map reports it has loaded.
			LatLng target = new LatLng(tile.getLatLong().latitude, tile.getLatLong().longitude);
			mapManager.moveCamera(target);
			mapManager.setZoomLevel(17);
			aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
				@Override
				public void onMapLoaded() {
					mapManager.showLocationMarker(tile.getLatLong());
				}
			});
		}
		// handle the bounce in view pager
		if (shouldBounce && pageViews != null && pageViews.size() > 1) {
			// The bounce runs only when there is a photo page to hint at, and starts 2 seconds
			// after the resume.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each frame posts this same runnable again until 700 ms have passed, then
					// sets the pager's scroll back to 0.
					if(bounceStartTime == 0){
						bounceStartTime = System.currentTimeMillis();
					}
					long elapsed = System.currentTimeMillis() - bounceStartTime;
					if (elapsed < 700) {
						// The pager starts shifted by bounceDistance and moves back to 0 along the
						// bounce curve: at half the time, an interpolation of 0.5 with a distance
						// of 100 gives a scroll of 50.
						int offset = (int) (bounceInterpolator.getInterpolation(elapsed / 700.0f) * bounceDistance);
						viewPager.setScrollX(bounceDistance - offset);
						new Handler().post(this);
					} else {
						viewPager.setScrollX(0);
					}
					// Cleared on every frame, but the running loop reads only bounceStartTime, so
					// the animation still finishes.
					shouldBounce = false;
				}
			}, 2000);
		}
	}
	
	public void onEventMainThread(PostCommentEvent event) {
		// Only comments for the thread shown here are added: the count goes up by one, the comment
		// goes at the end of the list, and the list scrolls to it.
		if (event.getThreadId() == meta.getId() && postList != null) {
			meta.setComments(meta.getComments() + 1);
			bindMeta();
			postList.add(event.getComment());
			commentAdapter.setPosts(postList);
			commentList.scrollToPosition(postList.size() - 1);
		}
	}

	/**
	 * Purpose: clean up when the fragment is paused
	 *
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Clears focus and hides the keyboard, so the keyboard does not stay open over the next
		// screen.
		commentEdit.clearFocus();
		SystemUtils.hideSoftInput(commentEdit);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map keeps its state through the same Bundle that onCreate later gives to initMap.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * Pages are fixed views held by the list, not built by the adapter: each position adds its own
	 * view to the container and removes it when it is destroyed, and the view itself is the key
	 * that isViewFromObject compares.
	 */
	public static class MediaPagerAdapter extends PagerAdapter {

		private List<View> pages;
		
		public MediaPagerAdapter(List<View> pages){
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The key returned is the page view itself, which isViewFromObject matches by
			// identity.
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
}
