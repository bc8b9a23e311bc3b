/*
 * Holds the app's single Volley request queue in a static field. init must run before
 * getRequestQueue, which otherwise throws IllegalStateException. Each init call replaces the queue
 * with a newly started one. The queue uses DoraemonImageLoader's disk cache and picks its HTTP
 * stack by platform version.
 */
package com.lorrarex.doraemon.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;

public class RequestManager {

    private static RequestQueue requestQueue;

    public static void init(Context context) {
        requestQueue = createRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }

    private static RequestQueue createRequestQueue(Context context) {
        // Fallback user agent, kept when the package lookup fails.
        String useragent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // For example, a package at versionCode 12 gives "<packageName>/12". This agent is
            // used only in the HttpClientStack branch.
            useragent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default user agent
        }

        HttpStack stack = null;
        if (stack == null) {
            // API 9 and later use HttpURLConnection through HurlStack; older versions use
            // AndroidHttpClient.
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(useragent));
            }
        }
        Network network = new BasicNetwork(stack);
        // The response cache is the image loader's disk cache, so API responses and images share
        // it. The 6 is the number of network dispatcher threads.
        RequestQueue queue = new RequestQueue(DoraemonImageLoader.getInstance().getDiskCache(), network, 6);
        // Starting the queue launches its cache and network dispatchers; requests do not run until
        // this is done.
        queue.start();
        return queue;
    }
}
