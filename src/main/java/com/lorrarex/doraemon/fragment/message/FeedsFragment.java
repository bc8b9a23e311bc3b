/*
 * Hosts two message feed pages behind a pair of tabs, with the user's score in a header above
 * them. onCreateView injects the views and measures that header before layout. It uses the
 * measured height to set the ScrollMiddleLayout offsets and the bottom margin of both pages, then
 * sizes the tabs and calls bindListeners and initPages. initPages shows the cached score and
 * fetches a fresh one. When the response carries a bonus, it loads two images and shows a bonus
 * fragment right away, or parks the bonus in fields until onResume. selectTab keeps tab
 * highlighting in step with the pager, whether the page changed by a tap or a swipe.
 */
package com.lorrarex.doraemon.fragment.message;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.ScoreActivity;
import com.lorrarex.doraemon.adapter.FragmentPagerAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.response.Bonus;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Score;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.util.BonusUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FeedsFragment extends Fragment {
    View pointLayout;
    TextView pointNote;
    TextView pointNum;
    TextView myFeeds;
    TextView joinedFeeds;
    ViewPager feedsViewpager;
    UnderlinePageIndicator indicator;
    ScrollMiddleLayout feedsScrollMiddle;
    /**
     * Index 0 is the my-feeds page and index 1 the joined-feeds page, matching both the pager
     * positions and the indexes selectTab takes.
     */
    List<MessagePageFragment> pageFragments;
    /**
     * Holds the snow image and then the stamp image of a bonus that arrived while the fragment was
     * not resumed; set together with bonus, and both are null when nothing is pending.
     */
    Bitmap[] bonusBitmaps;
    Bonus bonus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot false), because the fragment manager adds
        // the returned view to the container itself.
        View layout = inflater.inflate(R.layout.feeds_page_fragment, container, false);
        // Returning true consumes every touch that reaches the root, so touches do not fall
        // through to views behind this fragment.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Must run before the font and size calls below, because they dereference the injected
        // fields.
        ButterKnife.inject(this, layout);
        myFeeds.setTypeface(FontsUtils.getGeorgiaBoldFont());
        joinedFeeds.setTypeface(FontsUtils.getGeorgiaBoldFont());
        pointNote.setTypeface(FontsUtils.getRobotoSlabFont());
        pointNum.setTypeface(FontsUtils.getGeorgiaBoldFont());
        // The header is measured by hand, at exactly the screen width and at most the screen
        // height, because no layout pass has run yet and getMeasuredHeight would otherwise still
        // be 0.
        int heightMS = View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenHeight(), View.MeasureSpec.AT_MOST);
        int widthMS = View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenWidth(), View.MeasureSpec.EXACTLY);
        pointLayout.measure(widthMS, heightMS);
        feedsScrollMiddle.setCurrentOffset(pointLayout.getMeasuredHeight(), true);
        feedsScrollMiddle.setMaxOffset(pointLayout.getMeasuredHeight());
        feedsScrollMiddle.setMiddleOffset(pointLayout.getMeasuredHeight());
        feedsScrollMiddle.applyOffsets();

        // Each tab label gets half the screen minus the margin dimension; for example, a 1080 px
        // screen with a 24 px margin gives 540 - 24 = 516 px per tab.
        int textWidth = SystemUtils.getScreenWidth() / 2 - getResources().getDimensionPixelSize(R.dimen.feeds_tab_layout_mlr);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myFeeds.getLayoutParams();
        layoutParams.width = textWidth;
        myFeeds.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) joinedFeeds.getLayoutParams();
        layoutParams.width = textWidth;
        joinedFeeds.setLayoutParams(layoutParams);
        bindListeners();
        initPages();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A bonus kept while the fragment was not resumed is shown once it resumes.
        if (bonus != null && bonusBitmaps != null && getActivity() != null) {
            MobclickAgent.onEvent(DoraemonApplication.getContext(), "show_score_bonus");
            BonusUtils.showBonusFragment(getActivity(), R.id.container, bonus, bonusBitmaps[0], bonusBitmaps[1]);
            bonus = null;
            bonusBitmaps = null;
        }
    }

    private void bindListeners() {
        // Tapping the tab whose page is already showing refreshes that page instead of switching
        // pages.
        joinedFeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedsViewpager.getCurrentItem() != 1) {
                    feedsViewpager.setCurrentItem(1);
                    selectTab(1);
                } else {
                    pageFragments.get(1).refresh();
                }
                MobclickAgent.onEvent(getActivity(), "view_joined_topic");
            }
        });
        myFeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedsViewpager.getCurrentItem() != 0) {
                    feedsViewpager.setCurrentItem(0);
                    selectTab(0);
                } else {
                    pageFragments.get(0).refresh();
                }
                MobclickAgent.onEvent(getActivity(), "view_my_topic");
            }
        });
        // The listener is set on the indicator, which forwards the pager's page changes once
        // setViewPager has run, so a swipe also updates the tab highlighting.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pointNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScoreActivity.class));
            }
        });
    }

    private void initPages() {
        // The cached score fills the label while the request runs; a successful response
        // overwrites the label and stores the new value back in Config.
        pointNum.setText(String.valueOf(Config.getScore()));
        DataClient.getProfile(UDIDUtils.getUDID(), new DataCallback<Score>() {
            @Override
            public void onSuccess(final Score score) {
                pointNum.setText(String.valueOf(score.getScore()));
                Config.setScore(score.getScore());
                // The snow URL is added first and the stamp URL second, so images[0] and images[1]
                // in the callback follow that order.
                if (score != null && score.getBonus() != null) {
                    List<String> iconUrls = new ArrayList<>();
                    iconUrls.add(score.getBonus().getSnowUrl());
                    iconUrls.add(score.getBonus().getStampUrl());
                    DoraemonImageLoader.getInstance().loadImages(iconUrls, new DoraemonImageLoader.LoadImagesCallback() {
                        @Override
                        public void onImagesLoaded(Bitmap... images) {
                            // When the images arrive after the fragment has paused or detached,
                            // the bonus and its bitmaps are kept for onResume instead of being
                            // shown.
                            if (isResumed() && getActivity() != null) {
                                MobclickAgent.onEvent(DoraemonApplication.getContext(), "show_score_bonus");
                                BonusUtils.showBonusFragment(getActivity(), R.id.container, score.getBonus(), images[0], images[1]);
                            } else {
                                bonus = score.getBonus();
                                bonusBitmaps = images;
                            }
                        }
                    });
                }
            }

            // On failure the cached score stays on screen.
            @Override
            public void onFailure(FailResponse response) {

            }
        });


        pageFragments = new ArrayList<>();
        MyFeedsMessagePageFragment myFeedsMessagePageFragment = new MyFeedsMessagePageFragment();
        // Both pages reserve the header's measured height at the bottom of their empty-state
        // content, so that content is not hidden under the header.
        myFeedsMessagePageFragment.setBottomMargin(pointLayout.getMeasuredHeight());
        JoinedFeedsMessagePageFragment joinedFeedsMessagePageFragment = new JoinedFeedsMessagePageFragment();
        joinedFeedsMessagePageFragment.setBottomMargin(pointLayout.getMeasuredHeight());

        pageFragments.add(0, myFeedsMessagePageFragment);
        pageFragments.add(1, joinedFeedsMessagePageFragment);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getActivity().getFragmentManager(), pageFragments);
        feedsViewpager.setAdapter(adapter);
        indicator.setViewPager(feedsViewpager);
        // Highlights the first tab to match the pager's starting position 0, because no
        // page-selected event fires for the initial page.
        selectTab(0);
    }

    /**
     * Any index other than 0 or 1 leaves both tabs as they are.
     */
    final void selectTab(int index) {
        switch (index) {
            case 0:
                myFeeds.setSelected(true);
                joinedFeeds.setSelected(false);
                break;
            case 1:
                myFeeds.setSelected(false);
                joinedFeeds.setSelected(true);
                break;
        }
    }
}
