package com.example.myapplication.models

/**
 * SlideAdapter matches these type strings exactly; any other value is shown as nothing.
 */
data class MediaItem(
    val type: String,  // "text", "image", "video"
    val content: String // text, image URL or video id
)
