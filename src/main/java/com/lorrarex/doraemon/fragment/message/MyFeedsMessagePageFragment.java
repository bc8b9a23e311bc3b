/*
 * Shows the user's own subjects as a paged list, fetching 20 at a time through DataClient into a
 * list that the adapter renders. loadData creates the adapter on the first call. It then asks
 * either for the newest page or for the page after the last held subject, and adds the sticky
 * current location when one exists. MyFeedsPageCallback stops both refresh spinners, merges the
 * page and marks the list finished when a page is short or the request fails. While the view
 * exists, a DeleteSubjectEvent drops the matching subject locally and redraws.
 */
package com.lorrarex.doraemon.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrarex.doraemon.adapter.SubjectAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.AreaRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Subjects;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.util.UDIDUtils;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyFeedsMessagePageFragment extends MessagePageFragment {
    SubjectAdapter adapter;

    /**
     * Shared by loadData, the callback and the delete handler; its last element's id is the paging
     * cursor for the next load.
     */
    List<Subject> subjects = new LinkedList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so delete events are only handled while the
        // view and adapter exist.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void loadData(final boolean refresh) {
        // Cleared by the callback on both success and failure.
        loading = true;
        // Built only on the first load, so later loads and refreshes reuse the same adapter.
        if (adapter == null) {
            adapter = new SubjectAdapter(null, subjects, getActivity(), 0L, false, true, null);
            adapter.setHideSplitLine(true);
            recyclerView.setAdapter(adapter);
        }
        // Cursor example: on refresh or with no subjects the offset is Long.MAX_VALUE; if the held
        // list ends with a subject whose id is 812, the next request passes 812.
        AreaRequest.Builder builder = new AreaRequest.Builder()
                .setUdid(UDIDUtils.getUDID())
                .setSubjectType(SubjectType.MY)
                .setZoomType(ZoomType.L0)
                .setLimit(20)
                .setOffsetThreadId(refresh || subjects.isEmpty() ? Long.MAX_VALUE : subjects.get(subjects.size() - 1).getMeta().getId());
        // The location is attached only when a sticky GetCurrentLocationEvent carrying a non-null
        // location has been posted; otherwise the request goes without one.
        GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if (event != null && event.getCurrentLocation() != null)
            builder.setLocation(event.getCurrentLocation());
        DataClient.getAreaSubjects(builder.build(), new MyFeedsPageCallback(this, refresh));
    }

    /**
     * Applied only in initLayout, so setBottomMargin must be called before the layout is
     * initialised to take effect.
     */
    private int bottomMargin;

    @Override
    protected void initLayout() {
        super.initLayout();
        // The cast requires nullBgContent's layout params to be LinearLayout.LayoutParams, or a
        // ClassCastException is thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nullBgContent.getLayoutParams();
        params.bottomMargin = bottomMargin;
        nullBgContent.setLayoutParams(params);
    }

    public void onEventMainThread(DeleteSubjectEvent event) {
        if (event != null) {
            Iterator<Subject> iterator = subjects.iterator();
            while (iterator.hasNext()) {
                // Stops at the first subject with the deleted id; nothing changes if none matches.
                if (iterator.next().getMeta().getId() == event.getSubjectId()) {
                    iterator.remove();
                    break;
                }
            }
            // Reuses the adapter's current load-end flag so a local delete does not change whether
            // more pages can be fetched.
            adapter.updateDataWithoutPosts(subjects, 0L, adapter.isLoadEnd(), true, null);
            adapter.notifyDataSetChanged();
            updateEmptyState(subjects.isEmpty());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    private static class MyFeedsPageCallback implements DataCallback<Subjects> {
        final MyFeedsMessagePageFragment fragment;
        final boolean refresh;

        MyFeedsPageCallback(MyFeedsMessagePageFragment fragment, boolean refresh) {
            this.fragment = fragment;
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(Subjects content) {
            boolean loadEnd = false;
            this.fragment.pullToRefreshRecyclerView.onRefreshComplete();
            this.fragment.nullBgRefreshScrollview.onRefreshComplete();
            this.fragment.loading = false;
            // A refresh clears before appending, so the new page replaces the list; this also
            // happens when content is null, leaving the list empty.
            if (this.refresh) {
                this.fragment.subjects.clear();
            }
            if (content != null) {
                List<Subject> subjectList = content.getThreads();
                this.fragment.subjects.addAll(subjectList);
                // a page shorter than the limit means there is nothing more to load
                if (subjectList.size() < 20) {
                    loadEnd = true;
                }
                this.fragment.adapter.updateDataWithoutPosts(this.fragment.subjects, 0L, loadEnd, true, null);
                this.fragment.adapter.notifyDataSetChanged();
            }
            this.fragment.updateEmptyState(this.fragment.subjects.isEmpty());
        }

        @Override
        public void onFailure(FailResponse failResponse) {
            this.fragment.loading = false;
            this.fragment.pullToRefreshRecyclerView.onRefreshComplete();
            this.fragment.nullBgRefreshScrollview.onRefreshComplete();
            // A failed request marks the list as ended while keeping the subjects already shown.
            this.fragment.adapter.updateDataWithoutPosts(this.fragment.subjects, 0L, true, true, null);
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.updateEmptyState(this.fragment.subjects.isEmpty());
        }
    }
}
