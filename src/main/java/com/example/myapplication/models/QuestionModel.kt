/*
 * Pairs a question with its OptionModel list; unlike Question, options has no default.
 */
package com.example.myapplication.models

data class QuestionModel(
    val id: Int,
    val question: String,
    val options: List<OptionModel>
)
