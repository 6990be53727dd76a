/*
 * Holds one course entry with an integer progress; status defaults to "approved".
 */
package com.example.myapplication.models

data class MyCourse(
    val id: String,
    val title: String,
    val imageUrl: String,
    val progress: Int,
    val status: String = "approved"
)
