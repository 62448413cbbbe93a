/*
 * Numeric EditText capped at four characters that reports every text change to a single listener,
 * and a completion once the fourth character is in.
 */
package com.nortatra.xidi.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText

/**
 * 验证码输入框: 输满 [codeLength] 位时回调 onComplete
 */
class VerificationCodeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    interface OnCodeFinishListener {
        fun onComplete(view: View?, content: String?)
        fun onTextChange(view: View?, content: String?)
    }

    private val codeLength = 4
    private var listener: OnCodeFinishListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The filter keeps content at most 4 long, so the length check below fires only at exactly
        // 4.
        filters = arrayOf(InputFilter.LengthFilter(codeLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Example: typing 1, 2, 3, 4 sends onTextChange four times and onComplete once
                // with "1234"; setting a four-digit text also completes.
                val content = s?.toString() ?: ""
                listener?.onTextChange(this@VerificationCodeView, content)
                if (content.length == codeLength) {
                    listener?.onComplete(this@VerificationCodeView, content)
                }
            }
        })
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    fun setOnCodeFinishListener(listener: OnCodeFinishListener) {
        this.listener = listener
    }

    fun removeCodeFinishListener() {
        listener = null
    }

    /**
     * Clearing triggers onTextChange with an empty string.
     */
    fun setEmpty() {
        setText("")
    }
}
