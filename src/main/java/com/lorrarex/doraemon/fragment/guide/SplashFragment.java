/*
 * Shows a full-screen splash image that leaves after a set time or when the skip text is tapped.
 * The image path and display time come from a SplashConfig in the arguments under
 * SPLASH_CONFIG_KEY. Without one, no image is loaded and the splash waits 3000 ms. When the splash
 * is removed, an analytics event records how long it was shown.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.SplashConfig;
import com.lorrarex.doraemon.customview.NetworkImageView;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.util.FontsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页面
 */
public class SplashFragment extends Fragment {

    // *****************************************View控件相关*****************************************

    NetworkImageView splashImage;
    TextView skipButton;

    // 设定统计启动页面时间
    private long startTime = 0;

    // *****************************************内部参数*****************************************

    public static String SPLASH_CONFIG_KEY = "splash_config";

    // *****************************************创建View*****************************************

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.splash_fragment, null);
        // 启动页面不允许点击事件
        view.setOnTouchListener(new View.OnTouchListener() {
            // Consumes every touch so nothing behind the splash reacts while it shows.
            @Override public boolean onTouch(View v, MotionEvent e) {return true;}
        });
        ButterKnife.inject(this, view);
        skipButton.setTypeface(FontsUtils.getRobotoSlabFont());

        // 启动加载对应的逻辑
        startTime = System.currentTimeMillis();
        // startTime is set before the timer is posted, so the measured time covers the whole wait.
        setupSkipButton();
        loadSplashImage();
        return view;
    }

    private void setupSkipButton() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finishSplash();
            }
        });
    }

    // *****************************************逻辑区域*****************************************

    // 加载启动页面的信息
    private void loadSplashImage() {
        // The caller must set the arguments. Only the config under this key is read, and it may be
        // null.
        SplashConfig splashConfig = (SplashConfig) getArguments().getSerializable(SPLASH_CONFIG_KEY);
        if (splashConfig != null) {
            DoraemonImageLoader.getInstance()
                    .loadFromFile(splashImage, splashConfig.getLocalSplashImagePath());
        }

        // 指定消失的时间
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            // The skip button does not cancel this timer, so finishSplash can run twice. Once the
            // fragment has been removed, getFragmentManager returns null and the later call does
            // nothing.
            @Override public void run() {finishSplash();}
        }, splashConfig != null ? splashConfig.getDuration() : 3000L);
    }

    // 结束启动页面
    final void finishSplash() {
        if (getFragmentManager() != null) {
            // 统计启动
            int splashTime = (int) (System.currentTimeMillis() - startTime);
            // Records the event with the elapsed milliseconds as its value; a 3000 ms timer
            // reports about 3000.
            MobclickAgent.onEvent(getActivity(), "gegeshuo_show", null, splashTime);
            // 切换界面
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The fragment fades out on removal. commitAllowingStateLoss lets the removal go
            // through even if the timer fires after the activity has saved its state.
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            fragmentTransaction.remove(SplashFragment.this).commitAllowingStateLoss();
        }
    }
}
