/*
 * Fills the activity's horizontal chapter strip, using a ChapterRenderer as each item view and
 * passing the tapped index to the callback.
 */
package com.example.myapplication.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.models.Chapter
import com.example.myapplication.utils.ChapterRenderer

class ChapterAdapter(private val items: List<Chapter>, private val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<ChapterAdapter.CVH>() {

    inner class CVH(val view: ChapterRenderer) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CVH {
        val v = ChapterRenderer(parent.context)
        /**
         * WRAP_CONTENT in both directions lets each chip size itself to its bound chapter in the
         * horizontal list.
         */
        v.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return CVH(v)
    }

    override fun onBindViewHolder(holder: CVH, position: Int) {
        holder.view.bind(items[position])
        // The listener captures the position from bind time, and the activity turns it into a
        // showChapter call.
        holder.view.setOnClickListener { onClick(position) }
    }

    override fun getItemCount(): Int = items.size
}
