/*
 * Loads the theme catalogue on a background thread. It fetches JSON from a URL when online and
 * falls back to a copy cached in the cache directory. It then parses the JSON into a download
 * count and a list of DataCells, which it hands to CellAdapter.update. Parsing also writes a
 * settings package and component into Main's static fields.
 */
package com.daldeto.theme

import android.app.Activity
import android.util.Base64
import java.io.File
import java.net.URL
import org.json.JSONObject

object HttpUtils {

    fun load(context: Activity, adapter: CellAdapter) {
        Thread {

            var content = ""

            val settingsFile = File(context.cacheDir, "settings.json")

            if (context.isOnline()) {

                try {
                    // The URL comes from the themes.url system property when it is set; any
                    // network failure leaves content empty, so the cache is used.
                    content = URL(System.getProperty("themes.url", "http://203.0.113.10/cell_items.json")).readText(Charsets.UTF_8)
                } catch (ignored: Exception) {
                }

            }

            // A fresh download overwrites the cache; an empty result reads the last cached copy,
            // if one exists.
            if (content.isEmpty()) {
                if (settingsFile.exists()) {
                    content = settingsFile.readText(Charsets.UTF_8)
                }
            } else settingsFile.writeText(content)

            // With neither network data nor a cache, the adapter is never updated.
            if (content.isNotEmpty()) {
                val update = parse(context, content)
                adapter.update(update.first, update.second)
            }

        }.start()
    }

    private fun parse(context: Activity, content: String): Pair<Int, MutableList<DataCell>> {

        val mutableList = ArrayList<DataCell>()

        try {
            val settings =
                Base64.decode(JSONObject(content).getString("settings"), Base64.DEFAULT).toString(Charsets.UTF_8)

            // Destructuring needs at least two parts: fewer parts throw and leave the Main
            // settings unchanged, and extra parts are ignored.
            val (pName, comp) = settings.split("&")

            Main.SETTING_PACKAGE = pName
            Main.SETTING_COMPONENT = comp

        } catch (e: Exception) {
        }

        var downloads = 500

        try {

            val themes = JSONObject(content).getJSONArray("themes")
            val size = themes.length()
            val pName = context.packageName

            for (i in 0 until size) {
                val themeItem = themes.getJSONObject(i)
                themeItem.toCell().also {
                    // The entry for this app's own package only supplies the download count; other
                    // entries are listed only when their package is not installed.
                    if (pName == it.packageName) {
                        downloads = it.downloadCounts
                    } else if (!context.isInstalled(it.packageName))
                        mutableList.add(it)
                }
            }
        } catch (e: Exception) {
            // A malformed entry stops the loop, and the cells parsed before it are kept.
            e.printStackTrace()
        }

        // Lists the newest launchedTime first.
        if (mutableList.isNotEmpty() && mutableList.size > 1) mutableList.sortByDescending { it.launchedTime }

        return downloads to mutableList
    }

    private fun JSONObject.toCell() =
        DataCell(
            this.getString("title"),
            this.getString("pack"),
            this.getString("thumb"),
            this.getInt("dl_count"),
            this.getLong("time")
        )
}
