/*
 * Linear layout manager whose vertical scrolling can be switched off at runtime through a flag.
 */
package com.nortatra.xidi.base.adapter;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 可开关竖向滑动的 LinearLayoutManager; 调用方也可匿名子类化覆写 canScrollVertically()
 */
public class TxLinearLayoutManager extends LinearLayoutManager {

    /**
     * 是否允许竖向滑动, 默认允许
     */
    private boolean canVerticalScroll = true;

    public TxLinearLayoutManager(@Nullable Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * 设置是否允许竖向滑动
     */
    public void setCanVerticalScroll(boolean canVerticalScroll) {
        this.canVerticalScroll = canVerticalScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold: a horizontal manager never scrolls vertically, even with the flag true,
        // and a false flag blocks vertical scrolling whatever the orientation.
        return canVerticalScroll && super.canScrollVertically();
    }
}
