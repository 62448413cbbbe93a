/*
 * Base fragment that inflates layoutId(), then runs createVM, initView, onViewClick and initData
 * in that order. It reports visibility by combining resume and pause with hide and show. onVisible
 * fires only when the fragment is resumed and not hidden; onInvisible fires when either condition
 * stops holding.
 */
package com.nortatra.xidi.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun onViewClick()

    open fun createVM() {}

    /**
     * 页面可见(resume 且未隐藏)
     */
    open fun onVisible() {}

    /**
     * 页面不可见(pause 或被隐藏)
     */
    open fun onInvisible() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // createVM runs first so mViewModel exists in initView, click setup and initData
        createVM()
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        onViewClick()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment stays silent on resume; onHiddenChanged reports it later, when it is
        // shown.
        if (!isHidden) onVisible()
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) onInvisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide and show changes while paused are not reported, because onResume or onPause already
        // covers that state.
        if (!isResumed) return
        if (hidden) onInvisible() else onVisible()
    }
}
