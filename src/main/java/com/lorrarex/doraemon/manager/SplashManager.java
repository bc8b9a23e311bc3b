/*
 * Keeps the splash-screen configurations stored in Config and picks the one to show at launch.
 * refreshConfigs merges a newly received list with the stored one by id, keeping each entry's
 * remaining show count. It sorts the list by descending priority and saves it. getCurrentSplash
 * walks that saved order, drops expired entries, and returns the first started entry whose image
 * is on disk. Any entry whose image file is missing starts cacheSplashImage, which downloads the
 * image and writes it to the local path, so that entry can only be chosen on a later call.
 */
package com.lorrarex.doraemon.manager;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.api.model.response.SplashConfig;
import com.lorrarex.doraemon.image.cache.ImageCacheManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SplashManager {

    public static void refreshConfigs(List<SplashConfig> splashConfigs) {
        // A null or empty list returns early and leaves the stored list untouched, so an empty
        // response never clears the existing splashes.
        if (splashConfigs == null || splashConfigs.isEmpty()) {
            return;
        }
        List<SplashConfig> oldSplashConfigs = Config.getSplashConfigs();
        if(oldSplashConfigs==null){
            oldSplashConfigs = new ArrayList<SplashConfig>();
        }
        //以前的配置文件
        //新的配置信息
        for (SplashConfig splashConfig : splashConfigs) {
            ListIterator listIterator = oldSplashConfigs.listIterator();
            while(listIterator.hasNext()){
                SplashConfig oldSplashConfig = (SplashConfig) listIterator.next();
                if (splashConfig.getId() == oldSplashConfig.getId()) {
                    splashConfig.setTimes(oldSplashConfig.getTimes());
                    break;
                }
            }
        }

        // Higher priority sorts first: comparing a priority-5 entry with a priority-2 entry gives
        // 2 - 5 = -3, so the 5 comes ahead. getCurrentSplash depends on this order because it
        // takes the first eligible entry.
        Collections.sort(splashConfigs, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((SplashConfig) rhs).getPriority() - ((SplashConfig) lhs).getPriority();
            }
        });


        // Starts downloads for entries whose image is not yet on disk. The list is saved without
        // waiting for these downloads to finish.
        for(SplashConfig splashConfig : splashConfigs){
            File imageFile = new File(splashConfig.getLocalSplashImagePath());
            if(!imageFile.isFile()){
                cacheSplashImage(splashConfig);
            }
        }

        Config.setSplashConfigs(splashConfigs);
    }

    /**
     * Returns null when no stored entry is both started and cached. Each call changes the stored
     * list and saves it again.
     */
    public static SplashConfig getCurrentSplash() {
        List<SplashConfig> splashConfigs = Config.getSplashConfigs();
        SplashConfig resultSplashConfig = null;
        if (splashConfigs != null && !splashConfigs.isEmpty()) {
            Iterator<SplashConfig> itr = splashConfigs.iterator();
            while (itr.hasNext()) {
                SplashConfig splashConfig = itr.next();
                //删除过期的启动页
                if (splashConfig.getEndTimestamp() < System.currentTimeMillis()) {
                    File splashImage = new File(splashConfig.getLocalSplashImagePath());
                    if(splashImage.isFile()){
                        final SplashConfig expireConfig = splashConfig;
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                new File(expireConfig.getLocalSplashImagePath()).delete();
                            }
                        });
                    }
                    itr.remove();
                    continue;
                }
                File imageFile = new File(splashConfig.getLocalSplashImagePath());
                // When the image is missing, a download starts and the entry is skipped for now,
                // so it can be chosen on a later launch once the file is saved.
                if(!imageFile.isFile()){
                    cacheSplashImage(splashConfig);
                    continue;
                }
                // Only the first started, cached entry in priority order is chosen. Later entries
                // are still scanned so that expired ones are pruned and missing images are
                // fetched.
                if (splashConfig.getStartTimestamp() <= System.currentTimeMillis() && resultSplashConfig == null) {
                    resultSplashConfig = splashConfig;
                    // Each showing uses up one from times. For example, times 1 becomes 0 and the
                    // entry is removed, so it is returned now but never again.
                    resultSplashConfig.setTimes(resultSplashConfig.getTimes() - 1);
                    if(resultSplashConfig.getTimes() <= 0){
                        itr.remove();
                    }
                }
            }

            // Saves the pruned list together with the reduced count of the chosen entry.
            Config.setSplashConfigs(splashConfigs);

            if (resultSplashConfig != null) {
                resultSplashConfig.getLocalSplashImagePath();
            }

        }

        return resultSplashConfig;
    }

    private static void cacheSplashImage(final SplashConfig splashConfig) {
        // Volley's ImageLoader.get must be called on the main thread, so the request is posted to
        // the main looper whatever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageCacheManager.getInstance().getImageLoader().get(splashConfig.getImageUrl(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley may first call onResponse immediately with a null bitmap while
                        // the request is still running. Only a non-null bitmap is written, and the
                        // write runs on ThreadPool to keep disk work off the main thread.
                        if (response.getBitmap() != null) {
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtils.saveBitmapToFile(response.getBitmap(), splashConfig.getLocalSplashImagePath());
                                }
                            });
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        });
    }
}
