/*
 * Base for dialog fragments. Each one inflates layoutId(), then runs createVM, initView and
 * initData in that order once the view exists, and styles the dialog window in onStart. Subclasses
 * supply the layout and setup hooks and may override gravity, width and height. The callback
 * setters are narrowed to return this type, so they can be chained before show.
 */
package com.nortatra.xidi.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.nortatra.xidi.widget.NoLeakDialogFragment

abstract class BaseDialogFragment : NoLeakDialogFragment() {

    /**
     * Set in onAttach; reading it earlier throws because it is lateinit.
     */
    protected lateinit var mContext: Context

    /**
     * Read in onStart, so a value set any time before the dialog starts takes effect.
     */
    var mCanceledOnTouchOutside = true

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    open fun createVM() {}

    open fun getGravity(): Int = Gravity.CENTER

    open fun getWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    open fun getHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun isCancelable(): Boolean = true

    override fun setCustomCallback(callback: CustomCallback?): BaseDialogFragment {
        super.setCustomCallback(callback)
        return this
    }

    override fun setDismissCallback(callback: DismissCallback?): BaseDialogFragment {
        super.setDismissCallback(callback)
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies isCancelable(), which is true here unless a subclass overrides it.
        setCancelable(isCancelable())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createVM()
        initView()
        initData()
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
        dialog?.window?.let {
            // A transparent window background lets the inflated layout draw its own background and
            // shape.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(getGravity())
            // With the defaults the window is full width and as tall as its content.
            it.setLayout(getWidth(), getHeight())
        }
    }
}
