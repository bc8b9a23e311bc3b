/*
 * Shows a world-wide feed screen: a map image above a three-page ViewPager of SubjectListFragment
 * lists, one per SubjectType value, with three tab buttons and an underline indicator kept in
 * step. onCreateView inflates and keeps the root view and inflater, then onActivityCreated runs
 * initViews before bindListeners, because the listeners attach to views that initViews looks up
 * and to the subjectFragments list it builds. Scrolling inside any list feeds updateDraggable,
 * which lets the enclosing ScrollDownLayout drag only while that list sits at its top. The add
 * button checks location status before opening the post screen. An EventBus subscription,
 * registered in bindListeners and unregistered in onDestroyView, moves the pager off page 1 after
 * a topic is posted.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.PostSubjectActivity;
import com.lorrarex.doraemon.activity.WorldPageActivity;
import com.lorrarex.doraemon.adapter.FragmentPagerAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.GlobalSummary;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.ScrollDownLayout;
import com.lorrarex.doraemon.customview.ShareDialog;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.PostTopicEvent;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class WorldNewsFragment extends Fragment {
    /**
     * Pages are indexed 0 to 2, matching the all, hot and my tab buttons in that order.
     */
    ViewPager subjectTypeViewPager;
    /**
     * Built in initViews in SubjectType.values() order; the tab click handlers index 0, 1 and 2
     * directly, so this list is expected to hold at least three fragments.
     */
    List<SubjectListFragment> subjectFragments;

    private UnderlinePageIndicator indicator;
    private ImageView regionMapImage;

    private TextView allSubjectButton;
    private TextView hotPokerButton;
    private TextView myPokerButton;

    private View titleBack;
    private View titleMenu;
    private TextView titleMenuText;
    private TextView titleName;
    TextView titleNote;

    /**
     * Replaced on every showMorePopup call and reset to null by dismissMorePopup.
     */
    private PopupWindow morePopup;

    private ScrollDownLayout scrollDownLayout;

    /**
     * Read from the activity intent's "tile" extra and handed unchanged to every list fragment;
     * getSerializableExtra yields null if the extra is absent.
     */
    private Tile tile;
    private FragmentPagerAdapter pagerAdapter;
    private View rootView;
    /**
     * Kept from onCreateView so showMorePopup can inflate layouts long after view creation.
     */
    private LayoutInflater layoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.world_news_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: bindListeners dereferences the views and the fragment list it
        // creates.
        initViews();
        bindListeners();
    }

    /**
     * 绑定按钮监听器
     */
    private void bindListeners() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab highlight in step when the user swipes instead of tapping, and
                // plays a sound on each page change.
                selectTab(i);
                SoundHelper.getInstance().playSound(R.raw.swish_sideways);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        allSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab of the page already shown scrolls that list to the top instead
                // of switching; any other tab animates to its page.
                if(subjectTypeViewPager.getCurrentItem() != 0){
                    subjectTypeViewPager.setCurrentItem(0, true);
                } else {
                    subjectFragments.get(0).scrollToTop();
                }
            }
        });

        hotPokerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(subjectTypeViewPager.getCurrentItem() != 1){
                    subjectTypeViewPager.setCurrentItem(1, true);
                } else {
                    subjectFragments.get(1).scrollToTop();
                }
            }
        });

        myPokerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subjectTypeViewPager.getCurrentItem() != 2) {
                    subjectTypeViewPager.setCurrentItem(2, true);
                } else {
                   subjectFragments.get(2).scrollToTop();
                }
            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                // Opens the world page without extra flags and finishes the current activity,
                // unlike the map image handler below.
                Intent intent = new Intent(getActivity(), WorldPageActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        titleMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup();
            }
        });

        regionMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                Intent intent = new Intent(getActivity(), WorldPageActivity.class);
                // CLEAR_TOP removes activities above an existing WorldPageActivity in the task;
                // the boolean extra set to true is read by the target activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_world_news_return_map", true);
                startActivity(intent);
                getActivity().finish();
            }
        });

        rootView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        // Registration happens only after views and fragments exist, so onEventMainThread can
        // touch the pager safely; it is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    final void showMorePopup() {
        // A fresh view and PopupWindow are built on every call, and the field is overwritten with
        // the new instance.
        View morePopupView = layoutInflater.inflate(R.layout.news_more_popup, null);
        morePopup = new PopupWindow(morePopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        View itemView = layoutInflater.inflate(R.layout.popup_share_item_view, null).findViewById(R.id.layout_ripple);
        // Measuring with UNSPECIFIED specs gives the item's natural width regardless of the size
        // values passed; that width then sizes popup_layout so the popup is as wide as one item
        // row.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenWidth(), View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(SystemUtils.getScreenHeight(), View.MeasureSpec.UNSPECIFIED));
        View popupLayout = morePopupView.findViewById(R.id.popup_layout);
        final RelativeLayout.LayoutParams popupLayoutParams = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
        popupLayoutParams.width = itemView.getMeasuredWidth();
        popupLayout.setLayoutParams(popupLayoutParams);
        morePopup.setOutsideTouchable(true);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setAnimationStyle(R.style.popup_anim);
        // Anchors below the menu text, shifted down by the news_more_popup_offset_y dimension.
        morePopup.showAsDropDown(titleMenuText, 0, getResources().getDimensionPixelOffset(R.dimen.news_more_popup_offset_y));
        // Rename, favorite, unfavorite and report entries are hidden here; share_social is the
        // only entry given a click listener.
        morePopupView.findViewById(R.id.rename_square).setVisibility(View.GONE);
        ((TextView) morePopupView.findViewById(R.id.news_popup_share_title_name)).setTypeface(FontsUtils.getTextTypeface());
        morePopupView.findViewById(R.id.favorite_square).setVisibility(View.GONE);
        morePopupView.findViewById(R.id.unfavorite_square).setVisibility(View.GONE);
        morePopupView.findViewById(R.id.report_square).setVisibility(View.GONE);
        morePopupView.findViewById(R.id.share_social).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareDialog(getActivity()).show();
                SoundHelper.getInstance().playSound(R.raw.click);
                // Dismissing through the helper also clears the field after the share dialog
                // opens.
                dismissMorePopup();
            }
        });
    }

    final void dismissMorePopup() {
        // The null check makes repeated dismiss calls a no-op.
        if (morePopup != null) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    private void updateDraggable(RecyclerView recyclerView) {
        // An empty list counts as being at its top, so dragging is allowed.
        if (recyclerView.getChildCount() == 0) {
            scrollDownLayout.setDraggable(true);
        } else {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Dragging is allowed only when the first attached child is adapter position 0 and its
            // top equals the top padding, meaning fully scrolled up; for example with padding 40,
            // a top of 40 allows dragging and a top of 12 blocks it.
            if ((layoutManager.getPosition(layoutManager.getChildAt(0)) == 0) && (recyclerView.getChildAt(0).getTop() == recyclerView.getPaddingTop())) {
                scrollDownLayout.setDraggable(true);
            } else {
                scrollDownLayout.setDraggable(false);
            }
        }
    }

    /**
     * 初始化Views
     */
    private void initViews() {

        subjectTypeViewPager = (ViewPager) rootView.findViewById(R.id.subject_type_viewpager);
        regionMapImage = (ImageView) rootView.findViewById(R.id.region_map_image);

        // 初始化并修改按钮样式让宽度自适应分成三份
        allSubjectButton = (TextView) rootView.findViewById(R.id.all_subject_button);
        hotPokerButton = (TextView) rootView.findViewById(R.id.hot_poker_button);
        myPokerButton = (TextView) rootView.findViewById(R.id.my_poker_button);
        // Three equal widths after removing both side margins; for a 1080 px screen and a 30 px
        // margin, (1080 - 60) / 3 = 340 px each, with integer division dropping any remainder.
        int textButtonWidth = (SystemUtils.getScreenWidth() - 2 * getResources().getDimensionPixelSize(R.dimen.subject_title_content_mlr)) / 3;
        allSubjectButton.setLayoutParams(new LinearLayout.LayoutParams(textButtonWidth, getResources().getDimensionPixelSize(R.dimen.all_subject_button_height)));
        hotPokerButton.setLayoutParams(new LinearLayout.LayoutParams(textButtonWidth, getResources().getDimensionPixelSize(R.dimen.all_subject_button_height)));
        myPokerButton.setLayoutParams(new LinearLayout.LayoutParams(textButtonWidth, getResources().getDimensionPixelSize(R.dimen.all_subject_button_height)));

        //titleBar
        titleBack = rootView.findViewById(R.id.title_back);
        titleMenu = rootView.findViewById(R.id.title_menu);

        titleMenuText = (TextView) rootView.findViewById(R.id.title_menu_tv);
        titleName = (TextView) rootView.findViewById(R.id.title_name);
        titleNote = (TextView) rootView.findViewById(R.id.title_note);

        indicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);
        scrollDownLayout = (ScrollDownLayout) rootView.findViewById(R.id.region_news_scroll_down_layout);

        titleNote.setTypeface(FontsUtils.getNumberTypeface());
        titleName.setTypeface(FontsUtils.getTitleTypeface());
        allSubjectButton.setTypeface(FontsUtils.getTitleTypeface());
        hotPokerButton.setTypeface(FontsUtils.getTitleTypeface());
        myPokerButton.setTypeface(FontsUtils.getTitleTypeface());
        ((TextView) rootView.findViewById(R.id.title_note_text)).setTypeface(FontsUtils.getTextTypeface());

        titleName.setText(R.string.all_over_the_world);

        // Scales the map to screen width while keeping its aspect ratio: a 800x400 drawable on a
        // 1080 px screen gives a height of 400 * 1080 / 800 = 540; multiplying before dividing
        // keeps integer precision.
        int bitMapWidth = regionMapImage.getDrawable().getIntrinsicWidth();
        int bitMapHeight = regionMapImage.getDrawable().getIntrinsicHeight();
        int imageViewWidth = SystemUtils.getScreenWidth();
        int imageViewHeight = bitMapHeight * imageViewWidth / bitMapWidth;
        regionMapImage.getLayoutParams().width = imageViewWidth;
        regionMapImage.getLayoutParams().height = imageViewHeight;
        // The scaled image height becomes the largest offset the scroll-down layout may use.
        setupScrollOffset(imageViewHeight);

        Intent intent = getActivity().getIntent();
        tile = (Tile) intent.getSerializableExtra("tile");

        // -1 marks a missing extra; any other value is shown directly, for example 1234567 becomes
        // "1,234,567 " with a trailing space.
        long characterSummary = intent.getLongExtra("character_summary", -1L);
        if(characterSummary != -1L) {
            titleNote.setText(new DecimalFormat("###,###").format(characterSummary) + " ");
        } else {
            // Without a passed count the global summary is fetched; on failure the note text is
            // left unchanged.
            DataClient.getGlobalSummary(new DataCallback<GlobalSummary>() {
                @Override
                public void onSuccess(GlobalSummary data) {
                    titleNote.setText(new DecimalFormat("###,###").format(data.getCharacterCount()) + " ");
                }

                @Override
                public void onFailure(FailResponse failResponse) {

                }
            });
        }
        // Highlights tab 0 before the adapter is set, matching the pager's initial page.
        selectTab(0);

        subjectFragments = new LinkedList<>();

        // One list per SubjectType value, each built with ZoomType.L0, the same tile and 0L.
        for (SubjectType subjectType : SubjectType.values()) {
            SubjectListFragment subjectListFragment = SubjectListFragment.newInstance(subjectType, ZoomType.L0, tile, 0L);
            // Both scroll-state changes and scroll steps recompute draggability, so it stays
            // correct during flings and after they settle.
            subjectListFragment.setScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    updateDraggable(recyclerView);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    updateDraggable(recyclerView);
                }
            });
            subjectFragments.add(subjectListFragment);
        }

        pagerAdapter = new FragmentPagerAdapter(getActivity().getFragmentManager(), subjectFragments);
        subjectTypeViewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive from any position, so switching
        // tabs does not rebuild lists.
        subjectTypeViewPager.setOffscreenPageLimit(2);
        indicator.setViewPager(subjectTypeViewPager);
    }

    final void requestLocation() {
        boolean canPost = false;
        DoraemonLocationManager.LocationStatus status = DoraemonLocationManager.getInstance().getLocationStatus();
        DoraemonLocationManager.LocationOpenStatus openStatus = DoraemonLocationManager.getInstance().checkOpenStatus();
        // SUCCESS allows posting; LOADING shows a waiting toast; any other status shows the
        // settings dialog unless every location source is already open, in which case a failure
        // toast appears.
        if (status == DoraemonLocationManager.LocationStatus.SUCCESS) {
            canPost = true;
        } else if (status == DoraemonLocationManager.LocationStatus.LOADING) {
            Toast.show(getActivity(), getString(R.string.location_toast_loading), 0);
        } else {
            if (openStatus != DoraemonLocationManager.LocationOpenStatus.ALL_OPENED) {
                DoraemonLocationManager.showLocationDialog(openStatus, getActivity());
            } else {
                Toast.show(getActivity(), getString(R.string.location_toast_fail), 0);
            }
        }
        if (canPost) {
            postWithLocation();
        }
    }

    private void postWithLocation() {
        // The sticky event holds the last posted location; if none was ever posted, the tap does
        // nothing.
        GetCurrentLocationEvent currentEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if (currentEvent != null) {
            // 0L and "TOPIC" are passed through as-is to the post screen.
            PostSubjectActivity.startActivity(getActivity(), currentEvent.getCurrentLocation(), 0L, "TOPIC");
            SoundHelper.getInstance().playSound(R.raw.click_circle_button);
        }
    }

    /**
     * 根据tabIndex修改tab样式
     *
     * @param index
     */
    private void selectTab(int index) {
        // Exactly one button is selected per case; indices outside 0 to 2 leave all three
        // unchanged.
        switch (index) {
            case 0:
                allSubjectButton.setSelected(true);
                hotPokerButton.setSelected(false);
                myPokerButton.setSelected(false);
                break;
            case 1:
                allSubjectButton.setSelected(false);
                hotPokerButton.setSelected(true);
                myPokerButton.setSelected(false);
                break;
            case 2:
                allSubjectButton.setSelected(false);
                hotPokerButton.setSelected(false);
                myPokerButton.setSelected(true);
                break;
        }
    }

    private void setupScrollOffset(int imageHeight) {
        // The offset limit is set before enabling and applying, so the applied offset uses the
        // scaled map height.
        scrollDownLayout.setMaxOffset(imageHeight);
        scrollDownLayout.setEnable(true);
        scrollDownLayout.applyOffset();
    }

    /**
     * Dispatched on the main thread by EventBus naming convention; if the pager shows page 1 when
     * a topic is posted, it jumps to page 0 without animation.
     */
    public void onEventMainThread(PostTopicEvent e) {
        if (subjectTypeViewPager.getCurrentItem() == 1) {
            subjectTypeViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }
}
