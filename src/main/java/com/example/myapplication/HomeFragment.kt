/*
 * Shows a home screen with a horizontal category strip, a horizontal featured-course list, a
 * two-column grid of all courses and a daily tip card. When the view is created, every list is
 * filled from the SQLite cache first. Only if a network with internet capability exists does it
 * then fetch the tip, the featured courses and all courses through the Volley queue. Each course
 * list is held twice: a "Full" master copy that cache and network loads replace, and a displayed
 * copy that search and category filters rebuild from the master. Successful course fetches are
 * written back to SQLite, so a later offline launch shows them.
 */
package com.example.myapplication

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.JsonArrayRequest
import com.example.myapplication.adapters.CategoryAdapter
import com.example.myapplication.adapters.CourseAdapter
import com.example.myapplication.adapters.FeaturedCourseAdapter
import com.example.myapplication.models.Category
import com.example.myapplication.models.Chapter
import com.example.myapplication.models.Course
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.SQLiteHandler
import com.example.myapplication.utils.VolleySingleton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class HomeFragment : Fragment() {

    private lateinit var dbHandler: SQLiteHandler
    private lateinit var searchView: SearchView
    private lateinit var progressFeatured: ProgressBar
    private lateinit var progressAll: ProgressBar
    private lateinit var tvFeaturedMessage: TextView
    private lateinit var tvAllMessage: TextView
    private lateinit var tvLastSync: TextView
    private lateinit var dailyTipCard: View

    /**
     * Displayed grid contents, handed to adapterAll. It is cleared and refilled in place and then
     * notified, never replaced, so the adapter keeps seeing the same list.
     */
    private val courseList = mutableListOf<Course>()
    private val featuredList = mutableListOf<Course>()
    /**
     * Master copy of all courses. It changes only on a cache or network load, and both filters
     * read from it.
     */
    private val courseListFull = mutableListOf<Course>()
    private val featuredListFull = mutableListOf<Course>()
    private val categoryList = mutableListOf<Category>()

    private lateinit var adapterFeatured: FeaturedCourseAdapter
    private lateinit var adapterAll: CourseAdapter
    private lateinit var categoryAdapter: CategoryAdapter

    companion object {
        /**
         * A custom getter rather than a stored value, so each access rebuilds the URL from the
         * current ApiConfig.BASE_URL.
         */
        val ALL_COURSES_URL get() = "${ApiConfig.BASE_URL}getCoursesWithOutline.php"
        val FEATURED_COURSES_URL get() = "${ApiConfig.BASE_URL}getCoursesWithOutline.php"
        val DAILY_TIP_URL get() = "${ApiConfig.BASE_URL}getDailyTip.php"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        dbHandler = SQLiteHandler(requireContext())
        searchView = view.findViewById(R.id.searchView)
        progressFeatured = view.findViewById(R.id.progressFeatured)
        progressAll = view.findViewById(R.id.progressAll)
        tvFeaturedMessage = view.findViewById(R.id.tvFeaturedMessage)
        tvAllMessage = view.findViewById(R.id.tvAllMessage)
        tvLastSync = view.findViewById(R.id.tvLastSync)
        dailyTipCard = view.findViewById(R.id.dailyTipCard)

        val recyclerCategories = view.findViewById<RecyclerView>(R.id.recyclerCategories)
        recyclerCategories.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // A category tap narrows only the grid. The featured row is left as it is.
        categoryAdapter = CategoryAdapter(categoryList) { category ->
            filterByCategory(category.name)
        }
        recyclerCategories.adapter = categoryAdapter

        val recyclerFeatured = view.findViewById<RecyclerView>(R.id.recyclerFeatured)
        recyclerFeatured.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Featured taps open VideoLessonActivity, while grid taps open CourseDetailActivity. Both
        // pass the course id under the "courseId" extra.
        adapterFeatured = FeaturedCourseAdapter(featuredList) { course ->
            val intent = Intent(requireContext(), VideoLessonActivity::class.java)
            intent.putExtra("courseId", course.id)
            startActivity(intent)
        }
        recyclerFeatured.adapter = adapterFeatured

        val recyclerAll = view.findViewById<RecyclerView>(R.id.recyclerCourses)
        recyclerAll.layoutManager = GridLayoutManager(requireContext(), 2)
        adapterAll = CourseAdapter(courseList) { course ->
            val intent = Intent(requireContext(), CourseDetailActivity::class.java)
            intent.putExtra("courseId", course.id)
            startActivity(intent)
        }
        // All three adapters must be assigned before loadCachedCourses runs, because it notifies
        // each one and an unset lateinit field would throw.
        recyclerAll.adapter = adapterAll

        // Load cached data
        loadCachedCourses()

        // Fetch all data online
        runIfOnline {
            // The three requests are queued together and may answer in any order. Each one updates
            // its own views, so the order does not matter.
            fetchDailyTip()
            fetchFeaturedCourses()
            fetchAllCourses()
        }

        setupSearch()
        // Hides the tip card five seconds after the view is created, whether or not a tip has
        // arrived. A tip response that lands later sets the card visible again.
        Handler(Looper.getMainLooper()).postDelayed({ dailyTipCard.visibility = View.GONE }, 5000)

        return view
    }

    private fun setupSearch() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit and every keystroke both refilter. Returning true tells SearchView the query
            // was handled.
            override fun onQueryTextSubmit(query: String?) = filterCourses(query)
            override fun onQueryTextChange(newText: String?) = filterCourses(newText)
        })
    }

    private fun filterCourses(query: String?): Boolean {
        // A null or blank query becomes an empty string, which restores both full lists. For
        // example, " Java " becomes "java" and matches the title "Intro to JAVA".
        val filterText = query?.trim()?.lowercase() ?: ""

        // Reset and filter All Courses
        courseList.clear()
        // Starts from courseListFull, so a category chosen earlier no longer applies once text is
        // typed.
        val filteredAll = if (filterText.isEmpty()) courseListFull else courseListFull.filter {
            it.title.lowercase().contains(filterText)
        }
        courseList.addAll(filteredAll)
        adapterAll.notifyDataSetChanged()
        tvAllMessage.visibility = if (courseList.isEmpty()) View.VISIBLE else View.GONE

        // Reset and filter Featured Courses
        featuredList.clear()
        val filteredFeatured = if (filterText.isEmpty()) featuredListFull else featuredListFull.filter {
            it.title.lowercase().contains(filterText)
        }
        featuredList.addAll(filteredFeatured)
        adapterFeatured.notifyDataSetChanged()
        tvFeaturedMessage.visibility = if (featuredList.isEmpty()) View.VISIBLE else View.GONE

        return true
    }

    /**
     * Compares names case-insensitively, so the category "Web" matches a course whose category is
     * "web". The literal "All" matches the chip that both loaders put first and restores the whole
     * grid. Any search text is ignored here.
     */
    private fun filterByCategory(category: String) {
        courseList.clear()

        if (category == "All") {
            courseList.addAll(courseListFull)
        } else {
            courseList.addAll(courseListFull.filter { it.category.equals(category, ignoreCase = true) })
        }

        adapterAll.notifyDataSetChanged()
        tvAllMessage.visibility = if (courseList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Fills every list and the category strip from the local cache so the screen has content
     * before, or without, any network reply.
     */
    private fun loadCachedCourses() {
        // Load all cached courses
        val cachedAll = dbHandler.getCourses()
        courseList.clear()
        courseList.addAll(cachedAll)
        courseListFull.clear()
        courseListFull.addAll(cachedAll)
        adapterAll.notifyDataSetChanged()
        tvAllMessage.visibility = if (cachedAll.isEmpty()) View.VISIBLE else View.GONE

        // Load cached featured
        val cachedFeatured = dbHandler.getFeaturedCourses()
        featuredList.clear()
        featuredList.addAll(cachedFeatured)
        featuredListFull.clear()
        featuredListFull.addAll(cachedFeatured)
        adapterFeatured.notifyDataSetChanged()
        tvFeaturedMessage.visibility = if (cachedFeatured.isEmpty()) View.VISIBLE else View.GONE

        // Load cached categories
        val cachedCategories = dbHandler.getCategories()
        categoryList.clear()
        // "All" is always the first chip, giving the user a way to clear a category filter.
        categoryList.add(Category("All"))
        cachedCategories.forEach { categoryList.add(Category(it)) }
        categoryAdapter.notifyDataSetChanged()

        // Last sync
        tvLastSync.text = "Last Sync: ${dbHandler.getLastSync() ?: "N/A"}"
    }

    /**
     * Hides any earlier error message and shows the spinner. A successful reply then replaces both
     * course lists, rebuilds the categories and updates the cache and the sync time.
     */
    private fun fetchAllCourses() {
        progressAll.visibility = View.VISIBLE
        tvAllMessage.visibility = View.GONE

        val req = JsonArrayRequest(ALL_COURSES_URL, { response ->
            progressAll.visibility = View.GONE
            val newList = mutableListOf<Course>()
            // mutableSetOf keeps insertion order and drops repeats. For example, categories "Web",
            // "Data", "Web" produce the chips All, Web, Data.
            val categorySet = mutableSetOf<String>()
            for (i in 0 until response.length()) {
                val obj = response.getJSONObject(i)
                val course = parseCourse(obj)
                newList.add(course)
                course.category?.let { categorySet.add(it) }
            }

            courseList.clear()
            courseList.addAll(newList)
            courseListFull.clear()
            courseListFull.addAll(newList)
            adapterAll.notifyDataSetChanged()

            // Categories are rebuilt only from this response, so a category that no longer has any
            // course disappears.
            categoryList.clear()
            categoryList.add(Category("All"))
            categorySet.forEach { categoryList.add(Category(it)) }
            categoryAdapter.notifyDataSetChanged()

            // Save to SQLite
            dbHandler.saveCourses(newList)
            dbHandler.saveCategories(categorySet.toList())
            // Only this fetch records a sync time. Featured and tip fetches leave it unchanged.
            dbHandler.saveLastSync(currentTimeStamp())
            tvLastSync.text = "Last Sync: ${currentTimeStamp()}"

        }, { error ->
            progressAll.visibility = View.GONE
            tvAllMessage.visibility = View.VISIBLE
            tvAllMessage.text = "No internet connection. Tap to retry."
            // Tapping the error message retries only this request.
            tvAllMessage.setOnClickListener { fetchAllCourses() }
            error.printStackTrace()
        })
        // If the fragment has no context, the method returns without queuing the request.
        VolleySingleton.getInstance(context ?: return).addToRequestQueue(req)
    }

    private fun fetchFeaturedCourses() {
        progressFeatured.visibility = View.VISIBLE
        tvFeaturedMessage.visibility = View.GONE

        val req = JsonArrayRequest(FEATURED_COURSES_URL, { response ->
            progressFeatured.visibility = View.GONE
            val newList = mutableListOf<Course>()
            for (i in 0 until response.length()) {
                val obj = response.getJSONObject(i)
                // Every course in the response goes into the featured lists, with no selection
                // made here.
                newList.add(parseCourse(obj))
            }

            featuredList.clear()
            featuredList.addAll(newList)
            featuredListFull.clear()
            featuredListFull.addAll(newList)
            adapterFeatured.notifyDataSetChanged()

            // Save to SQLite
            dbHandler.saveFeaturedCourses(newList)

        }, { error ->
            progressFeatured.visibility = View.GONE
            tvFeaturedMessage.visibility = View.VISIBLE
            tvFeaturedMessage.text = "No internet connection. Tap to retry."
            // Retrying from the featured message reruns both course fetches.
            tvFeaturedMessage.setOnClickListener {
                fetchFeaturedCourses()
                fetchAllCourses()
            }
            error.printStackTrace()
        })
        VolleySingleton.getInstance(context ?: return).addToRequestQueue(req)
    }

    /**
     * Uses only the first element of the response array. A missing title or message falls back to
     * the default text. Views are looked up through the nullable view, so nothing happens if the
     * view is gone.
     */
    private fun fetchDailyTip() {
        val req = JsonArrayRequest(DAILY_TIP_URL, { response ->
            if (response.length() > 0) {
                val obj = response.getJSONObject(0)
                val title = obj.optString("title", "Daily Tip")
                val message = obj.optString("message", "Stay consistent and keep learning!")
                view?.findViewById<TextView>(R.id.tvDailyTipTitle)?.text = title
                view?.findViewById<TextView>(R.id.tvDailyTipMessage)?.text = message
                view?.findViewById<View>(R.id.dailyTipCard)?.visibility = View.VISIBLE
            } else view?.findViewById<View>(R.id.dailyTipCard)?.visibility = View.GONE

        }, { error ->
            error.printStackTrace()
            view?.findViewById<View>(R.id.dailyTipCard)?.visibility = View.GONE
        })
        VolleySingleton.getInstance(context ?: return).addToRequestQueue(req)
    }

    /**
     * Numbers chapters from 1 in outline order and uses that number for both the chapter id and
     * chapter_order. For example, the outline ["Intro","Loops"] gives chapters 1 "Intro" and 2
     * "Loops". With no outline array, the course has no chapters.
     */
    private fun parseCourse(obj: JSONObject): Course {
        val outlineArray = obj.optJSONArray("outline")
        val chapters = mutableListOf<Chapter>()
        if (outlineArray != null) {
            for (j in 0 until outlineArray.length()) {
                chapters.add(Chapter(j + 1, outlineArray.getString(j), chapter_order = j + 1))
            }
        }

        // "id" and "title" are required, and getInt or getString throws JSONException when either
        // is absent. The other fields have defaults.
        return Course(
            id = obj.getInt("id"),
            title = obj.getString("title"),
            description = obj.optString("description", ""),
            category = obj.optString("category", ""),
            isComingSoon = obj.optInt("is_coming_soon", 0) == 1,
            chapters = chapters
        )
    }

    // Check internet
    private fun isNetworkAvailable(): Boolean {
        // Returns false when the fragment is detached, when there is no active network, or when no
        // capabilities are reported.
        val context = context ?: return false
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        // NET_CAPABILITY_INTERNET means the network is meant to reach the internet. It does not
        // prove a request will succeed, so the fetch error handlers still matter.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Shows a toast and the featured message and stops the featured spinner. The all-courses
     * message is left to reflect the cached data.
     */
    private fun handleNoInternet() {
        Toast.makeText(requireContext(), "No internet connection!", Toast.LENGTH_SHORT).show()
        tvFeaturedMessage.visibility = View.VISIBLE
        progressFeatured.visibility = View.GONE
    }

    private fun runIfOnline(action: () -> Unit) {
        if (isNetworkAvailable()) action() else handleNoInternet()
    }

    /**
     * Uses the device's local time, and the format sorts correctly as plain text. A new formatter
     * is created on each call.
     */
    private fun currentTimeStamp(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
}
