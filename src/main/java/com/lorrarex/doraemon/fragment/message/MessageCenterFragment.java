/*
 * Hosts a three-page message center: notifications, feeds and settings pages sit in a ViewPager
 * with an underline indicator and a row of tabs that stay in step with the page shown.
 * onCreateView inflates the layout, binds the views, wires the listeners and builds the pages, in
 * that order. The fragment is subscribed to sticky EventBus events from bindListeners until
 * onDestroyView, and uses MessageSummaryEvent to show the unread count on the message center
 * button. Page positions 0, 1 and 2 match the tabs and the order of the fragments list.
 */
package com.lorrarex.doraemon.fragment.message;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.adapter.FragmentPagerAdapter;
import com.lorrarex.doraemon.customview.MessageCenterButton;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.fragment.SettingFragment;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class MessageCenterFragment extends Fragment {
    ViewPager viewPager;
    UnderlinePageIndicator pageIndicator;
    TextView notificationTab;
    TextView feedsTab;
    TextView settingsTab;
    MessageCenterButton messageCenterButton;
    List<Fragment> fragments;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_center_fragment, container, false);
        // Consumes every touch on the root, so taps do not reach whatever lies beneath this
        // fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Views must be bound before bindListeners and setupViews, because both of them
        // dereference the injected fields.
        ButterKnife.inject(this, rootView);
        bindListeners();
        setupViews();
        return rootView;
    }

    private void bindListeners() {
        // The listener goes on the indicator rather than the pager, because the indicator takes
        // over the pager's listener and forwards page changes. Each selected page updates the tab
        // highlight and plays a swish sound.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                selectTab(position);
                SoundHelper.getInstance().playSound(R.raw.swish_sideways);
            }

            @Override public void onPageScrollStateChanged(int state) {}

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        notificationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab of another page scrolls there. Tapping the notification tab
                // while it is shown refreshes that page instead.
                if (viewPager.getCurrentItem() != 0)
                    viewPager.setCurrentItem(0, true);
                else
                    ((MessagePageFragment) fragments.get(0)).refresh();
            }
        });
        feedsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When feeds is already shown, pops back-stack entries down to and including the
                // one named feedsFragment.
                if (viewPager.getCurrentItem() != 1)
                    viewPager.setCurrentItem(1, true);
                else
                    getFragmentManager().popBackStackImmediate("feedsFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        });
        settingsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 2)
                    viewPager.setCurrentItem(2, true);
            }
        });
        messageCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the most recent back-stack entry at once.
                getFragmentManager().popBackStackImmediate();
            }
        });
        EventBus.getDefault().registerSticky(this);
    }

    private void setupViews() {
        // Each tab gets a third of the screen width, e.g. a width of 1080 px gives 360 px. The
        // height comes from the tab dimension resource.
        int tabWidth = SystemUtils.getScreenWidth() / 3;
        notificationTab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,getResources().getDimensionPixelSize(R.dimen.message_center_tab_layout_height)));
        feedsTab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,getResources().getDimensionPixelSize(R.dimen.message_center_tab_layout_height)));
        settingsTab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,getResources().getDimensionPixelSize(R.dimen.message_center_tab_layout_height)));
        notificationTab.setTypeface(FontsUtils.getTitleTypeface());
        feedsTab.setTypeface(FontsUtils.getTitleTypeface());
        settingsTab.setTypeface(FontsUtils.getTitleTypeface());
        fragments = new LinkedList<Fragment>();
        fragments.add(new NotificationMessagePageFragment());
        fragments.add(new FeedsFragment());
        fragments.add(new SettingFragment());
        // Highlights the first tab to match the pager's initial page 0.
        selectTab(0);
        pagerAdapter = new FragmentPagerAdapter(getActivity().getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 with three pages keeps every page alive, so switching tabs never recreates
        // a page.
        viewPager.setOffscreenPageLimit(2);
        pageIndicator.setViewPager(viewPager);
        // Applies the last posted summary at once. The handler ignores a null event, which
        // getStickyEvent returns when none has been posted yet.
        onEventMainThread(EventBus.getDefault().getStickyEvent(MessageSummaryEvent.class));
    }

    public void onEventMainThread(MessageSummaryEvent event) {
        if (event != null && event.getSummary() != null)
            messageCenterButton.setMessageUnreadNum(event.getSummary().getNewMessageCount());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks exactly one tab as selected for positions 0 to 2. Any other index leaves the tabs
     * unchanged.
     */
    final void selectTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                notificationTab.setSelected(true);
                feedsTab.setSelected(false);
                settingsTab.setSelected(false);
                break;
            case 1:
                notificationTab.setSelected(false);
                feedsTab.setSelected(true);
                settingsTab.setSelected(false);
                break;
            case 2:
                notificationTab.setSelected(false);
                feedsTab.setSelected(false);
                settingsTab.setSelected(true);
                break;
        }
    }
}
