/*
 * TextView that switches to the shared asset font on construction, after any of its three
 * constructors, keeping the XML bold or italic style; with no font asset it keeps the default.
 */
package com.nortatra.xidi.widget.alittfview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 使用阿里字体的 TextView
 */
class AliTtfTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        AliTtfTypeface.apply(this)
    }
}
