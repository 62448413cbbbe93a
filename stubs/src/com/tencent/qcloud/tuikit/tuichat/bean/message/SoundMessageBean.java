// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class SoundMessageBean extends TUIMessageBean {
    public SoundMessageBean(V2TIMMessage v2TIMMessage) {
        super(v2TIMMessage);
    }

    public String getPath() {
        return getV2TIMMessage().getSoundElem().getPath();
    }

    /** Seconds. */
    public int getDuration() {
        return getV2TIMMessage().getSoundElem().getDuration();
    }

    @Override
    public String getExtra() {
        return "[语音] " + getDuration() + "\"";
    }
}
