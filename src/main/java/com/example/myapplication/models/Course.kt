/*
 * Course record in which only id, title and category lack defaults, and category can still be
 * null.
 */
package com.example.myapplication.models

data class Course(
    val id: Int,
    val title: String,
    val description: String? = null,
    val price: Double = 0.0,
    val category: String?,
    val chapters: List<Chapter> = emptyList(),
    val isComingSoon: Boolean = false
)
