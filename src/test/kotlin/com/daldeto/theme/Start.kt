package com.daldeto.theme

import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here: Robolectric, the host, runs the real ThemeApp and Launcher as the device would; the
 * theme list loads from the themes.url system property, and what the screen then holds is printed.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // No ThemeServer is started here, so the list comes from whatever themes.url is set to
        // when this runs.
        val launcher = launch()
        val head = launcher.cell(0)
        println("== ${head.findViewById<TextView>(R.id.downloads).text} | [${head.findViewById<Button>(R.id.start_action).text}]")
        cells(launcher).forEach { println("== theme: $it") }
    }
}
