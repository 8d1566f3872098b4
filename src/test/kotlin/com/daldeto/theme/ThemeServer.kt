package com.daldeto.theme

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.daldeto.cardboard.waves.theme.Launcher
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A theme server on loopback for the tests: serves [json], counts the requests, and is what themes.url names. */
class ThemeServer(private val json: String) : AutoCloseable {
    var requests = 0
    /**
     * Port 0 lets the system pick a free port. The real one is read back when setting themes.url.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            requests++
            val body = json.toByteArray()
            // The length is the exact body size, so the response is sent with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Each new server overwrites the property. Stopping a server leaves it pointing at the
        // dead port.
        System.setProperty("themes.url", "http://127.0.0.1:${server.address.port}/cell_items.json")
    }

    override fun close() = server.stop(0)
}

/** Runs the main looper (once by default) while the list loads on its thread, until [done] or about two seconds have passed. */
fun settle(done: () -> Boolean = { true }) {
    // 80 rounds of 25 ms make roughly two seconds.
    repeat(80) {
        // Runs the tasks posted to the main thread, so results handed over from the load thread
        // get applied.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
}

/** Starts the Launcher as the device would (the settings found by an earlier start forgotten) and lets its list load. */
fun launch(): Launcher {
    Main.SETTING_PACKAGE = ""
    val launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
    // Position 0 is always the header, so more than one item means themes arrived. An empty list
    // waits the full two seconds.
    settle { launcher.list.adapter!!.itemCount > 1 }
    return launcher
}

val Launcher.list: RecyclerView get() = findViewById(R.id.cell_list)

/** The view at [position] of the theme grid, scrolled to and laid out: 0 is the header. */
fun Launcher.cell(position: Int): android.view.View {
    list.scrollToPosition(position)
    settle { list.findViewHolderForAdapterPosition(position) != null }
    // If the view never laid out within the settle time, this throws and fails the test.
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The names of the theme cells, in the grid's order. */
fun cells(launcher: Launcher) = (1 until launcher.list.adapter!!.itemCount).map {
    launcher.cell(it).findViewById<android.widget.TextView>(R.id.cell_name).text.toString()
}

const val OWN = BuildConfig.APPLICATION_ID

/** A theme list as the server sends it: [settings] ("package&action") in base64, each theme a package and its time. */
fun themeList(settings: String?, vararg themes: Pair<String, Long>): String {
    // Only OWN gets 4321 downloads, the number the header test expects. Every other theme gets 1.
    val items = themes.joinToString(",") { (pack, time) ->
        """{"title":"$pack","pack":"$pack","thumb":"","dl_count":${if (pack == OWN) 4321 else 1},"time":$time}"""
    }
    // With null settings, the key is left out entirely rather than sent empty.
    val head = settings?.let { """"settings":"${Base64.getEncoder().encodeToString(it.toByteArray())}",""" } ?: ""
    return """{$head"themes":[$items]}"""
}

val app get() = RuntimeEnvironment.getApplication()
val prefs get() = app.getSharedPreferences("Pref_file_local", 0)
val dialog: AlertDialog get() = ShadowAlertDialog.getLatestAlertDialog()
fun AlertDialog.message() = shadowOf(this).message.toString()
fun Launcher.applyButton() = cell(0).findViewById<Button>(R.id.start_action)

/** Runs [block] with no active network, then gives Robolectric's default network back. */
fun offline(block: () -> Unit) {
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    val network = connectivity.activeNetworkInfo
    // A null active network is what makes the app see itself as offline.
    shadowOf(connectivity).setActiveNetworkInfo(null)
    block()
    shadowOf(connectivity).setActiveNetworkInfo(network)
}

/** Answers yes in [this] dialog, as a tap on its button does. */
fun AlertDialog.yes() {
    getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    settle()
}

/** Lets an installed app take [uri] when the app opens it, so that no ActivityNotFoundException is thrown. */
fun handled(uri: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
    Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "handler"; name = "Handler" } }
)

fun install(pack: String) = shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = pack })
