package com.example.myapplication

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.Locale

/**
 * The launcher: hosts one screen at a time in the container, picked with the bottom navigation.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Applies the language saved on Profile ("app_lang"), so it holds after a restart too.
     */
    override fun attachBaseContext(newBase: Context) {
        val lang = newBase.getSharedPreferences("user_session", Context.MODE_PRIVATE).getString("app_lang", "en")
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(Locale(lang))
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> showFragment(HomeFragment())
                R.id.nav_courses -> showFragment(UserCoursesFragment())
                R.id.nav_profile -> showFragment(ProfileFragment())
            }
            true
        }

        // A recreated activity keeps the fragment the system restores.
        if (savedInstanceState == null) showFragment(HomeFragment())
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
