/*
 * Drives MainActivity's home screen under Robolectric against BackendStandIn and checks the
 * course, featured and category lists, the daily tip, the last-sync line, search, category chips,
 * card taps, and the offline and backend-down paths. setUp resets the server before each test, and
 * tests that need the network call goOnline first. startHome blocks until both lists hold four
 * rows. Every read re-lays the list out, so rows changed by a search or filter are children before
 * their titles are read.
 */
package com.example.myapplication

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.models.Course
import com.example.myapplication.utils.SQLiteHandler

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Before
    fun setUp() = useStandIn()

    private fun startHome(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The data arrives on background threads, so this waits until both lists reach four rows;
        // returning earlier would let assertions read a half-filled list.
        waitUntil { titles(activity, R.id.recyclerCourses).size == 4 && titles(activity, R.id.recyclerFeatured).size == 4 }
        return activity
    }

    private fun recycler(activity: MainActivity, id: Int) = activity.findViewById<RecyclerView>(id).laidOut()

    private fun titles(activity: MainActivity, id: Int): List<String> {
        val recycler = recycler(activity, id)
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.courseTitle).text.toString() }
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun homeListsCoursesCategoriesTipAndLastSync() {
        goOnline()
        val activity = startHome()

        assertEquals(listOf("Intro to Kotlin", "Android Basics", "Algebra I", "Geometry"), titles(activity, R.id.recyclerCourses))
        assertEquals("Shapes, angles and proofs.", recycler(activity, R.id.recyclerCourses).getChildAt(3).findViewById<TextView>(R.id.courseDesc).text.toString())
        val chips = recycler(activity, R.id.recyclerCategories)
        // The chips are plain TextViews with All first; chip 2, Math, is the one the filter test
        // taps.
        assertEquals(listOf("All", "Programming", "Math"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        // The tip card is awaited on its own, apart from the lists, because the lists being full
        // does not mean it is shown yet.
        waitUntil { activity.findViewById<View>(R.id.dailyTipCard).visibility == View.VISIBLE }
        assertEquals("Daily Tip", text(activity, R.id.tvDailyTipTitle))
        assertTrue(text(activity, R.id.tvLastSync).matches(Regex("Last Sync: \\d{4}-\\d\\d-\\d\\d .*")))
        // A successful load also writes the four courses to the local SQLite cache.
        assertEquals(4, SQLiteHandler(activity).getCourses().size)
    }

    @Test
    fun searchFiltersBothListsAndEmptyTextRestores() {
        goOnline()
        val activity = startHome()
        val search = activity.findViewById<SearchView>(R.id.searchView)

        // Matching ignores case: KOT finds Intro to Kotlin, and the same query also narrows the
        // featured list.
        search.setQuery("KOT", false)
        assertEquals(listOf("Intro to Kotlin"), titles(activity, R.id.recyclerCourses))
        assertEquals(listOf("Intro to Kotlin"), titles(activity, R.id.recyclerFeatured))

        search.setQuery("", false)
        assertEquals(4, titles(activity, R.id.recyclerCourses).size)
        assertEquals(4, titles(activity, R.id.recyclerFeatured).size)
    }

    @Test
    fun categoryChipFiltersAndAllRestores() {
        goOnline()
        val activity = startHome()
        val chips = recycler(activity, R.id.recyclerCategories)

        // Chip 2 is Math, which leaves the two math courses; chip 0, All, brings back all four.
        chips.getChildAt(2).performClick()
        assertEquals(listOf("Algebra I", "Geometry"), titles(activity, R.id.recyclerCourses))

        recycler(activity, R.id.recyclerCategories).getChildAt(0).performClick()
        assertEquals(4, titles(activity, R.id.recyclerCourses).size)
    }

    @Test
    fun cardsOpenDetailOrVideoLessonAndComingSoonToasts() {
        goOnline()
        val activity = startHome()

        recycler(activity, R.id.recyclerCourses).getChildAt(0).performClick()
        // nextStartedActivity removes the intent it returns, so the null check below proves the
        // Geometry tap started nothing.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1, detail.getIntExtra("courseId", 0))

        recycler(activity, R.id.recyclerCourses).getChildAt(3).performClick()
        assertEquals("This course is coming soon!", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        recycler(activity, R.id.recyclerFeatured).getChildAt(1).performClick()
        val lesson = shadowOf(activity).nextStartedActivity
        assertEquals(VideoLessonActivity::class.java.name, lesson.component!!.className)
        assertEquals(2, lesson.getIntExtra("courseId", 0))
    }

    @Test
    fun offlineShowsCachedCoursesAndMessage() {
        // There is no goOnline here, so the network lacks the internet capability and the app
        // takes its offline path; the cache is filled before launch so that path has a row to
        // show.
        SQLiteHandler(RuntimeEnvironment.getApplication()).saveCourses(listOf(Course(7, "Cached Course", "", category = "Math")))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The condition holds at once, so this idles the main looper exactly once.
        waitUntil { true }

        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvFeaturedMessage).visibility)
        assertEquals(listOf("Cached Course"), titles(activity, R.id.recyclerCourses))
    }

    @Test
    fun backendDownOffersRetryAndTapRefetches() {
        goOnline()
        useDownBackend()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // goOnline makes the app try the network, and the unanswering address makes the request
        // fail, so the retry text appears rather than the offline path.
        waitUntil { text(activity, R.id.tvAllMessage) == "No internet connection. Tap to retry." }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvAllMessage).visibility)

        // Pointing back at the working server before the tap lets the retry succeed, after which
        // the message hides.
        useStandIn()
        activity.findViewById<View>(R.id.tvAllMessage).performClick()
        waitUntil { titles(activity, R.id.recyclerCourses).size == 4 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvAllMessage).visibility)
    }
}
