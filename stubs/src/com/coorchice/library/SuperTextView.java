// Stand-in for SuperTextView (com.coorchice.library): a TextView whose setSolid(int) fills its background with a colour.
package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    private int solid;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fills the background with {@code color}; a shape background keeps its shape and corners. */
    public SuperTextView setSolid(int color) {
        solid = color;
        Drawable bg = getBackground();
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg.mutate()).setColor(color);
            invalidate();
        } else {
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(color);
            setBackground(fill);
        }
        return this;
    }

    public int getSolid() {
        return solid;
    }
}
