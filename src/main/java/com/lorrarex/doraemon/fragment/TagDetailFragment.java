/*
 * Builds the tag page from the activity's intent: a Tag passed whole is shown at once, otherwise
 * one is fetched by id. showTag fills the title and header card, then creates the two
 * TagPostListFragment pages just once and wires the indicator to the pager. Tab buttons, swipes
 * and the indicator all end in selectTab, which keeps the buttons' selected state matching the
 * page. The fragment registers on EventBus in onCreateView and unregisters in onDestroyView.
 * Between those calls, post events open or reuse the compose form, and tag events refresh the
 * stored tag used for sharing.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.TagDetailActivity;
import com.lorrarex.doraemon.adapter.FragmentPagerAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.TagType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.customview.PostTagItemView;
import com.lorrarex.doraemon.customview.ShareDialog;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.CLickToPostWithTagEvent;
import com.lorrarex.doraemon.event.TagEvent;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag page: the tag's card on top, then its posts in two pages, recent at index 0 and hot at
 * index 1. The card's post button opens the compose form with the tag; the share button shares
 * the tag.
 */
public class TagDetailFragment extends Fragment {

    /**
     * Kept so bindListeners can look up the back and share buttons after inflation.
     */
    private View rootView;
    /**
     * Null until a tag arrives; the share button and the TagEvent handler both check for that.
     */
    Tag tag;
    PostTagItemView tagHeader;
    TextView titleName;
    TextView recentButton;
    TextView hotButton;
    ViewPager viewPager;
    UnderlinePageIndicator indicator;
    /**
     * Null until the first showTag, and it doubles as the "pages built" flag; onTabClicked ignores
     * taps until then.
     */
    List<TagPostListFragment> pageFragments;
    /**
     * Created on the first permitted post event and reused afterwards.
     */
    private PostFragment postFragment;
    private ShareDialog shareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tag_detail_fragment, container, false);
        titleName = (TextView) rootView.findViewById(R.id.title_name);
        tagHeader = (PostTagItemView) rootView.findViewById(R.id.topic_layout);
        // The card's own page is this one, so its peek button is not offered here.
        tagHeader.findViewById(R.id.peek).setVisibility(View.GONE);
        recentButton = (TextView) rootView.findViewById(R.id.recent_button);
        hotButton = (TextView) rootView.findViewById(R.id.hot_button);
        viewPager = (ViewPager) rootView.findViewById(R.id.topic_type_viewpager);
        indicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);
        titleName.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        recentButton.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        hotButton.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        // Must run after the findViewById calls above, because it sets listeners on recentButton,
        // hotButton and indicator.
        bindListeners();
        // May call showTag synchronously, which needs titleName, tagHeader, viewPager and
        // indicator already assigned.
        loadTag(getActivity().getIntent());
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * The "tag" extra is used as it is. Otherwise the tag with the id TagDetailActivity parses is
     * fetched.
     */
    private void loadTag(Intent intent) {
        if (intent.getSerializableExtra("tag") != null) {
            showTag((Tag) intent.getSerializableExtra("tag"));
            return;
        }
        // An id of zero or less skips the request, leaving the page with no card or pages.
        long id = TagDetailActivity.parseTagId(intent);
        if (id > 0) {
            DataClient.getTagsById(id, new DataCallback<List<Tag>>() {
                @Override
                public void onSuccess(List<Tag> tags) {
                    // Only the first tag of the reply is used; a null or empty list leaves the
                    // page empty.
                    if (getActivity() != null && tags != null && !tags.isEmpty()) {
                        showTag(tags.get(0));
                    }
                }

                @Override
                public void onFailure(FailResponse failResponse) {
                    if (getActivity() != null) {
                        com.lorrarex.doraemon.customview.Toast.show(getActivity(),
                                R.string.load_news_list_error, android.widget.Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Fills the card and builds the two post pages once; later calls only refresh the card.
     */
    final void showTag(Tag tag) {
        this.tag = tag;
        titleName.setText(tag.getTitle());
        tagHeader.setTag(tag);
        // A later call, for example after a second load, updates only the title and card and keeps
        // the existing pages and adapter.
        if (pageFragments != null) {
            return;
        }
        pageFragments = new ArrayList<>();
        // The insertion order fixes the page indexes (0 recent, 1 hot) that the buttons and
        // selectTab rely on.
        pageFragments.add(0, TagPostListFragment.newInstance(tag, TagType.RECENT));
        pageFragments.add(1, TagPostListFragment.newInstance(tag, TagType.HOT));
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), pageFragments));
        indicator.setViewPager(viewPager);
        // The pager starts on page 0, so the recent button is highlighted to match.
        selectTab(0);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                getActivity().onBackPressed();
            }
        });
        rootView.findViewById(R.id.share_social).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the tag has loaded do nothing, since the dialog needs its id.
                if (tag != null) {
                    SoundHelper.getInstance().playSound(R.raw.click);
                    // Held in a field so onDestroyView can dismiss it if it is still showing.
                    shareDialog = new ShareDialog(getActivity(), tag.getId());
                    shareDialog.show();
                }
            }
        });
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(0);
            }
        });
        hotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(1);
            }
        });
        // Set on the indicator, which receives the pager's page changes after setViewPager and
        // passes them on here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for both swipes and onTabClicked's setCurrentItem, so the buttons follow
                // the page however it changed.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Tapping the tab already shown scrolls that list to the top and refreshes it.
     */
    final void onTabClicked(int index) {
        if (pageFragments == null) {
            return;
        }
        // For example, on page 0, tapping hot (1) animates to page 1, while tapping recent again
        // scrolls page 0's list to the top instead.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        } else {
            pageFragments.get(index).scrollToTop();
        }
    }

    final void selectTab(int index) {
        // Exactly one button is selected for index 0 or 1; any other index would select neither.
        recentButton.setSelected(index == 0);
        hotButton.setSelected(index == 1);
    }

    /**
     * Same rule as posting into a tag from a square: outside the tag's time window the post is
     * refused. The compose form is created once and shown again later.
     */
    public void onEventMainThread(CLickToPostWithTagEvent event) {
        Tag postTag = event.getTag();
        long current = System.currentTimeMillis();
        // The window applies only when endTimestamp is positive: with start 1000, end 2000 and now
        // 2500 the post is refused, while an end of 0 always allows posting.
        if (postTag.getEndTimestamp() > 0
                && (current < postTag.getStartTimestamp() || current > postTag.getEndTimestamp())) {
            WarnToast.show((BaseActivity) getActivity(), R.string.cant_post_tag);
        } else if (postFragment == null) {
            postFragment = PostFragment.newInstance(null, 0, postTag);
            // The first allowed post adds the form into post_fragment_container.
            getFragmentManager().beginTransaction().add(R.id.post_fragment_container, postFragment).commit();
        } else {
            // Later posts reuse the form with the new tag, show it again and raise the keyboard.
            postFragment.setTag(postTag);
            getFragmentManager().beginTransaction().show(postFragment).commit();
            postFragment.showKeyboard();
        }
    }

    /**
     * A list refresh fetches the tag again; the card updates its counts itself.
     */
    public void onEventMainThread(TagEvent event) {
        // Only an event for the same tag id replaces the stored tag, so a later share uses the
        // newer data.
        if (tag != null && event.getTag().getId() == tag.getId()) {
            tag = event.getTag();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so no events reach this fragment after its view
        // is gone.
        EventBus.getDefault().unregister(this);
        // Dismissed here so an open dialog does not outlive the view it was opened from.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }
}
