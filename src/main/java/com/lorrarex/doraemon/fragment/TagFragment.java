/*
 * Shows a tag page with a header of summary counts above a two-page pager of tag lists, recent on
 * page 0 and expired on page 1. onCreateView binds the views, then styles the text, wires tab
 * clicks and page changes, and builds the pager. setupPager fetches the summary through DataClient
 * and fills the counts from its callback. measureLayout measures the header to set the
 * ScrollMiddleLayout offsets, and it must run before the TagItemFragments take topicLayout's
 * measured height as their bottom margin. Page changes reach selectTab through the indicator,
 * which marks the matching header label selected.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.FragmentPagerAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.TagsType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.TagsDescription;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TagFragment extends Fragment {

    ImageView topicListTitle;

    TextView recentTopics;

    TextView expiredTopics;

    ScrollMiddleLayout topicsScrollMiddle;

    View topicLayout;

    ViewPager topicsViewPager;

    UnderlinePageIndicator indicator;

    TextView postsNum;

    TextView squaresNum;

    TextView charactersNum;

    TextView postsTV;

    TextView squaresTV;

    TextView charactersTV;

    /**
     * Index 0 holds the recent page and index 1 the expired page; the click handlers and selectTab
     * rely on this order.
     */
    List<TagItemFragment> tagFragments;

    /**
     * Argument key under which each page's TagsType is stored; TagItemFragment reads the same
     * literal.
     */
    private static String tagTypeKey = "tag_type";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against container.
        View rootView = inflater.inflate(R.layout.tag_fragment, null);

        // Binding must come before the three setup calls, since each of them dereferences the
        // injected fields.
        ButterKnife.inject(this, rootView);

        setupTextViews();
        setClickListeners();
        setupPager();

        MobclickAgent.onEvent(getActivity(), "topic_view_all_tag");

        return rootView;

    }

    private void setupTextViews() {
        recentTopics.setTypeface(FontsUtils.getGeorgiaBoldFont());
        expiredTopics.setTypeface(FontsUtils.getRobotoSlabFont());
        postsNum.setTypeface(FontsUtils.getGeorgiaBoldFont());
        squaresNum.setTypeface(FontsUtils.getGeorgiaBoldFont());
        charactersNum.setTypeface(FontsUtils.getGeorgiaBoldFont());
        postsTV.setTypeface(FontsUtils.getRobotoSlabFont());
        squaresTV.setTypeface(FontsUtils.getRobotoSlabFont());
        charactersTV.setTypeface(FontsUtils.getRobotoSlabFont());

        // 动态获取 recentTopics 和 expiredTopics 的宽度
        int width = SystemUtils.getScreenWidth()/2
                - getResources().getDimensionPixelSize(R.dimen.feeds_tab_layout_mlr);

        // Each tab label gets half the screen width minus one side margin; e.g. a 1080px screen
        // with a 24px margin gives 540 − 24 = 516px. The cast assumes both labels sit inside a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)recentTopics.getLayoutParams();
        layoutParams.width = width;
        recentTopics.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams)expiredTopics.getLayoutParams();
        layoutParams.width = width;
        expiredTopics.setLayoutParams(layoutParams);
    }

    /**
     * Measures topicLayout at exactly the screen width and at most the screen height, then uses
     * that one height as the current, maximum and middle offset before applying them. For example,
     * a 300px header sets all three offsets to 300. setupPager calls it twice.
     */
    public void measureLayout(){
        // 测量顶部布局的高度，并据此设置ScrollMiddleLayout的偏移
        int heightMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(SystemUtils.getScreenHeight(), View.MeasureSpec.AT_MOST);
        int widthMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(SystemUtils.getScreenWidth(), View.MeasureSpec.EXACTLY);

        topicLayout.measure(widthMeasureSpec, heightMeasureSpec);
        topicsScrollMiddle.setCurrentOffset(topicLayout.getMeasuredHeight(), true);
        topicsScrollMiddle.setMaxOffset(topicLayout.getMeasuredHeight());
        topicsScrollMiddle.setMiddleOffset(topicLayout.getMeasuredHeight());
        topicsScrollMiddle.applyOffsets();
    }

    private void setClickListeners() {
        // Tapping a label switches the pager to that page, and tapping the label of the page
        // already shown asks that page to reload instead. Page indices here must match the order
        // in tagFragments.
        expiredTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicsViewPager.getCurrentItem() != 1) {
                    topicsViewPager.setCurrentItem(1);
                } else {
                    // refreshIfIdle does nothing while that page is already loading or refreshing.
                    tagFragments.get(1).refreshIfIdle();
                }
            }
        });

        recentTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicsViewPager.getCurrentItem() != 0) {
                    topicsViewPager.setCurrentItem(0);
                } else {
                    tagFragments.get(0).refreshIfIdle();
                }
            }
        });

        // Page changes are observed through the indicator, which setupPager attaches to the pager.
        // A swipe or a label tap both end in selectTab.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Starts the summary request, then measures the header, creates both list pages with the
     * header height as their bottom margin, attaches them to the pager and selects tab 0. The
     * counts and title image are filled only in the callback; nothing in the pager setup depends
     * on them.
     */
    private void setupPager() {
        DataClient.getTagsDescription(new DataCallback<TagsDescription>() {
            @Override
            public void onSuccess(TagsDescription result) {
                // Skips every view update once the fragment has no activity, since getResources
                // needs an attached fragment.
                if (getActivity() != null) {
                    // Each count is shown as its decimal text, e.g. 42 becomes "42".
                    postsNum.setText(result.getSummary().getThreadCount() + "");
                    squaresNum.setText(result.getSummary().getTileCount() + "");
                    charactersNum.setText(result.getSummary().getCharacterCount() + "");

                    // The label is chosen by whether the count is above 1: a count of 2 picks
                    // tag_post, while 0 or 1 picks tag_posts. The two labels below follow the same
                    // rule.
                    postsTV.setText(result.getSummary().getThreadCount() > 1 ?
                            getResources().getString(R.string.tag_post) :
                            getResources().getString(R.string.tag_posts));
                    squaresTV.setText(result.getSummary().getTileCount() > 1 ?
                            getResources().getString(R.string.tag_square) :
                            getResources().getString(R.string.tag_squares));
                    charactersTV.setText(result.getSummary().getCharacterCount() > 1 ?
                            getResources().getString(R.string.tag_character) :
                            getResources().getString(R.string.tag_characters));

                    // A null or empty URL leaves topicListTitle with whatever the layout gave it.
                    if (!TextUtils.isEmpty(result.getTitleImageUrl())) {
                        DoraemonImageLoader.getInstance()
                                .display(result.getTitleImageUrl(),topicListTitle, 0, 0, 0);
                    }
                }
            }

            // A failed summary request leaves the count views as the layout defines them.
            @Override
            public void onFailure(FailResponse response) { }
        });

        // Measured here so topicLayout.getMeasuredHeight() is set before the pages read it below.
        measureLayout();
        tagFragments = new ArrayList<>();

        final TagItemFragment recentFragment = new TagItemFragment();
        // Only stored now; the page applies it when it creates its own view.
        recentFragment.setBottomMargin(topicLayout.getMeasuredHeight());
        Bundle args = new Bundle();
        args.putSerializable(tagTypeKey, TagsType.RECENT);
        recentFragment.setArguments(args);
        // Every scroll state change or scroll step of this page's list makes its RecyclerView the
        // view topicsScrollMiddle follows, so the header tracks whichever page is being scrolled.
        recentFragment.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                topicsScrollMiddle.setAssociatedView(recyclerView, true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                topicsScrollMiddle.setAssociatedView(recyclerView, true);
            }
        });

        // Same setup as the recent page except for TagsType.EXPIRED.
        TagItemFragment expiredFragment = new TagItemFragment();
        expiredFragment.setBottomMargin(topicLayout.getMeasuredHeight());
        args = new Bundle();
        args.putSerializable(tagTypeKey, TagsType.EXPIRED);
        expiredFragment.setArguments(args);
        expiredFragment.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                topicsScrollMiddle.setAssociatedView(recyclerView, true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                topicsScrollMiddle.setAssociatedView(recyclerView, true);
            }
        });

        // Explicit indices fix the order that the click handlers and selectTab rely on.
        tagFragments.add(0, recentFragment);
        tagFragments.add(1, expiredFragment);

        FragmentPagerAdapter topicsAdapter =
                new FragmentPagerAdapter(getFragmentManager(), tagFragments);

        topicsViewPager.setAdapter(topicsAdapter);
        indicator.setViewPager(topicsViewPager);

        // Set explicitly because the pager's initial page 0 is not reported through
        // onPageSelected.
        selectTab(0);
        // Measured again after the pager, indicator and tab state are in place, re-applying the
        // offsets from the header's current height.
        measureLayout();
    }

    /**
     * Marks one label selected and the other not, and logs an analytics event for the chosen tab.
     * Positions other than 0 and 1 change nothing and log nothing.
     */
    final void selectTab(int position) {
        switch (position) {
            case 0:
                recentTopics.setSelected(true);
                expiredTopics.setSelected(false);
                MobclickAgent.onEvent(getActivity(),"recent_tag_click");
                break;
            case 1:
                recentTopics.setSelected(false);
                expiredTopics.setSelected(true);
                MobclickAgent.onEvent(getActivity(),"hot_tag_click");
                break;
            default:
                break;
        }
    }
}
