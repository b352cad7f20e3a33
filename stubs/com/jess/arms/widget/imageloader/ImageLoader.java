/** Stand-in for MVPArms (com.jess.arms), which no registry serves: loads pictures into views with Glide. */
package com.jess.arms.widget.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jess.arms.widget.imageloader.glide.GlideImageConfig;

import javax.inject.Singleton;

@Singleton
public class ImageLoader {

    public void loadImage(Context context, GlideImageConfig config) {
        Object model = config.getFile() != null ? config.getFile()
                : config.getBytes() != null ? config.getBytes() : (Object) config.getResources();
        // 本地图片可能被重新拍摄覆盖，不做磁盘缓存
        Glide.with(context).load(model).diskCacheStrategy(DiskCacheStrategy.NONE).into(config.getImageView());
    }
}
