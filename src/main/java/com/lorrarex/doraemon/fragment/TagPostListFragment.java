/*
 * Shows one tag's subjects as a pull-to-refresh list, with the user's own local posts and their
 * send states shown alongside. newInstance packs the tag and the tag type into the arguments, and
 * onCreateView reads them back and builds the list. loadData then starts the first load, and each
 * page request finishes in updateSubjects, which merges the lists and refreshes the adapter.
 * EventBus events edit the same lists in place after deletes, post-state changes and new comments.
 * currentRequest is non-null while a page request is running, and scroll-triggered loads wait for
 * it to clear.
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
import com.lorrarex.doraemon.api.model.request.TagListRequest;
import com.lorrarex.doraemon.api.model.request.TagType;
import com.lorrarex.doraemon.api.model.response.Bonus;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.MetaTag;
import com.lorrarex.doraemon.api.model.response.MessageSummary;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.Subjects;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.customview.LogoGifLoadingView;
import com.lorrarex.doraemon.customview.PullToRefreshRecyclerView;
import com.lorrarex.doraemon.db.DatabaseManager;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.event.PostCommentEvent;
import com.lorrarex.doraemon.event.PostSubjectEvent;
import com.lorrarex.doraemon.event.TagEvent;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.RepostSubjectManager;
import com.lorrarex.doraemon.model.PostSubjectWithState;
import com.lorrarex.doraemon.util.BonusUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagPostListFragment extends Fragment {

	PullToRefreshRecyclerView refreshView;
	Tag tag;
	SubjectAdapter adapter;
	LogoGifLoadingView loadingView;
	TagType tagType;
	/**
	 * Set while a subject page request is in flight and cleared in both callbacks.
	 * Scroll-to-bottom paging checks it, and onDestroyView cancels it.
	 */
	Request currentRequest;
	/**
	 * External listener that receives every scroll callback after the built-in paging check.
	 */
	RecyclerView.OnScrollListener scrollListener;

	/**
	 * Local posts the adapter shows next to the server subjects. Only PostSubjectEvent changes it,
	 * and only on the RECENT tab.
	 */
	final List<PostSubjectWithState> postSubjects = new ArrayList<PostSubjectWithState>();
	/**
	 * Local posts loaded from storage are parked here until a subject load finishes, on success or
	 * failure. This makes them appear together with the first page.
	 */
	final List<PostSubjectWithState> pendingPostSubjects = new ArrayList<PostSubjectWithState>();

	/**
	 * The same list instance is handed to the adapter, so in-place edits show up after updateData
	 * and notifyDataSetChanged.
	 */
	List<Subject> subjects = new ArrayList<Subject>();
	/**
	 * Once true, paging loads are skipped; a refresh still runs.
	 */
	boolean loadEnd = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These keys are written by newInstance; topic_type holds the enum name, so valueOf
		// restores the TagType.
		String topicType = getArguments().getString("topic_type");
		tagType = TagType.valueOf(topicType);
		tag = (Tag) getArguments().getSerializable("tag");

		refreshView  =(PullToRefreshRecyclerView)inflater.inflate(R.layout.subject_refresh_recycler_view,null);
		RecyclerView recyclerView = refreshView.getRefreshableView();
		refreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
			@Override
			public void onPullEvent(
					PullToRefreshBase<RecyclerView> refreshView,
					PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
					loadingView.showStaticLoading();
				} else if (state == PullToRefreshBase.State.REFRESHING) {
					loadingView.showAnimatedLoading();
				}
			}
		});
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
					@Override
					public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
						// A user pull reloads from the newest item (offset Long.MAX_VALUE) with
						// fromCache false.
						loadSubjects(true, false);
					}
				});
		// The pull-event listener above reads loadingView, which is assigned here before the view
		// is returned and before any pull can happen.
		loadingView = new LogoGifLoadingView(getActivity());
		refreshView.setHeaderView(loadingView);
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter gets the fragment's own subjects and postSubjects lists, not copies made
		// here.
		adapter = new SubjectAdapter(subjects, postSubjects, getActivity(), tag,true);
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Paging triggers only when scrolling stops, the last laid-out child is the
				// adapter's last item, and its bottom edge lines up with the RecyclerView's
				// bottom. For example, with 20 items the last child's position must be 19.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager().getChildCount() > 0) {
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					boolean reachBottom = layoutManager.getPosition(layoutManager
							.getChildAt(layoutManager.getChildCount() - 1)) == layoutManager
							.getItemCount() - 1;

					if (reachBottom && recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() == recyclerView.getBottom()) {

						// Avoids starting a second page request while one is still pending.
						if (currentRequest == null) {
							loadSubjects(false, false);
						}
					}
				}

				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(recyclerView, newState);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (scrollListener != null) {
					scrollListener.onScrolled(recyclerView, dx, dy);
				}
			}
		});
		// The first load starts before registration. registerSticky then delivers any stored
		// sticky events for the subscribed types right away.
		loadData();
		EventBus.getDefault().registerSticky(this);
		return refreshView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the pending page request once the view it would update is gone.
		if (currentRequest != null) {
			currentRequest.cancel();
		}
		// subjects is kept here, but the next refresh after the view is recreated clears and
		// replaces it.
		postSubjects.clear();
		pendingPostSubjects.clear();

		// Pairs with registerSticky in onCreateView, so a destroyed view gets no more events.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * refresh replaces the list with the newest page, and false appends the next older page.
	 * fromCache is true only for the first load from loadData, and it changes the loadEnd rule and
	 * whether the message summary is fetched.
	 */
	private void loadSubjects(final boolean refresh, final boolean fromCache) {
		if (refresh || !loadEnd) {
			if (refresh) {
				// Every refresh also refetches the tag and posts the first result as a TagEvent.
				// Failures are ignored.
				DataClient.getTagsById(tag.getId(), new DataCallback<List<Tag>>() {
					@Override
					public void onSuccess(List<Tag> tags) {
						if (tags != null && !tags.isEmpty()) {
							EventBus.getDefault().post(
									new TagEvent(tags.get(0)));
						}
					}

					@Override
					public void onFailure(FailResponse failResponse) {

					}
				});
			}

			// Pages hold 20 items. The offset is Long.MAX_VALUE for the newest page, otherwise the
			// meta id of the last loaded subject.
			TagListRequest request = new TagListRequest.Builder().setUdid(UDIDUtils.getUDID())
					.setTagType(tagType).setLimit(20)
					.setOffset(refresh ? Long.MAX_VALUE : getLastOffset())
					.setTagId(tag.getId()).setTagId(tag.getId()).build();
			// A refresh overwrites any earlier currentRequest without checking it.
			currentRequest = DataClient.getTagSubjects(request, new DataCallback<Subjects>() {
				@Override
				public void onSuccess(final Subjects result) {
					// The unread-message summary is fetched only on the RECENT tab, for refresh or
					// initial loads, and is posted sticky so later subscribers still get it.
					if (tagType == TagType.RECENT && (refresh || fromCache)) {
						DataClient.getMessageSummary(UDIDUtils.getUDID(), new DataCallback<MessageSummary>() {
							@Override
							public void onSuccess(MessageSummary messageSummary) {
								EventBus.getDefault().postSticky(new MessageSummaryEvent(messageSummary));
							}

							@Override
							public void onFailure(FailResponse failResponse) {

							}
						});
					}

					// When the fragment is detached, the result is dropped, but currentRequest is
					// still cleared below.
					if (getActivity() != null) {
						final Bonus bonus = result.getBonus();
						// Both bonus images are loaded, and the bonus fragment shows only when
						// exactly two bitmaps come back, passed in snow-then-stamp order.
						if (bonus != null) {
							List<String> urls = new ArrayList<String>();
							urls.add(bonus.getSnowUrl());
							urls.add(bonus.getStampUrl());
							DoraemonImageLoader.getInstance().loadImages(urls, new DoraemonImageLoader.LoadImagesCallback() {
								@Override
								public void onImagesLoaded(Bitmap... images) {
									if (images != null && images.length == 2) {
										BonusUtils.showBonusFragment(getActivity(), R.id.container, bonus, images[0], images[1]);
									}
								}
							});
						}

						List<Subject> threads = result.getThreads();
						// 返回 5 个以上不算最后一次加载
						if (threads.size() <= 5) {
							if (fromCache) {
								loadEnd = true;
							} else {
								if (getActivity() != null) {
									if (threads.isEmpty()) {
										loadEnd = true;
									}
								}
							}
						} else {
							loadEnd = false;
						}
						updateSubjects(threads, refresh);
					}
					currentRequest = null;
				}

				@Override
				public void onFailure(FailResponse failResponse) {
					// On failure the spinner stops and parked local posts are still merged. The
					// adapter is told the list has ended, while the loadEnd field stays as it was.
					refreshView.onRefreshComplete();
					postSubjects.addAll(pendingPostSubjects);
					pendingPostSubjects.clear();
					updateBackground();
					adapter.updateData(subjects, postSubjects, true, tag);
					adapter.notifyDataSetChanged();
					if (getActivity() != null) {
						com.lorrarex.doraemon.customview.Toast.show(getActivity(),R.string.load_news_list_error, Toast.LENGTH_SHORT);
					}
					currentRequest = null;
				}
			});
		}
	}

	/**
	 * Merges a finished page. The list is cleared first on refresh and appended to otherwise, then
	 * the parked local posts are moved in and the refresh header is closed.
	 */
	private void updateSubjects(List<Subject> threads,boolean refresh) {
		if (refresh) {
			subjects.clear();
		}
		subjects.addAll(threads);

		postSubjects.addAll(pendingPostSubjects);
		pendingPostSubjects.clear();
		updateBackground();
		adapter.updateData(subjects, postSubjects, loadEnd, tag);
		adapter.notifyDataSetChanged();

		refreshView.onRefreshComplete();
	}

	/**
	 * Example: if the last subject's meta id is 1234, the next page asks for offset 1234. An empty
	 * list falls back to Long.MAX_VALUE, the same as a refresh.
	 */
	private long getLastOffset() {
		return subjects.isEmpty() ? Long.MAX_VALUE : subjects.get(subjects.size() - 1).getMeta().getId();
	}

	/**
	 * Stores the tag as a Serializable and the type by enum name, matching the keys onCreateView
	 * reads.
	 */
	public static TagPostListFragment newInstance(Tag tag,TagType tagType) {
		TagPostListFragment fragment = new TagPostListFragment();
		Bundle args = new Bundle();
		args.putSerializable("tag", tag);
		args.putString("topic_type", tagType.name());
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Removes the first subject whose meta id matches and redraws only if one was found.
	 */
	public void onEventMainThread(DeleteSubjectEvent event) {
		if (subjects == null || subjects.isEmpty()) {
			return;
		}
		// 删除 Subject
		boolean needNotify = false;
		Iterator<Subject> iterator = subjects.iterator();
		while (iterator.hasNext()) {
			Subject subject = iterator.next();
			if (subject.getMeta().getId() == event.getSubjectId()) {
				iterator.remove();
				needNotify = true;
				break;
			}
		}
		if (needNotify) {
			updateBackground();
			adapter.updateData(subjects, postSubjects, loadEnd, tag);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the RECENT tab mirrors local posts, and events with no state or no subject are ignored.
	 * Each case finds the entry by subject id and stops after the first match. The loops that
	 * remove from the list break right away, so iteration never continues past a removal.
	 */
	public void onEventMainThread(PostSubjectEvent event) {
		if (tagType != TagType.RECENT) {
			return;
		}
		PostSubjectWithState postSubjectWithState = event.getPostSubjectWithState();
		PostSubject postSubject = postSubjectWithState.getSubject();
		PostSubjectWithState.State state = postSubjectWithState.getState();
		if (state == null || postSubject == null) {
			return;
		}
		switch (state) {
			// A sent post leaves the local list and the repost manager. If the server returned the
			// post, a subject built from it is put at the top and the list scrolls there.
			// adapter.isLoadEnd keeps the adapter's current end flag.
			case SUCCESS:
				Iterator<PostSubjectWithState> iterator = postSubjects.iterator();
				while (iterator.hasNext()) {
					PostSubjectWithState current = iterator.next();
					if (current.getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
						postSubjects.remove(current);
						break;
					}
				}
				RepostSubjectManager.getInstance().removeSubject(postSubject);

				Post post = event.getPost();
				if (post != null) {
					Subject subject = buildSubject(postSubject, post);
					subjects.add(0, subject);
					(refreshView.getRefreshableView()).scrollToPosition(0);
					updateBackground();
					adapter.updateData(subjects, postSubjects, adapter.isLoadEnd(), tag);
					adapter.notifyDataSetChanged();
				}
				break;
			case SENDING:
				// A post being sent is shown first, above the server subjects.
				postSubjects.add(0, postSubjectWithState);
				if (adapter != null) {
					updateBackground();
					adapter.updateData(subjects, postSubjects, adapter.isLoadEnd(), tag);
					adapter.notifyDataSetChanged();
				}
				break;
			// The entry keeps its place and is only marked FAILED.
			case FAILED:
				Iterator<PostSubjectWithState> postIterator = postSubjects.iterator();
				while (postIterator.hasNext()) {
					PostSubjectWithState current = postIterator.next();
					if (current.getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
						current.setState(PostSubjectWithState.State.FAILED);
						if (adapter != null) {
							updateBackground();
							adapter.updateData(subjects, postSubjects, adapter.isLoadEnd(), tag);
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
				break;
			// A deleted local post is removed from the view, from the repost manager and from the
			// database.
			case DELETE:
				Iterator<PostSubjectWithState> deleteIterator = postSubjects.iterator();
				while (deleteIterator.hasNext()) {
					PostSubjectWithState current = deleteIterator.next();
					if (current.getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
						postSubjects.remove(current);
						if (adapter != null) {
							updateBackground();
							adapter.updateData(subjects, postSubjects, adapter.isLoadEnd(), tag);
							adapter.notifyDataSetChanged();
						}
						RepostSubjectManager.getInstance().removeSubject(postSubject);
						DatabaseManager.getInstance().deletePostSubject(postSubject, true);
						break;
					}
				}
				break;
			// Handled like DELETE, plus a short expiry toast.
			case EXPIRE:
				Iterator<PostSubjectWithState> expireIterator = postSubjects.iterator();
				while (expireIterator.hasNext()) {
					PostSubjectWithState current = expireIterator.next();
					if (current.getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
						postSubjects.remove(current);
						if (adapter != null) {
							updateBackground();
							adapter.updateData(subjects, postSubjects, adapter.isLoadEnd(), tag);
							adapter.notifyDataSetChanged();
						}
						RepostSubjectManager.getInstance().removeSubject(postSubject);
						DatabaseManager.getInstance().deletePostSubject(postSubject, true);
						if (tagType == TagType.RECENT) {
							Toast.makeText(DoraemonApplication.getContext(), R.string.subject_expired, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
				break;
			// The entry keeps its place and is marked RETRY.
			case RETRY:
				Iterator<PostSubjectWithState> retryIterator = postSubjects.iterator();
				while (retryIterator.hasNext()) {
					PostSubjectWithState current = retryIterator.next();
					if (current.getSubject().getId().equals(postSubjectWithState.getSubject().getId())) {
						current.setState(PostSubjectWithState.State.RETRY);
						if (adapter != null) {
							updateBackground();
							adapter.updateData(subjects, postSubjects, adapter.isLoadEnd(), tag);
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
				break;
		}
	}

	/**
	 * Builds a Subject locally so a new post shows without a refetch. Its meta id is the post id,
	 * which lets later delete and comment events match it. Counts start at zero, the create time
	 * is now, and the location comes from the sticky location event or is null. A MetaTag is added
	 * only when the post's tag id is above 0.
	 */
	private static Subject buildSubject(PostSubject postSubject, Post post) {
		List<MetaTag> tags = new ArrayList<MetaTag>();
		if (postSubject.getTagId() > 0) {
			tags.add(new MetaTag(postSubject.getTagId(), postSubject.getTagTitle()));
		}

		GetCurrentLocationEvent stickyEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
		Meta meta = new Meta.Builder().setId(post.getId())
				.setTitle(postSubject.getTitle()).setComments(0).setCreateTime(System.currentTimeMillis())
				.setForeignViews(0).setLocalViews(0)
				.setRegionId(postSubject.getRegionId())
				.setTags(tags).setLocation(stickyEvent != null ? stickyEvent.getCurrentLocation() : null).build();

		List<Post> posts = new ArrayList<Post>();
		posts.add(post);
		return new Subject.Builder().setMeta(meta).setPosts(posts).build();
	}

	/**
	 * Adds one to the comment count of the first subject whose meta id matches the event's thread
	 * id.
	 */
	public void onEventMainThread(PostCommentEvent event) {
		for (Subject subject : subjects) {
			if (event.getThreadId() == subject.getMeta().getId()) {
				subject.getMeta().setComments(
						subject.getMeta().getComments() + 1);
				if (adapter != null) {
					updateBackground();
					adapter.updateData(subjects, postSubjects, loadEnd, tag);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Ignored while a refresh is running. Otherwise it scrolls to the top and calls setRefreshing,
	 * which in this pull-to-refresh library calls the refresh listener and so loadSubjects(true,
	 * false).
	 */
	public void scrollToTop() {
		if (!refreshView.isRefreshing()) {
			LinearLayoutManager layoutManger = (LinearLayoutManager) refreshView.getRefreshableView().getLayoutManager();
			layoutManger.scrollToPosition(0);
			refreshView.setRefreshing();
		}
	}

	/**
	 * On the RECENT tab, local posts are parked first and the first page loads only after they
	 * arrive, so both appear in one update. Other tabs load at once.
	 */
	private void loadData() {
		if (tagType == TagType.RECENT) {
			RepostSubjectManager.getInstance().loadPostSubjectsByTag(new RepostSubjectManager.LoadPostSubjectWithStateCallback() {
				@Override
				public void onPostSubjectsLoaded(List<PostSubjectWithState> subjects) {
					if (subjects != null) {
						pendingPostSubjects.addAll(subjects);
					}
					loadSubjects(true, true);
				}
			}, tag.getId());
		} else {
			loadSubjects(true, true);
		}
	}

	/**
	 * Uses a different background color when neither server subjects nor local posts are shown.
	 */
	final void updateBackground() {
		if (subjects.isEmpty() && postSubjects.isEmpty()) {
			refreshView.getRefreshableView().setBackgroundResource(R.color.subject_comments_white);
		} else {
			refreshView.getRefreshableView().setBackgroundResource(R.color.background_color);
		}
	}

	public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
		this.scrollListener = onScrollListener;
	}

}
