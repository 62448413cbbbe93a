// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener.
package com.tencent.qcloud.tuikit.tuichat.interfaces;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public abstract class C2CChatEventListener {
    /** A one-to-one message arrived for the logged-in user. */
    public void onRecvNewMessage(TUIMessageBean message) {
    }
}
