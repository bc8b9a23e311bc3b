/*
 * Loads bitmaps into views in three ways: HTTP URLs through a Volley ImageLoader, local files
 * decoded off the main thread into a memory cache, and blurred images through Universal Image
 * Loader. init must run before any display call and before ImageCacheManager.init, which reads the
 * memory cache built here. display tags each view with its cache key so a late local decode is not
 * shown in a reused view, shows a cached thumbnail first when one exists, and runs the optional
 * callback as loads finish. loadImages fetches several URLs in parallel and reports them together
 * on the main thread.
 */
package com.lorrarex.doraemon.image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.api.DoraemonDiskBasedCache;
import com.lorrarex.doraemon.customview.NetworkImageView;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.imageblur.ImageBlurUtils;
import com.navercorp.volleyextensions.cache.disk.DiskBasedCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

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

public class DoraemonImageLoader {

    private static DoraemonImageLoader instance;
    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes, passed as the disk cache size.
     */
    private static int diskCacheSize = 1024 * 1024 * 50;

    private DiskBasedCache diskCache;
    ImageMemoryCache memoryCache;
    Context context;

    /**
     * 1000 * 60 * 60 * 3 = 10,800,000 ms, which is three hours.
     */
    public static long cacheMaxAge = 1000L * 60 * 60 * 3;


    private DoraemonImageLoader() {
    }

    /**
     * synchronized so that concurrent first calls still create a single instance.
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

        // A memory class of 64 MB or less gets 5% and larger classes get 10%, counted in bytes.
        // For example, 64 gives round(67,108,864 × 0.05) = 3,355,443, and 128 gives
        // round(134,217,728 × 0.1) = 13,421,773.
        if (memoryMB <= 64) {
            cacheSize = Math.round(memoryMB * 1024L * 1024 * 0.05f);
        } else {
            cacheSize = Math.round(memoryMB * 1024L * 1024 * 0.1f);
        }

        memoryCache = new ImageMemoryCache(cacheSize);

        // The disk cache directory is FileUtils.cacheDir with the package code path appended.
        File cacheDir = getCacheFile(context.getPackageCodePath());
        diskCache = new DoraemonDiskBasedCache(cacheDir, diskCacheSize);
    }

    public static File getCacheFile(String fileName) {
        return new File(FileUtils.cacheDir + fileName);
    }

    public void display(String path, ImageView imageView, int defaultImage, int maxWidth, int maxHeight) {
        display(path, imageView, defaultImage, maxWidth, maxHeight, null);
    }

    public void display(String path, ImageView imageView, int defaultImage, int maxWidth, int maxHeight, LoadImageCallback callback) {
        display(path, imageView, defaultImage, maxWidth, maxHeight, callback, 0, 0);
    }

    public void display(String path, ImageView imageView, int defaultImage,
                        int maxWidth, int maxHeight, LoadImageCallback callback, int thumbnailMaxWidth, int thumbnailMaxHeight) {
        // When both thumbnail sizes are 0, as the shorter overloads pass, smallCacheKey is the
        // plain path.
        final String smallCacheKey = buildResizeUrl(path, thumbnailMaxWidth, thumbnailMaxHeight);
        final String cacheKey = buildResizeUrl(path, maxWidth, maxHeight);
        // The decode task later compares this tag to its key to tell whether the view still wants
        // this image.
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

                // A thumbnail already in Volley's cache is fetched first, and its listener then
                // requests the full size. Otherwise the NetworkImageView loads the full URL
                // directly.
                if (imageLoader.isCached(smallCacheKey, thumbnailMaxWidth, thumbnailMaxHeight)) {
                    imageLoader.get(smallCacheKey, new ThumbnailThenFullListener(this, networkImageView, cacheKey, imageLoader),
                            thumbnailMaxWidth, thumbnailMaxHeight);
                } else {
                    networkImageView.setImageUrl(cacheKey, imageLoader);
                }

            } else {
                // Plain ImageViews get the full-size URL with no thumbnail step.
                imageLoader.get(cacheKey, new PlainImageListener(this, defaultImage, imageView, callback));
            }

        } else {
            // For local files, the cached thumbnail or the default image is shown at once while
            // the full-size bitmap is looked up.
            Bitmap image = memoryCache.getBitmap(smallCacheKey);
            if (image == null) {
                imageView.setImageResource(defaultImage);
            } else {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), image));
            }

            Bitmap bitmap = memoryCache.getBitmap(cacheKey);
            if (bitmap == null) {
                // On a cache miss the file is decoded in the background, and the callback then
                // runs from the task instead of here.
                new LocalFileDecodeTask(this, maxWidth, maxHeight, path, imageView, cacheKey, callback).execute();
            } else {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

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
        // The default image covers an empty URI, a failure and the loading state. The view is
        // cleared before each load, and images are decoded at a power-of-two sample size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(defaultImageId)
                .showImageOnFail(defaultImageId)
                .showImageOnLoading(defaultImageId)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .preProcessor(new BlurProcessor())
                .build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, imageView, options);
    }


    /**
     * Both sizes must be non-zero for the query to be appended. For example, ("a.jpg", 100, 200)
     * becomes "a.jpg?imageView2/1/w/100/h/200", while a 0 on either side returns the url
     * unchanged. The result also serves as the cache key.
     */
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
        new ScreenSizeFileTask(this, filePath, imageView).execute();
    }

    /**
     * Makes one request that does not follow redirects, then fetches the URL from the Location
     * header with HttpClient and decodes the body only on a 200 status. Any exception or other
     * status gives null, and both connections are closed in finally.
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

    public static void loadImages(final List<String> paths, final LoadImagesCallback callback) {
        // Each result goes into the slot at its index, so bitmaps keeps the order of paths and a
        // failed fetch leaves null in its slot. With an empty list no task is queued and the
        // callback never runs.
        final Bitmap[] bitmaps = new Bitmap[paths.size()];
        final AtomicInteger current = new AtomicInteger(0);
        for (int i = 0; i < paths.size(); i++) {
            ThreadPool.execute(new FetchBitmapTask(paths, i, bitmaps, current, callback));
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

    private static class LocalFileDecodeTask extends AsyncTask {
        LocalFileDecodeTask(DoraemonImageLoader loader, int width, int height, String path, ImageView imageView, String tagKey, DoraemonImageLoader.LoadImageCallback callback) {
            super();
            this.outer = loader;
            this.width = width;
            this.height = height;
            this.path = path;
            this.imageView = imageView;
            this.tagKey = tagKey;
            this.callback = callback;
        }


        protected Object doInBackground(Object[] params) {
            return this.decodeBitmap(params);
        }


        protected void onPostExecute(Object result) {
            this.showBitmap((Bitmap) result);
        }

        protected Bitmap decodeBitmap(Object[] params) {
            Bitmap bitmap;
            // Positive width and height decode a bounded bitmap; otherwise the file is decoded at
            // full size.
            if (this.width > 0 && this.height > 0) {
                bitmap = FileUtils.loadBitmap(this.path, this.width, this.height);
            } else {
                bitmap = FileUtils.decodeBitmap(this.path);
            }
            // The bitmap is cached under its key only if the view's tag still holds that key when
            // decoding ends.
            if(bitmap != null && ((String)this.imageView.getTag()).equals(this.tagKey)) {
                this.outer.memoryCache.putBitmap(this.tagKey, bitmap);
            }

            return bitmap;
        }


        protected void showBitmap(Bitmap bitmap) {
            if(bitmap != null) {
                // The drawable is set only if the view still wants this key, but the callback runs
                // for any non-null result. A null result sets nothing and skips the callback.
                if(((String)this.imageView.getTag()).equals(this.tagKey)) {
                    this.imageView.setImageDrawable(new BitmapDrawable(this.outer.context.getResources(), bitmap));
                }

                if(this.callback != null) {
                    this.callback.onImageLoaded();
                }
            }

        }

        final DoraemonImageLoader outer;
        final int width;
        final int height;
        final String path;
        final ImageView imageView;
        final String tagKey;
        final DoraemonImageLoader.LoadImageCallback callback;
    };

    private static class ThumbnailThenFullListener implements ImageLoader.ImageListener {
        ThumbnailThenFullListener(DoraemonImageLoader outerLoader, NetworkImageView view, String key, ImageLoader loader) {
            this.outer = outerLoader;
            this.view = view;
            this.key = key;
            this.loader = loader;
        }

        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            // A cached thumbnail is passed to the view together with the full URL. A missing
            // bitmap or an error falls back to loading the full URL alone.
            if(container.getBitmap() != null) {
                this.view.setImageUrlWithThumbnail(this.key, container.getBitmap(), this.loader);
            } else {
                this.view.setImageUrl(this.key, this.loader);
            }

        }

        public void onErrorResponse(VolleyError error) {
            this.view.setImageUrl(this.key, this.loader);
        }

        final DoraemonImageLoader outer;
        final NetworkImageView view;
        final String key;
        final ImageLoader loader;
    }

    private static class PlainImageListener implements ImageLoader.ImageListener {
        PlainImageListener(DoraemonImageLoader loader, int placeholderRes, ImageView view, DoraemonImageLoader.LoadImageCallback callback) {
            this.outer = loader;
            this.placeholderRes = placeholderRes;
            this.view = view;
            this.callback = callback;
        }

        public void onErrorResponse(VolleyError error) {
            // On error the placeholder, if one is given, is shown, and the callback still runs, so
            // callers are told even when loading fails.
            if(this.placeholderRes != 0) {
                this.view.setImageResource(this.placeholderRes);
            }

            if(this.callback != null) {
                this.callback.onImageLoaded();
            }

        }

        /**
         * Volley calls onResponse at once with a null bitmap when the image is not cached. The
         * placeholder therefore appears during loading, and the callback can run on that call as
         * well as on the final one.
         */
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            if(container.getBitmap() != null) {
                this.view.setImageBitmap(container.getBitmap());
            } else if(this.placeholderRes != 0) {
                this.view.setImageResource(this.placeholderRes);
            }

            if(this.callback != null) {
                this.callback.onImageLoaded();
            }

        }

        final DoraemonImageLoader outer;
        final int placeholderRes;
        final ImageView view;
        final DoraemonImageLoader.LoadImageCallback callback;
    }

    /**
     * Used as a preProcessor, so Universal Image Loader blurs the bitmap before caching it in
     * memory, and the memory cache holds the blurred version. The 25 is passed through to
     * ImageBlurUtils.blur unchanged.
     */
    private static final class BlurProcessor implements BitmapProcessor {
        @Override
        public Bitmap process(Bitmap bitmap) {
            return ImageBlurUtils.blur(bitmap, 25);
        }
    }

    private static class ScreenSizeFileTask extends AsyncTask {
        ScreenSizeFileTask(DoraemonImageLoader loader, String path, ImageView imageView) {
            super();
            this.outer = loader;
            this.path = path;
            this.imageView = imageView;
        }

        protected Object doInBackground(Object[] params) {
            return this.decodeFile(params);
        }


        protected void onPostExecute(Object result) {
            this.showBitmap((Bitmap) result);
        }

        protected Bitmap decodeFile(Object[] params) {
            File file = new File(this.path);
            // Only regular files are decoded, bounded by the screen width and height. Anything
            // else gives null, and the view is left as it was.
            return file.isFile()?FileUtils.loadBitmap(this.path, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight()):null;
        }

        protected void showBitmap(Bitmap bitmap) {
            if(bitmap != null) {
                this.imageView.setImageBitmap(bitmap);
            }

        }

        final DoraemonImageLoader outer;
        final String path;
        final ImageView imageView;
    }

    private static final class FetchBitmapTask implements Runnable {
        FetchBitmapTask(List paths, int index, Bitmap[] bitmaps, AtomicInteger current, DoraemonImageLoader.LoadImagesCallback callback) {
            this.paths = paths;
            this.index = index;
            this.bitmaps = bitmaps;
            this.current = current;
            this.callback = callback;

        }

        public void run() {
            Bitmap bitmap = DoraemonImageLoader.fetchBitmap((String)this.paths.get(this.index));
            this.bitmaps[this.index] = bitmap;
            // incrementAndGet is atomic, so exactly one task, the last to finish, sees the count
            // reach paths.size() and posts the results to the main thread.
            if(this.current.incrementAndGet() == this.paths.size()) {
                (new Handler(Looper.getMainLooper())).post(new ImagesLoadedNotifier(this));
            }

        }

        final List paths;
        final int index;
        final Bitmap[] bitmaps;
        final AtomicInteger current;
        final DoraemonImageLoader.LoadImagesCallback callback;

        private static class ImagesLoadedNotifier implements Runnable {
            ImagesLoadedNotifier(FetchBitmapTask task) {
                this.outer = task;

            }

            /**
             * Runs on the main looper and hands over the whole array in path order.
             */
            public void run() {
                this.outer.callback.onImagesLoaded(this.outer.bitmaps);
            }

            final FetchBitmapTask outer;
        }
    }
}
