/*
 * Robolectric tests of the theme grid and its cache: which themes the list shows and in what
 * order, the header's download count, and the fallback to the cached list when offline.
 */
package com.daldeto.theme

import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeListTest {
    @Test
    fun headerCountsOwnDownloadsAndGridListsOtherThemesNewestFirst() {
        install("installed")
        // The header takes OWN's count, 4321. Own and installed themes are left out, and the rest
        // are sorted by time in descending order: new (3), then old (1).
        ThemeServer(themeList(null, "old" to 1, OWN to 9, "installed" to 5, "new" to 3)).use {
            val launcher = launch()
            assertEquals("4321 +Downloads", launcher.cell(0).findViewById<TextView>(R.id.downloads).text.toString())
            assertEquals(listOf("new", "old"), cells(launcher))
        }
    }

    @Test
    fun listComesFromCacheWhenServerFailsOrOffline() {
        val json = themeList(null, "cached" to 1)
        ThemeServer(json).use { launch() }
        assertEquals(json, File(app.cacheDir, "settings.json").readText())
        assertEquals(listOf("cached"), cells(launch()))

        ThemeServer(themeList(null, "fresh" to 1)).use { server ->
            offline {
                assertEquals(listOf("cached"), cells(launch()))
                assertEquals(0, server.requests)
                File(app.cacheDir, "settings.json").delete()
                assertEquals(emptyList<String>(), cells(launch()))
            }
        }
    }
}
