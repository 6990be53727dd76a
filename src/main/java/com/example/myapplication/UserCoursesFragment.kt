/*
 * Shows the cached course list as soon as the view is built. For a logged-in user it then fetches
 * the current list, which replaces both the screen and the cache. The adapter holds the same
 * courses list object that showCourses clears and refills in place. Tapping a course opens
 * ContentActivity with that course's id.
 */
package com.example.myapplication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.JsonArrayRequest
import com.example.myapplication.adapters.MyCoursesAdapter
import com.example.myapplication.models.MyCourse
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.SQLiteHandler
import com.example.myapplication.utils.VolleySingleton

/**
 * My Courses: the cached list first, then the logged-in user's courses from the backend, which
 * replace the cache. An approved course opens its content.
 */
class UserCoursesFragment : Fragment() {

    private lateinit var dbHandler: SQLiteHandler
    private lateinit var noCoursesText: TextView
    private lateinit var adapter: MyCoursesAdapter
    private val courses = mutableListOf<MyCourse>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_user_courses, container, false)

        dbHandler = SQLiteHandler(requireContext())
        noCoursesText = view.findViewById(R.id.noCoursesText)

        val recycler = view.findViewById<RecyclerView>(R.id.myCoursesRecyclerView)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        adapter = MyCoursesAdapter(courses) { course ->
            val intent = Intent(requireContext(), ContentActivity::class.java)
            // MyCourse.id is the String read from the reply, so the extra is a String.
            intent.putExtra("courseId", course.id)
            startActivity(intent)
        }
        recycler.adapter = adapter

        // The cache fills the screen before any network reply, so the last known list is still
        // visible offline.
        showCourses(dbHandler.getUserCourses())

        val sp = requireContext().getSharedPreferences("user_session", Context.MODE_PRIVATE)
        val userId = sp.getInt("user_id", 0)
        // Both a true logged_in and a non-zero user_id are needed; otherwise only the cache is
        // shown.
        if (sp.getBoolean("logged_in", false) && userId != 0) fetchUserCourses(userId)

        return view
    }

    private fun showCourses(list: List<MyCourse>) {
        courses.clear()
        courses.addAll(list)
        adapter.notifyDataSetChanged()
        // The empty message is visible exactly when the list is empty, including after an empty
        // reply from the backend.
        noCoursesText.visibility = if (courses.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun fetchUserCourses(userId: Int) {
        val req = JsonArrayRequest("${ApiConfig.BASE_URL}getUserCourses.php?user_id=$userId", { response ->
            val list = mutableListOf<MyCourse>()
            for (i in 0 until response.length()) {
                val obj = response.getJSONObject(i)
                // id and title are required. image, progress and status default to "", 0 and
                // "approved", so a row without a status is treated as approved.
                list.add(
                    MyCourse(
                        id = obj.getString("id"),
                        title = obj.getString("title"),
                        imageUrl = obj.optString("image", ""),
                        progress = obj.optInt("progress", 0),
                        status = obj.optString("status", "approved")
                    )
                )
            }
            showCourses(list)
            // The screen is updated first and the cache second, so the saved list matches what was
            // just shown.
            dbHandler.saveUserCourses(list)
        }, { error ->
            // The cached list stays on screen.
            error.printStackTrace()
        })
        // If the fragment is detached by now, context is null and the request is never queued.
        VolleySingleton.getInstance(context ?: return).addToRequestQueue(req)
    }
}
