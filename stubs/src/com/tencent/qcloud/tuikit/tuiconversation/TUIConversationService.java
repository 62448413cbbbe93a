// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService: gives the kit's app context (TUICore's).
package com.tencent.qcloud.tuikit.tuiconversation;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUICore;

public class TUIConversationService {
    private TUIConversationService() {
    }

    /** The context given to TUICore.init / TUILogin.init. */
    public static Context getAppContext() {
        return TUICore.getAppContext();
    }
}
