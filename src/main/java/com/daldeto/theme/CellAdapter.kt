/*
 * Feeds a RecyclerView list whose row 0 is a header and whose other rows each show one DataCell.
 * The header holds a horizontal screenshot carousel, an apply button and a downloads label. Data
 * rows show a name and a thumbnail and pass taps to main.onThemeTap. update replaces the data from
 * any thread by posting the change to the UI thread. updatePosition moves the header carousel by
 * rebinding row 0.
 */
package com.daldeto.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView

class CellAdapter(val main: Main) : RecyclerView.Adapter<CellAdapter.Companion.Holder>() {
    private val cellItems = ArrayList<DataCell>()
    /**
     * Carousel position that is restored into the header each time row 0 is bound; it is set
     * through updatePosition.
     */
    private var currentIndex = 0

    companion object {
        const val CELL_TYPE_DATA = 1
        const val CELL_TYPE_HEAD = 2
        /**
         * Shared by every adapter instance because it lives in the companion; update overwrites it
         * and HeadHolder reads it on each bind.
         */
        @JvmStatic
        var dlCount = 500

        open class Holder(view: View) : RecyclerView.ViewHolder(view)

        class HeadHolder(val main: Main, view: View) : Holder(view) {

            private val horizontalView: RecyclerView = view.findViewById(R.id.horizontal_view)
            private val textDownloads: TextView = view.findViewById(R.id.downloads)
            private val horizontal = view.findViewById<FrameLayout>(R.id.horizontal)
            private val screenTap: (index: Int) -> Unit = {
                main.openNextScreen(it)
            }

            init {
                horizontalView.adapter = HorizontalAdapter(
                    onItemClick = screenTap
                )

                val layoutParams = horizontal.layoutParams
                // The carousel height is 45% of the screen height, e.g. 0.45 × 2000 px = 900 px.
                layoutParams.height = (0.45F * main.activity.resources.displayMetrics.heightPixels).toInt()
                horizontal.layoutParams = layoutParams

                view.findViewById<Button>(R.id.start_action).setOnClickListener {
                    main.onApplyTap()
                }
            }

            fun setData(index: Int) {
                // The label depends on whether Main.SETTING_PACKAGE, which HttpUtils.parse fills
                // from the server data, names an installed package.
                itemView.findViewById<Button>(R.id.start_action).text =
                    if (main.activity.isInstalled(Main.SETTING_PACKAGE ?: "")) "Apply" else "Apply (Ads)"
                textDownloads.text = "${dlCount} +Downloads"
                horizontalView.scrollToPosition(index)
            }
        }
        class CellHolder(view: View) : Holder(view) {
            private val cellName = view.findViewById<TextView>(R.id.cell_name)
            private val cellImage = view.findViewById<SimpleDraweeView>(R.id.cell_thumb)

            fun setData(dataCell: DataCell) {
                cellName.text = dataCell.name
                cellImage.setImageURI(dataCell.thumbUrl)
            }
        }
    }

    // Position 0 is the header; data cells follow it.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) CELL_TYPE_HEAD else CELL_TYPE_DATA
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        if (viewType == CELL_TYPE_DATA)
            return CellHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_cell, parent, false))
        return HeadHolder(main, LayoutInflater.from(parent.context).inflate(R.layout.head, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (holder is HeadHolder) holder.setData(currentIndex)
        else if (holder is CellHolder) {
            // Shifts the index by one for the header, so position 1 reads cellItems[0].
            val dataCell = cellItems[position - 1]
            holder.setData(dataCell)
            holder.itemView.setOnClickListener {
                main.onThemeTap(dataCell)
            }
        }
    }

    override fun getItemCount(): Int {
        // There is always at least the header row; for example, 4 cells give 5 rows.
        return if (cellItems.isEmpty()) 1 else (cellItems.size + 1)
    }

    fun update(downloads: Int, cells: List<DataCell>) {
        // When main is not running, the whole update is dropped and dlCount keeps its old value.
        if (main.isAppRunning)
            // HttpUtils.load calls this from a background thread, and RecyclerView data must
            // change on the UI thread.
            main.activity.runOnUiThread {
                cellItems.clear()
                cellItems.addAll(cells)
                dlCount = downloads
                main.loaded()
                notifyDataSetChanged()
            }
    }

    fun updatePosition(position: Int) {
        currentIndex = position
        // Only the header row is rebound, which runs HeadHolder.setData and scrolls the carousel
        // to the new index.
        notifyItemChanged(0)
    }

}
