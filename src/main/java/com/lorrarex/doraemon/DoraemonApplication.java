package com.lorrarex.doraemon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.RequestManager;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.cache.OverviewCache;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.db.DatabaseManager;
import com.lorrarex.doraemon.event.GetFavoritesEvent;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.image.cache.ImageCacheManager;
import com.lorrarex.doraemon.log.DoraemonUncaughtExceptionHandler;
import com.lorrarex.doraemon.log.LogDatabase;
import com.lorrarex.doraemon.log.LogManager;
import com.lorrarex.doraemon.manager.CurrentSquareEventManager;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.BonusUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.sharesdk.framework.ShareSDK;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Wires the app's services at start, and keeps what the app shares across its activities: the
 * resumed activity, location while the app is in front, and the favourite squares.
 */
public class DoraemonApplication extends Application {

    /**
     * Locating stops this long after the last activity paused, unless another one resumes.
     */
    private static final long STOP_LOCATING_DELAY = 60 * 1000L;

    private static DoraemonApplication instance;

    private static Activity currentActivity;

    /**
     * Counts BaseActivity instances between onCreate and onDestroy.
     */
    public static int activityCount;

    /**
     * Set when the user closed the dialog asking to turn location sources on; it is then not
     * shown again while the process lives.
     */
    public static boolean locationDialogDismissed;

    private static Handler handler;

    private static final Runnable stopLocating = new Runnable() {
        @Override
        public void run() {
            DoraemonLocationManager.getInstance().stopLocating();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());

        Thread.setDefaultUncaughtExceptionHandler(new DoraemonUncaughtExceptionHandler());
        Config.initPreferences(this);

        // The request queue uses the image loader's disk cache, and the image cache manager
        // uses the request queue.
        DoraemonImageLoader.getInstance().init(this);
        RequestManager.init(this);
        ImageCacheManager.getInstance().init();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        DatabaseManager.init(this);
        new LogManager(new LogDatabase(DatabaseManager.getInstance().getLogDao())).start();

        // Both caches subscribe to the post events when first made.
        RegionMemoryStorage.getInstance();
        OverviewCache.getInstance();
        if (!EventBus.getDefault().isRegistered(CurrentSquareEventManager.getInstance())) {
            CurrentSquareEventManager.getInstance().register();
        }
        BonusUtils.postStickyBonus();

        ShareSDK.initSDK(this);

        // A restart, so the location requests go to this application's services.
        DoraemonLocationManager.getInstance().restartLocating();
        refreshFavorites();
    }

    public static DoraemonApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The resumed activity, or null while none is.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * The app is in front: locating goes on, and the user is asked to turn location sources on
     * unless the permission guide is still to come or the user closed that dialog before.
     */
    public static void onActivityResumed() {
        handler.removeCallbacks(stopLocating);
        DoraemonLocationManager.getInstance().startLocating();
        if (Config.isHasPlayedLocationPermissionGuide()) {
            promptLocationSources();
        }
    }

    /**
     * Locating stops when no activity resumes within STOP_LOCATING_DELAY.
     */
    public static void onActivityPaused() {
        handler.removeCallbacks(stopLocating);
        handler.postDelayed(stopLocating, STOP_LOCATING_DELAY);
    }

    /**
     * The location permission guide was closed: locating starts anew, and the user is asked to
     * turn location sources on when they are off.
     */
    public static void onLocationGuideFinished() {
        DoraemonLocationManager.getInstance().restartLocating();
        promptLocationSources();
    }

    private static void promptLocationSources() {
        if (!locationDialogDismissed && currentActivity != null) {
            DoraemonLocationManager manager = DoraemonLocationManager.getInstance();
            DoraemonLocationManager.showLocationDialog(manager.checkOpenStatus(), currentActivity);
        }
    }

    /**
     * Loads the favourite squares and posts them as the sticky GetFavoritesEvent. On failure the
     * previous list stays.
     */
    public static void refreshFavorites() {
        DataClient.getFavorites(UDIDUtils.getUDID(), new DataCallback<List<Overview>>() {
            @Override
            public void onSuccess(List<Overview> favorites) {
                EventBus.getDefault().postSticky(new GetFavoritesEvent(favorites));
            }

            @Override
            public void onFailure(FailResponse failResponse) {
            }
        });
    }
}
