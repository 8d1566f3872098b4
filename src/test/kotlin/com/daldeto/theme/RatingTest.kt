/*
 * Robolectric tests of rating and sharing. They check the rate button and its dialog, the share
 * chooser and the menu link. They also check when the automatic rate dialog appears after an
 * apply, as set by the apply, rate and show times and the show count kept in prefs.
 */
package com.daldeto.theme

import android.content.Intent
import android.widget.ImageButton
import com.daldeto.cardboard.waves.theme.Launcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    /**
     * This is captured when the test class is created, before any action, so times the app stores
     * during a test are at least now.
     */
    private val now = System.currentTimeMillis()
    private val store = "https://play.google.com/store/apps/details?id=$OWN"

    /**
     * Returns the intent the click started, or null when the click only opened a dialog.
     */
    private fun Launcher.tap(button: Int): Intent? {
        findViewById<ImageButton>(button).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The dialog record is reset so that one from an earlier launch cannot pass the checks. Prefs
     * are cleared and the apply time is set one second back. KEY_RATE_COUNT is stored as an Int
     * because it is read with getInt; every other key is stored as a Long.
     */
    private fun launchAfterApply(vararg keys: Pair<String, Long>): Launcher {
        ShadowAlertDialog.reset()
        prefs.edit().clear().putLong(Main.KEY_APPLY_TIME, now - 1000).apply()
        keys.forEach { (key, value) ->
            if (key == Main.KEY_RATE_COUNT) prefs.edit().putInt(key, value.toInt()).apply()
            else prefs.edit().putLong(key, value).apply()
        }
        return launch()
    }

    @Test
    fun rateButtonAsksAndYesStoresRateTimeAndOpensStorePage() {
        ThemeServer(themeList(null, "a" to 1)).use {
            val launcher = launch()
            // No intent is started because the rate button asks first.
            assertNull(launcher.tap(R.id.ib_rate))
            assertEquals(app.getString(R.string.alert_dialog_message_rate), dialog.message())
            dialog.yes()
            assertEquals("market://details?id=$OWN", shadowOf(launcher).nextStartedActivity.dataString)
            assertTrue(prefs.getLong(Main.KEY_RATE_TIME, 0) >= now)
        }
    }

    @Test
    fun shareOffersStoreLinkAndMenuOpensPrivacyPolicy() {
        ThemeServer(themeList(null, "a" to 1)).use {
            val launcher = launch()
            val chooser = launcher.tap(R.id.ib_share)
            assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("text/plain", send.type)
            assertEquals(app.getString(R.string.share_app_temp, store), send.getStringExtra(Intent.EXTRA_TEXT))
            assertEquals("http://privacy.example/privacy_policy.html", launcher.tap(R.id.ib_menu)!!.dataString)
        }
    }

    @Test
    fun rateDialogShowsOnceAfterApplyWhenTheListLoads() {
        ThemeServer(themeList(null, "a" to 1)).use {
            // Loading the list after an apply shows the rate dialog, records the show time and
            // raises the count from 0 to 1.
            val launcher = launchAfterApply()
            assertEquals(app.getString(R.string.alert_dialog_message_rate), dialog.message())
            assertTrue(prefs.getLong(Main.KEY_RATE_SHOW_TIME, 0) >= now)
            assertEquals(1, prefs.getInt(Main.KEY_RATE_COUNT, 0))

            ShadowAlertDialog.reset()
            HttpUtils.load(launcher, launcher.list.adapter as CellAdapter)
            // settle { false } never stops early, so it runs the full loop of about two seconds
            // and gives a late dialog time to appear.
            settle { false }
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
    }

    @Test
    fun rateDialogIsNotShownSoonAfterLastShowingNorAfterRatingNorAboveThreeShowings() {
        ThemeServer(themeList(null, "a" to 1)).use {
            // Each case sets one key alone because launchAfterApply clears prefs: shown a minute
            // ago, rated now, or a count of 4. The key name is the assert message, so a failure
            // names its case.
            for (keys in listOf(Main.KEY_RATE_SHOW_TIME to now - 60_000, Main.KEY_RATE_TIME to now, Main.KEY_RATE_COUNT to 4L)) {
                launchAfterApply(keys)
                assertNull(keys.first, ShadowAlertDialog.getLatestAlertDialog())
            }
        }
    }
}
