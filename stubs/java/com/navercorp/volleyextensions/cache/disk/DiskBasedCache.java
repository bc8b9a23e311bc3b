/* Stand-in for volley-extensions' disk cache: hands on to Volley's own
 * com.android.volley.toolbox.DiskBasedCache. */
package com.navercorp.volleyextensions.cache.disk;

import java.io.File;

public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache {

    /**
     * @param rootDirectory the folder of the cache files
     * @param maxCacheSizeInBytes the most the cache keeps before it drops the oldest entries
     */
    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }
}
