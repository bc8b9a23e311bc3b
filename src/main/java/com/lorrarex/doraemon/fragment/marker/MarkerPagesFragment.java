/*
 * Shows a dismissible overlay for a tapped map marker: a MarkerCircleView drawn beneath a pager
 * holding one MarkerPageFragment for the marker's topics. newInstance packs topics, tile, region,
 * circle geometry and the current-square flag into arguments. onCreateView reads them, draws the
 * circle, lifts the content layout above the bottom of the screen and builds the pager. A touch on
 * the root or a back press removes the fragment once, guarded by overlayVisible, and onDestroy
 * notifies an optional destroy listener.
 */
package com.lorrarex.doraemon.fragment.marker;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.adapter.FragmentPagerAdapter;
import com.lorrarex.doraemon.api.model.response.MapTopic;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.MarkerCircleView;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MarkerPagesFragment extends Fragment {
    private ArrayList<MapTopic> topics;
    private Tile tile;
    private long regionId;
    ViewPager viewPager;
    TextView topicsHere;
    RelativeLayout fragmentLayout;

    private FragmentPagerAdapter pagerAdapter;
    private List<MarkerPageFragment> pages;
    private boolean isCurrentSquare;
    /**
     * Cleared on the first dismissal so a later touch or back press does not commit another
     * removal.
     */
    boolean overlayVisible = true;

    /**
     * Computed once from the screen width when the class loads; adjustBottomMargin uses 80% of it.
     */
    private static final float screenHeightRatio = SystemUtils.getScreenWidth() * 0.189f;

    private Map<SubjectType, ArrayList<MapTopic>> topicsByType = new HashMap<>();

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).addBackPressedListener(backPressedListener);
        topics = (ArrayList<MapTopic>) getArguments().getSerializable("topics");
        tile = (Tile) getArguments().getSerializable("tile");
        regionId = getArguments().getLong("regionId", -1);
        isCurrentSquare = getArguments().getBoolean("isCurrentSquare");
        View rootLayout = inflater.inflate(R.layout.marker_news_fragment, container, false);
        // Every touch on the root is consumed; the first one also removes this fragment.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (overlayVisible) {
                    overlayVisible = false;
                    getFragmentManager().beginTransaction().remove(MarkerPagesFragment.this).commit();
                }
                return true;
            }
        });
        ButterKnife.inject(this, rootLayout);
        // The circle is added before the pager is set up and sits at child index 0.
        addCircleView((RelativeLayout) rootLayout);
        initEmptyState();
        adjustBottomMargin();
        setupViewPager();
        return rootLayout;
    }

    private void initEmptyState() {
    }

    /**
     * The bottom margin is marker_margin_bottom plus 80% of screenHeightRatio, truncated to int.
     * Example: a 1080 px wide screen gives 1080 × 0.189 = 204.12, and 204.12 × 0.8 = 163.296, so
     * 163 px is added to the dimension.
     */
    private void adjustBottomMargin() {
        Resources resources = getActivity().getResources();
        int mapClickedDialogBottomMargin = resources.getDimensionPixelSize(R.dimen.marker_margin_bottom);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentLayout.getLayoutParams();
        int dialogBottomMargin = mapClickedDialogBottomMargin;
        int listViewLayoutHeight = (int) (screenHeightRatio * 0.8);
        dialogBottomMargin += listViewLayoutHeight;
        params.bottomMargin = dialogBottomMargin;
        fragmentLayout.setLayoutParams(params);
    }


    /**
     * pages holds a single MarkerPageFragment built from the same topics, tile and region this
     * fragment received.
     */
    private void setupViewPager() {
        topicsHere.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        pages = new LinkedList<>();
        pages.add(MarkerPageFragment.newInstance(topics, tile, regionId));


        pagerAdapter = new FragmentPagerAdapter(getActivity().getFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * radius, centerX and centerY are only stored here and are read back in addCircleView.
     */
    public static MarkerPagesFragment newInstance(ArrayList<MapTopic> topics, Tile tile, long regionId, int radius, int centerX, int centerY, boolean isCurrentSquare) {
        MarkerPagesFragment fragment = new MarkerPagesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topics", topics);
        bundle.putSerializable("tile", tile);
        bundle.putLong("regionId", regionId);
        bundle.putInt("radius", radius);
        bundle.putInt("centerX", centerX);
        bundle.putInt("centerY", centerY);
        bundle.putBoolean("isCurrentSquare", isCurrentSquare);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface OnFragmentDestoryListener {
        void onFragmentDestroy();
    }

    private OnFragmentDestoryListener destroyListener;

    public void setDestroyListener(OnFragmentDestoryListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).removeBackPressedListener(backPressedListener);
    }

    /**
     * The listener is told after the fragment itself is destroyed, whether it was dismissed by
     * touch, by back press or by the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (destroyListener != null) {
            destroyListener.onFragmentDestroy();
        }
    }

    /**
     * Returns true only when it dismisses the overlay; once dismissed it returns false so other
     * listeners can handle the back press.
     */
    private final OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            if (overlayVisible) {
                overlayVisible = false;
                getFragmentManager().beginTransaction().remove(MarkerPagesFragment.this).commit();
                return true;
            }
            return false;
        }
    };

    private void addCircleView(RelativeLayout rootLayout) {
        // getInt returns 0 for any of the three keys that is absent from the arguments.
        int circleRadius = getArguments().getInt("radius");
        int centerX = getArguments().getInt("centerX");
        int centerY = getArguments().getInt("centerY");
        // topics must not be null here, because its size is passed to the circle view.
        MarkerCircleView circleView = new MarkerCircleView(getActivity(), circleRadius, centerX, centerY, topics.size(), isCurrentSquare);
        circleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Index 0 puts the circle first in the RelativeLayout's drawing order, so the inflated
        // content is drawn over it.
        rootLayout.addView(circleView, 0);
    }
}
