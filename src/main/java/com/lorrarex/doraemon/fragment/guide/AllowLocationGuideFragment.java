/*
 * Shows the location-permission guide view as a full fragment view. When that view reports it has
 * closed, the fragment saves the guide-shown flag in Config, removes itself and tells
 * DoraemonApplication that the guide is finished.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.customview.guide.BaseGuideView;
import com.lorrarex.doraemon.customview.guide.GuideAllowLocationView;
import com.lorrarex.doraemon.util.Config;

/**
 * 地理位置权限指引界面
 */
public class AllowLocationGuideFragment extends GuideFragment {

    /**
     * Created in onCreateView and used by dismissGuide, so dismissGuide must not run before the
     * view exists.
     */
    private BaseGuideView guideView;

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        guideView = new GuideAllowLocationView(getActivity());
        guideView.setOnCloseListener(new BaseGuideView.OnCloseListener() {
            @Override
            public void onClose() {
                // The flag is saved before the removal check, so it is set even when no fragment
                // manager is attached.
                Config.setHasPlayedLocationPermissionGuide(true);
                // The null check skips removal once the fragment has left its manager.
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .remove(AllowLocationGuideFragment.this)
                            .commitAllowingStateLoss();
                }
                // The application is notified whether or not the removal ran.
                DoraemonApplication.onLocationGuideFinished();
            }
        });
        return guideView;
    }

    @Override protected void dismissGuide() {
        guideView.startCloseAnimation();
    }
}
