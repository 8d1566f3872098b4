/*
 * Robolectric tests of the theme taps and the apply button. Each test starts a ThemeServer with a
 * theme list, launches the Launcher, clicks views, and then checks the intents it started, the
 * dialog it showed and the values it wrote to prefs.
 */
package com.daldeto.theme

import android.content.ClipboardManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApplyTest {
    /**
     * This is the "package&action" pair that themeList base64-encodes: the tests expect
     * settings.app as the intent package and settings.APPLY as its action.
     */
    private val settings = "settings.app&settings.APPLY"

    @Test
    fun tapOnThemeOpensItsMarketPageElseItsWebStorePage() {
        ThemeServer(themeList(null, "a.theme" to 1)).use {
            val launcher = launch()
            launcher.cell(1).performClick()
            // Robolectric does not check activities yet, so the first intent, the market URI,
            // counts as started even though no app handles it.
            assertEquals("market://details?id=a.theme", shadowOf(launcher).nextStartedActivity.dataString)

            // From here an intent that no app resolves throws. Only the web URL gets a handler, so
            // the market attempt fails and the launcher is expected to open the web page instead.
            shadowOf(app).checkActivities(true)
            handled("https://play.google.com/store/apps/details?id=a.theme")
            launcher.cell(1).performClick()
            assertEquals("https://play.google.com/store/apps/details?id=a.theme", shadowOf(launcher).nextStartedActivity.dataString)
        }
    }

    @Test
    fun applyLabelTellsWhetherTheSettingsAppIsInstalled() {
        ThemeServer(themeList(settings, "a" to 1)).use {
            assertEquals("Apply (Ads)", launch().applyButton().text)
            // The launcher is started again after the install, and the label it shows then has no
            // "(Ads)" suffix.
            install("settings.app")
            assertEquals("Apply", launch().applyButton().text)
        }
    }

    @Test
    fun applyWithoutSettingsShowsOnlineOrOfflineErrorWhoseRetryLoadsAgain() {
        ThemeServer(themeList(null, "a" to 1)).use { server ->
            val launcher = launch()
            launcher.applyButton().performClick()
            // The device is online and the list has no settings entry, so the expected message is
            // message2.
            assertEquals(app.getString(R.string.alert_dialog_message2_error), dialog.message())

            // Only the click runs offline, so the dialog now gives message1. Network access is
            // restored before the retry.
            offline {
                launcher.applyButton().performClick()
                assertEquals(app.getString(R.string.alert_dialog_message1_error), dialog.message())
            }
            dialog.yes()
            // One request was made at launch, and yes triggers a second load. settle waits for it,
            // for about two seconds at most.
            settle { server.requests == 2 }
            assertEquals(2, server.requests)
        }
    }

    @Test
    fun applyStartsSettingsActionForItsPackageStoresApplyTimeAndCloses() {
        prefs.edit().putInt(Main.KEY_RATE_COUNT, 2).apply()
        ThemeServer(themeList(settings, "a" to 1)).use {
            val launcher = launch()
            launcher.applyButton().performClick()
            val intent = shadowOf(launcher).nextStartedActivity
            assertEquals("settings.APPLY", intent.action)
            assertEquals("settings.app", intent.`package`)
            // The flag is masked because the intent may carry other flags too.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
            assertEquals(OWN, intent.getStringExtra("package"))
            assertTrue(prefs.getLong(Main.KEY_APPLY_TIME, 0) > 0)
            assertEquals(0, prefs.getInt(Main.KEY_RATE_COUNT, -1))
            assertTrue(launcher.isFinishing)
        }
    }

    @Test
    fun failedApplyOffersSettingsAppStorePageAndCopiesPackageName() {
        ThemeServer(themeList(settings, "a" to 1)).use {
            val launcher = launch()
            // No handler is registered for the settings action, so starting it fails. Only the
            // market page of the settings app resolves, and yes opens it.
            shadowOf(app).checkActivities(true)
            handled("market://details?id=settings.app")
            launcher.applyButton().performClick()
            assertEquals(app.getString(R.string.alert_dialog_message_error2), dialog.message())
            dialog.yes()
            assertEquals("market://details?id=settings.app", shadowOf(launcher).nextStartedActivity.dataString)
            val clipboard = app.getSystemService(ClipboardManager::class.java)
            assertEquals(OWN, clipboard.primaryClip!!.getItemAt(0).text)
        }
    }
}
