/*
 * Stores courses in a local SQLite table holding an id, title, description and featured flag. Each
 * write or read opens the database and closes it again before returning. Inserting an existing id
 * replaces that row. Raising `DB_VERSION` drops the table and recreates it empty.
 */
package com.example.myapplication

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CourseDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "courses.db"
        private const val DB_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS courses (
                id INTEGER PRIMARY KEY,
                title TEXT,
                description TEXT,
                featured INTEGER
            )
        """.trimIndent()
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade discards every stored course instead of migrating rows.
        db.execSQL("DROP TABLE IF EXISTS courses")
        onCreate(db)
    }

    /**
     * `CONFLICT_REPLACE` makes this an upsert on the primary key, so calling it twice with id 7
     * leaves one row holding the second call's values.
     */
    fun insertCourse(id: Int, title: String, description: String, featured: Boolean) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put("id", id)
            put("title", title)
            put("description", description)
            // SQLite has no boolean type, so the flag is stored as 1 or 0 and turned back into a
            // Boolean in `getCourses`.
            put("featured", if (featured) 1 else 0)
        }
        db.insertWithOnConflict("courses", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        db.close()
    }

    /**
     * Returns one map per row, holding all rows or only the featured ones, and an empty list when
     * nothing matches.
     */
    fun getCourses(featuredOnly: Boolean = false): List<Map<String, Any>> {
        val list = ArrayList<Map<String, Any>>()
        val db = readableDatabase
        val query = if (featuredOnly) "SELECT * FROM courses WHERE featured = 1" else "SELECT * FROM courses"
        val cursor: Cursor = db.rawQuery(query, null)

        if (cursor.moveToFirst()) {
            do {
                list.add(
                    mapOf(
                        "id" to cursor.getInt(0),
                        "title" to cursor.getString(1),
                        "description" to cursor.getString(2),
                        "featured" to (cursor.getInt(3) == 1)
                    )
                )
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return list
    }
}
