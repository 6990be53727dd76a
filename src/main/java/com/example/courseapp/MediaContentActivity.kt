/*
 * Shows the media items of one chapter as a list, and opens a video player when a video item is
 * tapped. onCreate sets up the RecyclerView and a MediaAdapter built over the medias list, then
 * calls fetchContent. fetchContent asks the server for the chapter's content as a JSON array
 * through the shared Volley queue. Its callback refills that same list in place and tells the
 * adapter to redraw.
 */
package com.example.courseapp

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.example.myapplication.R
import com.example.myapplication.VideoPlayerActivity
import com.example.myapplication.adapters.MediaAdapter
import com.example.myapplication.media.Media
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.VolleySingleton

class MediaContentActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Created once and given to the adapter; fetchContent clears and refills this instance instead
     * of replacing it, so the adapter and the callback keep pointing at the same list.
     */
    private val medias = ArrayList<Media>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_content)
        recyclerView = findViewById(R.id.mediaRecycler)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // With no extra, the id is -1, and that value still goes into the request URL.
        val chapterId = intent.getIntExtra("chapter_id", -1)
        val adapter = MediaAdapter(medias) { media ->
            // handle click (open video)
            if (media.type == "video") {
                // Items of any other type do nothing when tapped; for a video, the content string
                // is passed on as the URL to play.
                val i = Intent(this, VideoPlayerActivity::class.java)
                i.putExtra("video_url", media.content)
                startActivity(i)
            }
        }
        recyclerView.adapter = adapter

        fetchContent(chapterId, adapter)
    }

    private fun fetchContent(chapterId: Int, adapter: MediaAdapter) {
        // The id is sent as a query parameter, so chapter 5 gives fetch_content.php?chapter_id=5
        // after the base URL.
        val url = "${ApiConfig.BASE_URL}fetch_content.php?chapter_id=$chapterId"
        val req = JsonArrayRequest(Request.Method.GET, url, null, { response ->
            medias.clear()
            // Items keep the server's order here; media_order is stored but not used to sort. Only
            // id is read with getInt and has no fallback; the other fields fall back to 0 or an
            // empty string.
            for (i in 0 until response.length()) {
                val obj = response.getJSONObject(i)
                medias.add(
                    Media(
                        id = obj.getInt("id"),
                        chapter_id = obj.optInt("chapter_id"),
                        type = obj.optString("type"),
                        content = obj.optString("content"),
                        media_order = obj.optInt("media_order", 0)
                    )
                )
            }
            // Redraws the whole list, since rows may have been removed as well as added.
            adapter.notifyDataSetChanged()
        }, { error ->
            error.printStackTrace()
            // After a network or parse failure, the list keeps whatever it showed before.
            Toast.makeText(this, "Failed to load media", Toast.LENGTH_SHORT).show()
        })
        // Nothing is sent until the request is queued; the listeners above run later on the main
        // thread.
        VolleySingleton.getInstance(this).addToRequestQueue(req)
    }
}
