package com.example.myapplication.models

// Represents one multiple-choice option of a question.
data class Option(
    val id: Int,              // Identifier of the option
    val text: String,         // The displayed option text (e.g., "Paris", "London")
    val isCorrect: Int = 0    // Correctness flag of the option
)
