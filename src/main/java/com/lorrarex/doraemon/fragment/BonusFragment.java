/*
 * Shows a full-screen bonus overlay: a mark image plus a snow animation, each drawn from a bitmap
 * the host hands over through the two setters. onCreateView inflates the layout, applies both
 * bitmaps, pushes the mark up from the bottom edge and then hooks the snow view's finish callback.
 * When that callback fires, the fragment removes itself through a fragment transaction, so it
 * lives only as long as one snow run.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.SnowEffectView;
import com.lorrarex.doraemon.util.SystemUtils;

public class BonusFragment extends Fragment {

    private SnowEffectView snowEffectView;
    private ImageView markImageView;
    /**
     * Held until onCreateView applies it, so setSnowImage and setMarkImage must run before the
     * view is created to take effect.
     */
    private Bitmap snowImage;
    private Bitmap markImage;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bonus_view, container, false);
        markImageView = (ImageView) rootView.findViewById(R.id.mark_imageview);
        snowEffectView = (SnowEffectView) rootView.findViewById(R.id.emoji_flow_view);
        // The bitmaps are read only here; calling a setter after the view exists does not update
        // what is shown.
        markImageView.setImageBitmap(markImage);
        snowEffectView.setSnowImage(snowImage);
        adjustMarkMargin();
        bindSnowListener();
        return rootView;
    }

    private void bindSnowListener() {
        // Remove this fragment once the snow animation is over
        snowEffectView.setOnSnowEffectFinishListener(new SnowEffectView.OnSnowEffectFinishListener() {
            @Override
            public void onFinish() {
                // The callback can arrive after the fragment has been detached, when getActivity
                // is null and no transaction is attempted.
                if (getActivity() != null) {
                    getFragmentManager().beginTransaction().remove(BonusFragment.this).commit();
                }
            }
        });
    }

    public void setSnowImage(Bitmap snowImage) {
        this.snowImage = snowImage;
    }

    public void setMarkImage(Bitmap markImage) {
        this.markImage = markImage;
    }

    private void adjustMarkMargin() {
        // The cast holds only while mark_imageview sits directly inside a RelativeLayout in
        // bonus_view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markImageView.getLayoutParams();
        // The margin is 18% of screen height, truncated by the int cast: a 1920 px tall screen
        // gives 345 px.
        layoutParams.bottomMargin = (int) (SystemUtils.getScreenHeight() * 0.18f);
        markImageView.setLayoutParams(layoutParams);
    }
}
