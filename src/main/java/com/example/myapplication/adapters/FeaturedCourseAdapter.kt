/*
 * Shows a horizontal row of Course cards, binding each course's title and description into a
 * reused holder and reporting taps through the onClick callback given by the caller.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.R
import com.example.myapplication.models.Course

class FeaturedCourseAdapter(
    private val items: List<Course>,
    private val onClick: (Course) -> Unit
) : RecyclerView.Adapter<FeaturedCourseAdapter.VH>() {

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.courseTitle)
        val desc: TextView = view.findViewById(R.id.courseDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course_horizontal, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val course = items[position]
        holder.title.text = course.title
        holder.desc.text = course.description
        // The listener is replaced on every bind so that a recycled row reports the course now at
        // this position, not the one it showed before.
        holder.itemView.setOnClickListener { onClick(course) }
    }

    override fun getItemCount(): Int = items.size
}
