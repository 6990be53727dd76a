package com.example.myapplication.models

/**
 * One filter chip on Home; the name is matched against Course.category.
 */
data class Category(
    val name: String
)
