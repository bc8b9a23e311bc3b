package com.lorrarex.doraemon.api;

import com.navercorp.volleyextensions.cache.disk.DiskBasedCache;

import java.io.File;

/**
 * The app's disk cache, shared by the image loader and the request queue.
 */
public class DoraemonDiskBasedCache extends DiskBasedCache {

    public DoraemonDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }
}
