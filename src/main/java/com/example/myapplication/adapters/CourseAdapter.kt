/*
 * Lists courses with their title and description, and dims and badges those flagged as coming
 * soon. Only available courses reach the click callback; coming-soon ones show a toast instead.
 * updateCourses swaps the contents in place and redraws the whole list.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.R
import com.example.myapplication.models.Course

class CourseAdapter(
    private val items: MutableList<Course>,
    private val onClick: (Course) -> Unit
) : RecyclerView.Adapter<CourseAdapter.VH>() {

    /**
     * Changes the list passed to the constructor, so the caller's list changes too.
     */
    fun updateCourses(newList: List<Course>) {
        items.clear()
        items.addAll(newList)
        notifyDataSetChanged()
    }


    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.courseTitle)
        val desc: TextView = v.findViewById(R.id.courseDesc)
        val comingSoonBadge: TextView = v.findViewById(R.id.courseComingSoon)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course, parent, false)
        return VH(v)
    }

    /**
     * Visibility, alpha and the listener are set in both branches, because a recycled holder would
     * otherwise keep the state of the previous course.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val c = items[position]
        holder.title.text = c.title
        holder.desc.text = c.description

        // Coming Soon badge logic
        holder.comingSoonBadge.visibility = if (c.isComingSoon) View.VISIBLE else View.GONE

        // Make item look disabled
        holder.itemView.alpha = if (c.isComingSoon) 0.5f else 1.0f

        // Click behavior
        if (c.isComingSoon) {
            // onClick is never invoked for a coming-soon course, so the caller only receives
            // courses that can be opened.
            holder.itemView.setOnClickListener {
                Toast.makeText(holder.itemView.context, "This course is coming soon!", Toast.LENGTH_SHORT).show()
            }
        } else {
            holder.itemView.setOnClickListener { onClick(c) }
        }
    }

    override fun getItemCount(): Int = items.size
}
