/*
 * Binds each CourseChapter's title into an item_chapter row and reports taps by position, leaving
 * the result of a tap to the caller.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.R
import com.example.myapplication.models.CourseChapter

class CourseChapterAdapter(
    private val courseChapters: List<CourseChapter>,
    private val onChapterClick: (Int) -> Unit
) : RecyclerView.Adapter<CourseChapterAdapter.ViewHolder>() {

    /**
     * Holds only the title view, so a row shows no other chapter field.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val chapterTitle: TextView = view.findViewById(R.id.chapterTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chapter = courseChapters[position]
        holder.chapterTitle.text = chapter.title
        // The position is captured when the row is bound, so the callback receives an index into
        // courseChapters rather than the chapter itself.
        holder.itemView.setOnClickListener {
            onChapterClick(position)
        }
    }

    override fun getItemCount(): Int = courseChapters.size
}
