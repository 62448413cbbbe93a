package com.nortatra.xidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.noober.background.view.BLLinearLayout;

public class AddViewLinearLayout extends BLLinearLayout {
    public AddViewLinearLayout(Context context) {
        super(context);
    }

    public AddViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddViewLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Appends the child at the end (index -1). When preventRequestLayout is true, adding it
     * requests no new layout.
     */
    public void setView(View child, LinearLayout.LayoutParams params,boolean preventRequestLayout) {
        addViewInLayout(child, -1, params, preventRequestLayout);

    }


}
