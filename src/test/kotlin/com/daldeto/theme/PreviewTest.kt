/*
 * Robolectric tests of the screenshot overlay. Tapping a screenshot in the header's horizontal
 * list opens the full-screen pager at the page that was tapped. A tap on a page or back closes the
 * overlay, and afterwards the header list is expected to show the page the pager ended on.
 */
package com.daldeto.theme

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldeto.cardboard.waves.theme.Launcher
import com.daldeto.theme.pager.PagerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    private val Launcher.overlay get() = findViewById<View>(R.id.next_screen)
    private val Launcher.pager get() = findViewById<PagerView>(R.id.pager_view)
    private val Launcher.screenshots get() = cell(0).findViewById<RecyclerView>(R.id.horizontal_view)

    /**
     * The list is scrolled first so that a view holder exists to click, and settle waits until it
     * is bound. The final settle lets the overlay appear.
     */
    private fun Launcher.tapScreenshot(page: Int) {
        screenshots.scrollToPosition(page)
        settle { screenshots.findViewHolderForAdapterPosition(page) != null }
        screenshots.findViewHolderForAdapterPosition(page)!!.itemView.performClick()
        settle()
    }

    @Test
    fun screenshotOpensOverlayAtItsPageAndTapOrBackClosesIt() {
        ThemeServer(themeList(null, "a" to 1)).use {
            val launcher = launch()
            launcher.tapScreenshot(1)
            assertEquals(View.VISIBLE, launcher.overlay.visibility)
            // currentItem is the pager's first visible position, which is 1 here because the
            // overlay opened at the tapped page.
            assertEquals(1, launcher.pager.currentItem)

            launcher.pager.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            assertEquals(View.GONE, launcher.overlay.visibility)

            launcher.tapScreenshot(2)
            assertEquals(2, launcher.pager.currentItem)
            // The first back only closes the overlay. A second back finishes the activity.
            launcher.onBackPressed()
            assertEquals(View.GONE, launcher.overlay.visibility)
            assertFalse(launcher.isFinishing)

            launcher.onBackPressed()
            assertTrue(launcher.isFinishing)
        }
    }

    @Test
    fun headerShowsThePagerPageAfterTheOverlayCloses() {
        ThemeServer(themeList(null, "a" to 1)).use {
            val launcher = launch()
            launcher.tapScreenshot(0)
            // The pager is moved to 2 while the overlay is open, so the header list is expected to
            // end at position 2 and not at the 0 that was tapped.
            launcher.pager.scrollToPosition(2)
            settle()
            launcher.onBackPressed()
            settle()
            assertEquals(2, (launcher.screenshots.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        }
    }
}
