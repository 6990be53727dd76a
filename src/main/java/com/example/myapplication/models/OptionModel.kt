/*
 * Holds one answer option with snake_case fields and is_correct as an Int.
 */
package com.example.myapplication.models

data class OptionModel(
    val id: Int,
    val option_text : String,
    val is_correct: Int
)
