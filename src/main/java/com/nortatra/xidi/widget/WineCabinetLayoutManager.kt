/*
 * Arranges RecyclerView items in a grid with a fixed number of columns and scrolls it sideways by
 * adding a column of views at the edge being revealed. onLayoutChildren places every row from top
 * to bottom, but in each row only as many columns as reach the view's width. scrollHorizontallyBy
 * then asks fillHorizontal how far to move and to attach the neighbouring column, and shifts all
 * children by that amount. fillHorizontal uses the last or first attached child as its anchor, so
 * it depends on the child order that addView produces.
 */
package com.nortatra.xidi.widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in a grid of spanCount columns, filled row by row from the top-left corner. It
 * scrolls sideways; vertical drags are left to the parent.
 */
class WineCabinetLayoutManager(
    private val spanCount: Int = 10
) : RecyclerView.LayoutManager() {

    /**
     * Used for children that lack RecyclerView layout parameters, so those items are measured at
     * wrap-content size.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Rows are added while spanCount * currentRow < itemCount. For example, spanCount 10 and
     * itemCount 25 gives rows 0, 1 and 2; the last row stops at the last item.
     */
    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ) {
        // 没有 item 或者处于预布局时不进行布局
        if (itemCount <= 0 || state.isPreLayout) return

        // 扔掉所有附着的 View
        detachAndScrapAttachedViews(recycler);
        var offsetY = 0
        var currentRow = 0
        // 上 -> 下 循环行数
        while (spanCount * currentRow < itemCount) {
            // 记录当前行的高度
            var rowHeight = 0
            // 左 -> 右 起始点位置
            var offsetX = 0
            // Column index within the row; the item's adapter position is currentRow * spanCount
            // plus this index.
            var currentItemPositionInRow = 0
            // 列数达到屏幕宽度跳出循环
            while (offsetX < width && currentItemPositionInRow < spanCount &&
                currentRow * spanCount + currentItemPositionInRow < itemCount) {
                // x ：item 排布位置，取决于列数的增长
                // y ：item 排布位置，取决于行数的增长；
                val childView = recycler.getViewForPosition(
                    (currentRow * spanCount + currentItemPositionInRow) % itemCount
                )
                addView(childView)
                measureChildWithMargins(childView, 0, 0)
                // The width check happens before each child is added, so the last column may
                // overflow: with width 1000 and child width 300, the offsets are 0, 300, 600 and
                // 900, giving four children per row, and the fourth ends at 1200.
                offsetX += getDecoratedMeasuredWidth(childView)
                // 随行高长
                rowHeight = getDecoratedMeasuredHeight(childView)

                // 布局绘制到屏幕上
                layoutDecorated(
                    childView,
                    offsetX - getDecoratedMeasuredWidth(childView),
                    offsetY,
                    offsetX, offsetY + rowHeight
                )
                currentItemPositionInRow += 1
            }
            // Rows are stacked by the height of their last child, and they continue below the
            // visible height because only itemCount ends the outer loop.
            offsetY += rowHeight
            currentRow++
        }
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

    /**
     * Returning false means RecyclerView does not scroll this list vertically.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }

    // 左右滚动
    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State?
    ): Int {
        // 填充
        val realDx = fillHorizontal(recycler, dx)
        // 平移
        offsetChildrenHorizontal(-realDx)
        // The returned value is the distance consumed; a positive value moves the children left.
        return realDx
    }

    /**
     * Returns the distance to scroll. When the anchor column stays inside the view after the move,
     * it also lays out the adjacent column of items: positive dx uses the last child as the anchor
     * and fills to the right, and negative dx uses the first child and fills to the left.
     */
    private fun fillHorizontal(recycler: RecyclerView.Recycler, dx: Int): Int {

        if (childCount == 0) return 0

        if (dx > 0) {
            // The last attached child is treated as the rightmost column; after onLayoutChildren
            // it is the last visible item of the bottom row.
            val lastView = getChildAt(childCount - 1)
            lastView?.let {
                // 最后一个 item 的 right - 滚动的距离 > 控件宽度，直接返回滚动距离
                if (lastView.right - dx > width) return dx

                val currentPosition: Int = getPosition(lastView)


                // 是第一行的最后一个元素
                if (currentPosition == spanCount - 1) {
                    // 最后一个 Item 的右边的 = View 边缘右移距离 || 还有就是滑出去的距离
                    return if (lastView.right <= width) {
                        // If the right edge is already inside the view, the result is right minus
                        // width, which is zero or negative, instead of dx.
                        lastView.right - width
                    } else {
                        dx;
                    }
                }

                // Column of the anchor: position 23 with spanCount 10 is column 3.
                val lastViewColumn: Int = currentPosition % spanCount
                // 是当前行的最后一列
                if (lastViewColumn == spanCount - 1) {
                    // 最后一个 Item 的右边的 = View 边缘右移距离 || 还有就是滑出去的距离
                    return if (lastView.right <= width) {
                        lastView.right - width
                    } else {
                        dx;
                    }
                }

                // 屏幕宽度可容纳的列数
                val hCount: Int = if (width % lastView.width == 0) {
                    width / lastView.width
                } else {
                    width / lastView.width
                }
                // 屏幕高度可容纳的行数
                val vCount: Int = if (height % lastView.height == 0) {
                    // Number of rows that fit vertically, rounded up: height 1000 and child height
                    // 300 give 3 + 1 = 4.
                    height / lastView.height
                } else {
                    height / lastView.height + 1
                }
                // 循环层次
                for (i in 0 until vCount) {
                    // Rows below the last item have nothing to insert.
                    if (lastViewColumn + 1 + i * spanCount >= itemCount) break
                    // 插入当前 item 右边一列
                    val insertView = recycler.getViewForPosition(lastViewColumn + 1 + i * spanCount)
                    // With column 3, spanCount 10, four rows and 25 items, positions 4, 14 and 24
                    // are added, and 34 stops the loop. Each new view sits right of the anchor,
                    // and its top is i times its own height.
                    addView(insertView)
                    // 测量
                    measureChildWithMargins(insertView, 0, 0)
                    // 获取尺寸
                    val childViewWidth = getDecoratedMeasuredWidth(insertView)
                    val childViewHeight = getDecoratedMeasuredHeight(insertView)
                    // 基于最后一个 View，横向放置到右边
                    layoutDecorated(
                        insertView,
                        // 给其控件的左边缘赋值：最后一个 childView 的右边缘、容纳一列之后换行
                        lastView.right, i * childViewHeight,
                        lastView.right + childViewWidth,
                        (i + 1) * childViewHeight,
                    )
                }
            }
        } else if (dx < 0) {
            val firstView = getChildAt(0)

            firstView?.let {
                // The first view is still past the left edge after the move, so nothing is added
                // and the full dx is used.
                if (firstView.left - dx < 0) return dx;

                val currentPosition = getPosition(firstView)

                // 如果下标等于 0 直接滚控件到边界
                if (currentPosition == 0) {
                    // At position 0 with the left edge in view, the result is that left edge,
                    // which is zero or positive.
                    return if (firstView.left >= 0) {
                        // 滚动到左边界
                        0 + firstView.left
                    } else {
                        dx;
                    }
                }

                var firstViewColumn = currentPosition % spanCount

                if (firstViewColumn == spanCount - 1) {
                    // 如果下标在最后一列什么都不动滚到边界
                    return if (firstView.left >= 0) {
                        // 滚动到左边界
                        0 + firstView.left
                    } else {
                        dx;
                    }
                }

                // 屏幕宽度可容纳的列数
                val hCount: Int = if (width % firstView.width == 0) {
                    width / firstView.width
                } else {
                    width / firstView.width
                }
                // 屏幕高度可容纳的行数
                val vCount: Int = if (height % firstView.height == 0) {
                    height / firstView.height
                } else {
                    height / firstView.height + 1
                }
                // 循环层次
                for (i in 0 until vCount) {
                    // Rows below the last item have nothing to insert.
                    if (firstViewColumn - 1 + i * spanCount >= itemCount) break
                    // 插入当前 item 左边一列
                    val insertView = recycler.getViewForPosition(
                        firstViewColumn - 1 + i * spanCount,
                    )
                    // Mirror of the right-hand loop: each inserted view is placed so that its
                    // right edge meets the anchor's left edge.
                    addView(insertView)

                    // 测量
                    measureChildWithMargins(insertView, 0, 0)
                    // 获取尺寸
                    val childViewWidth = getDecoratedMeasuredWidth(insertView)
                    val childViewHeight = getDecoratedMeasuredHeight(insertView)
                    // 基于第一个 View，横向放置到左边
                    layoutDecorated(
                        insertView,
                        // 水平方向：当前列的左边缘 - 新插入 View 的宽度
                        firstView.left - childViewWidth,
                        // 垂直方向：依据行数，错开高度
                        i * childViewHeight,
                        firstView.left,
                        (i + 1) * childViewHeight,
                    )
                }
            }


        }
        // Reached after a column is inserted, or when there is no anchor child or dx is zero, so
        // the full dx is reported as scrolled.
        return dx

    }

    /**
     * Removes and recycles children on the side scrolling away: for dx > 0, those whose right edge
     * is below 0; otherwise, those whose left edge is past width.
     */
    private fun recyclerChildViewHorizontal(dx: Int, recycler: RecyclerView.Recycler) {
        if (childCount == 0) return

        for (i in 0 until childCount) {
            val childView = getChildAt(i) ?: return
            if (dx > 0) {
                // 右边缘滑出屏幕左侧就移除
                if (childView.right < 0) removeAndRecycleViewAt(i, recycler)
            } else {
                // 左滚动
                if (childView.left > width) {
                    removeAndRecycleViewAt(i, recycler)
                }
            }
        }
    }
}
