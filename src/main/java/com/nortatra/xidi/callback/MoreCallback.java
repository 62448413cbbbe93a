/*
 * Callbacks for a user's more-actions menu; each has an empty default, so subclasses override only
 * what they handle.
 */
package com.nortatra.xidi.callback;

public abstract class MoreCallback {

    /**
     * 举报用户
     */
    public void onReport() {}

    /**
     * 开启或者屏蔽权限
     */
    public void onHandle() {}
    /**
     * 去聊天
     */
    public void onChat(){};

    /**
     * 加入或解除黑名单
     */
    public void onBlackList(){};
}
