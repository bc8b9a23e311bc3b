package com.lorrarex.doraemon.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.customview.guide.BaseGuideView;
import com.lorrarex.doraemon.customview.guide.GuideFeedDetailView;

/**
 * 帖子详情引导界面. The caller marks the guide as played in Config, so it shows once.
 */
public class FeedDetailGuideFragment extends GuideFragment {

    /**
     * Which sections of the guide are shown: IMAGE hides the map section, TEXT hides the swipe
     * section, ALL shows both.
     */
    public enum DetailGuideType {
        ALL, IMAGE, TEXT
    }

    private GuideFeedDetailView guideView;

    private DetailGuideType guideType = DetailGuideType.ALL;

    /**
     * Set before the fragment is added; the view reads it when it is created.
     */
    public void setGuideType(DetailGuideType guideType) {
        this.guideType = guideType;
    }

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        guideView = new GuideFeedDetailView(getActivity());
        guideView.setDetailGuideType(guideType);
        guideView.setOnCloseListener(new BaseGuideView.OnCloseListener() {
            @Override
            public void onClose() {
                // Null once the fragment is detached, so a late close callback does nothing.
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .remove(FeedDetailGuideFragment.this)
                            .commitAllowingStateLoss();
                }
            }
        });
        return guideView;
    }

    @Override protected void dismissGuide() {
        guideView.startCloseAnimation();
    }
}
