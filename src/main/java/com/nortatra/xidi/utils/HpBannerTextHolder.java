/*
 * Holds one text-banner item, keeping the text view that HpBannerTextAdapter placed as child 0 of
 * its LinearLayout.
 */
package com.nortatra.xidi.utils;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

public class HpBannerTextHolder extends RecyclerView.ViewHolder {
    public QMUISpanTouchFixTextView textView;

    public HpBannerTextHolder(View view) {
        super(view);
        textView = (QMUISpanTouchFixTextView) ((LinearLayout) view).getChildAt(0);
    }
}
