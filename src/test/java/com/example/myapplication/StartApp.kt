/*
 * Launches MainActivity against BackendStandIn with the network on, gives the background loads
 * about two seconds, then renders the window to a 1080 by 1920 PNG; GraphicsMode NATIVE makes the
 * draw produce real pixels.
 */
package com.example.myapplication

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine, not a test: starts the stand-in backend (stubs/backend), points
 * the app at it, launches MainActivity under Robolectric, its host here, and writes what the
 * screen shows to target/screenshots/start.png.
 * Run it with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        useStandIn()
        goOnline()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // There is no condition to wait for here: 20 rounds of idling and 100 ms sleeps, about 2
        // s, let the answers arrive and their callbacks run.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }

        val root = activity.window.decorView
        // The decor view is measured and laid out at exactly the bitmap's size so the draw fills
        // it edge to edge.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))

        // The path is relative to the run's working directory.
        val file = File("target/screenshots/start.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the start screen: ${file.absolutePath}")
    }
}
