/*
 * Callbacks for moderation actions with empty defaults, so subclasses override only the ones they
 * need.
 */
package com.nortatra.xidi.callback;

public abstract class ManageCallback {

    /**
     * 警告操作
     */
    public void onWg() {}

    /**
     * 封号操作
     */
    public void onFh(){};
    /**
     * 处理
     */
    public void onSuccess(){};
}
