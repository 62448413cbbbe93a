// Stand-in for TUIKit's com.tencent.qcloud.tuicore.util.ToastUtil: a short Toast from the kit's app context, on the main thread.
package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tuicore.TUICore;

public class ToastUtil {
    private ToastUtil() {
    }

    public static void toastShortMessage(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(TUICore.getAppContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> toastShortMessage(message));
        }
    }
}
