/*
 * Renders a View into a new ARGB_8888 bitmap at a given scale, first measuring and laying out a
 * view that has no size yet.
 */
package com.nortatra.xidi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 文件与图片工具
 */
public class TxFileUtils {

    /**
     * 把 View 当前的显示内容画成 Bitmap，scale 为缩放比例（1.0 为原尺寸）；
     * 还没布局过的 View 先按内容大小测量布局
     */
    public static Bitmap createBitmapFromView(View view, float scale) {
        // UNSPECIFIED lets an unlaid view measure to its content; layout at the origin then gives
        // it that size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Example: a 300x120 view at scale 0.5 yields 150x60; the floor of 1 keeps createBitmap
        // from getting zero.
        int width = Math.max(1, Math.round(view.getWidth() * scale));
        int height = Math.max(1, Math.round(view.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }
}
