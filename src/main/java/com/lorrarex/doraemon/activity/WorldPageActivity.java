/*
 * Hosts the full-screen map. On a fresh start it adds the map fragment plus optional
 * location-guide, splash and navigation fragments into their own containers, all in one
 * transaction; after recreation it looks up the existing map fragment instead. It also posts a
 * launch score and refreshes favorites and splash configs when their timestamps are old enough.
 * Intent extras from onCreate and onNewIntent are routed to the map fragment to return to the map,
 * move to a region or open the square.
 */
package com.lorrarex.doraemon.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.PostScoreType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.SplashConfig;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.GetFavoritesEvent;
import com.lorrarex.doraemon.fragment.WorldMapFragment;
import com.lorrarex.doraemon.fragment.guide.AllowLocationGuideFragment;
import com.lorrarex.doraemon.fragment.guide.MainGuideFragment;
import com.lorrarex.doraemon.fragment.guide.SplashFragment;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.manager.SplashManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class WorldPageActivity extends BaseActivity {
    private WorldMapFragment mapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.AppTheme_green);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.map_container_activity);

        showNetworkToast();

        // On recreation the FragmentManager restores fragments itself, so adding them again would
        // duplicate them; the else branch only rebinds mapFragment.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            mapFragment = new WorldMapFragment();
            transaction.add(R.id.container, mapFragment);

            if (!Config.isHasPlayedLocationPermissionGuide()) {
                transaction.replace(R.id.app_guide_container, new AllowLocationGuideFragment());
            }

            SplashConfig config = SplashManager.getCurrentSplash();
            if (config != null) {
                // setCustomAnimations affects only operations added after it, so the fade applies
                // to the splash replace and not to the map or location guide.
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

                SplashFragment splashFragment = new SplashFragment();
                Bundle args = new Bundle();
                args.putSerializable(SplashFragment.SPLASH_CONFIG_KEY, config);
                splashFragment.setArguments(args);

                transaction.replace(R.id.splash_container, splashFragment);
            }

            // Refreshed configs reach later calls to getCurrentSplash; the splash for this launch
            // was already chosen above.
            checkForUpgrade();

            if (!Config.isFirstInApp()) {
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.replace(R.id.app_navigation_container, new MainGuideFragment());
            }
            transaction.commit();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            mapFragment = (WorldMapFragment) fragmentManager.findFragmentById(R.id.container);
        }

        // Runs on every onCreate, including recreation. A null score is ignored, and failures are
        // silently dropped.
        DataClient.postScoreByType(UDIDUtils.getUDID(), PostScoreType.LAUNCH, new DataCallback<Integer>() {
            @Override
            public void onSuccess(Integer score) {
                if (score != null) {
                    Config.setScore(score);
                }
            }

            @Override
            public void onFailure(FailResponse fail) {

            }
        });

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the original intent, so the new one is passed in directly.
        handleIntent(intent);
    }

    /**
     * Returns early if no map fragment was found after recreation. Both checks can act on the same
     * intent. FROM_DETAIL_TO_SQUARE 1 returns to the map and, if LAT_LONG is present, moves there
     * using REGION_ID (default 0); 2 opens the square; when the extra is absent it reads -1 and
     * nothing happens.
     */
    private void handleIntent(Intent intent) {
        if (mapFragment == null) {
            return;
        }
        if (intent.getBooleanExtra("is_world_news_return_map", false)) {
            mapFragment.returnToMap();
        }
        int detailAction = intent.getIntExtra("FROM_DETAIL_TO_SQUARE", -1);
        if (detailAction == 1) {
            mapFragment.returnToMap();
            LatLong regionLatLong = (LatLong) intent.getSerializableExtra("LAT_LONG");
            if (regionLatLong != null) {
                long regionId = intent.getLongExtra("REGION_ID", 0);
                mapFragment.moveToRegion(regionLatLong, regionId, false);
            }
        } else if (detailAction == 2) {
            mapFragment.goToSquare();
        }
    }

    private void showNetworkToast() {
        GetFavoritesEvent event = EventBus.getDefault().getStickyEvent(GetFavoritesEvent.class);
        // 1000 * 60 * 10 is 600000 ms, ten minutes. With no sticky event, nothing is refreshed.
        if (event != null && System.currentTimeMillis() - event.getTimestamp() > 1000 * 60 * 10) {
            DoraemonApplication.refreshFavorites();
        }
    }

    private void checkForUpgrade() {
        long current = System.currentTimeMillis();
        // Elapsed milliseconds since the last successful fetch are compared with
        // DoraemonImageLoader.cacheMaxAge.
        if (current - Config.getLastFetchSplashTimestamp() > DoraemonImageLoader.cacheMaxAge) {
            DataClient.getSplashConfigs(new DataCallback<List<SplashConfig>>() {
                @Override
                public void onSuccess(final List<SplashConfig> splashConfigs) {
                    // The timestamp is written only after refreshConfigs returns, so a failed or
                    // empty fetch is retried on the next launch.
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            SplashManager.refreshConfigs(splashConfigs);
                            Config.setLastFetchSplashTimestamp(System.currentTimeMillis());
                        }
                    });
                }

                @Override
                public void onFailure(FailResponse fail) {
                }
            });
        }
    }

    @Override
    public void showWarnToast(WarnToast toast) {
        // Push-type warn toasts are dropped on this screen, and every other type goes to the base
        // implementation.
        if (toast.getType() != WarnToast.ToastType.PUSH) {
            super.showWarnToast(toast);
        }
    }
}
