/*
 * TextView that turns every occurrence of configured strings into clickable, colored,
 * non-underlined spans and reports the clicked match. Matching happens inside setText, so modes
 * added later apply only to text set afterwards.
 */
package com.nortatra.xidi.widget.autolink

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** 可点击文字的匹配方式 */
sealed class Mode

/** 自定义匹配: 文本中出现的这些字符串都可点击 */
class MODE_CUSTOM(vararg val texts: String) : Mode()

/**
 * 把文本中匹配 [Mode] 的部分变成可点击的链接
 */
class AutoLinkTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val modes = ArrayList<Mode>()
    private var customModeColor = Color.BLUE
    private var onAutoLinkClick: ((AutoLinkItem) -> Unit)? = null

    init {
        // LinkMovementMethod routes touches to the ClickableSpans; without it taps on the links do
        // nothing.
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Text already shown is not re-scanned.
     */
    fun addAutoLinkMode(vararg modes: Mode) {
        this.modes.addAll(modes)
    }

    fun setCustomModeColor(color: Int) {
        customModeColor = color
    }

    fun onAutoLinkClick(body: (AutoLinkItem) -> Unit) {
        onAutoLinkClick = body
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // 构造函数中 modes 尚未初始化
        if (text == null || modes == null || modes.isEmpty()) return super.setText(text, type)
        val spannable = SpannableString(text)
        modes.forEach { mode ->
            if (mode is MODE_CUSTOM) mode.texts.forEach { target ->
                var start = text.indexOf(target)
                // The search resumes after each match's end, so matches never overlap: "aaaa" with
                // target "aa" yields 0–2 and 2–4.
                while (start >= 0) {
                    val item = AutoLinkItem(start, start + target.length, target, target, mode)
                    spannable.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onAutoLinkClick?.invoke(item)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // The color is read at draw time, so setCustomModeColor takes effect
                            // on the next redraw.
                            ds.color = customModeColor
                            ds.isUnderlineText = false
                        }
                    }, item.startPoint, item.endPoint, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
                    start = text.indexOf(target, start + target.length)
                }
            }
        }
        // The SPANNABLE buffer type keeps the spans attached.
        super.setText(spannable, BufferType.SPANNABLE)
    }
}
