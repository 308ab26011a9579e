/*
 * Item decoration that reserves height pixels after each item and fills them with one color: below
 * the items in vertical lists, and to their right otherwise. getItemOffsets makes the gap and
 * onDraw paints it, so both must use the same orientation test.
 */
package com.solbelix.libviewframe.base.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分割线：orientation 为 LinearLayoutManager.VERTICAL/HORIZONTAL，height 为线宽(px)
 */
class RecycleViewDivider(context: Context, private val orientation: Int, private val height: Int, color: Int) :
    RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; style = Paint.Style.FILL }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any orientation other than VERTICAL, not only HORIZONTAL, gets a right-side gap.
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, height) else outRect.set(0, 0, height, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Spans the parent's width inside its padding, from child.bottom down by height;
                // for example, bottom 200 with height 2 fills y 200 to 202. The last item gets a
                // divider too.
                c.drawRect(parent.paddingLeft.toFloat(), child.bottom.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), (child.bottom + height).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), parent.paddingTop.toFloat(),
                    (child.right + height).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
