package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.WorldNewsActivity;
import com.lorrarex.doraemon.adapter.L13MapAdapter;
import com.lorrarex.doraemon.adapter.SubjectAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.AreaRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.GlobalSummary;
import com.lorrarex.doraemon.api.model.response.MessageSummary;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Subjects;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.LocationButtonExpandableView;
import com.lorrarex.doraemon.customview.NumberWheelView;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.event.RenameSquareEvent;
import com.lorrarex.doraemon.event.TileSubjectsReadEvent;
import com.lorrarex.doraemon.fragment.guide.MapGuideFragment;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.graphics.view.MapView;
import com.lorrarex.doraemon.graphics.view.TileView;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.GlobalSummaryHelper;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.lorrarex.doraemon.util.WorldRecentFeedHelper;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * The home map: the grid of squares, the world counter with the recent world feed, the location
 * button (current spot, random hot square, favourites) and the main menu. A tap on a square opens
 * it (TileView.OPEN_SQUARE); a tap on the counter opens the world news.
 */
public class WorldMapFragment extends Fragment {

    private MapView mapView;
    private LocationButtonExpandableView locationButton;
    private NumberWheelView counterView;
    private WorldRecentFeedHelper recentFeedHelper;
    private final List<Subject> recentSubjects = new LinkedList<>();
    private boolean summaryLoaded;
    /**
     * Set by moveToRegion before the map exists; it becomes the first center.
     */
    private LatLong pendingCenter;
    /**
     * False while the map is centered on the fallback point; the first location fix then moves it.
     */
    private boolean centeredOnLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.world_map_fragment, container, false);

        LatLong center = pendingCenter != null ? pendingCenter : DoraemonLocationManager.getInstance().getCurrentLocation();
        centeredOnLocation = center != null;
        if (center == null) {
            center = new LatLong(0, 0);
        }
        mapView = (MapView) rootView.findViewById(R.id.map_view);
        mapView.setup(new L13MapAdapter(getActivity(), new Tile(center, ZoomType.L13)), ZoomType.L13, center);
        mapView.setOnScrollListener(new MapView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(MapView view, MapView.ScrollState scrollState) {
            }

            @Override
            public void onScrollPosition(MapView view, int count, LatLong position) {
                updateLocationState(position);
            }
        });

        locationButton = (LocationButtonExpandableView) rootView.findViewById(R.id.location_button);
        locationButton.setOnFloatButtonClickListener(new LocationButtonExpandableView.OnFloatButtonClickListener() {
            @Override
            public void onFloatClick() {
                LatLong current = DoraemonLocationManager.getInstance().getCurrentLocation();
                if (current != null) {
                    moveTo(current, true);
                }
            }
        });
        // Hot square and favourites: the map moves there and the square opens.
        locationButton.setOnFloatButtonSubViewClickListener(new LocationButtonExpandableView.OnFloatButtonSubViewClickListener() {
            @Override
            public void onSubViewClick(View v, Tile tile, long regionId) {
                moveTo(tile.getLatLong(), false);
                TileView.openSquare(getActivity(), tile, v.getTag() instanceof Overview ? (Overview) v.getTag() : null, regionId);
            }
        });
        updateLocationState(center);

        counterView = (NumberWheelView) rootView.findViewById(R.id.characters_num);
        new GlobalSummaryHelper(counterView, new GlobalSummaryHelper.OnGetGlobalSummaryListener() {
            @Override
            public void onGlobalSummary(GlobalSummary globalSummary) {
                summaryLoaded = true;
            }
        });
        rootView.findViewById(R.id.world_counter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WorldNewsActivity.class);
                // The world lists (L0) need a tile: the world seen from the map's center.
                intent.putExtra("tile", new Tile(mapView.screenToLatLong(mapView.getViewWidth() / 2, mapView.getViewHeight() / 2), ZoomType.L0));
                if (summaryLoaded) {
                    intent.putExtra("character_summary", counterView.getCurrentNumber());
                }
                startActivity(intent);
            }
        });

        RecyclerView feedView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        feedView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SubjectAdapter feedAdapter = new SubjectAdapter(null, recentSubjects, getActivity(), 0, false, false, null);
        feedView.setAdapter(feedAdapter);
        recentFeedHelper = new WorldRecentFeedHelper(feedAdapter, recentSubjects);
        loadRecentFeed(feedAdapter);

        if (!Config.isHasPlayedMapGuide()) {
            getChildFragmentManager().beginTransaction().replace(R.id.other_container, new MapGuideFragment()).commit();
            Config.setHasPlayedMapGuide(true);
        }

        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * The menu's unread count, as the lists ask for it.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        recentFeedHelper.stop();
        mapView = null;
    }

    /**
     * Shows the latest world threads, then hands the feed to the helper, which adds newer ones.
     */
    private void loadRecentFeed(final SubjectAdapter feedAdapter) {
        AreaRequest request = new AreaRequest.Builder()
                .setUdid(UDIDUtils.getUDID())
                .setSubjectType(SubjectType.RECENT)
                .setZoomType(ZoomType.L0)
                .setLimit(20)
                .setOffsetThreadId(Long.MAX_VALUE)
                .build();
        DataClient.getAreaSubjects(request, new DataCallback<Subjects>() {
            @Override
            public void onSuccess(Subjects subjects) {
                if (mapView == null) {
                    return;
                }
                recentSubjects.clear();
                recentSubjects.addAll(subjects.getThreads());
                feedAdapter.notifyDataSetChanged();
                recentFeedHelper.setLatestThreadId(recentSubjects.isEmpty() ? 0 : recentSubjects.get(0).getMeta().getId());
            }

            @Override
            public void onFailure(FailResponse fail) {
                if (mapView != null) {
                    recentFeedHelper.setLatestThreadId(0);
                }
            }
        });
    }

    private void moveTo(LatLong latLong, boolean animate) {
        mapView.scrollToCenter(latLong, mapView.getViewWidth() / 2, mapView.getViewHeight() / 2, animate, null);
    }

    /**
     * The location button shows the pin while the map center lies in the square of the current
     * location.
     */
    private void updateLocationState(LatLong position) {
        LatLong current = DoraemonLocationManager.getInstance().getCurrentLocation();
        locationButton.setFloatButtonLocationState(MapUtils.isInSameTile(current, position, ZoomType.L13)
                ? LocationButtonExpandableView.FloatButtonLocationState.LOCAL
                : LocationButtonExpandableView.FloatButtonLocationState.LEAVE);
    }

    private void redrawMap() {
        if (mapView != null) {
            mapView.getMapAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens the square of the current location.
     */
    public void goToSquare() {
        CurrentSquareEvent event = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
        if (event != null) {
            Overview overview = event.getOverview();
            TileView.openSquare(DoraemonApplication.getContext(), overview != null ? overview.getTile() : event.getTile(),
                    overview, event.getRegion() != null ? event.getRegion().getId() : 0);
        }
    }

    /**
     * Centers the map on the square at latLong. Before the map exists, it becomes the first
     * center.
     */
    public void moveToRegion(LatLong latLong, long regionId, boolean animate) {
        if (mapView == null) {
            pendingCenter = latLong;
        } else {
            moveTo(latLong, animate);
        }
    }

    /**
     * Back on the map from another page: the tiles are built again, so counts and names are
     * current.
     */
    public void returnToMap() {
        redrawMap();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(GetCurrentLocationEvent event) {
        if (!centeredOnLocation) {
            centeredOnLocation = true;
            moveTo(event.getCurrentLocation(), false);
        }
        updateLocationState(mapView.screenToLatLong(mapView.getViewWidth() / 2, mapView.getViewHeight() / 2));
    }

    /**
     * The caches have already cleared the unread counts; the tiles are drawn again.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(TileSubjectsReadEvent event) {
        redrawMap();
    }

    /**
     * CustomNameTileUtils has already taken the new name; a named square may change its tile type.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RenameSquareEvent event) {
        redrawMap();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CurrentSquareEvent event) {
        redrawMap();
    }
}
