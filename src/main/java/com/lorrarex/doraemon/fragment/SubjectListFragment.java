/*
 * Shows a pull-to-refresh, paged list of subjects for one tile or one region, and merges server
 * pages with the user's own posts that are still pending. onCreateView reads the arguments, builds
 * the RecyclerView and adapter, registers for sticky events and then calls loadInitialData. That
 * first loads stored pending posts into cachedPosts, then requests the first page. loadSubjects
 * and requestSubjects fetch pages of 20. On success, applySubjects merges each page into subjects
 * and moves cachedPosts into sendingPosts. Main-thread EventBus handlers change the same two
 * lists, then push them to the adapter and recompute the background.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.SubjectAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.AreaRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Bonus;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.MessageSummary;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.MetaTag;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Subjects;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.LogoGifLoadingView;
import com.lorrarex.doraemon.customview.PullToRefreshRecyclerView;
import com.lorrarex.doraemon.db.DatabaseManager;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.event.PostCommentEvent;
import com.lorrarex.doraemon.event.PostSubjectEvent;
import com.lorrarex.doraemon.event.TileSubjectsReadEvent;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.RepostSubjectManager;
import com.lorrarex.doraemon.model.PostSubjectWithState;
import com.lorrarex.doraemon.util.BonusUtils;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The subject list fragment.
 */
public class SubjectListFragment extends Fragment {
    /**
     * Root view returned by onCreateView; its refreshable view is the RecyclerView that holds the
     * list.
     */
    PullToRefreshRecyclerView refreshView;
    LogoGifLoadingView loadingView;
    /**
     * Non-null while an area-subjects request is in flight: both callbacks reset it to null,
     * scroll-triggered loading skips while it is set, and onDestroyView cancels it.
     */
    Request request;

    /**
     * Null when the "zoom_type" argument was absent.
     */
    ZoomType zoomType;
    Tile tile;
    SubjectType subjectType;
    /**
     * A positive value selects region mode for requests and matching; otherwise the tile
     * identifies the list.
     */
    long regionId;

    /**
     * The user's own posts that are still being sent, failed or retrying, shown by the adapter
     * next to the server subjects; new ones are inserted at index 0.
     */
    final List<PostSubjectWithState> sendingPosts = new ArrayList<>();
    /**
     * Pending posts loaded from RepostSubjectManager before the first response. They are held back
     * until a request finishes, successfully or not, and then moved into sendingPosts, so they
     * appear together with the first page.
     */
    final List<PostSubjectWithState> cachedPosts = new ArrayList<>();
    /**
     * Passed to the adapter on every update; a refresh clears and refills this list instead of
     * replacing it.
     */
    List<Subject> subjects = new ArrayList<>();
    SubjectAdapter adapter;
    /**
     * Recomputed from the page size after each successful response; while true, loadSubjects
     * ignores non-refresh (load-more) calls.
     */
    boolean noMoreData = false;

    // 表示显示的是否是当前广场，默认显示当前广场。
    boolean currentSquare = true;

    /**
     * Optional outside listener that receives every scroll callback after this fragment's own
     * handling.
     */
    RecyclerView.OnScrollListener scrollListener;
    /**
     * First tag from getRandomTags, fetched on a refresh of the current square's RECENT list. It
     * is passed to the adapter, and a non-null tag alone keeps updateBackground from choosing the
     * empty-list color.
     */
    Tag tag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These argument keys are the ones written by newInstance. A missing or unknown
        // "subject_type" makes valueOf throw.
        regionId = getArguments().getLong("region_id");
        subjectType = SubjectType.valueOf(getArguments().getString("subject_type"));
        if (getArguments().getString("zoom_type") != null) {
            zoomType = ZoomType.valueOf(getArguments().getString("zoom_type"));
        }
        tile = (Tile) getArguments().getSerializable("tile");
        refreshView = (PullToRefreshRecyclerView) inflater.inflate(R.layout.subject_refresh_recycler_view, null);
        final RecyclerView recyclerView = refreshView.getRefreshableView();
        // The header shows a still logo while the user pulls and an animated one once refreshing
        // starts.
        refreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    loadingView.showStaticLoading();
                } else if (state == PullToRefreshBase.State.REFRESHING) {
                    loadingView.showAnimatedLoading();
                }
            }
        });
        // A pull reloads from the newest thread (refresh true) but is not treated as a first load,
        // so noMoreData is only set true by an empty page.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadSubjects(true, false);
            }
        });
        // loadingView is assigned after the listeners above are installed; they only touch it when
        // a pull event fires later.
        loadingView = new LogoGifLoadingView(getActivity());
        refreshView.setHeaderView(loadingView);
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // At this point currentSquare still holds its default true and tag is null; later
        // updateDataWithRegion calls pass the current values.
        adapter = new SubjectAdapter(tile, subjects, sendingPosts, getActivity(), regionId, true, currentSquare, tag);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load more only when scrolling stops, the last attached child is the last adapter
                // item, and its bottom lines up exactly with the list's bottom. For example, with
                // 20 items the last visible position must be 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager().getChildCount() > 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItem =
                            layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1));
                    if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                        if (recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() == recyclerView.getBottom()) {
                            // Skip while a request is in flight, so repeated idle states cannot
                            // stack page requests.
                            if (request == null) {
                                loadSubjects(false, false);
                            }
                        }
                    }
                }
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null)
                    scrollListener.onScrolled(recyclerView, dx, dy);
            }


        });
        // Sticky registration delivers any earlier sticky event of a handled type right away;
        // onDestroyView unregisters.
        EventBus.getDefault().registerSticky(this);

        // Computed after the adapter is built, so the first adapter update that follows carries
        // this value.
        currentSquare = DataUtils.isCurrentSquare(tile, regionId);

        // All list loading starts here, with refresh true and isFirstLoad true.
        loadInitialData();
        return refreshView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the Volley request keeps its callback from touching views after they are
        // destroyed.
        if (request != null) {
            request.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * A refresh always proceeds; load-more runs only while noMoreData is false. For the current
     * square's RECENT list, a refresh first asks for random tags. The subject request then runs
     * whether the tag call succeeds or fails, and an empty tag result keeps the previous tag.
     */
    private void loadSubjects(final boolean refresh, final boolean isFirstLoad) {
        if (refresh || !noMoreData) {
            if (subjectType == SubjectType.RECENT && currentSquare && refresh) {
                DataClient.getRandomTags(UDIDUtils.getUDID(), new DataCallback<List<Tag>>() {
                    @Override
                    public void onSuccess(List<Tag> object) {
                        if (object != null && !object.isEmpty()) {
                            tag = object.get(0);
                        }
                        requestSubjects(refresh, isFirstLoad);
                    }

                    @Override
                    public void onFailure(FailResponse failResponse) {
                        requestSubjects(refresh, isFirstLoad);
                    }
                });
            } else {
                requestSubjects(refresh, isFirstLoad);
            }
        }
    }

    /**
     * Builds an area request for 20 threads. A refresh uses Long.MAX_VALUE as the offset, to start
     * from the newest thread; load-more continues from the last loaded thread id. The returned
     * request is stored so scrolling and onDestroyView can see it.
     */
    final void requestSubjects(final boolean refresh, final boolean isFirstLoad) {
        AreaRequest.Builder builder = new AreaRequest.Builder()
                .setUdid(UDIDUtils.getUDID())
                .setSubjectType(subjectType)
                .setZoomType(zoomType)
                .setLimit(20)
                .setOffsetThreadId(refresh ? Long.MAX_VALUE : getLastThreadId());
        // Tile coordinates, a positive region id and the last known device location are added only
        // when available; the location comes from the sticky GetCurrentLocationEvent.
        if (tile != null) {
            builder.setLatLong(tile.getLatLong());
        }
        if (regionId > 0) {
            builder.setRegionId(regionId);
        }
        GetCurrentLocationEvent locationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if (locationEvent != null && locationEvent.getCurrentLocation() != null) {
            builder.setLocation(locationEvent.getCurrentLocation());
        }
        request = DataClient.getAreaSubjects(builder.build(), new DataCallback<Subjects>() {
            @Override
            public void onSuccess(final Subjects subjects) {
                // On a refresh or first load of RECENT, the message summary is fetched and posted
                // as a sticky event; failures are ignored.
                if (subjectType == SubjectType.RECENT && (refresh || isFirstLoad)) {
                    DataClient.getMessageSummary(UDIDUtils.getUDID(), new DataCallback<MessageSummary>() {
                        @Override
                        public void onSuccess(MessageSummary object) {
                            EventBus.getDefault().postSticky(new MessageSummaryEvent(object));
                        }

                        @Override
                        public void onFailure(FailResponse failResponse) {
                        }
                    });
                }

                // A null activity means the fragment is detached; all UI work is skipped, but
                // request is still reset below.
                if (getActivity() != null) {
                    final Bonus bonus = subjects.getBonus();
                    // The snow and stamp images are loaded in that order. The bonus fragment is
                    // shown only when exactly two bitmaps come back, passed as bitmaps[0] and
                    // bitmaps[1].
                    if (bonus != null) {
                        List<String> urls = new ArrayList<>();
                        urls.add(bonus.getSnowUrl());
                        urls.add(bonus.getStampUrl());
                        DoraemonImageLoader.getInstance().loadImages(urls, new DoraemonImageLoader.LoadImagesCallback() {
                            @Override
                            public void onImagesLoaded(Bitmap... bitmaps) {
                                if (bitmaps != null && bitmaps.length == 2) {
                                    BonusUtils.showBonusFragment(getActivity(), R.id.container, bonus, bitmaps[0], bitmaps[1]);
                                }
                            }
                        });
                    }

                    List<Subject> currentSubjects = subjects.getThreads();
                    // Fewer than 5 threads on a first load sets noMoreData, e.g. 3 threads. On a
                    // later load a short page sets it only when it is empty, so 3 leaves it
                    // unchanged and 0 sets it. Five or more threads always clears it.
                    if (currentSubjects.size() < 5) {
                        if (!isFirstLoad) {
                            if (getActivity() != null && currentSubjects.isEmpty()) {
                                noMoreData = true;
                            }
                        } else {
                            noMoreData = true;
                        }
                    } else {
                        noMoreData = false;
                    }

                    // The page is merged before the read event below is posted.
                    applySubjects(currentSubjects, refresh);
                    // Marks the tile or region as read after a RECENT refresh that returned
                    // threads, unless zoom is L0; a null zoomType passes this check. A positive
                    // regionId keys the event by region, otherwise by tile.
                    if (subjectType == SubjectType.RECENT && zoomType != ZoomType.L0 && refresh && !currentSubjects.isEmpty()) {
                        if (regionId > 0) {
                            EventBus.getDefault().post(new TileSubjectsReadEvent(regionId));
                        } else {
                            EventBus.getDefault().post(new TileSubjectsReadEvent(tile));
                        }
                    }
                }
                // Clearing the guard lets scroll-triggered loads run again.
                request = null;
            }

            @Override
            public void onFailure(FailResponse failResponse) {
                // On failure the refresh indicator is still stopped and pending posts are still
                // moved from cachedPosts into sendingPosts. The adapter gets true as its load-end
                // flag instead of noMoreData.
                refreshView.onRefreshComplete();
                sendingPosts.addAll(cachedPosts);
                cachedPosts.clear();
                updateBackground();
                adapter.updateDataWithRegion(subjects, sendingPosts, regionId, true, currentSquare, tag);
                adapter.notifyDataSetChanged();
                if (getActivity() != null) {
                    com.lorrarex.doraemon.customview.Toast.show(getActivity(), R.string.load_news_list_error, Toast.LENGTH_SHORT);
                }
                request = null;
            }
        });
    }

    /**
     * A refresh replaces the loaded subjects; otherwise the page is appended after the current
     * last thread. The pending posts and the adapter are then brought up to date, and the refresh
     * indicator is stopped.
     */
    private void applySubjects(final List<Subject> currentSubjects, final boolean refresh) {
        if (refresh) {
            subjects.clear();
        }
        subjects.addAll(currentSubjects);

        sendingPosts.addAll(cachedPosts);
        cachedPosts.clear();
        updateBackground();
        adapter.updateDataWithRegion(subjects, sendingPosts, regionId, noMoreData, currentSquare, tag);
        adapter.notifyDataSetChanged();
        refreshView.onRefreshComplete();
    }

    /**
     * The id in the last subject's meta is the offset for the next page. With an empty list this
     * returns Long.MAX_VALUE, the same offset a refresh uses.
     */
    private long getLastThreadId() {
        if (!subjects.isEmpty())
            return subjects.get(subjects.size() - 1).getMeta().getId();
        else
            return Long.MAX_VALUE;
    }

    /**
     * Enum arguments are stored by name, and "zoom_type" is left out when zoomType is null, which
     * onCreateView checks for.
     */
    public static SubjectListFragment newInstance(SubjectType subjectType, ZoomType zoomType, Tile tile, long regionId) {
        SubjectListFragment fragment = new SubjectListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", subjectType.name());
        if (zoomType != null) {
            bundle.putString("zoom_type", zoomType.name());
        }
        bundle.putLong("region_id", regionId);
        bundle.putSerializable("tile", tile);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Removes only the first subject whose meta id matches; the adapter is updated only when
     * something was removed.
     */
    public void onEventMainThread(DeleteSubjectEvent deleteSubjectEvent) {
        if (subjects == null || subjects.isEmpty())
            return;
        boolean listChanged = false;
        Iterator<Subject> subjectIterator = subjects.iterator();
        while (subjectIterator.hasNext()) {
            if (subjectIterator.next().getMeta().getId() == deleteSubjectEvent.getSubjectId()) {
                subjectIterator.remove();
                listChanged = true;
                break;
            }
        }
        if (listChanged) {
            updateBackground();
            adapter.updateDataWithRegion(subjects, sendingPosts, regionId, noMoreData, currentSquare, tag);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only RECENT and MY lists track the user's own posts; other types ignore these events, as do
     * events lacking a state or entity.
     */
    public void onEventMainThread(PostSubjectEvent event) {
        if (subjectType != SubjectType.RECENT && subjectType != SubjectType.MY) {
            return;
        }

        PostSubjectWithState postSubjectWithState = event.getPostSubjectWithState();
        PostSubject postSubjectEntity = postSubjectWithState.getSubject();
        PostSubjectWithState.State state = postSubjectWithState.getState();
        if (state == null || postSubjectEntity == null) {
            return;
        }
        switch (state) {
            // A new send goes to the top of the pending posts. The adapter keeps its current
            // load-end flag, since nothing was fetched.
            case SENDING: {
                sendingPosts.add(0, postSubjectWithState);
                if (adapter != null) {
                    updateBackground();
                    adapter.updateDataWithRegion(subjects, sendingPosts, regionId, adapter.isLoadEnd(), currentSquare, tag);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            // On success the pending entry with the same entity id is removed and the repost
            // manager drops the entity. The sent post is then inserted as a real subject, but only
            // if it belongs to this list.
            case SUCCESS: {
                Iterator<PostSubjectWithState> sendingIterator = sendingPosts.iterator();
                while (sendingIterator.hasNext()) {
                    if (sendingIterator.next().getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
                        sendingIterator.remove();
                        break;
                    }
                }
                RepostSubjectManager.getInstance().removeSubject(postSubjectEntity);
                if (adapter != null) {
                    updateBackground();
                    adapter.updateDataWithRegion(subjects, sendingPosts, regionId, adapter.isLoadEnd(), currentSquare, tag);
                    adapter.notifyDataSetChanged();
                }

                // The entity stores its tile as JSON; it is parsed with Gson so it can be compared
                // with this list's tile through equals.
                Tile thisTile = new Gson().fromJson(postSubjectEntity.getTile(), Tile.class);
                // It matches either in tile mode (negative regionId, post without a positive
                // region, equal tiles) or in region mode (equal positive region ids). A list with
                // regionId 0 matches neither branch.
                if ((this.tile != null && this.tile.equals(thisTile) && regionId < 0 && postSubjectEntity.getRegionId() <= 0)
                        || (regionId > 0 && postSubjectEntity.getRegionId() > 0 && regionId == postSubjectEntity.getRegionId())) {
                    // Without the server Post nothing is inserted; the pending entry is still
                    // gone.
                    if (event.getPost() != null) {
                        Subject subject = createSubject(postSubjectEntity, event.getPost());
                        subjects.add(0, subject);
                        adapter.updateDataWithRegion(subjects, sendingPosts, regionId, adapter.isLoadEnd(), currentSquare, tag);
                        RecyclerView recyclerView = refreshView.getRefreshableView();
                        // Scrolls to the top so the newly inserted subject is visible.
                        recyclerView.scrollToPosition(0);
                        updateBackground();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            // An expired post is removed from pending, dropped from the repost manager and deleted
            // from the database. A toast is shown on RECENT lists only, and nothing happens if
            // this list never held it.
            case EXPIRE: {
                Iterator<PostSubjectWithState> sendingIterator = sendingPosts.iterator();
                while (sendingIterator.hasNext()) {
                    if (sendingIterator.next().getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
                        sendingIterator.remove();
                        if (adapter != null) {
                            updateBackground();
                            adapter.updateDataWithRegion(subjects, sendingPosts, regionId, adapter.isLoadEnd(), currentSquare, tag);
                            adapter.notifyDataSetChanged();
                        }
                        RepostSubjectManager.getInstance().removeSubject(postSubjectEntity);
                        DatabaseManager.getInstance().deletePostSubject(postSubjectEntity, true);
                        if (subjectType == SubjectType.RECENT) {
                            Toast.makeText(DoraemonApplication.getContext(), R.string.subject_expired, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                break;
            }

            // A failed post stays in the list with its state changed in place, so the adapter can
            // show it as failed.
            case FAILED: {
                for (PostSubjectWithState sendingPost : sendingPosts) {
                    if (sendingPost.getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
                        sendingPost.setState(PostSubjectWithState.State.FAILED);
                        if (adapter != null) {
                            updateBackground();
                            adapter.updateDataWithRegion(subjects, sendingPosts, regionId, adapter.isLoadEnd(), currentSquare, tag);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                break;
            }

            // As for FAILED, the entry stays and only its state changes to RETRY.
            case RETRY: {
                for (PostSubjectWithState sendingPost : sendingPosts) {
                    if (sendingPost.getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
                        sendingPost.setState(PostSubjectWithState.State.RETRY);
                        if (adapter != null) {
                            updateBackground();
                            adapter.updateDataWithRegion(subjects, sendingPosts, regionId, adapter.isLoadEnd(), currentSquare, tag);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                break;
            }

            // Same removal and database delete as EXPIRE, but without a toast.
            case DELETE: {
                Iterator<PostSubjectWithState> sendingIterator = sendingPosts.iterator();
                while (sendingIterator.hasNext()) {
                    if (sendingIterator.next().getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
                        sendingIterator.remove();
                        if (adapter != null) {
                            updateBackground();
                            adapter.updateDataWithRegion(subjects, sendingPosts, regionId, adapter.isLoadEnd(), currentSquare, tag);
                            adapter.notifyDataSetChanged();
                        }
                        RepostSubjectManager.getInstance().removeSubject(postSubjectEntity);
                        DatabaseManager.getInstance().deletePostSubject(postSubjectEntity, true);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds a local Subject for a post the server just accepted. The id comes from the Post;
     * title, region and tag come from the entity. Comment and view counts start at zero, the
     * creation time is the current time, and the location is the last known one, or null.
     */
    private static Subject createSubject(PostSubject subjectEntity, Post post) {
        GetCurrentLocationEvent locationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        List<MetaTag> metaTags = new ArrayList<>();
        // A tag is attached only when the entity's tag id is positive.
        if (subjectEntity.getTagId() > 0) {
            MetaTag metaTag = new MetaTag(subjectEntity.getTagId(), subjectEntity.getTagTitle());
            metaTags.add(metaTag);
        }
        Meta meta = new Meta.Builder()
                .setId(post.getId())
                .setTitle(subjectEntity.getTitle())
                .setComments(0)
                .setCreateTime(System.currentTimeMillis())
                .setForeignViews(0)
                .setLocalViews(0)
                .setRegionId(subjectEntity.getRegionId())
                .setTags(metaTags)
                .setLocation(locationEvent != null ? locationEvent.getCurrentLocation() : null)
                .build();
        List<Post> posts = new ArrayList<>();
        posts.add(post);
        return new Subject.Builder().setMeta(meta).setPosts(posts).build();
    }


    /**
     * Works out whether this list is now the current square, by region in region mode and by tile
     * otherwise. Nothing happens if the value did not change.
     */
    public void onEventMainThread(CurrentSquareEvent event) {
        boolean currentSquareChanged;
        if (regionId > 0) {
            currentSquareChanged = event.isCurrentSquare(regionId);
        } else {
            currentSquareChanged = event.isCurrentSquare(tile);
        }
        if ((currentSquare == currentSquareChanged)) {
            return;
        }
        currentSquare = currentSquareChanged;
        if (adapter != null) {
            updateBackground();
            adapter.updateDataWithRegion(subjects, sendingPosts, regionId, noMoreData, currentSquareChanged, tag);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Adds one to the comment count of the first subject whose id matches the commented thread,
     * changing its Meta in place.
     */
    public void onEventMainThread(PostCommentEvent event) {
        long threadId = event.getThreadId();
        for (Subject subject : subjects) {
            if (threadId == subject.getMeta().getId()) {
                subject.getMeta().setComments(subject.getMeta().getComments() + 1);
                if (adapter != null) {
                    updateBackground();
                    adapter.updateDataWithRegion(subjects, sendingPosts, regionId, noMoreData, currentSquare, tag);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Ignored while a refresh is already running; otherwise jumps to the first item and puts the
     * view into its refreshing state.
     */
    public void scrollToTop() {
        if (!refreshView.isRefreshing()) {
            RecyclerView recyclerView = refreshView.getRefreshableView();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPosition(0);
            refreshView.setRefreshing();
        }
    }

    /**
     * RECENT and MY lists first load the stored pending posts for this tile and region into
     * cachedPosts, then do the first load. Other types load at once. A null pending list still
     * lets the load go ahead.
     */
    private void loadInitialData() {
        if (subjectType == SubjectType.RECENT || subjectType == SubjectType.MY) {
            RepostSubjectManager.getInstance().loadPostSubjectsForTile(new RepostSubjectManager.LoadPostSubjectWithStateCallback() {
                @Override
                public void onPostSubjectsLoaded(List<PostSubjectWithState> postSubjectWithStates) {
                    if (postSubjectWithStates != null) {
                        cachedPosts.addAll(postSubjectWithStates);
                    }
                    loadSubjects(true, true);
                }
            }, tile, regionId);
        } else {
            loadSubjects(true, true);
        }
    }

    /**
     * Uses the empty-list color only when there are no subjects, no pending posts and no tag; the
     * list changes above call this before updating the adapter.
     */
    final void updateBackground() {
        if (subjects.isEmpty() && sendingPosts.isEmpty() && tag == null) {
            refreshView.getRefreshableView().setBackgroundResource(R.color.subject_comments_white);
        } else {
            refreshView.getRefreshableView().setBackgroundResource(R.color.background_color);
        }
    }
}
