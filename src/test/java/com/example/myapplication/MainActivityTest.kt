/*
 * Checks MainActivity's bottom navigation: the container starts with HomeFragment, and selecting
 * nav_profile swaps in ProfileFragment, which shows its login layout when no session is saved.
 */
package com.example.myapplication

import android.os.Looper
import android.view.View

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnHomeAndSwitchesToProfile() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fragment transactions are committed on the main looper, so it is idled before each
        // lookup of the container.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)

        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_profile
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is ProfileFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginLayout).visibility)
    }
}
