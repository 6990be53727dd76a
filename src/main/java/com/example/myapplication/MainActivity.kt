/*
 * Starts the app by applying the saved language, then shows Home. After that it swaps fragments as
 * bottom-navigation items are picked, building a fresh instance on every pick.
 */
package com.example.myapplication

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.Locale

/**
 * The launcher: hosts one screen at a time in the container, picked with the bottom navigation.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies the language saved on Profile ("app_lang") as Profile's switch does, on the shared
        // resources, so it holds after a restart and on every screen.
        val locale = Locale(getSharedPreferences("user_session", Context.MODE_PRIVATE).getString("app_lang", "en"))
        Locale.setDefault(locale)
        resources.configuration.setLocale(locale)
        resources.updateConfiguration(resources.configuration, resources.displayMetrics)
        // super.onCreate runs only after the configuration is updated, so the layout inflated
        // below already uses the chosen language; a missing preference gives "en".
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> showFragment(HomeFragment())
                R.id.nav_courses -> showFragment(UserCoursesFragment())
                R.id.nav_profile -> showFragment(ProfileFragment())
            }
            // Returning true marks the tapped item as selected, even for an id the when does not
            // match.
            true
        }

        // A recreated activity keeps the fragment the system restores.
        if (savedInstanceState == null) showFragment(HomeFragment())
    }

    private fun showFragment(fragment: Fragment) {
        // replace removes the current fragment, so switching tabs rebuilds the screen instead of
        // resuming its earlier state.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
