/*
 * Splits a flat list of media items into slides and renders each slide as a RecyclerView page. The
 * slides are computed once at construction, so getItemCount and onBindViewHolder index the same
 * fixed list. onCreateViewHolder only makes an empty padded FrameLayout. onBindViewHolder clears
 * it and builds the whole view tree again on every bind, in three layers: a faint rotated logo, a
 * scrollable column of the slide's media, and a rotated column of text watermarks on top.
 */
package com.example.myapplication.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.myapplication.R
import com.example.myapplication.models.MediaItem

class SlideAdapter(
    private val context: Context,
    private val mediaList: List<MediaItem>,
    private val chunkSize: Int = 3
) : RecyclerView.Adapter<SlideAdapter.SlideViewHolder>() {

    // Each slide has a list of media items (views of mediaList, chunkSize items each)
    private val slides: List<List<MediaItem>> = run {
        // Walks mediaList in steps of chunkSize and takes consecutive runs; for example, 7 items
        // with chunkSize 3 give the ranges [0,3), [3,6) and [6,7). An empty list gives zero
        // slides, and i only advances when chunkSize is positive.
        val temp = ArrayList<List<MediaItem>>()
        var i = 0
        while (i < mediaList.size) {
            // Clamps the last run to the list end, so the final slide may hold fewer than
            // chunkSize items.
            val end = (chunkSize + i).coerceAtMost(mediaList.size)
            temp.add(mediaList.subList(i, end))
            i += chunkSize
        }
        temp
    }

    /**
     * Holds nothing but the root container, because every child view is rebuilt in
     * onBindViewHolder.
     */
    inner class SlideViewHolder(val container: FrameLayout) :
        RecyclerView.ViewHolder(container)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
        val frameLayout = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // These are raw pixel values, since setPadding takes pixels.
            setPadding(16, 16, 16, 16)
        }
        return SlideViewHolder(frameLayout)
    }

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val slideItems = slides[position]
        // Holders are recycled, so without this the previous slide's views would stack under the
        // new ones.
        holder.container.removeAllViews()

        // Background logo watermark (subtle)
        val logoWatermark = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // It is added first and at 5% alpha, so it sits faintly behind everything else in the
            // frame.
            setImageResource(R.drawable.icon)
            alpha = 0.05f
            rotation = -20f
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        holder.container.addView(logoWatermark)

        // Media layout (scrollable)
        val scrollView = ScrollView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // The when has no else branch, so an item whose type is not one of the three strings adds
        // nothing to the slide.
        for (media in slideItems) {
            when (media.type) {
                "text" -> {
                    val tv = TextView(context).apply {
                        text = media.content
                        textSize = 18f
                        setTextColor(Color.BLACK)
                        setPadding(0, 8, 0, 8)
                    }
                    contentLayout.addView(tv)
                }

                "image" -> {
                    val img = ImageView(context).apply {
                        // Each image gets a fixed 400 px height and fills the width, cropped to
                        // fit.
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 400
                        )
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        setPadding(0, 8, 0, 8)
                        // Empty content skips the network load and shows the bundled placeholder
                        // instead.
                        if (media.content.isNotEmpty()) {
                            Glide.with(context).load(media.content).into(this)
                        } else {
                            setImageResource(R.drawable.imageplaceholder)
                        }
                    }
                    contentLayout.addView(img)
                }

                "video" -> {
                    // This frame stacks the thumbnail underneath and a centred 96 px play button
                    // on top of it.
                    val videoFrame = FrameLayout(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 400
                        ).apply { setMargins(0, 8, 0, 8) }
                    }

                    val thumbnail = ImageView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        if (media.content.isNotEmpty()) {
                            // The content is treated as a YouTube video id and inserted into a
                            // thumbnail image URL for Glide.
                            val videoId = media.content
                            val thumbnailUrl = "https://img.youtube.com/vi/$videoId/hqdefault.jpg"
                            Glide.with(context).load(thumbnailUrl).into(this)
                        } else {
                            setImageResource(R.drawable.videoplaceholder)
                        }
                    }

                    val playBtn = ImageView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(96, 96, Gravity.CENTER)
                        setImageResource(R.drawable.ic_play_circle)
                        // The listener reads the media item captured during this bind, so each
                        // button opens its own video.
                        setOnClickListener {
                            if (media.content.isNotEmpty()) {
                                // An ACTION_VIEW intent with the watch URL, so whichever app
                                // handles that URL opens it.
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://www.youtube.com/watch?v=${media.content}")
                                )
                                context.startActivity(intent)
                            } else {
                                Toast.makeText(context, "Video unavailable offline", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    videoFrame.addView(thumbnail)
                    videoFrame.addView(playBtn)
                    contentLayout.addView(videoFrame)
                }
            }
        }

        // The scroll view is added after the logo, so the media draws above it.
        scrollView.addView(contentLayout)
        holder.container.addView(scrollView)

        // Text watermarks
        val watermarkContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            rotation = -20f
            gravity = Gravity.CENTER
        }

        // Five lines, each padded 40 px above and below, spread the text across the rotated
        // centred column.
        repeat(5) {
            val watermarkText = TextView(context).apply {
                text = "Demo \u2022 0900000000"
                textSize = 26f
                setTextColor(Color.LTGRAY)
                alpha = 0.2f
                gravity = Gravity.CENTER
                setPadding(0, 40, 0, 40)
            }
            watermarkContainer.addView(watermarkText)
        }

        holder.container.addView(watermarkContainer)
    }

    /**
     * One page per chunk; for example, 7 items with chunkSize 3 give 3 pages.
     */
    override fun getItemCount(): Int = slides.size
}
