/*
 * RecyclerView that keeps the given width but replaces the parent's height limit with a very large
 * AT_MOST bound.
 */
package com.nortatra.xidi.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class TxMeaRecyclerView extends RecyclerView {
    public TxMeaRecyclerView(@NonNull Context context) {
        super(context);
    }

    public TxMeaRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TxMeaRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // measure with the largest possible height so every item is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, whose top two bits hold the
        // mode; AT_MOST lets content height decide below that cap.
        super.onMeasure(widthSpec, expandSpec);
    }
}
