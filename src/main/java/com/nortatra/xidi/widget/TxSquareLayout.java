/*
 * Relative layout that always measures square by setting its height to the width the parent
 * offers, whatever height was offered.
 */
package com.nortatra.xidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TxSquareLayout extends RelativeLayout {
    public TxSquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TxSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TxSquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a zero minimum, an UNSPECIFIED width yields 0, and the layout then measures 0 by 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childwidthSize = getMeasuredWidth();
        int childheightSize = getMeasuredHeight();
        //获取一个宽和高的测量规则
        childheightSize = childwidthSize;
        // For example, offered 320 wide by 500 tall measures 320 by 320.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childheightSize, MeasureSpec.EXACTLY);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childwidthSize, MeasureSpec.EXACTLY);


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
