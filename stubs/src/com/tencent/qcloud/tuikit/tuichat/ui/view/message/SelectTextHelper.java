// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.ui.view.message.SelectTextHelper: only the status bar height the app reads.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.res.Resources;

public class SelectTextHelper {
    private SelectTextHelper() {
    }

    /** The system's status bar height in px (0 if the system names none). */
    public static int getStatusHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
