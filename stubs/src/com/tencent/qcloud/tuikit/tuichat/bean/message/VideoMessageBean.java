// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean (type only: the IM stand-in has no video messages).
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class VideoMessageBean extends TUIMessageBean {
    public VideoMessageBean(V2TIMMessage v2TIMMessage) {
        super(v2TIMMessage);
    }
}
