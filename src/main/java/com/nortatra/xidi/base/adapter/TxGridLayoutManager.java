/*
 * Grid layout manager that only forwards context and span count to GridLayoutManager, which lays
 * out vertically by default.
 */
package com.nortatra.xidi.base.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 竖向网格 LayoutManager; 调用方可匿名子类化覆写 canScrollVertically() 禁止自身滑动
 */
public class TxGridLayoutManager extends GridLayoutManager {

    public TxGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
