/*
 * Glide disk cache factory that keeps images in a named subfolder of the app cache directory, 250
 * × 1024 × 1024 bytes (262,144,000) by default.
 */
package welderex.hub;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class ImageDiskCache extends DiskLruCacheFactory {

    public ImageDiskCache(final Context context) {
        this(context, "image_manager_disk_cache", 250 * 1024 * 1024);
    }

    public ImageDiskCache(final Context context, final String cacheName, long maxSize) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override 
            public File getCacheDirectory() {
                // The folder is resolved each time Glide asks for it, not at construction. A null
                // cache directory yields null, and a null name uses the cache directory itself.
                File cacheDir = context.getCacheDir();
                if (cacheDir != null) {
                    if (cacheName != null) {
                        return new File(cacheDir, cacheName);
                    }
                    return cacheDir;
                }
                return null;
            }
        }, maxSize);
    }
    
}
