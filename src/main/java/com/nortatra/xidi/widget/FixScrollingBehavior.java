/*
 * Extends the app bar scrolling-view behavior. Whenever the app bar moves, it sets the scrolling
 * child's bottom padding to the bar's total scroll range plus its top, and requests a relayout
 * only when that padding changes.
 */
package com.nortatra.xidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 如果AppBar是展开的，那么scrollable view的底部会加出一块空间
 */

public class FixScrollingBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixScrollingBehavior() {
        super();
    }

    public FixScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AppBarLayout appBarLayout;

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        // Keeps the first dependency seen; later changes reuse it.
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean scrollChanged = super.onDependentViewChanged(parent, child, dependency);

        int newBottomPadding = calculateBottomPadding(appBarLayout);
        boolean paddingChanged = newBottomPadding != child.getPaddingBottom();
        if (paddingChanged) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), newBottomPadding);
            child.requestLayout();
        }
        // True if either the base offset or the padding moved.
        return paddingChanged || scrollChanged;
    }

    /**
     * 计算scrollable view的padding
     */
    private int calculateBottomPadding(AppBarLayout dependency) {
        // For example, range 200 and top -50 gives padding 150.
        return dependency.getTotalScrollRange() + dependency.getTop();
    }
}
