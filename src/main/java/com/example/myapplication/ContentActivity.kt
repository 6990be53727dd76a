/*
 * Shows one course as a chapter list in a side drawer plus a pager of slides for the selected
 * chapter, with dot indicators and previous/next buttons. The course is requested as JSON over the
 * network, and on success it is shown and a reduced copy is saved locally, keeping only text media
 * in full. On any request error the saved copy is loaded and shown instead. `parseResponse` fills
 * the shared `chapters` list, and `showCurrentChapter` then renders the entry at
 * `currentChapterIndex`. The navigation buttons and drawer clicks only change that index and
 * render again.
 */
package com.example.myapplication

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.example.myapplication.adapters.CourseChapterAdapter
import com.example.myapplication.adapters.SlideAdapter
import com.example.myapplication.models.CourseChapter
import com.example.myapplication.models.MediaItem
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.SQLiteHandler
import com.example.myapplication.utils.VolleySingleton
import org.json.JSONArray
import org.json.JSONObject

class ContentActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var chapterRecyclerView: RecyclerView
    private lateinit var chapterTitle: TextView
    private lateinit var chapterProgress: TextView
    private lateinit var prevBtn: Button
    private lateinit var nextBtn: Button
    private lateinit var chapterViewPager: ViewPager2
    private lateinit var dotsLayout: LinearLayout
    private lateinit var courseId: String

    /**
     * Position in `chapters` of the chapter on screen; navigation keeps it between 0 and
     * `chapters.size - 1`.
     */
    private var currentChapterIndex = 0
    /**
     * The same list instance is handed to the drawer adapter, so `parseResponse` clears and
     * refills it rather than replacing it.
     */
    private val chapters = mutableListOf<CourseChapter>()
    private var dots: Array<TextView?> = arrayOf()
    /**
     * Kept so the previous chapter's page listener can be unregistered before a new one is added.
     */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    private lateinit var dbHelper: SQLiteHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `FLAG_SECURE` keeps the window's contents out of screenshots and off non-secure
        // displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_content)

        drawerLayout = findViewById(R.id.drawerLayout)
        chapterRecyclerView = findViewById(R.id.chapterRecyclerView)
        chapterTitle = findViewById(R.id.chapterTitle)
        chapterProgress = findViewById(R.id.chapterProgress)
        prevBtn = findViewById(R.id.prevBtn)
        nextBtn = findViewById(R.id.nextBtn)
        chapterViewPager = findViewById(R.id.chapterViewPager)
        dotsLayout = findViewById(R.id.dotsLayout)

        dbHelper = SQLiteHandler(this)

        chapterRecyclerView.layoutManager = LinearLayoutManager(this)

        val toggle = ActionBarDrawerToggle(
            this, drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra falls back to "0", which is then used both in the request URL and as the
        // local storage key.
        courseId = intent.getStringExtra("courseId") ?: "0"
        val url = "${ApiConfig.BASE_URL}fetch_content.php?id=$courseId"

        // Click listeners are attached after the request is queued, but the response arrives
        // later, so the buttons act on an empty list until then; both navigation methods check
        // bounds first.
        loadContentOnlineThenOffline(courseId, url)

        prevBtn.setOnClickListener { showPreviousChapter() }
        nextBtn.setOnClickListener { showNextChapter() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.LEFT)
            } else {
                drawerLayout.openDrawer(Gravity.START)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadContentOnlineThenOffline(courseId: String, url: String) {
        // Volley delivers both callbacks on the main thread, so they can touch views and
        // `chapters` directly.
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            { response ->
                parseResponse(response)
                showCurrentChapter()

                // Build an offline copy of the chapters to store locally
                val chaptersArr = response.optJSONArray("chapters") ?: JSONArray()
                // For example, a chapter holding [text, video] is stored as [the full text item,
                // {type: video, content: ""}], so the offline copy keeps the slide count but drops
                // non-text payloads.
                val offlineChapters = JSONArray()

                for (i in 0 until chaptersArr.length()) {
                    val chapterObj = chaptersArr.getJSONObject(i)
                    val mediaArr = chapterObj.optJSONArray("media") ?: JSONArray()
                    val offlineMedia = JSONArray()

                    for (j in 0 until mediaArr.length()) {
                        val mediaObj = mediaArr.getJSONObject(j)
                        val type = mediaObj.optString("type")
                        if (type == "text") {
                            // Keep text fully
                            offlineMedia.put(mediaObj)
                        } else {
                            // Store placeholder for online-only media
                            val placeholder = JSONObject().apply {
                                put("type", type)
                                put("content", "")
                            }
                            offlineMedia.put(placeholder)
                        }
                    }

                    // Only title and media are copied; any other chapter fields are not saved.
                    val chapterCopy = JSONObject().apply {
                        put("title", chapterObj.optString("title"))
                        put("media", offlineMedia)
                    }
                    offlineChapters.put(chapterCopy)
                }

                // The course-level fields are taken from the live response, and only the chapters
                // are replaced by the reduced JSON string.
                dbHelper.saveCourseDetail(
                    courseId.toInt(),
                    response.optString("title"),
                    response.optString("description"),
                    response.optString("price"),
                    response.optString("image"),
                    offlineChapters.toString()
                )
            },
            {
                // Reached on any request failure; a null result means no copy has been stored for
                // this id, so nothing is shown.
                val offlineData = dbHelper.getCourseDetail(courseId.toInt())
                if (offlineData != null) {
                    parseResponse(offlineData)
                    showCurrentChapter()
                    Toast.makeText(this, "Loaded offline content", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Cannot load course offline", Toast.LENGTH_SHORT).show()
                }
            }
        )
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Rebuilds the chapter list from either the online response or the stored copy, which share
     * the same "title"/"chapters"/"media" shape. Missing arrays become empty and missing titles
     * get default text.
     */
    private fun parseResponse(response: JSONObject) {
        val title = response.optString("title", "Untitled Course")
        supportActionBar?.title = title

        val chaptersArray = response.optJSONArray("chapters") ?: JSONArray()
        chapters.clear()

        for (c in 0 until chaptersArray.length()) {
            val chapterObj = chaptersArray.getJSONObject(c)
            val chapterTitle = chapterObj.optString("title", "Untitled Chapter")
            val mediaArray = chapterObj.optJSONArray("media") ?: JSONArray()

            val mediaList = mutableListOf<MediaItem>()
            for (m in 0 until mediaArray.length()) {
                val mediaObj = mediaArray.getJSONObject(m)
                mediaList.add(
                    MediaItem(
                        type = mediaObj.optString("type"),
                        content = mediaObj.optString("content")
                    )
                )
            }
            chapters.add(CourseChapter(chapterTitle, mediaList))
        }

        // A drawer tap jumps straight to that chapter, renders it and closes the drawer.
        val adapter = CourseChapterAdapter(chapters) { index ->
            currentChapterIndex = index
            showCurrentChapter()
            drawerLayout.closeDrawers()
        }
        chapterRecyclerView.adapter = adapter
    }

    /**
     * Redraws the title, the progress text, the button states and the slides for
     * `chapters[currentChapterIndex]`. It does nothing when no chapters have loaded.
     */
    private fun showCurrentChapter() {
        if (chapters.isEmpty()) return

        val chapter = chapters[currentChapterIndex]
        val totalChapters = chapters.size

        chapterTitle.text = chapter.title
        // With index 2 of 5 chapters this reads "Chapter 3 of 5"; both buttons stay enabled, while
        // index 4 disables Next and index 0 disables Previous.
        chapterProgress.text = "Chapter ${currentChapterIndex + 1} of $totalChapters"

        prevBtn.isEnabled = currentChapterIndex > 0
        nextBtn.isEnabled = currentChapterIndex < totalChapters - 1

        // A new adapter is built on each chapter change, so the pager starts at its first slide;
        // that is why the dots are drawn for position 0.
        val slideAdapter = SlideAdapter(this, chapter.media, 3)
        chapterViewPager.adapter = slideAdapter
        setupDots(slideAdapter.itemCount, 0)

        // The previous chapter's callback is removed, so only this chapter's slides redraw the dots.
        pageCallback?.let { chapterViewPager.unregisterOnPageChangeCallback(it) }
        pageCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Captures this chapter's adapter, so the dot count follows the slides currently
                // shown.
                setupDots(slideAdapter.itemCount, position)
            }
        }.also { chapterViewPager.registerOnPageChangeCallback(it) }
    }

    /**
     * Replaces every dot on each call instead of recolouring, so the row always matches
     * `slideCount`. For example, 4 slides at position 1 give four bullets with the second black
     * and the rest grey, and 0 slides leave the row empty.
     */
    private fun setupDots(slideCount: Int, currentPosition: Int) {
        dotsLayout.removeAllViews()
        dots = arrayOfNulls(slideCount)
        for (i in 0 until slideCount) {
            dots[i] = TextView(this).apply {
                text = "•"
                textSize = 24f
                setTextColor(
                    if (i == currentPosition)
                        resources.getColor(android.R.color.black, null)
                    else
                        resources.getColor(android.R.color.darker_gray, null)
                )
            }
            dotsLayout.addView(dots[i])
        }
    }

    private fun showNextChapter() {
        // Ignored on the last chapter, so the index never passes the end of the list.
        if (currentChapterIndex < chapters.size - 1) {
            currentChapterIndex++
            showCurrentChapter()
        }
    }

    private fun showPreviousChapter() {
        // Ignored on the first chapter, so the index never goes below 0.
        if (currentChapterIndex > 0) {
            currentChapterIndex--
            showCurrentChapter()
        }
    }
}
