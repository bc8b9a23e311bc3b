/*
 * Shows one square's news page: an AMap map in the upper area and a draggable ScrollMiddleLayout
 * sheet below it that holds three subject-list pages in a ViewPager. initViews works out the tile,
 * region id and Overview from the launching intent (a link URI, intent extras or a network fetch),
 * and applyOverview pushes them into the title, post counts, pages, map and theme. onResume
 * creates the MapManager once the map exists; when the map has loaded, the square is drawn and map
 * topics are fetched and placed as clustered markers, whose click opens a MarkerPagesFragment.
 * Sheet scroll progress moves the map and animates the title bar. EventBus main-thread handlers
 * react to location, theme, message, rename, post and bonus events, and isBlueTheme decides both
 * the colours and whether posting is allowed.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.WorldPageActivity;
import com.lorrarex.doraemon.adapter.FragmentPagerAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.PutCallback;
import com.lorrarex.doraemon.api.model.request.MarkAndDeleteFavoriteRequest;
import com.lorrarex.doraemon.api.model.request.OverviewsRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Bonus;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.MapTopic;
import com.lorrarex.doraemon.api.model.response.MapTopics;
import com.lorrarex.doraemon.api.model.response.MarkFavoriteResponse;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.cluster.ClusterClickListener;
import com.lorrarex.doraemon.cluster.ClusterItem;
import com.lorrarex.doraemon.cluster.ClusterOverlay;
import com.lorrarex.doraemon.cluster.ClusterRender;
import com.lorrarex.doraemon.customview.ButtonFloat;
import com.lorrarex.doraemon.customview.MenuPopupWindow;
import com.lorrarex.doraemon.customview.RenameSquareDialog;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout.OnScrollChangedListener;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout.Status;
import com.lorrarex.doraemon.customview.ShareDialog;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.AddSubjectClickEvent;
import com.lorrarex.doraemon.event.BonusEvent;
import com.lorrarex.doraemon.event.CLickToPostWithTagEvent;
import com.lorrarex.doraemon.event.ChangeFavoriteEvent;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.GetFavoritesEvent;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.event.PostSubjectEvent;
import com.lorrarex.doraemon.event.RenameSquareEvent;
import com.lorrarex.doraemon.fragment.guide.CurrentSquareGuideFragment;
import com.lorrarex.doraemon.fragment.guide.GuideFragment.OnCloseListener;
import com.lorrarex.doraemon.fragment.guide.PinkSquareGuideFragment;
import com.lorrarex.doraemon.fragment.marker.MarkerPagesFragment;
import com.lorrarex.doraemon.fragment.marker.MarkerPagesFragment.OnFragmentDestoryListener;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader.LoadImagesCallback;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.manager.DoraemonLocationManager.LocationOpenStatus;
import com.lorrarex.doraemon.manager.DoraemonLocationManager.LocationStatus;
import com.lorrarex.doraemon.manager.MapManager;
import com.lorrarex.doraemon.manager.MapManager.MapStatus;
import com.lorrarex.doraemon.model.RegionItem;
import com.lorrarex.doraemon.util.BonusUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.lorrarex.doraemon.util.UmengUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Casts its host to BaseActivity when registering and removing the back listener, and to
 * RegionNewsActivity when passing the overview on and when the QR share item is tapped.
 */
public class RegionNewsFragment extends Fragment {

    /**
     * Null until setupSubjectPages runs; applyOverview uses null to tell that the pages still have
     * to be built.
     */
    private FragmentPagerAdapter pagerAdapter;
    private UnderlinePageIndicator pageIndicator;
    ViewPager viewPager;
    private FrameLayout fragmentContainer;

    /**
     * The map tile of this square. It comes from a link, the "tile" extra or the Overview, and
     * applyOverview replaces it with the Overview's tile.
     */
    Tile tile;
    /**
     * A positive value names a region; -1, or any value of 0 or below, means the square is known
     * by its tile only, and many branches switch on regionId > 0.
     */
    long regionId;
    ZoomType zoomType;
    /**
     * One list page per SubjectType value, in enum order; the three tab buttons index 0, 1 and 2
     * into it.
     */
    List<SubjectListFragment> subjectFragments;

    /**
     * Set only when the activity was started with ACTION_VIEW and data. When it is non-null, the
     * back paths pass the tile location (and, in openWorldPage, the region id) to the world page.
     */
    Uri uri;

    Overview overview;
    MapTopics mapTopics;

    /**
     * Sheet offset above which the title parts begin to slide and fade; see updateScrollOffset.
     */
    private static final float FADE_THRESHOLD = 0.7f;
    /**
     * Distance in dp that the title name and region note keep from the left edge when fully slid
     * away.
     */
    private static final int TITLE_PADDING = 20;

    LinearLayout upLayout;
    private ButtonFloat upButton;

    private TextView recentButton;
    private TextView hotButton;
    private TextView myPokerButton;
    /**
     * Set when the menu is tapped while the sheet is open; consumed in onStatusChanged when the
     * sheet reaches the middle.
     */
    boolean pendingMenuOpen;

    private View rootView;
    private View titleBack;
    private View titleMenu;
    private View titleMenuIcon;

    MenuPopupWindow morePopup;
    ShareDialog shareDialog;
    private RenameSquareDialog renameDialog;

    /**
     * -1 until the first scroll callback measures it from upLayout's position on screen; it is
     * measured again while it stays negative.
     */
    private int topOffset = -1;
    /**
     * Both title offsets stay -1 until measureTitleOffsets finds the views laid out; while they
     * are not positive, updateScrollOffset leaves those views in place.
     */
    int titleNameOffset = -1;
    int regionNoteOffset = -1;

    TextView titleName;
    View regionNote;

    private TextView postedHereNum;
    private TextView postedHerePrefix;
    private TextView postedHereSuffix;

    private TextView unreadMessageNum;

    private PostFragment postFragment;

    private PostFragment tagPostFragment;

    /**
     * Taken from mapFragment in onResume and cleared and set to null in onDestroyView, so the next
     * resume fetches it again.
     */
    private AMap map;
    MapManager mapManager;
    MapFragment mapFragment;
    /**
     * Set in onMapLoaded; until then sheet status changes and location updates leave the map
     * alone.
     */
    boolean mapLoaded = false;
    /**
     * Set to false by the first topic request and never reset, so map topics are requested at most
     * once per fragment.
     */
    private boolean needRegionLoad = true;

    /**
     * True for the square the user is currently in. initViews, onResume, updateTheme,
     * setClusterColor and the cluster icon renderer all assign it, and showPostFragment refuses to
     * post when it is false.
     */
    boolean isBlueTheme = true;

    ScrollMiddleLayout scrollLayout;
    /**
     * Last sheet status handled by onStatusChanged; a repeat of the same status is ignored.
     */
    ScrollMiddleLayout.Status scrollStatus;
    private ZoomType initialZoomType;

    /**
     * Measured once in onCreateView before the views are set up. The map container height, the
     * sheet's maximum offset, the scroll offset formula and the height restored after marker pages
     * close all subtract it.
     */
    int headerHeight;

    View addView;
    /**
     * Screen position of the focused cluster marker, and the point the camera moved it to. Both
     * are non-null while a marker page opened through focusMarker is showing, and are reset when
     * that page is destroyed so the camera can move back.
     */
    Point markerScreenPoint;
    Point markerOffsetPoint;

    /**
     * Read from the intent; when true, the post flow opens by itself once any first-time guide is
     * closed.
     */
    boolean showSoftKeyboard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).addBackPressedListener(backPressedListener);
        rootView = inflater.inflate(R.layout.region_news_fragment, container, false);
        // Must run before initViews, because the container height and the sheet offsets computed
        // there subtract headerHeight.
        headerHeight = measureHeaderHeight();
        showSoftKeyboard = getActivity().getIntent().getBooleanExtra("show_soft_keyboard", false);
        // initViews has to finish before bindListeners, which attaches listeners to the views and
        // fields that initViews fills.
        initViews();
        bindListeners();
        scrollLayout.setCurrentOffset(headerHeight, true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null on the first resume and after onDestroyView. The MapFragment added in initViews
        // provides it here, once the fragment transaction has run.
        if (map == null) {
            map = mapFragment.getMap();
            scrollLayout.scrollToMiddle();
        }
        // Created only once per fragment; the map listeners and the first theme pass are set up
        // together with it.
        if (mapManager == null) {
            mapManager = new MapManager(map, getActivity());
            // Location from the last sticky GetCurrentLocationEvent; null when none has been
            // posted yet.
            GetCurrentLocationEvent stickyEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
            LatLong ll = stickyEvent != null ? stickyEvent.getCurrentLocation() : null;
            initMapListeners(ll);
            boolean isCurrentSquare = DataUtils.isCurrentSquare(tile, regionId);
            // Flipped first so updateTheme applies the title, badge and map theme in full.
            isBlueTheme = !isCurrentSquare;
            updateTheme(isCurrentSquare);
        }
        // Sends an analytics event on every resume, not just the first.
        UmengUtil.trackSquareView(tile, regionId);
        // A bonus held as a sticky event (delivered in onCreateView, before the square was in front).
        showBonus();
    }

    /**
     * Draws the square on the map and chooses whether the location info window shows. Nothing
     * happens until a sticky location event exists. The method uses mapManager without a check, so
     * callers must have created it; onMapLoaded, applyOverview and updateTheme do so.
     */
    final void refreshMapState() {
        GetCurrentLocationEvent stickyEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if (stickyEvent != null) {
            LatLong currentLocation = stickyEvent.getCurrentLocation();
            if (getActivity() != null) {
                // A region boundary wins over the tile. When tile is null and there is no
                // overview, neither the region nor the tile is drawn.
                if ((overview != null && overview.getRegion() != null && overview.getRegion().getBoundary() != null) || tile == null) {
                    if (overview != null) {
                        mapManager.showRegion(overview.getRegion());
                        mapManager.zoomToRegion(overview.getRegion());
                    }
                } else {
                    mapManager.showTileRegion(tile, zoomType);
                    mapManager.adjustZoom(zoomType, MapManager.MapStatus.MIDDLE);
                    mapManager.centerCamera(tile, currentLocation);
                }
            }
            // The checks below run after this one and set the info window again, so the last call
            // made decides what stays on screen.
            if (regionId <= 0 && RegionMemoryStorage.getInstance().hasOverviewAt(currentLocation)) {
                mapManager.hideLocationInfoWindow();
            } else {
                mapManager.showLocationInfoWindow();
            }
            // With a region, the window is shown. For a tile-only square it is hidden only when
            // the location lies in this tile and the memory store already has an overview at that
            // location. Without a location it is shown.
            if (currentLocation != null) {
                if (regionId > 0) {
                    mapManager.showLocationInfoWindow();
                } else if (MapUtils.isInSameTile(currentLocation, tile.getLatLong(), tile.getZoomType())) {
                    if (RegionMemoryStorage.getInstance().hasOverviewAt(currentLocation)) {
                        mapManager.hideLocationInfoWindow();
                    } else {
                        mapManager.showLocationInfoWindow();
                    }
                } else {
                    mapManager.showLocationInfoWindow();
                }
            } else {
                mapManager.showLocationInfoWindow();
            }
        }
    }

    /**
     * ll is the location known at onResume time; the marker starts there, and later positions
     * arrive through onEventMainThread(GetCurrentLocationEvent).
     */
    private void initMapListeners(final LatLong ll) {
        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Set first so that the status and location handlers act from now on.
                mapLoaded = true;
                mapManager.updateLocationMarker(ll);

                refreshMapState();
                // Posting defers saveZoomLevel until after this callback returns, after the camera
                // calls made by refreshMapState have been issued.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mapManager.saveZoomLevel();
                    }
                });

                // loadMapTopics is also called when an overview arrives; needRegionLoad keeps it
                // to one request.
                loadMapTopics();
            }
        });
        map.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping the map closes the sheet so the map is fully visible.
                scrollLayout.scrollToClose();
            }
        });
    }

    private void updateScrollOffset(float offset) {
        if (topOffset < 0) {
            int[] stackUpLocation = new int[2];
            upLayout.getLocationOnScreen(stackUpLocation);
            // Example: upLayout at y 1700, usable height 1800, header 200 and layout height 100
            // give 1700 - (1800 - 200 - 50) = 150, so at full progress upLayout moves up by 150
            // px.
            topOffset = stackUpLocation[1]
                    - (SystemUtils.getUsableScreenHeight() - headerHeight - upLayout.getHeight() / 2);
        }
        // Maps scroll progress from 0.7..1.0 onto 0..1. For example, offset 0.85 gives delta 0.5,
        // so the title buttons are at half opacity and upLayout has moved half of topOffset.
        float delta = (offset - FADE_THRESHOLD) / 0.3f;
        if (offset > FADE_THRESHOLD) {
            // Slide the title, the note and the post buttons away and fade out the title buttons
            if (titleNameOffset > 0) {
                titleName.setTranslationX(-titleNameOffset * delta);
            }
            if (regionNoteOffset > 0) {
                regionNote.setTranslationX(-regionNoteOffset * delta);
            }
            // At full progress addView moves up by 1.5 times its own height, for example 150 px
            // for a 100 px view.
            addView.setTranslationY(-addView.getHeight() * delta * 1.5f);
            upLayout.setTranslationY(-topOffset * delta);
            titleBack.setAlpha(1.0f - delta);
            titleMenu.setAlpha(1.0f - delta);
            // At offset 0.9 delta is about 0.67 and the buttons are at about one third opacity.
            // Once disabled, they stay disabled until the offset falls back to 0.7 or below,
            // because only the else branch enables them.
            if (offset > 0.9) {
                titleBack.setEnabled(false);
                titleMenu.setEnabled(false);
            }
        } else {
            // At or below the threshold every animated view goes back to its resting place and
            // state.
            titleName.setTranslationX(0);
            regionNote.setTranslationX(0);
            addView.setTranslationY(0);
            upLayout.setTranslationY(0);
            titleBack.setAlpha(1.0f);
            titleBack.setEnabled(true);
            titleMenu.setAlpha(1.0f);
            titleMenu.setEnabled(true);
        }
    }

    private void bindListeners() {
        scrollLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollProgressChanged(float offset) {
                // Moves the map view by half of the sheet's remaining distance: with max offset
                // 1200 and offset 0.5, (int) (1200 * -0.5) / 2 gives scrollY -300; at offset 1 the
                // scroll is 0.
                mapFragment.getView().setScrollY((int) (scrollLayout.getMaxOffset() * (offset - 1)) / 2);
                updateScrollOffset(offset);

            }

            @Override
            public void onStatusChanged(Status status) {
                // CLOSED never updates scrollStatus, so a later MIDDLE or OPENED after a close is
                // still handled. Before the map has loaded, mapManager may not exist yet.
                if (status == Status.CLOSED || scrollStatus == status || !mapLoaded) return;
                if (status == Status.MIDDLE && pendingMenuOpen) {
                    pendingMenuOpen = false;
                    showMorePopup();
                }
                scrollStatus = status;
                GetCurrentLocationEvent stickyEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
                LatLong ll = stickyEvent != null ? stickyEvent.getCurrentLocation() : null;
                boolean isOpened = (status == Status.OPENED);
                // With a region boundary, the camera fits the region and then restores either the
                // target zoom (sheet open) or the saved zoom level. Otherwise the tile's zoom is
                // adjusted for the sheet state and the camera is centred on the tile and location.
                if (overview != null && overview.getRegion() != null && overview.getRegion().getBoundary() != null) {
                    mapManager.zoomToRegion(overview.getRegion());
                    if (isOpened) {
                        mapManager.restoreTargetZoom();
                    } else {
                        mapManager.restoreZoomLevel();
                    }
                } else {
                    if (isOpened) {
                        mapManager.adjustZoom(zoomType, MapStatus.OPEN);
                    } else {
                        mapManager.adjustZoom(zoomType, MapStatus.MIDDLE);
                    }
                    mapManager.centerCamera(tile, ll);
                }
            }

        });

        pageIndicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab buttons' selected state in step with the pager, whether the page
                // changed by swipe or by tab tap.
                selectTab(position);
                SoundHelper.getInstance().playSound(R.raw.swish_sideways);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        recentButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the tab of the page already showing scrolls that list to the top instead
                // of switching pages.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    subjectFragments.get(0).scrollToTop();
                }
            }
        });
        hotButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1, true);
                } else {
                    subjectFragments.get(1).scrollToTop();
                }
            }
        });
        myPokerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2, true);
                } else {
                    subjectFragments.get(2).scrollToTop();
                }
            }
        });

        titleBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                // Unlike openWorldPage, this path never passes REGION_ID, and it finishes the
                // activity before starting the new one.
                Intent intent = new Intent(getActivity(), WorldPageActivity.class);
                intent.putExtra("FROM_DETAIL_TO_SQUARE", 1);
                if (uri != null) {// 只有通过外链访问才需要传位置信息
                    intent.putExtra("LAT_LONG", tile.getLatLong());
                }
                getActivity().finish();
                getActivity().startActivity(intent);
            }
        });

        titleMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the sheet is open, the popup is not shown yet; the sheet is toggled and
                // onStatusChanged opens the popup when it reaches MIDDLE.
                if (scrollLayout.getCurrentStatus() == Status.OPENED) {
                    pendingMenuOpen = true;
                    scrollLayout.toggle();
                } else {
                    showMorePopup();
                }
                SoundHelper.getInstance().playSound(R.raw.click);
            }
        });

        addView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkLocationAndPost();
            }
        });

        upLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.toggle();
            }
        });
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.toggle();
            }
        });
        // registerSticky delivers sticky events already posted straight to the onEventMainThread
        // handlers, so they can run inside onCreateView; every view they touch must already be
        // bound by now.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Opens the post screen only when the location status is SUCCESS. LOADING shows a waiting
     * toast. Any other status shows the dialog for turning location on when not everything is
     * enabled, and a failure toast otherwise.
     */
    final void checkLocationAndPost() {
        // This starting value is overwritten in every branch below.
        boolean validateLocation = true;
        LocationStatus locationStatus = DoraemonLocationManager.getInstance().getLocationStatus();
        LocationOpenStatus checkOpenStatus = DoraemonLocationManager.getInstance().checkOpenStatus();
        if (locationStatus == LocationStatus.SUCCESS) {
            validateLocation = true;
        } else if (locationStatus == LocationStatus.LOADING) {
            validateLocation = false;
            Toast.show(getActivity(), getString(R.string.location_toast_loading), 0);
        } else {
            validateLocation = false;
            if (checkOpenStatus != LocationOpenStatus.ALL_OPENED) {
                DoraemonLocationManager.getInstance().showLocationDialog(checkOpenStatus, getActivity());
            } else {
                Toast.show(getActivity(), getString(R.string.location_toast_fail), 0);
            }
        }
        if (validateLocation) {
            showPostFragment();
        }
    }

    private void showPostFragment() {
        // Only the blue (current) square may post; a pink square shows a warning instead.
        if (isBlueTheme) {
            // One PostFragment is created on first use and then reused; later calls clear its
            // previous media, show it again and bring up the keyboard.
            if (postFragment == null) {
                postFragment = PostFragment.newInstance(tile, regionId, null);
                getFragmentManager().beginTransaction().add(R.id.post_fragment_container, postFragment).commit();
            } else {
                postFragment.clearMedia();
                getFragmentManager().beginTransaction().show(postFragment).commit();
                postFragment.showKeyboard();
            }
            SoundHelper.getInstance().playSound(R.raw.click_circle_button);
        } else {
            WarnToast.show((BaseActivity) getActivity(), R.drawable.alarm, R.string.cant_post);
        }
    }

    /**
     * Posts with a tag use their own PostFragment, separate from postFragment, in the same
     * container.
     */
    private void showPostWithTag(Tag tag) {
        long current = System.currentTimeMillis();
        long startTime = tag.getStartTimestamp();
        long endTime = tag.getEndTimestamp();
        // An end time of 0 or below means the tag has no time window. Otherwise the current time
        // must fall within [start, end]: with start 1000 and end 2000, 1500 opens the post screen
        // and 2500 shows the warning.
        if (endTime > 0 && (current < startTime || current > endTime)) {
            WarnToast.show((BaseActivity) getActivity(), R.string.cant_post_tag);
        } else {
            if (tagPostFragment == null) {
                tagPostFragment = PostFragment.newInstance(tile, regionId, tag);
                getFragmentManager().beginTransaction().add(R.id.post_fragment_container, tagPostFragment).commit();
            } else {
                tagPostFragment.setTag(tag);
                getFragmentManager().beginTransaction().show(tagPostFragment).commit();
                tagPostFragment.showKeyboard();
            }
        }
    }

    /**
     * Builds a new popup on every call, anchored to the menu icon, and keeps it in morePopup so
     * each item and onDestroyView can dismiss it.
     */
    final void showMorePopup() {
        morePopup = MenuPopupWindow.create((BaseActivity) getActivity(), R.layout.news_more_popup, titleMenuIcon);
        // Renaming is offered only for a tile-only square without a region. Its click opens the
        // dialog only once an overview has loaded, but dismisses the popup either way.
        if ((overview == null || overview.getRegion() == null) && regionId <= 0) {
            morePopup.findViewById(R.id.rename_square).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundHelper.getInstance().playSound(R.raw.click);
                    if (overview != null) {
                        showRenameDialog();
                    }
                    morePopup.dismiss();
                    morePopup = null;
                }
            });
        } else {
            morePopup.findViewById(R.id.rename_square).setVisibility(View.GONE);
        }
        ((TextView) morePopup.findViewById(R.id.new_popup_rename_title_name)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) morePopup.findViewById(R.id.news_popup_share_title_name)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) morePopup.findViewById(R.id.news_popup_pin_title_name)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) morePopup.findViewById(R.id.news_popup_unfavorite_title_name)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) morePopup.findViewById(R.id.news_popup_share_qr_title_name)).setTypeface(FontsUtils.getRobotoSlabFont());

        final View favoriteSquare = morePopup.findViewById(R.id.favorite_square);
        final View unfavoriteSquare = morePopup.findViewById(R.id.unfavorite_square);
        // With no overview both favourite items are hidden. With an overview but no sticky
        // favourites list, neither item gets a visibility change or a click listener.
        if (overview == null) {
            favoriteSquare.setVisibility(View.GONE);
            unfavoriteSquare.setVisibility(View.GONE);
        } else {
            GetFavoritesEvent stickyEvent = EventBus.getDefault().getStickyEvent(GetFavoritesEvent.class);
            if (stickyEvent != null) {
                // This list is captured by both click handlers, changed in place on success, and
                // posted again as the sticky event so other screens see the change.
                final List<Overview> favorites = stickyEvent.getFavorites();
                if (!DataUtils.containsOverview(favorites, overview)) {
                    favoriteSquare.setVisibility(View.VISIBLE);
                    unfavoriteSquare.setVisibility(View.GONE);
                } else {
                    unfavoriteSquare.setVisibility(View.VISIBLE);
                    favoriteSquare.setVisibility(View.GONE);
                }

                favoriteSquare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SoundHelper.getInstance().playSound(R.raw.click);
                        morePopup.dismiss();
                        morePopup = null;
                        // The request carries the region id only when the overview has a region;
                        // otherwise it names the tile alone.
                        MarkAndDeleteFavoriteRequest markRequest = overview.getRegion() == null ? new MarkAndDeleteFavoriteRequest(UDIDUtils.getUDID(), tile)
                                : new MarkAndDeleteFavoriteRequest(UDIDUtils.getUDID(), tile, overview.getRegion().getId());
                        DataClient.markFavorite(markRequest, new DataCallback<MarkFavoriteResponse>() {

                            @Override
                            public void onSuccess(final MarkFavoriteResponse response) {
                                MobclickAgent.onEvent(DoraemonApplication.getContext(), "favorite_tile");
                                // The UI steps run only while attached; the favourites list update
                                // below runs even after the fragment has left.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.collect_success), 0).show();
                                    // 若 Overview 没有 Region Name，show rename dialog
                                    if (overview.getRegion() == null) {
                                        showRenameDialog();
                                    }

                                    final Bonus bonus = response.getBonus();
                                    if (bonus != null) {
                                        // The list order sets the bitmap order: bitmaps[0] is the
                                        // snow image and bitmaps[1] the stamp image.
                                        List<String> imageUrls = new ArrayList<String>();
                                        imageUrls.add(bonus.getSnowUrl());
                                        imageUrls.add(bonus.getStampUrl());
                                        DoraemonImageLoader.loadImages(imageUrls, new LoadImagesCallback() {

                                            @Override
                                            public void onImagesLoaded(Bitmap... bitmaps) {
                                                if (getActivity() != null) {
                                                    MobclickAgent.onEvent(DoraemonApplication.getContext(), "show_fav_bonus");
                                                    BonusUtils.showBonusFragment(getActivity(), R.id.container, bonus, bitmaps[0], bitmaps[1]);
                                                }
                                            }
                                        });
                                    }
                                }
                                // addOverviewAt inserts the square at the front of the list; the
                                // events go out only when it reports a change, which keeps a
                                // duplicate from being announced.
                                if (DataUtils.addOverviewAt(favorites, overview, 0)) {
                                    EventBus.getDefault().postSticky(new GetFavoritesEvent(favorites));
                                    EventBus.getDefault().post(new ChangeFavoriteEvent(tile, true));
                                }
                            }

                            @Override
                            public void onFailure(FailResponse response) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.collect_fail), 0).show();
                                }
                            }
                        });
                    }
                });

                unfavoriteSquare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SoundHelper.getInstance().playSound(R.raw.click);
                        morePopup.dismiss();
                        morePopup = null;
                        MarkAndDeleteFavoriteRequest markRequest = overview.getRegion() == null ? new MarkAndDeleteFavoriteRequest(
                                UDIDUtils.getUDID(), tile) : new MarkAndDeleteFavoriteRequest(UDIDUtils.getUDID(), tile, overview.getRegion()
                                .getId());
                        DataClient.deleteFavorite(markRequest, new PutCallback() {

                            @Override
                            public void onSuccess() {
                                MobclickAgent.onEvent(DoraemonApplication.getContext(), "unfavorite_tile");
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.uncollect_success),
                                            0).show();
                                }
                                // Mirrors the favourite path: events are posted only when
                                // removeOverview reports that the square was in the list.
                                if (DataUtils.removeOverview(favorites, overview)) {
                                    EventBus.getDefault().postSticky(new GetFavoritesEvent(favorites));
                                    EventBus.getDefault().post(new ChangeFavoriteEvent(tile, false));
                                }
                            }

                            @Override
                            public void onFailure(FailResponse response) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.uncollect_fail), 0)
                                            .show();
                                }
                            }
                        });

                    }
                });
            }
        }

        morePopup.findViewById(R.id.share_social).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                // Each tap creates a new ShareDialog; onDestroyView dismisses the last one if it
                // is still set.
                shareDialog = new ShareDialog(getActivity(), tile, regionId);
                shareDialog.show();
                morePopup.dismiss();
                morePopup = null;
            }
        });
        morePopup.findViewById(R.id.share_qr).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                ((RegionNewsActivity) getActivity()).checkForUpgrade();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ShareQRFragment fragment = new ShareQRFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("overview", overview);
                bundle.putSerializable("tile", tile);
                fragment.setArguments(bundle);
                // Added to the back stack, so Back removes the QR page before the activity's back
                // listener sees it.
                transaction.replace(R.id.other_container, fragment).addToBackStack(ShareQRFragment.class.getName())
                        .commit();
                morePopup.dismiss();
                morePopup = null;
            }
        });
    }

    /**
     * Renaming needs a known location; until a sticky location event exists, only the loading
     * toast shows. The dialog starts with the current title text.
     */
    final void showRenameDialog() {
        GetCurrentLocationEvent stickyEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if (stickyEvent == null) {
            Toast.show(getActivity(), getString(R.string.location_toast_loading), 0);
        } else {
            renameDialog = new RenameSquareDialog(getActivity(), overview);
            renameDialog.setMessage(getResources().getString(R.string.rename_square_dialog_note));
            renameDialog.setNewName(getTitleText());
            renameDialog.setTitle(getString(R.string.rename_square_dialog_title));
            renameDialog.show();
        }
    }

    private void initViews() {
        // Only the map container is set up here; the AMap object itself is taken from this
        // fragment in onResume.
        mapFragment = new MapFragment();
        getFragmentManager().beginTransaction().add(R.id.fragment_container, mapFragment).commit();

        fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragment_container);
        ViewGroup.LayoutParams containerLayoutParams = fragmentContainer.getLayoutParams();
        // Map area height is usable height minus status bar minus header, for example 1800 - 60 -
        // 200 = 1540 px; the sheet's maximum offset below uses the same value.
        containerLayoutParams.height = SystemUtils.getUsableScreenHeight() - SystemUtils.getStatusBarHeight() - headerHeight;
        fragmentContainer.setLayoutParams(containerLayoutParams);

        viewPager = (ViewPager) rootView.findViewById(R.id.topic_type_viewpager);
        addView = rootView.findViewById(R.id.add);

        upLayout = (LinearLayout) rootView.findViewById(R.id.up);
        upButton = (ButtonFloat) rootView.findViewById(R.id.up_button_float);
        regionNote = rootView.findViewById(R.id.region_note);
        regionNote.setVisibility(View.VISIBLE);// 초기상태

        recentButton = (TextView) rootView.findViewById(R.id.recent_button);
        hotButton = (TextView) rootView.findViewById(R.id.hot_button);
        myPokerButton = (TextView) rootView.findViewById(R.id.my_poker_button);
        // The three tab buttons share the screen width minus both side margins: 1080 - 2 * 40 =
        // 1000 gives 333 px each, with integer division dropping the remainder.
        int mlr = SystemUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.subject_title_content_mlr) * 2;
        int width = mlr / 3;
        recentButton.setLayoutParams(new LinearLayout.LayoutParams(width,
                getResources().getDimensionPixelSize(R.dimen.all_subject_button_height)));
        hotButton.setLayoutParams(new LinearLayout.LayoutParams(width,
                getResources().getDimensionPixelSize(R.dimen.all_subject_button_height)));
        myPokerButton.setLayoutParams(new LinearLayout.LayoutParams(width,
                getResources().getDimensionPixelSize(R.dimen.all_subject_button_height)));

        titleBack = rootView.findViewById(R.id.title_back);
        titleMenu = rootView.findViewById(R.id.title_menu);
        titleMenuIcon = titleMenu.findViewById(R.id.title_menu_icon);

        titleName = (TextView) rootView.findViewById(R.id.title_name);
        unreadMessageNum = ButterKnife.findById(rootView, R.id.unread_message_num);
        unreadMessageNum.setTypeface(FontsUtils.getGeorgiaBoldFont());
        titleName.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        recentButton.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        hotButton.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        myPokerButton.setTypeface(FontsUtils.getRobotoSlabBoldFont());

        pageIndicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);
        postedHerePrefix = (TextView) rootView.findViewById(R.id.posted_here_prefix);
        postedHereNum = (TextView) rootView.findViewById(R.id.posted_here_num);
        postedHereSuffix = (TextView) rootView.findViewById(R.id.posted_here_suffix);

        scrollLayout = (ScrollMiddleLayout) rootView.findViewById(R.id.scroll_down_layout);
        int scrollMaxOffset = SystemUtils.getUsableScreenHeight() - SystemUtils.getStatusBarHeight() - headerHeight;
        scrollLayout.setMaxOffset(scrollMaxOffset);
        // The middle stop sits at 32.8% of the maximum offset, for example (int) (1540 * 0.328) =
        // 505 px.
        scrollLayout.setMiddleOffset((int) (scrollMaxOffset * 0.328));
        scrollLayout.scrollToMiddle();

        postedHerePrefix.setTypeface(FontsUtils.getRobotoSlabFont());
        postedHereSuffix.setTypeface(FontsUtils.getRobotoSlabFont());
        postedHereNum.setTypeface(FontsUtils.getGeorgiaBoldFont());

        Intent intent = getActivity().getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();

            if (uri != null) {
                // A link can name the square by region id, by lat/lon/zoom, or by both; the tile
                // is built only when lat is present.
                String lat = uri.getQueryParameter("lat");
                String lon = uri.getQueryParameter("lon");
                String zoom = uri.getQueryParameter("zoom");
                String regionId = uri.getQueryParameter("regionId");
                if (!TextUtils.isEmpty(regionId)) {
                    // The local String regionId hides the field, so this.regionId is needed to
                    // write the field.
                    this.regionId = Integer.parseInt(regionId);
                }
                if (!TextUtils.isEmpty(lat)) {
                    initialZoomType = ZoomType.zoomTypeValueOf(zoom);
                    tile = new Tile(new LatLong(Double.parseDouble(lat), Double.parseDouble(lon)), initialZoomType);
                }
            }
        }

        // Sources in order of precedence: tile from the link, then the "tile" extra, then the
        // overview's tile; region id from the link, then the "regionId" extra, then the overview's
        // region, else -1.
        if (intent.getSerializableExtra("overview") != null) {
            overview = (Overview) intent.getSerializableExtra("overview");
        }

        if (tile == null) {
            tile = (Tile) intent.getSerializableExtra("tile");
        }
        if (tile == null && overview != null) {
            tile = overview.getTile();
        }

        if (regionId <= 0) {
            regionId = intent.getLongExtra("regionId", -1);
        }
        if (regionId <= 0) {
            regionId = (overview != null && overview.getRegion() != null) ? overview.getRegion().getId() : -1;
        }

        if (tile != null) {
            zoomType = tile.getZoomType();
        }

        // Without an overview extra, the overview is fetched: by tile when there is no region, by
        // region id otherwise. Results go into the memory store even if the fragment has left, and
        // the first result is applied only while attached. A failure leaves the page with its tile
        // data only.
        if (intent.getSerializableExtra("overview") == null) {
            if (regionId <= 0) {
                List<Tile> tiles = Arrays.asList(tile);
                DataClient.getOverviews(new OverviewsRequest(UDIDUtils.getUDID(), tiles, null),
                        new DataCallback<List<Overview>>() {

                            @Override
                            public void onSuccess(List<Overview> response) {
                                RegionMemoryStorage.getInstance().addOverviews(response);
                                if (getActivity() != null && response != null && !response.isEmpty()) {
                                    overview = response.get(0);
                                    applyOverview(overview);
                                    loadMapTopics();
                                }
                            }

                            @Override
                            public void onFailure(FailResponse response) {
                            }
                        });
            } else {
                DataClient.getRegionOverviews(regionId, new DataCallback<List<Overview>>() {

                    @Override
                    public void onSuccess(List<Overview> response) {
                        RegionMemoryStorage.getInstance().addOverviews(response);
                        if (getActivity() != null && response != null && !response.isEmpty()) {
                            overview = response.get(0);
                            applyOverview(overview);
                            loadMapTopics();
                        }
                    }

                    @Override
                    public void onFailure(FailResponse response) {
                    }
                });
            }
        } else {
            // An overview passed in the intent is applied at once, with no fetch.
            overview = (Overview) intent.getSerializableExtra("overview");
            applyOverview(overview);
        }

        // Pages can be built now only when the tile is already known; otherwise applyOverview
        // builds them once the fetched overview arrives.
        if (tile != null && zoomType != null) {
            setupSubjectPages();
        }

        // First theme guess from the square itself; onResume flips this value so that updateTheme
        // applies the full theme.
        isBlueTheme = DataUtils.isCurrentSquare(tile, regionId);
        if (isBlueTheme) {
            upButton.setIconDrawable(getResources().getDrawable(R.drawable.blue_up));
        } else {
            upButton.setIconDrawable(getResources().getDrawable(R.drawable.pink_up));
        }

        NotificationManager notiManager = (NotificationManager) DoraemonApplication.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Cancels two notifications by fixed id when the page opens.
        notiManager.cancel(10024);
        notiManager.cancel(10025);
    }

    /**
     * Reads the screen x of the title and region note on the next loop pass and posts itself again
     * until both are positive, which means both are laid out. Example: x 300 and 20 dp at density
     * 3 (60 px) give an offset of 240, so at full scroll the view stops 60 px from the edge.
     */
    final void measureTitleOffsets() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                int[] titleLocation = new int[2];
                int[] regionNoteLocation = new int[2];
                titleName.getLocationOnScreen(titleLocation);
                regionNote.getLocationOnScreen(regionNoteLocation);
                if (titleLocation[0] > 0 && regionNoteLocation[0] > 0) {
                    int padding = SystemUtils.dpToPx(TITLE_PADDING);
                    titleNameOffset = titleLocation[0] - padding;
                    regionNoteOffset = regionNoteLocation[0] - padding;
                } else {
                    measureTitleOffsets();
                }
            }
        });
    }

    private void applyOverview(Overview overview) {
        // The overview's tile replaces any tile from the link or extras, and its region id
        // replaces regionId only when it has a region.
        tile = overview.getTile();
        zoomType = tile.getZoomType();
        if (overview.getRegion() != null) {
            regionId = overview.getRegion().getId();
        }
        if (pagerAdapter == null) {
            setupSubjectPages();
        }
        if (getActivity() != null) {
            ((RegionNewsActivity) getActivity()).setOverview(overview);
            titleName.setText(overview.getDisplayName());
            // One post uses the singular strings and more than one the plural strings; with zero
            // posts only the prefix stays visible, showing the first-poster note.
            if (overview.getThreadCount() > 0) {
                postedHerePrefix.setVisibility(View.VISIBLE);
                postedHereSuffix.setVisibility(View.VISIBLE);
                postedHereNum.setVisibility(View.VISIBLE);
                if (overview.getThreadCount() > 1) {
                    postedHerePrefix.setText(R.string.posted_here_prefixs);
                    postedHereSuffix.setText(R.string.posted_here_suffixs);
                } else {
                    postedHerePrefix.setText(R.string.posted_here_prefix);
                    postedHereSuffix.setText(R.string.posted_here_suffix);
                }
                postedHereNum.setText(String.valueOf(overview.getThreadCount()));
            } else {
                postedHerePrefix.setVisibility(View.VISIBLE);
                postedHereSuffix.setVisibility(View.GONE);
                postedHereNum.setVisibility(View.GONE);
                postedHerePrefix.setText(R.string.first_poster_note);
            }
        }
        measureTitleOffsets();
        // The map is cleared and redrawn only when the map manager exists and a location is known;
        // before that, onMapLoaded draws the square.
        if (mapManager != null) {
            GetCurrentLocationEvent stickyEvent = EventBus.getDefault().getStickyEvent(
                    GetCurrentLocationEvent.class);
            if (stickyEvent != null) {
                map.clear();
                refreshMapState();
            }
        }

        boolean isCurrentSquare = DataUtils.isCurrentSquare(tile, regionId);
        if (isCurrentSquare) {
            upButton.setIconDrawable(getResources().getDrawable(R.drawable.blue_up));
        } else {
            upButton.setIconDrawable(getResources().getDrawable(R.drawable.pink_up));
        }
        // Applies the full theme only when it differs from isBlueTheme; the up icon above is set
        // in every case.
        updateTheme(isCurrentSquare);
    }

    private void setupSubjectPages() {
        // Marks the first tab because a freshly built pager starts on page 0.
        selectTab(0);
        subjectFragments = new LinkedList<SubjectListFragment>();
        SubjectType[] subjectTypes = SubjectType.values();
        for (SubjectType subjectType : subjectTypes) {
            SubjectListFragment fragment = SubjectListFragment.newInstance(subjectType, zoomType, tile, regionId);
            fragment.setScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // On each list scroll the sheet is told which RecyclerView is active, so it
                    // can coordinate its drag with that list.
                    scrollLayout.setAssociatedView(recyclerView, true);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    scrollLayout.setAssociatedView(recyclerView, true);
                }
            });
            subjectFragments.add(fragment);
        }
        // The pages are added through the activity's FragmentManager, not a child manager of this
        // fragment.
        pagerAdapter = new FragmentPagerAdapter(getActivity().getFragmentManager(), subjectFragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive, since every page lies within two of the
        // current one.
        viewPager.setOffscreenPageLimit(2);
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * Positions outside 0 to 2 leave the buttons unchanged.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                recentButton.setSelected(true);
                hotButton.setSelected(false);
                myPokerButton.setSelected(false);
                break;
            case 1:
                recentButton.setSelected(false);
                hotButton.setSelected(true);
                myPokerButton.setSelected(false);
                break;
            case 2:
                recentButton.setSelected(false);
                hotButton.setSelected(false);
                myPokerButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onResume has set map; nulling it makes the next onResume fetch the map again.
        map.clear();
        map = null;
        // After this no sticky or normal events reach this fragment, so no handler runs on the
        // destroyed views.
        EventBus.getDefault().unregister(this);
        ((BaseActivity) getActivity()).removeBackPressedListener(backPressedListener);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        if (morePopup != null) {
            morePopup.dismiss();
        }
    }

    public void onEventMainThread(GetCurrentLocationEvent event) {
        // Before the map has loaded, updates are skipped; onMapLoaded places the marker itself.
        if (mapManager != null && mapLoaded) {
            mapManager.updateLocationMarker(event.getCurrentLocation());
        }
    }

    public void onEventMainThread(CurrentSquareEvent event) {

        // With a region the current-square check uses the region id; otherwise it uses the tile.
        if (regionId > 0) {
            updateTheme(event.isCurrentSquare(regionId));
        } else {
            updateTheme(event.isCurrentSquare(tile));
        }

        // First-time guides wait until an overview is known.
        if (overview != null) {
            showGuideIfNeeded();
        }
    }

    public void onEventMainThread(MessageSummaryEvent event) {
        // The badge is hidden when there is no summary or the new-message count is zero.
        if (event.getSummary() != null && event.getSummary().getNewMessageCount() > 0) {
            unreadMessageNum.setVisibility(View.VISIBLE);
            unreadMessageNum.setText(String.valueOf(event.getSummary().getNewMessageCount()));
        } else {
            unreadMessageNum.setVisibility(View.GONE);
        }
    }

    private void updateTheme(boolean isCurrentSquare) {
        // Does nothing when the theme is unchanged, which is why onResume flips isBlueTheme before
        // calling it.
        if (isBlueTheme != isCurrentSquare) {
            isBlueTheme = isCurrentSquare;
            if (!isBlueTheme) {
                rootView.findViewById(R.id.news_title_layout).setBackgroundResource(R.color.news_title_color_red);
                upButton.setIconDrawable(getResources().getDrawable(R.drawable.pink_up));
                unreadMessageNum.setTextColor(getResources().getColor(R.color.pink));
                unreadMessageNum.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.unread_message_red_round_shape));
            } else {
                rootView.findViewById(R.id.news_title_layout).setBackgroundResource(R.color.news_title_color_blue);
                upButton.setIconDrawable(getResources().getDrawable(R.drawable.blue_up));
                unreadMessageNum.setTextColor(getResources().getColor(R.color.blue));
                unreadMessageNum.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.unread_message_blue_round_shape));
            }
            // With the map ready, the map style switches with the theme, and the map is cleared
            // and redrawn along with its cluster overlay.
            if (mapManager != null) {
                if (!isBlueTheme) {
                    mapManager.applyTheme(R.style.AppTheme_red);
                } else {
                    mapManager.applyTheme(R.style.AppTheme);
                }
                map.clear();
                refreshMapState();
                addClusterOverlay();
            }
        }
    }

    /**
     * Consumes every Back press and goes to the world page instead of the default back action.
     */
    private final OnBackPressedListener backPressedListener = new OnBackPressedListener() {

        @Override
        public boolean onBackPressed() {
            openWorldPage();
            return true;
        }
    };

    public void onEventMainThread(AddSubjectClickEvent event) {
        checkLocationAndPost();

    }

    public void onEventMainThread(final RenameSquareEvent event) {
        // The custom name is stored on the overview so getDisplayName returns it; without an
        // overview the title falls back to the formatted lat/long.
        if (overview != null) {
            overview.setCustomName(event.getCustomName());
        }
        titleName.setText(getTitleText());
    }

    private String getTitleText() {
        // Requires tile when overview is null, because the fallback formats the tile's location.
        return overview != null ? overview.getDisplayName() : DataUtils.formatLatLong(tile.getLatLong());
    }

    public void onEventMainThread(PostSubjectEvent event) {
        if (overview != null) {
            event.processOverview(overview);
            // Only the number view changes here; the singular or plural wording chosen in
            // applyOverview stays as it was.
            postedHereNum.setText(String.valueOf(overview.getThreadCount()));
        }
    }

    public void onEventMainThread(DeleteSubjectEvent event) {
        if (overview != null) {
            // The count view is refreshed only when processOverview reports that it changed the
            // overview.
            if (event.processOverview(overview)) {
                postedHereNum.setText(String.valueOf(overview.getThreadCount()));
            }
        }
    }

    /**
     * Chooses the guide by theme. When showSoftKeyboard is set, the post flow starts after the
     * guide closes, or straight away when no guide is shown. Posting to a Handler runs it after
     * the current event or transaction has finished.
     */
    private void showGuideIfNeeded() {
        boolean isShow = false;
        if (isBlueTheme) {
            isShow = showCurrentSquareGuide(new OnCloseListener() {
                @Override
                public void onClose() {
                    if (showSoftKeyboard) {
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                checkLocationAndPost();
                            }
                        });
                    }
                }
            });
        } else {
            isShow = showPinkSquareGuide(new OnCloseListener() {

                @Override
                public void onClose() {
                    if (showSoftKeyboard) {
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                checkLocationAndPost();
                            }
                        });
                    }
                }
            });
        }
        if (!isShow && showSoftKeyboard) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    checkLocationAndPost();
                }
            });
        }

    }

    private boolean showCurrentSquareGuide(OnCloseListener listener) {
        boolean isShow = false;
        // The Config flag is set as soon as the guide is shown, so it is not shown again once the
        // flag is stored.
        if (!Config.isHasPlayedCurrentSquareGuide()) {
            isShow = true;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            CurrentSquareGuideFragment guideFragment = new CurrentSquareGuideFragment();
            guideFragment.setOnCloseListener(listener);
            // Allowing state loss lets the guide open from an event that arrives after the
            // activity state was saved.
            transaction.replace(R.id.other_container, guideFragment).commitAllowingStateLoss();
            Config.setHasPlayedCurrentSquareGuide(true);
        }
        return isShow;
    }

    private boolean showPinkSquareGuide(OnCloseListener listener) {
        boolean isShow = false;
        if (!Config.isHasPlayedPinkSquareGuide()) {
            isShow = true;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            PinkSquareGuideFragment guideFragment = new PinkSquareGuideFragment();
            guideFragment.setOnCloseListener(listener);
            transaction.replace(R.id.other_container, guideFragment).commitAllowingStateLoss();
            Config.setHasPlayedPinkSquareGuide(true);
        }
        return isShow;
    }

    /**
     * Measures the header before any layout pass, at exactly the screen width and at most the
     * screen height, and returns its measured height.
     */
    private int measureHeaderHeight() {
        View head = rootView.findViewById(R.id.header_body);
        int width = SystemUtils.getScreenWidth();
        int height = SystemUtils.getScreenHeight();
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        head.measure(widthSpec, heightSpec);
        return head.getMeasuredHeight();
    }

    public void onEventMainThread(BonusEvent event) {
        showBonus();
    }

    public void onEventMainThread(CLickToPostWithTagEvent event) {
        showPostWithTag(event.getTag());
    }

    /**
     * Shows a pending bonus only when this activity is in front and the fragment is resumed;
     * otherwise the sticky event waits. Example with start 100 and end 200: at 50 the event is
     * kept, at 150 it is removed and shown, and at 250 it is removed without being shown.
     */
    private void showBonus() {
        BonusEvent stickyEvent = EventBus.getDefault().getStickyEvent(BonusEvent.class);
        if (stickyEvent != null && getActivity() != null) {
            if (getActivity() == DoraemonApplication.getCurrentActivity() && isResumed()) {
                final Bonus bonus = stickyEvent.getBonus();
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis >= bonus.getStartTimestamp()) {
                    if (currentTimeMillis > bonus.getEndTimestamp()) {
                        EventBus.getDefault().removeStickyEvent(BonusEvent.class);
                    } else {
                        EventBus.getDefault().removeStickyEvent(BonusEvent.class);
                        List<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(bonus.getSnowUrl());
                        imageUrls.add(bonus.getStampUrl());
                        DoraemonImageLoader.loadImages(imageUrls, new LoadImagesCallback() {

                            @Override
                            public void onImagesLoaded(Bitmap... bitmaps) {
                                // The images load asynchronously, so attachment and resumed state
                                // are checked again before showing.
                                if (getActivity() != null && isResumed()) {
                                    BonusUtils.showBonusFragment(getActivity(), R.id.container, bonus, bitmaps[0],
                                            bitmaps[1]);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    final void loadMapTopics() {
        // Topics exist only for a region, and needRegionLoad limits them to one request.
        if(regionId > 0 && needRegionLoad) {
            needRegionLoad = false;
            DataClient.getMapTopics(regionId, new DataCallback<MapTopics>() {
                @Override
                public void onSuccess(MapTopics response) {
                    if (getActivity() == null) {
                        return;
                    }

                    // Kept so that updateTheme can rebuild the overlay after clearing the map.
                    mapTopics = response;

                    addClusterOverlay();
                }

                @Override
                public void onFailure(FailResponse response) {
                }
            });
        }
    }

    final void addClusterOverlay() {
        // With no topics, no overlay is made.
        if (mapTopics == null || mapTopics.getTopics() == null || mapTopics.getTopics().size() <= 0) {
            return;
        }
        // Cluster grid size is 18.9% of the screen width times 1.8: 1080 px gives 204, then 367
        // px.
        int width = (int) (SystemUtils.getScreenWidth() * 0.189);
        ClusterOverlay clusterOverlay = new ClusterOverlay(map, (int) (width * 1.8), DoraemonApplication.getContext());
        setClusterColor(clusterOverlay);
        clusterOverlay.setClusterRender(new ClusterRender() {

            @Override
            public Drawable getClusterIcon(int clusterNum) {
                Drawable drawable = null;
                if (getActivity() != null) {
                    // Reassigns the shared theme flag from the overview's location each time an
                    // icon is drawn, choosing the pink or blue marker.
                    isBlueTheme = DataUtils.isInCurrentLocation(overview);
                    if (!isBlueTheme) {
                        Bitmap mapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pinkmarker);
                        drawable = new BitmapDrawable(getResources(), mapIcon);
                    } else {
                        Bitmap mapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.bluemarker);
                        drawable = new BitmapDrawable(getResources(), mapIcon);
                    }
                }
                return drawable;
            }
        });

        for (MapTopic topic : mapTopics.getTopics()) {
            LatLng latLng = new LatLng(topic.getPoint().latitude, topic.getPoint().longitude);
            clusterOverlay.addClusterItem(new RegionItem(latLng, topic));
        }
        clusterOverlay.setClusterEnabled(true);
        clusterOverlay.addMarkers();

        // After the overlay clears the map, the location marker and the region boundary are drawn
        // again, since clearing removes them.
        clusterOverlay.setOnMapClearListener(new ClusterOverlay.OnMapClearListener() {

            @Override
            public void onMapClear() {
                if (getActivity() != null && mapManager != null) {
                    GetCurrentLocationEvent stickyEvent = EventBus.getDefault().getStickyEvent(
                            GetCurrentLocationEvent.class);
                    if (stickyEvent != null) {
                        mapManager.updateLocationMarker(stickyEvent.getCurrentLocation());
                    }
                    if (overview != null && overview.getRegion() != null && overview.getRegion().getBoundary() != null) {
                        mapManager.showRegion(overview.getRegion());
                    }
                }
            }
        });

        clusterOverlay.setOnClusterClickListener(new ClusterClickListener() {

            @Override
            public void onClusterClick(final Marker marker, final List<ClusterItem> clusterItems) {
                // From the middle stop the sheet exits, and the map container grows to the full
                // usable height so the marker pages have room.
                if (scrollLayout.getCurrentStatus() == Status.MIDDLE) {
                    scrollLayout.scrollToExit();
                }
                setFragmentHeight(SystemUtils.getUsableScreenHeight());
                upLayout.setVisibility(View.GONE);
                addView.setVisibility(View.GONE);
                // Deferred one loop pass so the new container height and hidden views apply before
                // the projection is read.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // The camera is moved only for the first cluster click; while a point is
                        // already recorded, the existing focus is reused.
                        if (markerScreenPoint == null) {
                            focusMarker(marker);
                        }
                        showClusterPages(clusterItems);
                    }
                });
            }
        });
    }

    private void focusMarker(Marker marker) {
        int screenWidth = SystemUtils.getScreenWidth();
        int marginBottom = getResources().getDimensionPixelOffset(R.dimen.marker_margin_bottom);
        markerScreenPoint = map.getProjection().toScreenLocation(marker.getPosition());
        // Target point is the horizontal centre, marginBottom above the bottom of the usable area:
        // width 1080, usable 1920, margin 300 and status bar 60 give (540, 1560).
        markerOffsetPoint = new Point(screenWidth / 2, SystemUtils.getUsableScreenHeight() - marginBottom
                - SystemUtils.getStatusBarHeight());
        mapManager.scrollCamera(markerScreenPoint, markerOffsetPoint);
    }

    private void showClusterPages(List<ClusterItem> resList) {
        // Every extreme starts at the first item, so resList must not be empty.
        LatLng west = resList.get(0).getPosition();
        LatLng east = resList.get(0).getPosition();
        LatLng south = resList.get(0).getPosition();
        LatLng north = resList.get(0).getPosition();

        for (ClusterItem clusterItem : resList) {
            LatLng topic = clusterItem.getPosition();
            if (topic.longitude < west.longitude) {
                west = topic;
            } else if (topic.longitude > east.longitude) {
                east = topic;
            }
            if (topic.latitude < south.latitude) {
                south = topic;
            } else if (topic.latitude > north.latitude) {
                north = topic;
            }
        }

        Projection projection = map.getProjection();
        // Points are converted to GCJ-02 with convertLatLng before projection.
        int eastX = projection.toScreenLocation(convertLatLng(east)).x;
        int westX = projection.toScreenLocation(convertLatLng(west)).x;
        int northY = projection.toScreenLocation(convertLatLng(north)).y;
        int southY = projection.toScreenLocation(convertLatLng(south)).y;
        int halfWidth = Math.abs(eastX - westX) / 2;
        int halfHeight = Math.abs(northY - southY) / 2;
        // Radius is the larger half-span in pixels plus the circle radius dimension: east x 700
        // and west x 500 give 100, north y 400 and south y 600 give 100, so the radius is 100 plus
        // that dimension.
        int radius = (halfWidth > halfHeight ? halfWidth : halfHeight)
                + getActivity().getResources().getDimensionPixelOffset(R.dimen.marker_circle_radius);

        // When a MarkerPagesFragment is already present, no new one is opened; the existing one is
        // removed instead.
        if (getFragmentManager().findFragmentByTag(MarkerPagesFragment.class.getName()) != null) {
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentByTag(MarkerPagesFragment.class.getName()))
                    .commitAllowingStateLoss();
        } else {
            ArrayList<MapTopic> list = new ArrayList<MapTopic>();
            for (ClusterItem clusterItem : resList) {
                list.add(((RegionItem) clusterItem).getTopic());
            }
            Collections.sort(list, new Comparator<MapTopic>() {

                @Override
                public int compare(MapTopic lhs, MapTopic rhs) {
                    // Sorts by id in descending order: ids 5 and 9 give 9 first.
                    return (int) (rhs.getId() - lhs.getId());
                }

            });
            // Stays (0, 0) when no marker focus point was recorded.
            int centerX = 0;
            int centerY = 0;
            if (markerOffsetPoint != null) {
                centerX = markerOffsetPoint.x;
                centerY = markerOffsetPoint.y;
            }
            MarkerPagesFragment fragment = MarkerPagesFragment.newInstance(list, tile, regionId, radius, centerX, centerY,
                    isBlueTheme);
            getFragmentManager().beginTransaction()
                    .replace(R.id.other_container, fragment, MarkerPagesFragment.class.getName())
                    .commitAllowingStateLoss();
            // When the marker pages close, the original container height comes back, the camera
            // moves back from the offset point to the marker's first screen point, and the buttons
            // show again.
            fragment.setDestroyListener(new OnFragmentDestoryListener() {

                @Override
                public void onFragmentDestroy() {
                    int usableScreenHeight;
                    if (getActivity() != null) {
                        usableScreenHeight = SystemUtils.getUsableScreenHeight() - SystemUtils.getStatusBarHeight()
                                - headerHeight;
                        setFragmentHeight(usableScreenHeight);
                        if (markerScreenPoint != null && markerOffsetPoint != null) {
                            mapManager.scrollCamera(markerOffsetPoint, markerScreenPoint);
                            markerOffsetPoint = null;
                            markerScreenPoint = null;
                        }
                        upLayout.setVisibility(View.VISIBLE);
                        addView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void setClusterColor(ClusterOverlay clusterOverlay) {
        // Also reassigns the shared theme flag, from the overview's location, before choosing a
        // red or blue label colour.
        isBlueTheme = DataUtils.isInCurrentLocation(overview);
        if (!isBlueTheme) {
            clusterOverlay.setTextColor(getResources().getColor(R.color.red));
        } else {
            clusterOverlay.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /**
     * Resizes the map container; callers pass either the full usable height or the height that
     * leaves room for the header.
     */
    private void setFragmentHeight(int height) {
        ViewGroup.LayoutParams layoutParams = fragmentContainer.getLayoutParams();
        layoutParams.height = height;
        fragmentContainer.setLayoutParams(layoutParams);
    }

    /**
     * Opened from a link, the page passes the tile location and, when known, the region id; it
     * then starts the world page and finishes this activity.
     */
    public void openWorldPage() {
        Intent intent = new Intent(getActivity(), WorldPageActivity.class);
        intent.putExtra("FROM_DETAIL_TO_SQUARE", 1);
        if (uri != null) {
            intent.putExtra("LAT_LONG", tile.getLatLong());
            if (regionId > 0) {
                intent.putExtra("REGION_ID", regionId);
            }
        }
        startActivity(intent);
        getActivity().finish();
    }

    private LatLng convertLatLng(LatLng latLng) {
        // Converts the point to GCJ-02 through MapUtils and wraps it back into an AMap LatLng.
        LatLong gcj02Ll = MapUtils.toGcj02(new LatLong(latLng.latitude, latLng.longitude));
        return new LatLng(gcj02Ll.latitude, gcj02Ll.longitude);
    }
}
