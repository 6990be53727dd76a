/*
 * Plays one remote video in a VideoView, with the progress bar shown until playback is prepared or
 * fails.
 */
package com.example.myapplication

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

/**
 * Plays the video at the "video_url" extra, with the standard playback controls.
 */
class VideoPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        val videoView = findViewById<VideoView>(R.id.youtubePlayerView)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        val url = intent.getStringExtra("video_url")
        // A null or empty extra closes the screen before any player setup.
        if (url.isNullOrEmpty()) {
            Toast.makeText(this, "Video unavailable", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        videoView.setOnPreparedListener {
            progressBar.visibility = View.GONE
            videoView.start()
        }
        videoView.setOnErrorListener { _, _, _ ->
            progressBar.visibility = View.GONE
            Toast.makeText(this, "Cannot play this video", Toast.LENGTH_SHORT).show()
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and only this toast appears.
            true
        }
        // The URI is set last, so both listeners are attached before loading begins.
        videoView.setVideoURI(Uri.parse(url))
    }
}
