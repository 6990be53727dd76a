/*
 * Lists the chapters of one course, ordered by their chapter order. onCreate needs a course_id
 * extra and closes the screen with a toast when it is missing. Otherwise it sets up a
 * ChapterAdapter over the chapters list and calls fetchChapters. fetchChapters loads a JSON array
 * through the shared Volley queue, rebuilds the list in place, sorts it and tells the adapter to
 * redraw.
 */
package com.example.myapplication

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.JsonArrayRequest
import com.example.myapplication.adapters.ChapterAdapter
import com.example.myapplication.models.Chapter
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.VolleySingleton

class ChapterListActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Shared with the adapter; the response callback clears and refills this one instance.
     */
    private val chapters = ArrayList<Chapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter_list)
        recyclerView = findViewById(R.id.chapterRecycler)
        recyclerView.layoutManager = LinearLayoutManager(this)

        val courseId = intent.getIntExtra("course_id", -1)
        // -1 is the default when the extra is absent; the return after finish() stops the adapter
        // setup and the request from running.
        if (courseId == -1) {
            Toast.makeText(this, "No course ID provided", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The click handler is empty, so tapping a chapter does nothing on this screen.
        val adapter = ChapterAdapter(chapters) { }
        recyclerView.adapter = adapter

        fetchChapters(courseId, adapter)
    }

    private fun fetchChapters(courseId: Int, adapter: ChapterAdapter) {
        val url = "${ApiConfig.BASE_URL}fetch_chapters.php?course_id=$courseId"

        // This constructor form, with no method argument, makes a GET request.
        val req = JsonArrayRequest(url, { response ->
            chapters.clear()
            for (i in 0 until response.length()) {
                val obj = response.getJSONObject(i)
                // A missing title becomes Untitled, missing media becomes an empty string and a
                // missing chapter_order becomes 0; id has no fallback.
                chapters.add(
                    Chapter(
                        id = obj.getInt("id"),
                        title = obj.optString("title", "Untitled"),
                        media = obj.optString("media", ""),
                        chapter_order = obj.optInt("chapter_order", 0)
                    )
                )
            }
            // Sort locally by chapter order
            chapters.sortBy { it.chapter_order }
            // sortBy is stable, so chapters with equal order, for example two that both defaulted
            // to 0, stay in the server's order before the full redraw.
            adapter.notifyDataSetChanged()
        }, { error ->
            error.printStackTrace()
            // After a failure, the previously loaded chapters stay on screen.
            Toast.makeText(this, "Failed to load chapters", Toast.LENGTH_SHORT).show()
        })

        VolleySingleton.getInstance(this).addToRequestQueue(req)
    }
}
