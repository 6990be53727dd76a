/*
 * Tests the My Courses tab, the quiz screen, QuizAdapter and CourseDatabaseHelper. The My Courses
 * tests set a session with logIn and arrange payments on BackendStandIn. They then open the tab
 * through openMyCourses and read titles from a freshly laid-out list, so what is shown depends on
 * the session and on each course's payment status. The quiz tests check that choices survive
 * rebinding and how the score is counted, and the last test uses the course table directly, with
 * no activity.
 */
package com.example.myapplication

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import backend.BackendStandIn
import com.example.myapplication.adapters.QuizAdapter
import com.example.myapplication.models.MyCourse
import com.example.myapplication.models.OptionModel
import com.example.myapplication.models.QuestionModel
import com.example.myapplication.utils.SQLiteHandler
import com.google.android.material.bottomnavigation.BottomNavigationView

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
class MyCoursesQuizStoreTest {

    @Before
    fun setUp() = useStandIn()

    private fun openMyCourses(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId switches tabs as a tap would; the list exists only after the main
        // looper runs the fragment transaction, hence the wait.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_courses
        waitUntil { activity.findViewById<View>(R.id.myCoursesRecyclerView) != null }
        return activity
    }

    private fun rows(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.myCoursesRecyclerView).laidOut()

    private fun titles(activity: MainActivity) = rows(activity).let { r ->
        (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(R.id.courseTitle).text.toString() }
    }

    @Test
    fun myCoursesListsTheUsersCoursesAndOpensApprovedOnes() {
        logIn()
        // Course 1 is approved and course 2 pending for user 1, the id logIn saves by default.
        BackendStandIn.setPaymentStatus(1, 1, "approved")
        BackendStandIn.setPaymentStatus(1, 2, "pending")
        val activity = openMyCourses()
        waitUntil { titles(activity).size == 2 }

        // A pending course stays in the list with its title marked, and both rows go into the
        // local cache.
        assertEquals(listOf("Intro to Kotlin", "Android Basics (Pending…)"), titles(activity))
        assertEquals(2, SQLiteHandler(activity).getUserCourses().size)
        rows(activity).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ContentActivity::class.java.name, intent.component!!.className)
        // ContentActivity gets the id as a String extra.
        assertEquals("1", intent.getStringExtra("courseId"))

        // Tapping the pending row only shows a toast; no screen starts.
        rows(activity).getChildAt(1).performClick()
        assertEquals("Payment pending. Please wait for approval.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun myCoursesLoggedOutShowsTheNoCoursesText() {
        val activity = openMyCourses()
        // Without a session nothing is listed and the empty text is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noCoursesText).visibility)
        assertEquals(0, titles(activity).size)
    }

    @Test
    fun myCoursesShowTheCacheWhenTheBackendIsDown() {
        logIn()
        // The cache is filled before the backend goes down, so the row can only come from it; the
        // empty text stays hidden because a row exists.
        SQLiteHandler(RuntimeEnvironment.getApplication()).saveUserCourses(listOf(MyCourse("3", "Algebra I", "", 40)))
        useDownBackend()
        val activity = openMyCourses()
        waitUntil { true }
        assertEquals(listOf("Algebra I"), titles(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noCoursesText).visibility)
    }

    @Test
    fun quizScoresCorrectAnswersAndUnansweredAsWrong() {
        val intent = Intent(RuntimeEnvironment.getApplication(), QuizActivity::class.java).putExtra("quiz_id", 1)
        val activity = Robolectric.buildActivity(QuizActivity::class.java, intent).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerViewQuiz)
        waitUntil { recycler.adapter!!.itemCount == 3 }
        recycler.laidOut()

        // Option ids serve as the radio buttons' view ids, as the adapter test below shows, so
        // check(12) and check(22) pick options by id.
        fun group(i: Int) = recycler.getChildAt(i).findViewById<RadioGroup>(R.id.radioGroup)
        assertEquals("Which keyword declares a read-only value?", recycler.getChildAt(0).findViewById<TextView>(R.id.txtQuestion).text.toString())
        assertEquals(listOf("var", "val", "const"), (0 until 3).map { (group(0).getChildAt(it) as RadioButton).text.toString() })
        group(0).check(12)
        group(1).check(22)
        recycler.adapter!!.notifyDataSetChanged() // every row is rebound
        // Both choices must still be checked after every row is rebound.
        assertTrue(recycler.laidOut().let { group(0).findViewById<RadioButton>(12).isChecked && group(1).findViewById<RadioButton>(22).isChecked })

        // Of the two answers given only one scores, and the third question, never answered, counts
        // as wrong: 1 of 3.
        activity.findViewById<Button>(R.id.btnSubmitQuiz).performClick()
        assertEquals("Score: 1 / 3", activity.findViewById<TextView>(R.id.tvResult).text.toString())
    }

    @Test
    fun quizAdapterKeepsTheChoiceWhenARowIsRebound() {
        val reported = mutableListOf<Pair<Int, Int>>()
        val adapter = QuizAdapter(listOf(QuestionModel(1, "Which keyword declares a read-only value?", listOf(OptionModel(11, "var", 0), OptionModel(12, "val", 1))),
            QuestionModel(2, "Where does a Kotlin program start?", listOf(OptionModel(21, "main()", 1))))) { q, o -> reported.add(q to o) }
        // The FrameLayout is passed only as the parent to inflate the row against.
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, 0)
        // The click reports question 1, option 12 through the callback.
        holder.radioGroup.findViewById<RadioButton>(12).performClick()
        adapter.onBindViewHolder(holder, 0) // scrolled off and back onto the same row
        assertTrue(holder.radioGroup.findViewById<RadioButton>(12).isChecked)
        adapter.onBindViewHolder(holder, 1) // the row is reused for another question
        adapter.onBindViewHolder(holder, 0)
        assertTrue(holder.radioGroup.findViewById<RadioButton>(12).isChecked)
        // The list holds a single pair, so restoring the checked state on rebind must not fire the
        // callback again.
        assertEquals(listOf(1 to 12), reported)
    }

    @Test
    fun courseStoreReplacesByIdAndListsFeatured() {
        val store = CourseDatabaseHelper(RuntimeEnvironment.getApplication())
        store.insertCourse(1, "Intro to Kotlin", "Basics", featured = false)
        store.insertCourse(2, "Algebra I", "Equations", featured = true)
        // Inserting id 1 again replaces that row rather than adding one, so two rows remain, and
        // featured reads back as a Boolean.
        store.insertCourse(1, "Kotlin Basics", "Renamed", featured = true)

        assertEquals(listOf(mapOf("id" to 1, "title" to "Kotlin Basics", "description" to "Renamed", "featured" to true),
            mapOf("id" to 2, "title" to "Algebra I", "description" to "Equations", "featured" to true)), store.getCourses())
        // Unfeaturing course 2 through the same replace leaves only course 1 in the featuredOnly
        // list.
        store.insertCourse(2, "Algebra I", "Equations", featured = false)
        assertEquals(listOf("Kotlin Basics"), store.getCourses(featuredOnly = true).map { it["title"] })
    }
}
