/*
 * Covers the learning screens: ContentActivity's chapter slides and offline copy,
 * VideoLessonActivity's chapter choice and refresh, ChapterListActivity's ordering,
 * MediaContentActivity's rows and VideoPlayerActivity's playback. Every screen is launched through
 * start with the extras it reads, and each test waits with waitUntil before asserting. Keys and
 * types differ per screen: courseId is a String for ContentActivity and an Int for
 * VideoLessonActivity, and course_id and chapter_id are Ints.
 */
package com.example.myapplication

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import backend.BackendStandIn
import com.example.courseapp.MediaContentActivity
import com.example.myapplication.utils.ChapterRenderer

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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LearningTest {

    @Before
    fun setUp() = useStandIn()

    /**
     * Ints go in through putExtra(Int) and anything else is cast to String, so a value of another
     * type fails with ClassCastException; with no pairs the intent carries no extras, which the
     * missing-id test relies on.
     */
    private inline fun <reified T : android.app.Activity> start(vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun contentShowsChaptersAsSlidesWithDotsAndBoundedNavigation() {
        val activity = start<ContentActivity>("courseId" to "1")
        waitUntil { activity.text(R.id.chapterProgress) == "Chapter 1 of 3" }

        assertEquals("Getting Started", activity.text(R.id.chapterTitle))
        // For chapter 1 the pager has two pages, and the dots row has one dot per page.
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.chapterViewPager).adapter!!.itemCount)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.dotsLayout).childCount)
        assertFalse(activity.findViewById<Button>(R.id.prevBtn).isEnabled)

        // Three clicks reach the last chapter, where the next button is disabled, so navigation
        // cannot run past the end, just as prev cannot go before the start.
        repeat(3) { activity.findViewById<Button>(R.id.nextBtn).performClick() }
        assertEquals("Chapter 3 of 3", activity.text(R.id.chapterProgress))
        assertFalse(activity.findViewById<Button>(R.id.nextBtn).isEnabled)

        // Tapping a row of the chapter list jumps straight to that chapter.
        activity.findViewById<RecyclerView>(R.id.chapterRecyclerView).laidOut().getChildAt(1).performClick()
        assertEquals("Variables and Types", activity.text(R.id.chapterTitle))
    }

    @Test
    fun contentFallsBackToItsOfflineCopy() {
        // The first opening, made online, is what leaves course 1 available offline.
        val online = start<ContentActivity>("courseId" to "1")
        waitUntil { online.text(R.id.chapterProgress) == "Chapter 1 of 3" }

        useDownBackend()
        val offline = start<ContentActivity>("courseId" to "1")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Loaded offline content" }
        assertEquals("Chapter 1 of 3", offline.text(R.id.chapterProgress))
        assertEquals(2, offline.findViewById<ViewPager2>(R.id.chapterViewPager).adapter!!.itemCount)

        // Course 2 was never opened online, so there is no copy and the screen reports that
        // instead.
        start<ContentActivity>("courseId" to "2")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Cannot load course offline" }
    }

    /**
     * The container holds one ChapterRenderer for the chosen chapter, and its title view tells
     * which chapter is shown.
     */
    private fun shownChapter(activity: VideoLessonActivity) =
        (activity.findViewById<LinearLayout>(R.id.chapterContainer).getChildAt(0) as ChapterRenderer).findViewById<TextView>(R.id.chapterTitle).text.toString()

    @Test
    fun videoLessonShowsChosenChapterAndRestoresIt() {
        val activity = start<VideoLessonActivity>("courseId" to 1)
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerChapters).adapter?.itemCount == 3 }
        assertEquals("Getting Started", shownChapter(activity))
        assertTrue(activity.text(R.id.lastUpdatedText).startsWith("Last updated: "))

        activity.findViewById<RecyclerView>(R.id.recyclerChapters).laidOut().getChildAt(1).performClick()
        assertEquals("Variables and Types", shownChapter(activity))

        // A second activity for the same course opens on the chapter last chosen, not on chapter
        // 1.
        val reopened = start<VideoLessonActivity>("courseId" to 1)
        waitUntil { reopened.findViewById<LinearLayout>(R.id.chapterContainer).childCount == 1 }
        assertEquals("Variables and Types", shownChapter(reopened))

        // A refresh that fails keeps the cached copy and shows it again.
        useDownBackend()
        val shown = reopened.findViewById<RecyclerView>(R.id.recyclerChapters).adapter
        reopened.findViewById<TextView>(R.id.lastUpdatedText).performClick()
        // A new adapter instance marks the end of the failed refresh; identity is compared rather
        // than item count because the count stays 3.
        waitUntil { reopened.findViewById<RecyclerView>(R.id.recyclerChapters).adapter !== shown }
        assertEquals("Variables and Types", shownChapter(reopened))
        assertEquals("Refreshing data...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun screensWithoutTheirIdCloseWithAToast() {
        // Without extras both screens finish at once, and their toasts differ only in the case of
        // ID.
        assertTrue(start<VideoLessonActivity>().isFinishing)
        assertEquals("No course id provided", ShadowToast.getTextOfLatestToast())
        assertTrue(start<ChapterListActivity>().isFinishing)
        assertEquals("No course ID provided", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chapterListIsSortedByChapterOrder() {
        val activity = start<ChapterListActivity>("course_id" to 1)
        val recycler = activity.findViewById<RecyclerView>(R.id.chapterRecycler)
        // The server sends chapters in stored order, so this order proves the app sorts by
        // chapter_order.
        waitUntil { recycler.adapter!!.itemCount == 3 }

        recycler.laidOut()
        assertEquals(listOf("Getting Started", "Variables and Types", "Functions"),
            (0 until 3).map { recycler.getChildAt(it).findViewById<TextView>(R.id.chapterTitle).text.toString() })
    }

    @Test
    fun chapterMediaVideoRowOpensThePlayerWhichPlaysIt() {
        val activity = start<MediaContentActivity>("chapter_id" to 11)
        val recycler = activity.findViewById<RecyclerView>(R.id.mediaRecycler)
        waitUntil { recycler.adapter!!.itemCount == 4 }

        recycler.laidOut()
        // The second row's text is empty, and the video row shows the label Video.
        assertEquals(listOf("Kotlin runs on the JVM and on Android.", "", "Video", "Every program starts in main()."),
            (0 until 4).map { recycler.getChildAt(it).findViewById<TextView>(R.id.mediaText).text.toString() })
        recycler.getChildAt(2).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The row passes the full address of the file under the backend's media path.
        assertEquals("${BackendStandIn.url}media/hello.mp4", intent.getStringExtra("video_url"))

        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val video = shadowOf(player.findViewById<VideoView>(R.id.youtubePlayerView))
        assertEquals("${BackendStandIn.url}media/hello.mp4", video.videoURIString)
        // Robolectric's VideoView does not prepare media by itself, so the test fires the prepared
        // listener; isPlaying turning true shows the player starts playback there.
        video.onPreparedListener.onPrepared(null)
        assertTrue(player.findViewById<VideoView>(R.id.youtubePlayerView).isPlaying)
    }
}
