/*
 * Text view with shortcuts that set compound drawables by resource id at their intrinsic size.
 * Every call passes all four sides, so setting one side clears the others.
 */
package com.nortatra.xidi.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TxSkinTextView extends AppCompatTextView {
    public TxSkinTextView(Context context) {
        super(context);
    }

    public TxSkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TxSkinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A resource id of 0 leaves that side empty.
     */
    public void setLeftDrawable(int drawableRes) {
        setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setRightDrawable(int drawableRes) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    public void setLeftAndRightDrawable(int drawableResLeft, int drawableResRight) {
        setCompoundDrawablesWithIntrinsicBounds(drawableResLeft, 0, drawableResRight, 0);
    }

    public void setTopDrawable(int drawableRes) {
        setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    public void setBottomDrawable(int drawableRes) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawableRes);
    }

    /**
     * colorId goes to setTextColor(int), which reads it as a packed ARGB color, not a resource id.
     */
    public void changeState(int drawableRes, int colorId) {
        setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        setTextColor(colorId);
    }


}
