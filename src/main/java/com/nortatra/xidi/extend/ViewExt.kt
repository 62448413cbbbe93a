/*
 * Provides view helpers: click debouncing, visibility shortcuts and a standard empty-state view.
 * Every debounced listener reads and writes the one top-level lastClickTime, so a tap on any view
 * blocks taps on all others for the interval.
 */
package com.nortatra.xidi.extend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nortatra.xidi.R

/**
 * 一些view的拓展方法，防止重复点击等
 */

var lastClickTime:Long = 0L

/**
 * 点击防重
 * @param interval 防重间隔，默认500ms
 * @param onClick 点击回调
 */
fun setOnclickNoRepeat(vararg views: View?, interval: Long = 500L, onClick: (View) -> Unit) {
    // Null entries are skipped; each other view gets its own listener, but all of them share the
    // same timer.
    views.forEach {
        it?.clickNoRepeat(interval){
            onClick.invoke(it)
        }
    }
}

fun View.clickNoRepeat(interval: Long = 500L, action: (View) -> Unit) {
    setOnClickListener {
        // 所有view共用同一个上次点击时间
        val currentTimeMillis = System.currentTimeMillis()
        // The zero check lets the very first click through, whatever the interval.
        if (lastClickTime != 0L && (currentTimeMillis - lastClickTime < interval)) {
            return@setOnClickListener
        }
        lastClickTime = currentTimeMillis
        action(it)
    }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible(){
    visibility = View.INVISIBLE
}

/**
 * attachToRoot is false, so root only supplies layout params, and the caller must add the returned
 * view itself.
 */
fun commonEmptyView(context: Context, root: ViewGroup?, emptyDes: String = "空空如也", emptyRes: Int = R.drawable.empty_img_nor): View {
    val view = LayoutInflater.from(context).inflate(R.layout.common_empty_view, root, false)
    view.findViewById<ImageView>(R.id.empty_bg).setImageResource(emptyRes)
    view.findViewById<TextView>(R.id.empty_des_tv).text = emptyDes
    return view
}

@JvmName("goneOf")
fun gone(view: View) = view.gone()

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

/**
 * onClick must be named because it follows a vararg, and interval keeps its 500 ms default.
 */
@JvmName("setOnclickNoRepeatOf")
fun Array<out View?>.setOnclickNoRepeat(onClick: (View) -> Unit) = setOnclickNoRepeat(*this, onClick = onClick)

/**
 * Uses the default empty image, since no emptyRes can be passed here.
 */
@JvmName("commonEmptyViewOf")
fun Context.commonEmptyView(root: ViewGroup?, emptyDes: String = "空空如也") = commonEmptyView(this, root, emptyDes)
