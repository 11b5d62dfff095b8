/*
 * Sets up the Universal Image Loader singleton for the whole app. init returns at once if the
 * loader is already initialised. Otherwise it picks a cache directory, builds default display
 * options and a configuration with an unlimited disk cache and a weak memory cache, and hands that
 * configuration to the loader. Any exception is logged and swallowed, so a failed set-up leaves
 * the loader uninitialised without stopping the caller.
 */
package com.welnelin.cubamessengerapp.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

import app.media.AppLogger;
import app.media.CacheFileNameGenerator;

/**
 * Sets up the image loader's caches once for the app (as CustomGalleryActivity does for itself).
 */
public class CacheInitializer {

    private static final String logTag = "CMAPP_" + CacheInitializer.class.getSimpleName();

    /**
     * Only the first successful call has any effect, because of the isInited check. The loader
     * singleton is process-wide state, so whichever caller initialises it first decides the
     * configuration for everyone.
     */
    public static void init(Context context) {
        try {
            if (ImageLoader.getInstance().isInited()) {
                return;
            }
            // getExternalCacheDir returns null when external storage is unavailable; the internal
            // cache directory is used then.
            File externalCacheDir = context.getExternalCacheDir();
            File cacheDir = externalCacheDir != null ? new File(externalCacheDir.getAbsolutePath())
                    : context.getCacheDir();
            // By default images are cached both in memory and on disk, decoded as RGB_565 (2 bytes
            // per pixel rather than 4 for ARGB_8888), scaled exactly to the target size, and
            // rotated according to their EXIF data.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Disk cache files are named by CacheFileNameGenerator. Images kept in memory and on
            // disk are capped at 200 by 200 pixels. The weak memory cache lets the garbage
            // collector reclaim bitmaps under memory pressure.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(displayOptions)
                    .diskCache(new UnlimitedDiskCache(cacheDir, null, new CacheFileNameGenerator()))
                    .memoryCacheExtraOptions(200, 200)
                    .diskCacheExtraOptions(200, 200, null)
                    .memoryCache(new WeakMemoryCache())
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }
}
