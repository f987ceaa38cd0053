/*
 * Sets up the shared Universal Image Loader once at process start, before any activity can ask for
 * an image. The setup covers a loading placeholder, memory and disk caching, exact scaling, five
 * worker threads and an LRU memory cache.
 */
package com.km.camera3d;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        DisplayImageOptions.Builder defaultOptions = new DisplayImageOptions.Builder();
        defaultOptions.showImageOnLoading(R.drawable.ic_loader_01);
        defaultOptions.cacheInMemory(true);
        defaultOptions.cacheOnDisk(true);
        defaultOptions.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions options = defaultOptions.build();
        ImageLoader instance = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.threadPoolSize(5);
        // Workers run one step below normal priority, at 4.
        builder.threadPriority(Thread.NORM_PRIORITY - 1);
        // Keeps only one decoded size of each image URI in memory.
        builder.denyCacheImageMultipleSizesInMemory();
        builder.memoryCache(new WeakMemoryCache());
        // 10 * 1024 * 1024 is 10,485,760 bytes.
        builder.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        builder.defaultDisplayImageOptions(options);
        // init must run before the first ImageLoader display call, which running it here in
        // Application.onCreate ensures.
        instance.init(builder.build());

    }
}
