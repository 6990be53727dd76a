/*
 * Media record that ties typed content to a chapter and a display order.
 */
package com.example.myapplication.media

data class Media(
    val id: Int,
    val chapter_id: Int,
    val type: String,
    val content: String,
    val media_order: Int
)
