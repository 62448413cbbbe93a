/*
 * Builds the holders for a text-only banner. Each holder is a full-size LinearLayout that centres
 * one white, single-line, 14sp QMUISpanTouchFixTextView. Subclasses supply onBindView to fill that
 * text view from each data item.
 */
package com.nortatra.xidi.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public abstract class HpBannerTextAdapter<T> extends BannerAdapter<T, HpBannerTextHolder> {
    public HpBannerTextAdapter(List<T> datas) {
        super(datas);
    }

    @Override
    public HpBannerTextHolder onCreateHolder(ViewGroup parent, int viewType) {
        QMUISpanTouchFixTextView textView = new QMUISpanTouchFixTextView(parent.getContext());
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setSingleLine(true);
        textView.setTextColor(Color.WHITE);
        // The text view must stay the layout's first and only child, because HpBannerTextHolder
        // finds it with getChildAt(0).
        linearLayout.addView(textView);
        return new HpBannerTextHolder(linearLayout);
    }
}
