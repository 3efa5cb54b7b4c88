/*
 * Sets up Fresco's image pipeline once, with a main disk cache sized in megabytes. It also loads
 * image URLs into SimpleDraweeViews; Fresco has to be initialized before any drawee view loads.
 */
package com.dream.lib.helper;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco 初始化与加载
 */
public class FrescoHelper {

    /**
     * 初始化 Fresco，磁盘缓存上限 cacheSizeMb MB。Later calls do nothing.
     */
    public static synchronized void init(Context context, int cacheSizeMb) {
        // Makes repeated init calls harmless: the first call's cache size stays in effect.
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        // The byte size is computed in long, so 100 MB gives 100 * 1024 * 1024 = 104857600, and
        // large megabyte values cannot overflow int.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setMaxCacheSize(cacheSizeMb * 1024L * 1024L)
                .build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
        Fresco.initialize(context, config);
    }

    /**
     * 加载网络图片
     */
    public static void loadUrl(String url, SimpleDraweeView view) {
        view.setImageURI(url);
    }
}
