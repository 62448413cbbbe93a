/*
 * Horizontal image strip: each assignment to images builds a fresh adapter and a horizontal linear
 * layout manager, and every Int the adapter reports is passed on to onImageClick.
 */
package com.nortatra.xidi.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ImagesRecyclerView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : RecyclerView(context, attributeSet) {
    var onImageClick: ((Int) -> Unit)? = null

    var images: List<Any> = listOf()
        set(value) {
            field = value
            val manager = LinearLayoutManager(context).apply {
                orientation = HORIZONTAL
            }
            // onImageClick is read when the callback runs, so a listener set after images still
            // receives clicks.
            adapter = ImageRecyclerViewAdapter(value) { onImageClick?.invoke(it) }
            layoutManager = manager
        }

}
