/*
 * Shows the current-square guide view. When the view reports it has closed, the fragment fades
 * itself out and then tells the close listener set on the base class.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.customview.guide.BaseGuideView;
import com.lorrarex.doraemon.customview.guide.GuideCurrentSquareView;

/**
 * 当前广场引导界面
 */
public class CurrentSquareGuideFragment extends GuideFragment {

    /**
     * Set in onCreateView; dismissGuide starts its close animation on back press.
     */
    private BaseGuideView guideView;

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        guideView = new GuideCurrentSquareView(getActivity());
        guideView.setOnCloseListener(new BaseGuideView.OnCloseListener() {
            @Override
            public void onClose() {
                // Both the removal and the callback depend on this check, so a detached fragment
                // does neither.
                if (getFragmentManager() != null) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // The fragment fades in and out with the platform fade animators instead of
                    // being removed at once.
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out);
                    fragmentTransaction.remove(CurrentSquareGuideFragment.this).commitAllowingStateLoss();
                    // Only a listener given through setOnCloseListener is called; it may be
                    // absent.
                    if (getOnCloseListener() != null) {
                        getOnCloseListener().onClose();
                    }
                }
            }
        });
        return guideView;
    }

    /**
     * The removal itself happens in the view's close listener above.
     */
    @Override protected void dismissGuide() {
        guideView.startCloseAnimation();
    }
}
