/*
 * Shows a fixed carousel of three bundled screenshot images and reports the tapped position to the
 * caller through onItemClick.
 */
package com.daldeto.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView

class HorizontalAdapter(private val layoutId: Int = R.layout.layout_horizontal, private val onItemClick: (Int) -> Unit) :
    RecyclerView.Adapter<HorizontalAdapter.Companion.Holder>() {

    companion object {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val image = view.findViewById<SimpleDraweeView>(R.id.image_horizontal)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Asset names count from one, so position 0 loads screen_1.webp and position 2 loads
        // screen_3.webp.
        holder.image.setImageURI("asset:///screen/screen_${position + 1}.webp")
        holder.itemView.setOnClickListener {
            // Passes the bound position, which CellAdapter.HeadHolder forwards to
            // main.openNextScreen.
            onItemClick.invoke(position)
        }
    }

    override fun getItemCount(): Int {
        return 3
    }
}
