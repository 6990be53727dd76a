/*
 * Shows one course's title, description, price, image and chapter and lesson outline, and drives
 * the enroll button from the server's payment status. onCreate first paints any cached copy from
 * SQLiteHandler. It then sends two requests. The detail request repaints the screen through
 * parseCourse on success and writes the result back to the cache. The status request sets
 * paymentStatus and the button label. Volley delivers both replies through callbacks, so their
 * order relative to each other is not fixed.
 */
package com.example.myapplication

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.example.myapplication.adapters.ExpandableListAdapter
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.SQLiteHandler
import com.example.myapplication.utils.VolleySingleton

import org.json.JSONArray
import org.json.JSONObject

class CourseDetailActivity : AppCompatActivity() {

    private lateinit var courseImage: ImageView
    private lateinit var priceBadge: TextView
    private lateinit var courseTitle: TextView
    private lateinit var courseDescription: TextView
    private lateinit var readMoreBtn: TextView
    private lateinit var expandableListView: ExpandableListView
    private lateinit var enrollBtn: Button

    /**
     * Tracks whether the description is shown in full; toggleDescription flips it together with
     * maxLines and the button label.
     */
    private var isExpanded = false
    private lateinit var chapterList: MutableList<String>
    /**
     * Keyed by chapter title, so two chapters with the same title share one entry and the later
     * chapter's lessons replace the earlier's.
     */
    private lateinit var lessonMap: HashMap<String, List<String>>

    // Database + session
    private lateinit var dbHandler: SQLiteHandler
    /**
     * Zero means no logged-in user; the enroll click reads it again so a login made in
     * LoginActivity counts on the next tap.
     */
    private var userId: Int = 0
    /**
     * Zero when the launching intent carries no courseId extra; it is still used for the cache
     * lookup and both requests.
     */
    private var courseId: Int = 0

    // Enrollment state
    private var paymentStatus: String = "none" // approved / pending / expired / none

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)

        // UI references
        courseImage = findViewById(R.id.courseImage)
        priceBadge = findViewById(R.id.priceBadge)
        courseTitle = findViewById(R.id.courseTitle)
        courseDescription = findViewById(R.id.courseDescription)
        readMoreBtn = findViewById(R.id.readMoreBtn)
        expandableListView = findViewById(R.id.expandableListView)
        enrollBtn = findViewById(R.id.enrollBtn)

        chapterList = mutableListOf()
        lessonMap = hashMapOf()

        dbHandler = SQLiteHandler(this)

        // Read user ID from SharedPreferences
        val sp = getSharedPreferences("user_session", MODE_PRIVATE)
        userId = sp.getInt("user_id", 0)

        // Get course id from intent
        courseId = intent.getIntExtra("courseId", 0)
        val API_URL =
            "${ApiConfig.BASE_URL}getCourseDetails.php?id=$courseId"

        // Load offline cache if available
        val cachedCourse = dbHandler.getCourseDetail(courseId)
        // Painting the cached copy first gives content while offline; the network reply later
        // overwrites the same views and lists.
        if (cachedCourse != null) parseCourse(cachedCourse)

        fetchCourseDetail(API_URL, courseId)
        checkPaymentStatus()

        readMoreBtn.setOnClickListener { toggleDescription() }

        enrollBtn.setOnClickListener {

            val sp = getSharedPreferences("user_session", MODE_PRIVATE)
            userId = sp.getInt("user_id", 0)

            // A guest is sent to LoginActivity instead of creating a payment.
            if (userId == 0) {
                Toast.makeText(this, "Please login first to enroll", Toast.LENGTH_SHORT).show()

                val i = Intent(this, LoginActivity::class.java)
                startActivity(i)
                return@setOnClickListener
            }

            // Until checkPaymentStatus replies, paymentStatus is still none, so a click falls to
            // createPendingPayment; expired also lands there and starts a new pending payment.
            when (paymentStatus) {

                "pending" -> openPendingScreen()

                "approved" -> {
                    Toast.makeText(this, "Already enrolled", Toast.LENGTH_SHORT).show()
                }

                else -> createPendingPayment()
            }
        }
    }

    // ---------- Check enrollment/payment status ----------
    private fun checkPaymentStatus() {

        val url =
            "${ApiConfig.BASE_URL}checkPaymentStatus.php?user_id=$userId&course_id=$courseId"

        // A failed request leaves paymentStatus unchanged and only resets the button to Enroll
        // Now.
        val request = JsonObjectRequest(Request.Method.GET, url, null,

            { response ->

                val status = response.optString("status", "none")
                paymentStatus = status

                // Only approved disables the button; the other labels name the branch the click
                // handler will take for that status.
                when (status) {

                    "approved" -> {
                        enrollBtn.isEnabled = false
                        enrollBtn.text = "Enrolled"
                    }

                    "pending" -> {
                        enrollBtn.isEnabled = true
                        enrollBtn.text = "View Pending"
                    }

                    "expired" -> {
                        enrollBtn.isEnabled = true
                        enrollBtn.text = "Enroll Again"
                    }

                    else -> {
                        enrollBtn.isEnabled = true
                        enrollBtn.text = "Enroll Now"
                    }
                }
            },

            {
                enrollBtn.isEnabled = true
                enrollBtn.text = "Enroll Now"
            }
        )

        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    private fun createPendingPayment() {

        // Disabling first keeps repeated taps from posting more than one request while this one is
        // in flight.
        enrollBtn.isEnabled = false
        enrollBtn.text = "Processing..."

        val url =
            "${ApiConfig.BASE_URL}createPaymentPending.php"

        val params = JSONObject().apply {
            put("user_id", userId)
            put("course_id", courseId)
            // Sends the badge text as shown, so it carries whatever parseCourse last wrote, for
            // example Free when the course JSON had no price key.
            put("amount", priceBadge.text.toString())
        }

        val request = JsonObjectRequest(Request.Method.POST, url, params,

            { response ->

                val status = response.optString("status")

                // Pending opens PendingActivity, approved marks the course enrolled, and any other
                // or missing status re-enables the button.
                if (status == "pending") {
                    openPendingScreen()
                } else if (status == "approved") {

                    enrollBtn.text = "Enrolled"
                    enrollBtn.isEnabled = false

                } else {

                    enrollBtn.text = "Enroll Now"
                    enrollBtn.isEnabled = true
                }
            },

            {
                enrollBtn.text = "Enroll Now"
                enrollBtn.isEnabled = true
            }
        )

        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    private fun openPendingScreen() {

        val intent = Intent(this, PendingActivity::class.java)
        // PendingActivity receives the course under the key course_id, unlike the courseId key
        // this screen reads from its own intent.
        intent.putExtra("course_id", courseId)
        startActivity(intent)
    }

    // ---------- Description ----------
    private fun toggleDescription() {

        // Three lines is the collapsed height; Int.MAX_VALUE removes the limit when expanded.
        if (isExpanded) {

            courseDescription.maxLines = 3
            readMoreBtn.text = "Read More"
            isExpanded = false

        } else {

            courseDescription.maxLines = Int.MAX_VALUE
            readMoreBtn.text = "Read Less"
            isExpanded = true
        }
    }

    // ---------- Fetch Course ----------
    private fun fetchCourseDetail(url: String, courseId: Int) {

        val request = JsonObjectRequest(Request.Method.GET, url, null,

            { response ->

                parseCourse(response)

                // Caches the fields one by one, with chapters stored as JSON text and [] when
                // absent, so getCourseDetail can later feed parseCourse offline.
                dbHandler.saveCourseDetail(
                    courseId,
                    response.optString("title"),
                    response.optString("description"),
                    response.optString("price"),
                    response.optString("image"),
                    response.optJSONArray("chapters")?.toString() ?: "[]"
                )
            },

            {
                // The toast appears only when there is also no cached copy, because a cached one
                // was already painted in onCreate.
                if (dbHandler.getCourseDetail(courseId) == null) {
                    Toast.makeText(this, "Failed to load course and no cache available.", Toast.LENGTH_LONG).show()
                }
            }
        )

        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    // ---------- Parse Course ----------
    private fun parseCourse(response: JSONObject) {

        courseTitle.text = response.optString("title")
        courseDescription.text = response.optString("description")
        // Free is used only when the price key is absent.
        priceBadge.text = response.optString("price", "Free")

        val imageUrl = response.optString("image")

        // An empty image URL skips Glide and leaves the current image as it is.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(courseImage)
        }

        // Clearing before refilling keeps the cached pass and the network pass from stacking the
        // chapters twice.
        chapterList.clear()
        lessonMap.clear()

        val chaptersArray = response.optJSONArray("chapters") ?: JSONArray()

        for (i in 0 until chaptersArray.length()) {

            val chapterObj = chaptersArray.getJSONObject(i)

            // getString throws JSONException when a chapter or lesson has no title, and that
            // exception propagates out of parseCourse.
            val chapterTitle = chapterObj.getString("title")
            chapterList.add(chapterTitle)

            val lessons = mutableListOf<String>()

            val lessonsArray =
                chapterObj.optJSONArray("lessons") ?: JSONArray()

            for (j in 0 until lessonsArray.length()) {

                val lesson = lessonsArray.getJSONObject(j).getString("title")
                lessons.add(lesson)
            }

            lessonMap[chapterTitle] = lessons
        }

        // A new adapter is built on each parse over the same list and map objects.
        val adapter =
            ExpandableListAdapter(this, chapterList, lessonMap)

        expandableListView.setAdapter(adapter)

        // Every chapter is opened so all lessons show without tapping.
        for (i in 0 until adapter.groupCount) {
            expandableListView.expandGroup(i)
        }
    }
}
