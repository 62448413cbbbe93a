/*
 * Reads a float ratio from the RelativeLayoutHeight styleable in both constructors, default 1, and
 * applies it in onMeasure. It passes exact specs to the base class so children are laid out inside
 * the derived box.
 */
package com.nortatra.xidi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.nortatra.xidi.R;
import com.noober.background.view.BLRelativeLayout;

public class TxRelativeLayout extends BLRelativeLayout {
    /**
     * Both constructors take attributes, so each instance reads its ratio from XML.
     */
    private float layoutpec = 1;

    public TxRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutHeight);
        layoutpec = typedArray.getFloat(0, 1);

        typedArray.recycle();
    }

    public TxRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutHeight);
        layoutpec = typedArray.getFloat(0, 1);
        typedArray.recycle();

    }


    /**
     * 高度为宽度乘以layoutpec；layoutpec为-1时，宽高都取较短的一边
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the offered sizes; an UNSPECIFIED spec counts as 0 here.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childwidthSize = getMeasuredWidth();
        int childheightSize = getMeasuredHeight();
        // Exact float compare, so only a value of exactly -1 selects the square mode.
        if (-1f == layoutpec) {
            // For example, offered 400 wide by 600 tall gives 400 by 400, and 500 by 300 gives 300
            // by 300; equal sides take the else branch with the same result.
            if (childheightSize > childwidthSize) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(childwidthSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(childwidthSize, MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(childheightSize, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(childheightSize, MeasureSpec.EXACTLY);
            }
        } else {
            //获取一个宽和高的测量规则
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childwidthSize, MeasureSpec.EXACTLY);
            // For example, width 360 and ratio 0.5 gives height 180; the offered height plays no
            // part.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childwidthSize * layoutpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
