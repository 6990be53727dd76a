/*
 * Pairs a chapter title with the list of media items it displays.
 */
package com.example.myapplication.models

data class CourseChapter(
    val title: String,
    val media: List<MediaItem>
)
