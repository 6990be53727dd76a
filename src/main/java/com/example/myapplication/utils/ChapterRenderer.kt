/*
 * A vertical LinearLayout that inflates its own layout once and can then be rebound to any
 * chapter. bind sets the title and the optional header image. It then parses the media JSON and
 * appends one view per recognised item to the media container. The container is cleared first, so
 * rebinding never stacks old items.
 */
package com.example.myapplication.utils

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.myapplication.R
import com.example.myapplication.models.Chapter

import org.json.JSONArray

/**
 * Draws one chapter: its title, its image, and its media. Chapter.media holds the chapter's media
 * as the backend sends it, a JSON array of {type, content}; text items show their text, image
 * items their picture, and video items a "Video" line.
 */
class ChapterRenderer(context: Context) : LinearLayout(context) {

    private val title: TextView
    private val image: ImageView
    private val mediaContainer: LinearLayout

    init {
        orientation = VERTICAL
        // Inflating with attachToRoot true puts the layout's views under this object, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.chapter_renderer_layout, this, true)
        title = findViewById(R.id.chapterTitle)
        image = findViewById(R.id.lessonImage)
        mediaContainer = findViewById(R.id.chapterRendererRoot)
    }

    fun bind(chapter: Chapter) {
        title.text = chapter.title

        // A null or empty image hides the view, so a reused renderer never shows the previous
        // chapter's picture.
        if (chapter.image.isNullOrEmpty()) {
            image.visibility = View.GONE
        } else {
            image.visibility = View.VISIBLE
            Glide.with(this).load(chapter.image).placeholder(R.drawable.imageplaceholder).into(image)
        }

        mediaContainer.removeAllViews()
        // An empty string gives no items; any other text must parse as a JSON array, or the
        // constructor throws.
        val media = if (chapter.media.isEmpty()) JSONArray() else JSONArray(chapter.media)
        for (i in 0 until media.length()) {
            val item = media.getJSONObject(i)
            val content = item.optString("content")
            // Items with an unknown or missing type are skipped. A missing content becomes ""
            // through optString.
            when (item.optString("type")) {
                "text" -> mediaContainer.addView(TextView(context).apply {
                    text = content
                    setTextColor(Color.BLACK)
                    setPadding(0, 8, 0, 8)
                })
                "image" -> mediaContainer.addView(ImageView(context).apply {
                    // Media images get a fixed height of 400 pixels and the full width, cropped to
                    // fill it.
                    layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    Glide.with(this).load(content).placeholder(R.drawable.imageplaceholder).into(this)
                })
                "video" -> mediaContainer.addView(TextView(context).apply {
                    text = "\u25B6 Video"
                    setTextColor(Color.BLACK)
                    setPadding(0, 8, 0, 8)
                })
            }
        }
    }
}
