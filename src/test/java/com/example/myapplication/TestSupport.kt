/*
 * Helpers shared by the Robolectric tests: they switch ApiConfig.BASE_URL between BackendStandIn
 * and a dead address, give the network internet, write a login session, lay a list out fully and
 * poll the main looper.
 */
package com.example.myapplication

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper

import androidx.recyclerview.widget.RecyclerView


import backend.BackendStandIn
import com.example.myapplication.utils.ApiConfig

import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Points the app at a fresh stand-in backend. */
fun useStandIn() {
    // The server is one object for the whole JVM, so payments or registrations left by an earlier
    // test are dropped here.
    BackendStandIn.reset()
    ApiConfig.BASE_URL = BackendStandIn.url
}

/** An address where nothing answers: the backend is down. */
fun useDownBackend() {
    ApiConfig.BASE_URL = "http://localhost:1/app/backend/"
}

/** Robolectric's default network lacks NET_CAPABILITY_INTERNET; this gives it. */
fun goOnline() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

fun logIn(userId: Int = 1, name: String = "Abebe Kebede", email: String = "abebe@mail.com") {
    // commit writes synchronously, so the session is in place before any activity reads it.
    RuntimeEnvironment.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE).edit()
        .putBoolean("logged_in", true).putInt("user_id", userId)
        .putString("user_name", name).putString("user_email", email).commit()
}

/** Lays a list out tall enough that every row is a child view. */
fun RecyclerView.laidOut() = also {
    // measure(0, 0) passes UNSPECIFIED specs of size 0; only the fixed layout below gives the list
    // its 1080 by 4000 bounds.
    it.measure(0, 0)
    it.layout(0, 0, 1080, 4000)
}

/** Runs the main looper until the condition holds; the backend answers on other threads. */
fun waitUntil(condition: () -> Boolean) {
    // This tries at most 100 rounds of 50 ms, about 5 s, before the final check fails the test
    // with its message.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    assertTrue("condition not met in time", condition())
}
