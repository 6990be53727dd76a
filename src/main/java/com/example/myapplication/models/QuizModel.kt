/*
 * Groups an id and title with QuestionModel entries; Quiz carries no id.
 */
package com.example.myapplication.models

data class QuizModel(
    val id: Int,
    val title: String,
    val questions: List<QuestionModel>
)
