package com.lorrarex.doraemon.image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.api.DoraemonDiskBasedCache;
import com.lorrarex.doraemon.customview.NetworkImageView;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.navercorp.volleyextensions.cache.disk.DiskBasedCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Singleton. init must run before display, which needs memoryCache and context.
 */
public class DoraemonImageLoader {

    private static DoraemonImageLoader instance;
    /**
     * 50 MB.
     */
    private static int diskCacheSize = 1024 * 1024 * 50;

    private DiskBasedCache diskCache;
    ImageMemoryCache memoryCache;
    Context context;

    /**
     * Three hours in milliseconds: 1000 * 60 * 60 * 3 = 10,800,000.
     */
    public static long cacheMaxAge = 1000L * 60 * 60 * 3;


    private DoraemonImageLoader() {
    }

    /**
     * synchronized, so concurrent first calls create one instance.
     */
    public synchronized static DoraemonImageLoader getInstance() {
        if (instance == null) {
            instance = new DoraemonImageLoader();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryMB = activityManager.getMemoryClass();
        int cacheSize;

        // Long math avoids int overflow. A 64 MB class gives 5%, about 3,355,443 bytes. A 128 MB
        // class gives 10%, about 13,421,773 bytes.
        if (memoryMB <= 64) {
            cacheSize = Math.round(memoryMB * 1024L * 1024 * 0.05f);
        } else {
            cacheSize = Math.round(memoryMB * 1024L * 1024 * 0.1f);
        }

        memoryCache = new ImageMemoryCache(cacheSize);

        // getCacheFile joins cacheDir and the name by plain concatenation, adding no separator.
        File cacheDir = getCacheFile(context.getPackageCodePath());
        diskCache = new DoraemonDiskBasedCache(cacheDir, diskCacheSize);
    }

    public static File getCacheFile(String fileName) {
        return new File(FileUtils.cacheDir + fileName);
    }

    /**
     * Defaults: no callback and thumbnail size 0x0. With size 0 the thumbnail key is the bare
     * path.
     */
    public void display(String path, ImageView imageView, int defaultImage, int maxWidth, int maxHeight) {
        display(path, imageView, defaultImage, maxWidth, maxHeight, null);
    }

    public void display(String path, ImageView imageView, int defaultImage, int maxWidth, int maxHeight, LoadImageCallback callback) {
        display(path, imageView, defaultImage, maxWidth, maxHeight, callback, 0, 0);
    }

    public void display(String path, ImageView imageView, int defaultImage,
                        int maxWidth, int maxHeight, LoadImageCallback callback, int thumbnailMaxWidth, int thumbnailMaxHeight) {
        final String smallCacheKey = buildResizeUrl(path, thumbnailMaxWidth, thumbnailMaxHeight);
        final String cacheKey = buildResizeUrl(path, maxWidth, maxHeight);
        // The view is tagged with the full-size key. Background work compares the tag to drop
        // results for a view since reused for another path.
        imageView.setTag(cacheKey);
        if (path.startsWith("http://")) {
            imageView.setTag(cacheKey);

            ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();
            ImageLoader imageLoader = imageCacheManager.getImageLoader();

            if (imageView instanceof NetworkImageView) {
                NetworkImageView networkImageView = (NetworkImageView) imageView;

                if (callback != null) {
                    networkImageView.setLoadImageCallback(callback);
                }

                // A cached thumbnail is shown first and the full image loads over it. Otherwise
                // the full image loads directly.
                if (imageLoader.isCached(smallCacheKey, thumbnailMaxWidth, thumbnailMaxHeight)) {
                    imageLoader.get(smallCacheKey, new DoraemonImageLoader$2(this, networkImageView, cacheKey, imageLoader),
                            thumbnailMaxWidth, thumbnailMaxHeight);
                } else {
                    networkImageView.setImageUrl(cacheKey, imageLoader);
                }

            } else {
                imageLoader.get(cacheKey, new DoraemonImageLoader$3(this, defaultImage, imageView, callback));
            }

        } else {
            // Local files show the cached thumbnail or the default image at once, then the cached
            // full image, or decode it in the background.
            Bitmap image = memoryCache.getBitmap(smallCacheKey);
            if (image == null) {
                imageView.setImageResource(defaultImage);
            } else {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), image));
            }

            Bitmap bitmap = memoryCache.getBitmap(cacheKey);
            if (bitmap == null) {
                new DoraemonImageLoader$1(this, maxWidth, maxHeight, path, imageView, cacheKey, callback).execute();
            } else {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

                // On a memory hit the callback runs at once, on the calling thread.
                if (callback != null) {
                    callback.onImageLoaded();
                }
            }
        }
    }

    /**
     * 加载模糊图片
     */
    public static void displayBlurred(ImageView imageView, String path, int defaultImageId) {
        // The processor passed in blurs each decoded image before display.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(defaultImageId)
                .showImageOnFail(defaultImageId)
                .showImageOnLoading(defaultImageId)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .preProcessor(new DoraemonImageLoader$5())
                .build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, imageView, options);
    }


    public static String buildResizeUrl(String url, int maxWidth, int maxHeight) {
        if (maxWidth != 0 && maxHeight != 0) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("?");
            builder.append("imageView2/1/");
            builder.append("w/").append(maxWidth);
            builder.append("/h/").append(maxHeight);
            return builder.toString();
        }

        return url;
    }

    public void loadFromFile(ImageView imageView, String filePath) {
        new DoraemonImageLoader$6(this, filePath, imageView).execute();
    }

    /**
     * Blocking network call, run from pool threads. The first response is not followed. Its
     * Location header is fetched with HttpClient instead. Any exception or non-200 status gives
     * null.
     */
    static Bitmap fetchBitmap(String path) {
        HttpURLConnection conn = null;
        HttpClient client = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // 不自动跟随重定向
            conn.setInstanceFollowRedirects(false);

            conn.addRequestProperty("Accept-Charset", "UTF-8;");
            conn.connect();

            String location = conn.getHeaderField("Location");
            HttpGet get = new HttpGet(location);
            client = new DefaultHttpClient();
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return bitmap;
    }

    /**
     * Starts one pool task per path. bitmaps keeps the order of paths, with null for failures. The
     * callback is posted to the main thread when the finish count reaches paths.size(). An empty
     * list starts no task, so the callback never runs.
     */
    public static void loadImages(final List<String> paths, final LoadImagesCallback callback) {
        final Bitmap[] bitmaps = new Bitmap[paths.size()];
        final AtomicInteger current = new AtomicInteger(0);
        for (int i = 0; i < paths.size(); i++) {
            ThreadPool.execute(new DoraemonImageLoader$7(paths, i, bitmaps, current, callback));
        }

    }

    public interface LoadImageCallback {
        void onImageLoaded();
    }

    public interface LoadImagesCallback {
        void onImagesLoaded(Bitmap... bitmaps);
    }

    public ImageMemoryCache getMemoryCache() {
        return memoryCache;
    }

    public DiskBasedCache getDiskCache() {
        return diskCache;
    }
}
