package com.daldeto.theme.pager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** The screenshot overlay's full-screen horizontal pager: one page at a time, snapping between pages. */
class PagerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private val manager = LinearLayoutManager(context, HORIZONTAL, false)

    init {
        layoutManager = manager
        // The snap helper settles every drag or fling on a single page, so the first visible
        // position is the page shown.
        PagerSnapHelper().attachToRecyclerView(this)
    }

    /**
     * While a page is partly scrolled, this gives the left one. With no pages, it is
     * RecyclerView.NO_POSITION (-1).
     */
    val currentItem: Int
        get() = manager.findFirstVisibleItemPosition()

    fun setCurrentItem(item: Int) = scrollToPosition(item)
}
