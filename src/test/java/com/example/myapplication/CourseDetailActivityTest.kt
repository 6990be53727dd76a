/*
 * Robolectric tests for the course detail screen. They cover content loading with the Read More
 * toggle, enrolling while logged out, the enroll label for each payment status, and the cached
 * copy shown when the backend is down. Each test opens the activity with an Int "courseId" extra
 * and waits for the asynchronous reply. It then checks views, started intents or the payments that
 * BackendStandIn reports.
 */
package com.example.myapplication

import android.content.Intent
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView

import backend.BackendStandIn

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
class CourseDetailActivityTest {

    @Before
    fun setUp() = useStandIn()

    /**
     * Course 1 is the default; the payment-label test opens course 2.
     */
    private fun open(courseId: Int = 1): CourseDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java).putExtra("courseId", courseId)
        return Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
    }

    private fun CourseDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailShowsCourseWithChaptersExpandedAndReadMoreToggles() {
        val activity = open()
        waitUntil { activity.text(R.id.courseTitle) == "Intro to Kotlin" }

        assertEquals("250.00", activity.text(R.id.priceBadge))
        assertTrue(activity.text(R.id.courseDescription).startsWith("Learn the Kotlin language"))
        val list = activity.findViewById<ExpandableListView>(R.id.expandableListView)
        val adapter = list.expandableListAdapter
        assertEquals(listOf("Getting Started", "Variables and Types", "Functions"), (0 until adapter.groupCount).map { adapter.getGroup(it) })
        assertEquals("Hello, Kotlin", adapter.getChild(0, 1))
        // Every chapter group must start expanded.
        assertTrue((0 until adapter.groupCount).all { list.isGroupExpanded(it) })

        val description = activity.findViewById<TextView>(R.id.courseDescription)
        activity.findViewById<TextView>(R.id.readMoreBtn).performClick()
        assertEquals("Read Less", activity.text(R.id.readMoreBtn))
        // Read More lifts the line limit to Int.MAX_VALUE and Read Less restores 3, and the label
        // flips on each click.
        assertEquals(Int.MAX_VALUE, description.maxLines)
        activity.findViewById<TextView>(R.id.readMoreBtn).performClick()
        assertEquals("Read More", activity.text(R.id.readMoreBtn))
        assertEquals(3, description.maxLines)
    }

    @Test
    fun loggedOutEnrollAsksToLogIn() {
        val activity = open()
        // No wait is needed because the logged-out check happens on click, before any request. It
        // must both show a toast and start LoginActivity.
        activity.findViewById<Button>(R.id.enrollBtn).performClick()

        assertEquals("Please login first to enroll", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun enrollCreatesPendingPaymentAndPendingScreenShowsIt() {
        val activity = open()
        // Waiting for both the price and "Enroll Now" ensures the course and its status have
        // loaded before the session exists.
        waitUntil { activity.text(R.id.priceBadge) == "250.00" && activity.text(R.id.enrollBtn) == "Enroll Now" }
        logIn() // as on coming back from LoginActivity

        activity.findViewById<Button>(R.id.enrollBtn).performClick()
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null result is kept
        // in started.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(PendingActivity::class.java.name, started!!.component!!.className)
        val payment = BackendStandIn.payments().getJSONObject(0)
        // Enrolling must record one payment for user 1 and course 1, with the displayed price and
        // a pending status.
        assertEquals(listOf(1, 1, "250.00", "pending"), listOf(payment.getInt("user_id"), payment.getInt("course_id"), payment.getString("amount"), payment.getString("status")))

        // Building from the started intent gives PendingActivity exactly the extras
        // CourseDetailActivity sent.
        val pending = Robolectric.buildActivity(PendingActivity::class.java, started).setup().get()
        waitUntil { pending.findViewById<TextView>(R.id.txtStatus).text.isNotEmpty() }
        assertEquals("Payment status: Pending", pending.findViewById<TextView>(R.id.txtStatus).text.toString())
    }

    @Test
    fun enrollLabelFollowsPaymentStatus() {
        logIn()
        // Each status maps to a label, and only "approved" is expected to disable the button.
        for ((status, label) in listOf("pending" to "View Pending", "expired" to "Enroll Again", "approved" to "Enrolled")) {
            BackendStandIn.setPaymentStatus(1, 2, status)
            val activity = open(2)
            waitUntil { activity.text(R.id.enrollBtn) == label }
            assertEquals(status != "approved", activity.findViewById<Button>(R.id.enrollBtn).isEnabled)
        }
    }

    @Test
    fun backendDownShowsCachedCopy() {
        val online = open()
        waitUntil { online.text(R.id.courseTitle) == "Intro to Kotlin" }

        useDownBackend()
        val offline = open()
        // The offline activity must show the title and the three chapters from the earlier online
        // visit.
        waitUntil { true }
        assertEquals("Intro to Kotlin", offline.text(R.id.courseTitle))
        assertEquals(3, offline.findViewById<ExpandableListView>(R.id.expandableListView).expandableListAdapter.groupCount)
    }
}
