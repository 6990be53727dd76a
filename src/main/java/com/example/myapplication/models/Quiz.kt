package com.example.myapplication.models

// Represents a complete quiz, including its title and all associated questions.
data class Quiz(
    val title: String,                     // The title of the quiz
    val questions: List<Question> = emptyList()  // All questions that belong to the quiz
)
