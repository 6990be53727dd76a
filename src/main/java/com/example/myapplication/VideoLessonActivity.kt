/*
 * Shows one course as a horizontal strip of chapter chips above a container that renders the
 * selected chapter. onCreate reads the course id from the intent and starts a GET through the
 * shared Volley queue. A successful response clears the cached copy, is parsed into a Course and
 * cached again, while a failed one falls back to the cached JSON. Both paths end in parseCourse,
 * which rebuilds the strip and calls showChapter with the restored index. All state lives in the
 * "CourseCache" preferences under per-course keys for the JSON, the fetch time and the last
 * chapter viewed.
 */
package com.example.myapplication

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.view.animation.DecelerateInterpolator

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.example.myapplication.adapters.ChapterAdapter
import com.example.myapplication.models.Chapter
import com.example.myapplication.models.Course
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.ChapterRenderer
import com.example.myapplication.utils.VolleySingleton

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class VideoLessonActivity : AppCompatActivity() {

    companion object {
        // fetch single course: GET fetch_content.php?id=1 => returns JSON with chapters array
        val CONTENT_URL get() = "${ApiConfig.BASE_URL}fetch_content.php"
    }

    private lateinit var chaptersRecycler: RecyclerView
    private lateinit var chapterContainer: LinearLayout
    private lateinit var refreshButton: ImageView
    private lateinit var lastUpdatedText: TextView
    private val prefsName = "CourseCache"

    /**
     * -1 marks a missing id, and onCreate finishes the activity before any fetch when the extra is
     * absent.
     */
    private var courseId: Int = -1
    private var course: Course? = null
    /**
     * Index into course.chapters. It is restored from preferences before the course arrives, and
     * showChapter uses it to pick the slide direction.
     */
    private var currentChapterIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_video_lesson)

        courseId = intent.getIntExtra("courseId", -1)
        if (courseId == -1) {
            Toast.makeText(this, "No course id provided", Toast.LENGTH_LONG).show()
            finish()
            // Returning here skips the view lookups, so no lateinit field is touched after
            // finish().
            return
        }

        chaptersRecycler = findViewById(R.id.recyclerChapters)
        chapterContainer = findViewById(R.id.chapterContainer)
        refreshButton = findViewById(R.id.refreshButton)
        lastUpdatedText = findViewById(R.id.lastUpdatedText)

        chaptersRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        chaptersRecycler.setHasFixedSize(true)

        // Manual refresh — user taps the refresh icon or the timestamp
        refreshButton.setOnClickListener { refreshCourse() }
        lastUpdatedText.setOnClickListener { refreshCourse() }

        // Show cached timestamp (if any)
        val prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // The cached timestamp is shown before the network call, so the label reports when the
        // cached copy was fetched until a fresh one arrives.
        val cachedTime = prefs.getString("last_updated_$courseId", null)
        if (cachedTime != null) lastUpdatedText.text = "Last updated: $cachedTime"

        // Restore last visited chapter
        currentChapterIndex = prefs.getInt("lastChapter_$courseId", 0)

        // Fetch the course from backend once (no auto-refresh)
        fetchCourse()
    }

    private fun fetchCourse() {
        val url = "$CONTENT_URL?id=$courseId"
        val req = JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            { resp ->
                // Only a fresh copy replaces the cached one.
                clearCacheForCourse(courseId)
                // Clearing first lets the fresh JSON and timestamp written later by parseCourse
                // replace the old entries; the lastChapter key is untouched, so the reading
                // position survives a refresh.
                parseCourse(resp)
            },
            {
                // On network failure, try cache
                loadCachedOrShowError()
            }
        )
        VolleySingleton.getInstance(this).addToRequestQueue(req)
    }

    /**
     * Builds the Course with a fallback for every missing field, then updates the UI; fromCache is
     * true only when called from loadCachedOrShowError.
     */
    private fun parseCourse(o: JSONObject, fromCache: Boolean = false) {
        val id = o.optInt("id", courseId)
        val title = o.optString("title", "Untitled")
        val description = o.optString("description", "")
        val category = o.optString("category", "")
        val chaptersJson = o.optJSONArray("chapters") ?: JSONArray()

        val chapters = mutableListOf<Chapter>()
        for (i in 0 until chaptersJson.length()) {
            // Non-object entries are skipped but i still advances, so fallbacks stay tied to array
            // position: if entry 1 is not an object, entry 2 with no title becomes "Chapter 3"
            // and, with no id, gets id 2.
            val ch = chaptersJson.optJSONObject(i) ?: continue
            chapters.add(
                Chapter(
                    id = ch.optInt("id", i),
                    title = ch.optString("title", "Chapter ${i + 1}"),
                    media = ch.optString("media", ""),
                    image = ch.optString("image", null)
                )
            )
        }

        course = Course(id, title, description, category = category, chapters = chapters)

        // This also runs for the cache fallback, which keeps the cache and its original fetch time.
        runOnUiThread {
            // A new adapter is built on every parse, so a refresh replaces the whole strip; chip
            // taps come back here as animated showChapter calls.
            val adapter = ChapterAdapter(course!!.chapters) { index -> showChapter(index, animate = true) }
            chaptersRecycler.adapter = adapter
            // If the restored index is beyond the new chapter list, showChapter returns early and
            // nothing new is rendered.
            showChapter(currentChapterIndex, animate = false)
            if (!fromCache) {
                updateLastUpdatedTime()
                // Save course JSON to cache for offline availability
                cacheCourseJson(o.toString())
            }
        }
    }

    // Shows the chapter at the given index; called on load and when user taps a horizontal chapter chip
    fun showChapter(index: Int, animate: Boolean) {
        val c = course ?: return
        if (index !in c.chapters.indices) return
        // Worked example: moving from chapter 1 to 3 gives -1, so the container starts at -300 px
        // and slides to 0; moving back from 3 to 1, or reselecting the same chapter, starts at
        // +300.
        val direction = if (index > currentChapterIndex) -1f else 1f
        currentChapterIndex = index

        // Simple slide animation
        if (animate) {
            ObjectAnimator.ofFloat(chapterContainer, "translationX", 300f * direction, 0f).apply {
                duration = 280
                interpolator = DecelerateInterpolator()
                start()
            }
        }

        // The container holds one rendered chapter at a time, and a new ChapterRenderer is created
        // for each call instead of reusing the old one.
        chapterContainer.removeAllViews()
        val renderer = ChapterRenderer(this)
        renderer.bind(c.chapters[index])
        chapterContainer.addView(renderer)

        // Save last chapter index
        getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit().putInt("lastChapter_$courseId", currentChapterIndex).apply()
    }

    // ==== Helpers ====

    private fun refreshCourse() {
        // Trigger a fresh fetch; the cache is cleared only when it succeeds, so a failed refresh
        // falls back to the cached copy.
        fetchCourse()
        // The toast appears as soon as the request is queued, before any response.
        Toast.makeText(this, "Refreshing data...", Toast.LENGTH_SHORT).show()
    }

    private fun cacheCourseJson(json: String) {
        getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putString("course_$courseId", json)
            .apply()
    }

    /**
     * Errors while parsing the cached JSON are caught and dropped, so unreadable cached data
     * leaves the screen as it was and shows no toast.
     */
    private fun loadCachedOrShowError() {
        val prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val cached = prefs.getString("course_$courseId", null)
        if (cached != null) {
            try {
                parseCourse(JSONObject(cached), fromCache = true) // parseCourse will refresh UI with cached content
            } catch (e: Exception) {
                // ignore
            }
        } else {
            Toast.makeText(this, "Failed to load course and no cache available.", Toast.LENGTH_LONG).show()
        }
    }

    private fun clearCacheForCourse(courseId: Int) {
        getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .remove("course_$courseId")
            .remove("last_updated_$courseId")
            .apply()
    }

    private fun updateLastUpdatedTime() {
        // Only the time of day is stored, e.g. "14:05:09", with no date, so the label does not say
        // which day the fetch happened.
        val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val now = formatter.format(Date())
        lastUpdatedText.text = "Last updated: $now"
        getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putString("last_updated_$courseId", now)
            .apply()
    }
}
