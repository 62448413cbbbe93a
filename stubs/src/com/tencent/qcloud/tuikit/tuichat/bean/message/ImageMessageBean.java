// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class ImageMessageBean extends TUIMessageBean {
    public ImageMessageBean(V2TIMMessage v2TIMMessage) {
        super(v2TIMMessage);
    }

    public String getPath() {
        return getV2TIMMessage().getImageElem().getPath();
    }

    @Override
    public String getExtra() {
        return "[图片]";
    }
}
