/*
 * ImageWatcher loader backed by Glide and bound to the target view's lifecycle, adding an error
 * drawable only when errorRes is non-zero.
 */
package com.nortatra.xidi.widget.imagewatchor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * 用 Glide 加载 ImageWatcher 的图片
 */
public class GlideSimpleLoader implements ImageWatcher.Loader {

    @Override
    public void load(Context context, Object source, ImageView target, int errorRes) {
        RequestBuilder<Drawable> request = Glide.with(target).load(source);
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        request.into(target);
    }
}
