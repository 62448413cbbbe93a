// Stand-in for TUIKit's com.tencent.qcloud.tuicore.util.ScreenUtil: screen size and dp conversion from display metrics.
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.tencent.qcloud.tuicore.TUICore;

public class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Uses the kit's app context when TUICore has one, else the system resources. */
    public static int dip2px(float dpValue) {
        DisplayMetrics metrics;
        try {
            metrics = TUICore.getAppContext().getResources().getDisplayMetrics();
        } catch (IllegalStateException notInitialised) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        return (int) (dpValue * metrics.density + 0.5f);
    }
}
