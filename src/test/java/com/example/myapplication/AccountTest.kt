/*
 * Robolectric tests that drive the account flows through real views. They cover login,
 * registration, password reset, the profile tab with its subscriptions and logout, and the
 * language switch. setUp calls useStandIn() before each test. Each test clicks views and waits
 * with waitUntil for the asynchronous replies. It then checks toasts, started intents or the
 * "user_session" preferences. Failure cases call useDownBackend() partway through.
 */
package com.example.myapplication

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import backend.BackendStandIn
import com.android.volley.NetworkDispatcher
import com.example.myapplication.models.MyCourse
import com.example.myapplication.utils.SQLiteHandler
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * This is a getter, so every use fetches the preferences from the application again.
     */
    private val session get() = RuntimeEnvironment.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE)

    @Before
    fun setUp() = useStandIn()

    /**
     * Sets each listed EditText; fields not listed keep their text, which the registration test
     * relies on when it changes only some fields.
     */
    private fun type(activity: android.app.Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, value) -> activity.findViewById<EditText>(id).setText(value) }

    private fun logInWith(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(activity, R.id.edtLoginEmail to email, R.id.edtLoginPassword to password)
        // The click returns before the reply arrives, so callers wait before checking results.
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun loginStoresTheSession() {
        val activity = logInWith("abebe@mail.com", "secret1")
        // Finishing is the sign of success. All four session values are compared as one list, so a
        // failure shows them all.
        waitUntil { activity.isFinishing }

        assertEquals(listOf(true, 1, "Abebe Kebede", "abebe@mail.com"),
            listOf(session.getBoolean("logged_in", false), session.getInt("user_id", 0), session.getString("user_name", null), session.getString("user_email", null)))
    }

    @Test
    fun loginRefusesWrongPasswordEmptyFieldsAndBackendDown() {
        logInWith("abebe@mail.com", "wrong")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong email or password" }
        // An empty email is refused before any request, so this toast is asserted without waiting.
        logInWith("", "secret1")
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast())
        useDownBackend()
        logInWith("abebe@mail.com", "secret1")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Network error. Try again." }
        // None of the three attempts may have written the session.
        assertFalse(session.contains("logged_in"))
    }

    @Test
    fun registerCreatesTheAccount() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(activity, R.id.edtName to "Sara Tesfaye", R.id.edtEmail to "sara@mail.com", R.id.edtPassword to "pw12", R.id.edtConfirmPassword to "pw12")
        activity.findViewById<Button>(R.id.btnRegister).performClick()
        waitUntil { activity.isFinishing }
        // Registration must have started LoginActivity. The new account is then proved by logging
        // in with it.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val login = logInWith("sara@mail.com", "pw12")
        waitUntil { login.isFinishing }
        assertEquals("Sara Tesfaye", session.getString("user_name", null))
    }

    @Test
    fun registerRefusesMismatchEmptyAndTakenEmail() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(activity, R.id.edtName to "Sara", R.id.edtEmail to "sara@mail.com", R.id.edtPassword to "pw12", R.id.edtConfirmPassword to "pw13")
        activity.findViewById<Button>(R.id.btnRegister).performClick()
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast())
        // Clearing only the name keeps the mismatched confirmation, yet the empty-field message
        // wins because that check runs first.
        type(activity, R.id.edtName to "")
        activity.findViewById<Button>(R.id.btnRegister).performClick()
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        // The fields are now complete and matching, so the request goes out and only the backend
        // can refuse the taken email.
        type(activity, R.id.edtName to "Abebe", R.id.edtEmail to "abebe@mail.com", R.id.edtConfirmPassword to "pw12")
        activity.findViewById<Button>(R.id.btnRegister).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "This email is already registered" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun forgotPasswordFromLoginSendsTheBackendMessage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.txtForgotPassword).performClick()
        val intent = shadowOf(login).nextStartedActivity
        // The reset screen is built from the intent the login link started, which shows the link
        // targets ForgotPasswordActivity.
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java, intent).setup().get()

        activity.findViewById<Button>(R.id.btnSendReset).performClick()
        assertEquals("Enter your email", ShadowToast.getTextOfLatestToast())
        type(activity, R.id.edtEmail to "abebe@mail.com")
        activity.findViewById<Button>(R.id.btnSendReset).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "A reset link has been sent to abebe@mail.com" }
    }

    private fun openProfile(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId runs the navigation listener, so MainActivity swaps in
        // ProfileFragment. The wait ends once that fragment's langSwitch exists.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_profile
        waitUntil { activity.findViewById<View>(R.id.langSwitch) != null }
        return activity
    }

    /**
     * Each child of the container must be a TextView, or the cast fails.
     */
    private fun subscriptions(activity: MainActivity) = activity.findViewById<LinearLayout>(R.id.subscriptionContainer).let { c ->
        (0 until c.childCount).map { (c.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun profileShowsUserAndSubscriptionsThenLogsOut() {
        logIn()
        BackendStandIn.setPaymentStatus(1, 1, "approved")
        BackendStandIn.setPaymentStatus(1, 2, "pending")
        SQLiteHandler(RuntimeEnvironment.getApplication()).saveUserCourses(listOf(MyCourse("1", "Intro to Kotlin", "", 10)))
        val activity = openProfile()
        waitUntil { subscriptions(activity).size == 2 }

        assertEquals("Abebe Kebede", activity.findViewById<TextView>(R.id.txtName).text.toString())
        // Rows are expected in this order, each with a status marker, the course title and the
        // capitalised status.
        assertEquals(listOf("✅  Intro to Kotlin - Approved", "⏳  Android Basics - Pending"), subscriptions(activity))

        activity.findViewById<Button>(R.id.btnLogout).performClick()
        // Logout asks for confirmation in a dialog. Confirming must clear logged_in and the cached
        // courses and bring back the login layout.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnConfirm).performClick()
        assertFalse(session.getBoolean("logged_in", false))
        assertTrue(SQLiteHandler(activity).getUserCourses().isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginLayout).visibility)
    }

    @Test
    fun profileWithoutSubscriptionsOrBackend() {
        logIn()
        val activity = openProfile()
        waitUntil { subscriptions(activity) == listOf("No subscriptions yet") }

        useDownBackend()
        val offline = openProfile()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Failed to load subscriptions" }
        // With the backend down, the container is expected to stay empty rather than show the "No
        // subscriptions yet" row.
        assertTrue(subscriptions(offline).isEmpty())
    }

    @Test
    fun profileStopsItsRequestQueueWhenItsViewGoes() {
        // Counts live Volley NetworkDispatcher threads; every started RequestQueue runs its own.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }
        val activity = openProfile()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val withOneProfile = dispatchers()
        repeat(3) {
            navigation.selectedItemId = R.id.nav_home
            navigation.selectedItemId = R.id.nav_profile
            waitUntil { activity.findViewById<View>(R.id.langSwitch) != null }
        }
        // After three round trips the count must drop back to the one-profile level, so each
        // removed profile view has to stop its queue.
        waitUntil { dispatchers() <= withOneProfile }
    }

    @Test
    fun profileShowsTheSessionOnReturnFromLogin() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_profile
        waitUntil { controller.get().findViewById<View>(R.id.loginLayout)?.visibility == View.VISIBLE }

        logIn()
        // Pausing and resuming mimics coming back from LoginActivity. The profile must show the
        // new session at that point, not only when it is first created.
        controller.pause().resume()
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.profileLayout).visibility)
    }

    @Test
    fun languageSwitchSavesAndAppliesAmharicThenEnglishEverywhere() {
        // The first click saves "am". New MainActivity and LoginActivity instances must then show
        // the Amharic texts, proving the choice reaches other screens.
        openProfile().findViewById<SwitchCompat>(R.id.langSwitch).performClick()
        assertEquals("am", session.getString("app_lang", null))
        assertEquals(listOf("መገለጫ", "ግባ"), startAndLoginTexts())

        // A fresh profile reflects the saved language, so this second click switches back to "en".
        openProfile().findViewById<SwitchCompat>(R.id.langSwitch).performClick()
        assertEquals("en", session.getString("app_lang", null))
        assertEquals(listOf("Profile", "Login"), startAndLoginTexts())
    }

    private fun profileTitle(activity: MainActivity) =
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.nav_profile).title.toString()

    /** The recreated start screen's Profile tab and a new LoginActivity's button. */
    private fun startAndLoginTexts() = listOf(
        profileTitle(Robolectric.buildActivity(MainActivity::class.java).setup().get()),
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().findViewById<Button>(R.id.btnLogin).text.toString())

    @Test
    fun startAppliesTheSavedLanguage() {
        // commit() writes synchronously, so the value is stored before MainActivity's onCreate
        // reads it.
        session.edit().putString("app_lang", "am").commit()
        assertEquals("መገለጫ", profileTitle(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
    }
}
