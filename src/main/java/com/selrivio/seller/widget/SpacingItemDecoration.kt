/*
 * Adds pixel gaps between RecyclerView items laid out in two columns: even adapter positions get a
 * right gap and odd ones a left gap, so adjacent columns are separated by twice the spacing.
 */
package com.selrivio.seller.widget

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.selrivio.seller.util.DensityUtil

/**
 * Description: 表格布局items间隔线
 */
class SpacingItemDecoration(context: Context, space: Float) : RecyclerView.ItemDecoration() {

    /**
     * Converted once from dp to pixels when the decoration is created.
     */
    private val spacing = DensityUtil.dp2px(context, space)

    override fun getItemOffsets(outRect: Rect?, view: View, parent: RecyclerView?, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        if (outRect != null && parent != null) {
            val position = parent.getChildAdapterPosition(view)
            // The first row gets no top gap, unlike the rows after it.
            if (position == 0) {
                outRect.set(0, 0, spacing, spacing)
            } else if (position == 1) {
                outRect.set(spacing, 0, 0, spacing)
            } else if (position == parent.layoutManager.itemCount - 1) {
                // 最后一项 不留间隔
                outRect.set(0, 0, 0, 0)
            } else if (position % 2 == 0) {
                // With spacing 10, position 2 in a list of more than three items gets left 0, top
                // 10, right 10, bottom 10.
                outRect.set(0, spacing, spacing, spacing)
            } else {
                outRect.set(spacing, spacing, 0, spacing)
            }
        }

    }
}
