/*
 * Lists the user's enrolled courses, showing each title, progress and image, and gates taps by the
 * course's status string. The status drives three things together: a suffix on the title, the
 * title colour, and what a tap does. Only "approved" reaches the onItemClick callback, while
 * "pending" and "expired" show a short toast instead.
 */
package com.example.myapplication.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.myapplication.R
import com.example.myapplication.models.MyCourse

class MyCoursesAdapter(
    private val courses: List<MyCourse>,
    private val onItemClick: (MyCourse) -> Unit
) : RecyclerView.Adapter<MyCoursesAdapter.CourseViewHolder>() {

    /**
     * Looks up the four child views once per inflated row, so binding only rewrites their
     * contents.
     */
    inner class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.courseImage)
        val title: TextView = itemView.findViewById(R.id.courseTitle)
        val progressText: TextView = itemView.findViewById(R.id.courseProgress)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_course, parent, false)
        return CourseViewHolder(view)
    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val course = courses[position]

        // Title with status note
        holder.title.text = when (course.status) {
            "pending" -> "${course.title} (Pending…)"
            "expired" -> "${course.title} (Expired)"
            else -> course.title
        }

        // Title color by status
        holder.title.setTextColor(
            when (course.status) {
                "pending" -> Color.parseColor("#FFA500") // orange
                "expired" -> Color.GRAY
                else -> Color.BLACK
            }
        )

        // Progress
        holder.progressText.text = "Progress: ${course.progress}%"
        // The same progress value drives both the label and the bar, so 45 reads as "Progress:
        // 45%" with the bar set to 45.
        holder.progressBar.progress = course.progress

        // Image
        Glide.with(holder.itemView.context)
            .load(course.imageUrl)
            .placeholder(R.drawable.icon)
            .into(holder.image)

        // Click only if approved
        holder.itemView.setOnClickListener {
            // Statuses are matched as exact strings. "approved" shares the plain black title with
            // unknown statuses, but only it opens the course, and a status other than the three
            // checked here makes a tap do nothing.
            if (course.status == "approved") {
                onItemClick(course)
            } else if (course.status == "pending") {
                Toast.makeText(
                    holder.itemView.context,
                    "Payment pending. Please wait for approval.",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (course.status == "expired") {
                Toast.makeText(
                    holder.itemView.context,
                    "Payment expired. Please enroll again.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    override fun getItemCount(): Int = courses.size
}
