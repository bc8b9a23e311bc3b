/*
 * Shows the map guide view and removes the fragment without animation once the view reports it has
 * closed.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.customview.guide.BaseGuideView;
import com.lorrarex.doraemon.customview.guide.GuideMapView;

/**
 * 地图引导界面
 */
public class MapGuideFragment extends GuideFragment {

    /**
     * Set in onCreateView; dismissGuide starts its close animation on back press.
     */
    private BaseGuideView guideView;

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        guideView = new GuideMapView(getActivity());
        guideView.setOnCloseListener(new BaseGuideView.OnCloseListener() {
            @Override
            public void onClose() {
                // Skips the removal once the fragment has left its manager.
                // commitAllowingStateLoss allows the removal even after state is saved.
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .remove(MapGuideFragment.this)
                            .commitAllowingStateLoss();
                }
            }
        });
        return guideView;
    }

    /**
     * The removal happens in the close listener above.
     */
    @Override protected void dismissGuide() {
        guideView.startCloseAnimation();
    }
}
