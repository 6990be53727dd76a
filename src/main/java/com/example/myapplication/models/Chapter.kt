/*
 * Chapter record whose other fields have defaults, so it can be built from id and title.
 */
package com.example.myapplication.models

data class Chapter(
    val id: Int,
    val title: String,
    val media: String = "",
    val image: String? = null,
    val chapter_order: Int = 0
)
