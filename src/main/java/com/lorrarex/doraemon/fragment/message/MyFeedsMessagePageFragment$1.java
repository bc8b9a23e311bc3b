package com.lorrarex.doraemon.fragment.message;

import com.lorrarex.doraemon.adapter.SubjectAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.Subjects;

import java.util.List;

/**
 * Callback for one page load. Here refresh decides whether earlier subjects are dropped before the
 * new page is added.
 */
class MyFeedsMessagePageFragment$1 implements DataCallback<Subjects> {
    final MyFeedsMessagePageFragment fragment;
    final boolean refresh;

    MyFeedsMessagePageFragment$1(MyFeedsMessagePageFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(Subjects content) {
        boolean loadEnd = false;
        this.fragment.pullToRefreshRecyclerView.onRefreshComplete();
        this.fragment.nullBgRefreshScrollview.onRefreshComplete();
        this.fragment.loading = false;
        if (this.refresh) {
            // Cleared only on success, so a failed refresh keeps the old list on screen.
            this.fragment.subjects.clear();
        }
        // A null body adds nothing, leaving the list empty after a refresh, but the empty state is
        // still updated.
        if (content != null) {
            List<Subject> subjectList = content.getThreads();
            this.fragment.subjects.addAll(subjectList);
            SubjectAdapter subjectAdapter = this.fragment.adapter;
            List<Subject> allSubjects = this.fragment.subjects;
            // a page shorter than the limit means there is nothing more to load
            if (subjectList.size() < 20) {
                loadEnd = true;
            }
            subjectAdapter.updateDataWithoutPosts(allSubjects, 0L, loadEnd, true, null);
            this.fragment.adapter.notifyDataSetChanged();
        }
        this.fragment.updateEmptyState(this.fragment.subjects.isEmpty());
    }

    @Override
    public void onFailure(FailResponse failResponse) {
        this.fragment.loading = false;
        this.fragment.pullToRefreshRecyclerView.onRefreshComplete();
        this.fragment.nullBgRefreshScrollview.onRefreshComplete();
        // On failure the current list is kept and passed with loadEnd set to true.
        this.fragment.adapter.updateDataWithoutPosts(this.fragment.subjects, 0L, true, true, null);
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.updateEmptyState(this.fragment.subjects.isEmpty());
    }
}
