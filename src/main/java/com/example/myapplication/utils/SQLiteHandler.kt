/*
 * Keeps a local SQLite copy of course data in six tables: featured courses, the full course list,
 * the user's own courses, per-course detail, a single sync timestamp and category names. Each list
 * save runs inside one transaction that first deletes every row of its table and then inserts the
 * given items, so a read returns the last committed list, or the previous one if a save threw
 * before commit. Read methods walk a cursor into plain lists, a string or a JSONObject. Every
 * method opens its own database handle and closes it before returning, so calls share no state
 * beyond the stored rows.
 */
package com.example.myapplication.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.example.myapplication.models.Course
import com.example.myapplication.models.MyCourse

import org.json.JSONArray
import org.json.JSONObject

/**
 * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file, calling onCreate
 * for a new file or onUpgrade for an older one.
 */
class SQLiteHandler(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "courses_db"
        /**
         * Raising this number makes existing installs run onUpgrade, so any schema change made in
         * onCreate needs a matching step there.
         */
        private const val DATABASE_VERSION = 5

        private const val TABLE_FEATURED = "featured_courses"
        private const val TABLE_ALL = "all_courses"
        private const val TABLE_USER = "user_courses"
        private const val TABLE_COURSE_DETAIL = "course_detail"
        private const val TABLE_SYNC = "sync_info"
        private const val TABLE_CATEGORIES = "categories"

        /**
         * Column names shared across tables; the same key can carry a different SQL type, e.g. id
         * is INTEGER in most tables but TEXT in user_courses.
         */
        private const val KEY_ID = "id"
        private const val KEY_NAME = "name"
        private const val KEY_TITLE = "title"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_PRICE = "price"
        private const val KEY_IMAGE = "image"
        private const val KEY_CHAPTERS = "chapters_json"
        private const val KEY_PROGRESS = "progress"
        private const val KEY_LAST_SYNC = "last_sync"
        private const val KEY_CATEGORY = "category"
    }

    /**
     * Runs only when the database file does not exist yet, so it builds the complete current
     * schema, including the category column that older files receive through onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE_FEATURED ($KEY_ID INTEGER PRIMARY KEY, $KEY_TITLE TEXT, $KEY_DESCRIPTION TEXT)")
        db.execSQL("CREATE TABLE $TABLE_ALL ($KEY_ID INTEGER PRIMARY KEY, $KEY_TITLE TEXT, $KEY_DESCRIPTION TEXT, $KEY_CATEGORY TEXT)")
        // User course ids are TEXT and read back with getString, unlike the integer ids of the
        // other course tables.
        db.execSQL("CREATE TABLE $TABLE_USER ($KEY_ID TEXT PRIMARY KEY, $KEY_TITLE TEXT, $KEY_IMAGE TEXT, $KEY_PROGRESS INTEGER)")
        db.execSQL("CREATE TABLE $TABLE_COURSE_DETAIL ($KEY_ID INTEGER PRIMARY KEY, $KEY_TITLE TEXT, $KEY_DESCRIPTION TEXT, $KEY_PRICE TEXT, $KEY_IMAGE TEXT, $KEY_CHAPTERS TEXT)")
        db.execSQL("CREATE TABLE $TABLE_SYNC ($KEY_ID INTEGER PRIMARY KEY, $KEY_LAST_SYNC TEXT)")
        // The name itself is the key, so a name repeated within one save keeps only its first
        // insert.
        db.execSQL("CREATE TABLE $TABLE_CATEGORIES ($KEY_NAME TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A file stored at any version below 5 gets the category column added to all_courses; its
        // existing rows hold NULL there until the next saveCourses replaces them.
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE $TABLE_ALL ADD COLUMN $KEY_CATEGORY TEXT")
        }
    }

    // -------------------------
    // Featured Courses
    // -------------------------
    fun saveFeaturedCourses(courses: List<Course>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Clearing first makes the table mirror the given list, so courses missing from it
            // disappear; because this runs inside the transaction, an exception before
            // setTransactionSuccessful leaves the previous rows in place.
            db.delete(TABLE_FEATURED, null, null)
            for (c in courses) {
                val v = ContentValues().apply {
                    put(KEY_ID, c.id)
                    put(KEY_TITLE, c.title)
                    put(KEY_DESCRIPTION, c.description)
                }
                // insert returns -1 instead of throwing when a row breaks a constraint, such as a
                // second course with the same id, so that course is skipped while the rest are
                // still saved.
                db.insert(TABLE_FEATURED, null, v)
            }
            // Without this flag, endTransaction rolls back the delete and every insert.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
    }

    fun getFeaturedCourses(): List<Course> {
        val list = ArrayList<Course>()
        val db = readableDatabase
        val c = db.rawQuery("SELECT * FROM $TABLE_FEATURED", null)
        if (c.moveToFirst()) {
            do {
                // Featured rows store no category or chapters, so those fields come back as an
                // empty string and an empty list.
                list.add(
                    Course(
                        id = c.getInt(c.getColumnIndexOrThrow(KEY_ID)),
                        title = c.getString(c.getColumnIndexOrThrow(KEY_TITLE)),
                        description = c.getString(c.getColumnIndexOrThrow(KEY_DESCRIPTION)),
                        category = "",
                        chapters = emptyList()
                    )
                )
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return list
    }

    // -------------------------
    // All Courses
    // -------------------------
    fun saveCourses(courses: List<Course>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete(TABLE_ALL, null, null)
            for (c in courses) {
                val v = ContentValues().apply {
                    put(KEY_ID, c.id)
                    put(KEY_TITLE, c.title)
                    put(KEY_DESCRIPTION, c.description)
                    put(KEY_CATEGORY, c.category)
                }
                db.insert(TABLE_ALL, null, v)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
    }

    /**
     * Returns an empty list when saveCourses has never run or was last given an empty list.
     */
    fun getCourses(): List<Course> {
        val list = ArrayList<Course>()
        val db = readableDatabase
        val c = db.rawQuery("SELECT * FROM $TABLE_ALL", null)
        if (c.moveToFirst()) {
            do {
                list.add(
                    Course(
                        id = c.getInt(c.getColumnIndexOrThrow(KEY_ID)),
                        title = c.getString(c.getColumnIndexOrThrow(KEY_TITLE)),
                        description = c.getString(c.getColumnIndexOrThrow(KEY_DESCRIPTION)),
                        category = c.getString(c.getColumnIndexOrThrow(KEY_CATEGORY)),
                        chapters = emptyList()
                    )
                )
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return list
    }

    // -------------------------
    // User Courses (My Courses)
    // -------------------------
    fun saveUserCourses(courses: List<MyCourse>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete(TABLE_USER, null, null)
            for (c in courses) {
                val v = ContentValues().apply {
                    put(KEY_ID, c.id)
                    put(KEY_TITLE, c.title)
                    put(KEY_IMAGE, c.imageUrl)
                    put(KEY_PROGRESS, c.progress)
                }
                db.insert(TABLE_USER, null, v)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
    }

    fun getUserCourses(): List<MyCourse> {
        val list = ArrayList<MyCourse>()
        val db = readableDatabase
        val c = db.rawQuery("SELECT * FROM $TABLE_USER", null)
        if (c.moveToFirst()) {
            do {
                list.add(
                    MyCourse(
                        id = c.getString(c.getColumnIndexOrThrow(KEY_ID)),
                        title = c.getString(c.getColumnIndexOrThrow(KEY_TITLE)),
                        imageUrl = c.getString(c.getColumnIndexOrThrow(KEY_IMAGE)),
                        progress = c.getInt(c.getColumnIndexOrThrow(KEY_PROGRESS))
                    )
                )
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return list
    }

    // -------------------------
    // Single Course Detail
    // -------------------------
    fun saveCourseDetail(
        id: Int,
        title: String,
        description: String,
        price: String,
        imageUrl: String,
        chaptersJson: String
    ) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Only the row with this id is removed, so cached details of other courses stay;
            // deleting then inserting replaces any existing entry for the same id.
            db.delete(TABLE_COURSE_DETAIL, "$KEY_ID=?", arrayOf(id.toString()))
            val values = ContentValues().apply {
                put(KEY_ID, id)
                put(KEY_TITLE, title)
                put(KEY_DESCRIPTION, description)
                put(KEY_PRICE, price)
                put(KEY_IMAGE, imageUrl)
                // Stored as plain text and parsed back with the JSONArray constructor in
                // getCourseDetail, which throws JSONException unless the text is a JSON array.
                put(KEY_CHAPTERS, chaptersJson)
            }
            db.insert(TABLE_COURSE_DETAIL, null, values)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
    }

    /**
     * Returns null when no detail row exists for this id; otherwise a JSONObject with keys title,
     * description, price, image and chapters, the last rebuilt from the stored string.
     */
    fun getCourseDetail(id: Int): JSONObject? {
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT * FROM $TABLE_COURSE_DETAIL WHERE $KEY_ID=?", arrayOf(id.toString()))
        var result: JSONObject? = null
        if (cursor.moveToFirst()) {
            result = JSONObject()
            result.put("title", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TITLE)))
            result.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCRIPTION)))
            result.put("price", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE)))
            result.put("image", cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMAGE)))
            val chapters = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHAPTERS))
            result.put("chapters", JSONArray(chapters))
        }
        cursor.close()
        db.close()
        return result
    }

    // -------------------------
    // Sync
    // -------------------------
    fun saveLastSync(timestamp: String) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // The table holds at most one row, with id 1, which getLastSync reads; clearing it
            // first keeps that single row current.
            db.delete(TABLE_SYNC, null, null)
            val values = ContentValues().apply {
                put(KEY_ID, 1)
                put(KEY_LAST_SYNC, timestamp)
            }
            db.insert(TABLE_SYNC, null, values)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
    }

    fun getLastSync(): String {
        val db = readableDatabase
        // Returned unchanged when no sync time has been saved yet.
        var lastSync = "N/A"
        val c = db.rawQuery("SELECT $KEY_LAST_SYNC FROM $TABLE_SYNC WHERE $KEY_ID=1", null)
        if (c.moveToFirst()) {
            // Index 0 is last_sync, the only selected column.
            lastSync = c.getString(0)
        }
        c.close()
        db.close()
        return lastSync
    }

    // -------------------------
    // Categories
    // -------------------------
    fun saveCategories(categories: List<String>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete(TABLE_CATEGORIES, null, null)
            for (name in categories) {
                val v = ContentValues().apply {
                    put(KEY_NAME, name)
                }
                db.insert(TABLE_CATEGORIES, null, v)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
    }

    fun getCategories(): List<String> {
        val list = ArrayList<String>()
        val db = readableDatabase
        val c = db.rawQuery("SELECT $KEY_NAME FROM $TABLE_CATEGORIES", null)
        if (c.moveToFirst()) {
            do {
                // Names come back in whatever order SQLite returns them, since the query has no
                // ORDER BY.
                list.add(c.getString(0))
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return list
    }

    /**
     * Unlike the save methods, this runs without an explicit transaction; as a single statement it
     * still applies all or nothing.
     */
    fun clearUserCourses() {
        val db = writableDatabase
        db.delete(TABLE_USER, null, null)
        db.close()
    }
}
