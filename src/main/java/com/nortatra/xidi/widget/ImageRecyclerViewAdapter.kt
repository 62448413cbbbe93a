/*
 * RecyclerView adapter that shows each image source as an 80dp square, center-cropped ImageView
 * loaded with Glide, and reports taps as positions.
 */
package com.nortatra.xidi.widget

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.nortatra.xidi.extend.dp2px

/**
 * ImagesRecyclerView 的横向图片列表, 点击回调图片下标
 */
class ImageRecyclerViewAdapter(
    private val images: List<Any>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<ImageRecyclerViewAdapter.ImageHolder>() {

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val size = parent.dp2px(80)
        val imageView = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size).apply { marginEnd = parent.dp2px(8) }
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return ImageHolder(imageView)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // images holds Any, so any source Glide's load accepts can be passed.
        Glide.with(holder.imageView).load(images[position]).into(holder.imageView)
        // adapterPosition is read at tap time rather than the bound position, so it follows later
        // inserts or moves.
        holder.imageView.setOnClickListener { onClick(holder.adapterPosition) }
    }

    override fun getItemCount() = images.size
}
