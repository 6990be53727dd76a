package com.example.myapplication.models

// Represents one question, including its text and a list of answer options.
// The list of options is represented as a Kotlin list of Option objects.
data class Question(
    val id: Int,                      // Identifier of the question
    val question: String,             // The actual question text
    val options: List<Option> = emptyList()  // Possible answer options for this question
)
