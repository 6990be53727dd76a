/*
 * Renders a mixed list of Media items in one shared layout, choosing per item whether its content
 * is shown as text or loaded by Glide into the image view. A tap on any row goes to the onClick
 * callback with that item.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.myapplication.R
import com.example.myapplication.media.Media

class MediaAdapter(
    private val items: List<Media>,
    private val onClick: (Media) -> Unit
) : RecyclerView.Adapter<MediaAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val img: ImageView = v.findViewById(R.id.mediaImage)
        val txt: TextView = v.findViewById(R.id.mediaText)
        val play: ImageView = v.findViewById(R.id.mediaPlay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_media_generic, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val media = items[position]

        // Each branch sets the visibility of both the image and the play badge, because a recycled
        // holder may still show the views of a different media type.
        when (media.type) {

            "text" -> {
                holder.txt.text = media.content
                holder.img.visibility = View.GONE
                holder.play.visibility = View.GONE
            }

            "image" -> {
                holder.txt.text = ""
                holder.img.visibility = View.VISIBLE
                holder.play.visibility = View.GONE
                Glide.with(holder.itemView).load(media.content).into(holder.img)
            }

            "video" -> {
                // For video, content is still handed to Glide as the image source, with the play
                // badge shown over it and a fixed label.
                holder.txt.text = "Video"
                holder.img.visibility = View.VISIBLE
                holder.play.visibility = View.VISIBLE
                Glide.with(holder.itemView).load(media.content).into(holder.img)
            }
        }

        holder.itemView.setOnClickListener { onClick(media) }
    }

    override fun getItemCount() = items.size
}
