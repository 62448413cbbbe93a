/*
 * Collects dialog settings through chained setters, each storing one public field and returning
 * the same builder; TxBaseDialogFragment reads these fields once in onCreateDialog to configure
 * the dialog and its window.
 */
package com.nortatra.xidi.base.dialog;

public class TxBaseDialogBuilder {

    public int mGravity;//对齐方式
    /**
     * The fragment reads -1 as keep the layout's own size, 0 as the full screen dimension and any
     * other value as a percentage of it, so the default 0 fills the screen; mHeight follows the
     * same rule.
     */
    public int mWidth=0;//宽度
    public int mHeight=0;//高度
    public boolean mOutCancel=true;//外部是否可以点击取消
    public boolean mCanCancel=true;//是否可以取消
    public boolean mKeyIntercept=false;//是否拦截按键
    public int mStyleId=0;//样式

    public TxBaseDialogBuilder()
    {

    }

    public TxBaseDialogBuilder setGravity(int gravity) {
        this.mGravity = gravity;
        return this;
    }

    public TxBaseDialogBuilder setWidth(int width) {
        this.mWidth = width;
        return this;
    }

    public TxBaseDialogBuilder setHeight(int height) {
        this.mHeight = height;
        return this;
    }

    public TxBaseDialogBuilder setOutCancel(boolean outCancel) {
        this.mOutCancel = outCancel;
        return this;
    }

    public TxBaseDialogBuilder setCanCancel(boolean canCancel) {
        this.mCanCancel = canCancel;
        return this;
    }

    public TxBaseDialogBuilder setKeyIntercept(boolean keyIntercept) {
        this.mKeyIntercept = keyIntercept;
        return this;
    }

    public TxBaseDialogBuilder setStyleId(int styleId) {
        this.mStyleId = styleId;
        return this;
    }

}
