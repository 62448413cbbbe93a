/*
 * Relative layout that keeps the height it is offered and forces its width to that height times a
 * ratio read from the RelativeLayoutHeight styleable, default 1.
 */
package com.nortatra.xidi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nortatra.xidi.R;

public class TxRelativeHeightLayout extends RelativeLayout {

    /**
     * Width-to-height ratio; stays 1 with the one-argument constructor, which reads no attributes.
     */
    private float layoutpec = 1;
    public TxRelativeHeightLayout(Context context) {
        super(context);
    }

    public TxRelativeHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutHeight);
        // Reads the styleable's first attribute as a float, falling back to 1 when unset.
        layoutpec = typedArray.getFloat(0, 1);

        typedArray.recycle();
    }

    public TxRelativeHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutHeight);
        layoutpec = typedArray.getFloat(0, 1);
        typedArray.recycle();
    }

    public TxRelativeHeightLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutHeight);
        layoutpec = typedArray.getFloat(0, 1);

        typedArray.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a zero minimum, getDefaultSize yields the spec size for AT_MOST and EXACTLY and 0
        // for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childwidthSize = getMeasuredWidth();
        int childheightSize = getMeasuredHeight();

        //获取一个宽和高的测量规则
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childheightSize, MeasureSpec.EXACTLY);
        // For example, height 300 and ratio 1.5 gives exact width 450; the int cast truncates any
        // fraction.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childheightSize * layoutpec), MeasureSpec.EXACTLY);


        // The base class then measures children and itself against these exact specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
