/*
 * Hosts one fragment in the container: the image-filter fragment when the launching intent's
 * is_image extra is true, otherwise the video one. A missing extra falls back to video.
 */
package com.lorrarex.doraemon.activity;

import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.FilterImageFragment;
import com.lorrarex.doraemon.fragment.FilterVideoFragment;

/**
 * 根据 is_image 显示图片或视频的滤镜文件页面
 */
public class FilterFileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        // After recreation the fragment manager restores the fragment itself, so adding again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            boolean isImage = getIntent().getExtras().getBoolean("is_image", false);
            if (isImage) {
                FilterImageFragment imageFragment = new FilterImageFragment();
                getFragmentManager().beginTransaction().add(R.id.container, imageFragment).commit();
            } else {
                FilterVideoFragment videoFragment = new FilterVideoFragment();
                getFragmentManager().beginTransaction().add(R.id.container, videoFragment).commit();
            }
        }
    }
}
