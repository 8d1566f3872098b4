/*
 * Runs the app's main screen for a host activity. It starts the ad SDK and splash, fills a
 * three-column grid from a CellAdapter that HttpUtils loads, and shows a pager overlay that hides
 * again on tap or back. Preference keys record the last apply, rating click, prompt time and
 * prompt count, and these decide whether a rating prompt appears once per session. The apply flow
 * depends on SETTING_PACKAGE and SETTING_COMPONENT, which are set outside this class. Call create
 * before any view is used, and call loaded and back from the activity afterwards.
 */
package com.daldeto.theme

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldeto.theme.pager.PagerView
import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import kotlin.random.Random

class Main(val activity: Activity) {

    /**
     * These lazy lookups only work after create has called setContentView, because an earlier
     * lookup would find no views.
     */
    private val nextScreen by lazy { activity.findViewById<FrameLayout>(R.id.next_screen) }
    private val pagerView by lazy { activity.findViewById<PagerView>(R.id.pager_view) }
    private val cellListView by lazy { activity.findViewById<RecyclerView>(R.id.cell_list) }

    internal val pref: SharedPreferences = activity.getSharedPreferences("Pref_file_local", Context.MODE_PRIVATE)

    init {
        StartAppSDK.init(activity, BuildConfig.StartApp_App_Id, true)
    }

    /**
     * Receives taps from the pager's pages; the index is ignored, and the tap only acts while the
     * overlay is visible.
     */
    private val screenTap: (index: Int) -> Unit = {
        if (nextScreen.visibility == View.VISIBLE) {
            // Passes the page the user ended on back to the grid adapter before the overlay hides.
            adapter.updatePosition(pagerView.currentItem)
            nextScreen.visibility = View.GONE
            // nextInt(4) returns 0 to 3, so an ad is requested on about one dismissal in four.
            if (Random.nextInt(4) == 3)
                StartAppAd.onBackPressed(activity)
        }
    }
    internal val adapter by lazy { CellAdapter(this) }
    /**
     * Opens the tapped theme's store page, falling back to the web page if the market intent
     * throws.
     */
    internal val onThemeTap: (item: DataCell) -> Unit = {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=${it.packageName}")))
        } catch (ex: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=${it.packageName}")))
        }
    }
    /**
     * An empty or null SETTING_PACKAGE means the target is unknown. When online, an error is
     * shown; when offline, the user is offered a retry that reloads the adapter through HttpUtils.
     */
    internal val onApplyTap: () -> Unit = {
        if (SETTING_PACKAGE.isNullOrBlank()) {
            if (activity.isOnline())
                AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_dialog_title_error)
                    .setMessage(R.string.alert_dialog_message2_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
            else
                AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_dialog_title_error)
                    .setMessage(R.string.alert_dialog_message1_error)
                    .setPositiveButton(R.string.alert_dialog_yes_error) { _, _ -> HttpUtils.load(activity, adapter) }
                    .setNegativeButton(R.string.alert_dialog_no_error, null)
                    .create()
                    .show()
        } else {
            val pack = SETTING_PACKAGE!!

            // The install prompt is shown up front only when the package is missing and the API
            // level is below R; otherwise launching is tried and failure is handled in the catch.
            if (!activity.isInstalled(pack) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_dialog_title_error2)
                    .setMessage(R.string.alert_dialog_message_error2)
                    .setPositiveButton(R.string.alert_dialog_yes_error2) { _, _ -> install(pack) }
                    .setNegativeButton(R.string.alert_dialog_no_error2, null)
                    .create()
                    .show()
            } else {
                try {
                    activity.startActivity(Intent(SETTING_COMPONENT).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        `package` = SETTING_PACKAGE!!
                        // Passes this app's own package name to the launched target under the
                        // "package" extra.
                        putExtra("package", activity.packageName)
                    })
                    // Recording the apply time and resetting the count to 0 reopens the
                    // rating-prompt window checked by readLocalSettings.
                    pref.edit().putLong(KEY_APPLY_TIME, System.currentTimeMillis())
                        .putInt(KEY_RATE_COUNT, 0)
                        .apply()
                    activity.finishAffinity()
                } catch (ex: Exception) {
                    // Any failure to start the target activity leads to the same install offer as
                    // a missing package.
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.alert_dialog_title_error2)
                        .setMessage(R.string.alert_dialog_message_error2)
                        .setPositiveButton(R.string.alert_dialog_yes_error2) { _, _ -> install(pack) }
                        .setNegativeButton(R.string.alert_dialog_no_error2, null)
                        .create()
                        .show()
                }
            }
        }
    }

    fun create(savedInstanceState: Bundle?) {
        StartAppAd.showSplash(activity, savedInstanceState, SplashConfig()
                .setTheme(SplashConfig.Theme.SKY)
                .setOrientation(SplashConfig.Orientation.PORTRAIT))

        // Stays true until destroy, letting other code check whether this screen is alive.
        isAppRunning = true
        activity.setContentView(R.layout.main_layout)

        // Evaluated once per create; loaded later consumes this flag.
        canShowPopup = readLocalSettings()

        val manager = GridLayoutManager(activity, 3)
        manager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            // With 3 spans, data cells sit three to a row, and every other view type takes a full
            // row.
            override fun getSpanSize(position: Int): Int {
                // a data cell is a single grid cell, every other type fills the whole row
                return if (adapter.getItemViewType(position) == CellAdapter.CELL_TYPE_DATA) 1 else 3
            }
        }
        cellListView.layoutManager = manager
        cellListView.adapter = adapter

        // Starts loading the grid contents; the adapter is already attached, so results can appear
        // as they arrive.
        HttpUtils.load(activity, adapter)

        pagerView.adapter = HorizontalAdapter(R.layout.layout_horizontal_next, screenTap)

        activity.findViewById<ImageButton>(R.id.ib_rate)!!.setOnClickListener { askRating() }
        activity.findViewById<ImageButton>(R.id.ib_share)!!.setOnClickListener {
            try {
                val text = activity.getString(R.string.share_app_temp, "https://play.google.com/store/apps/details?id=${activity.packageName}")
                activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Share..."))
            } catch (ignored: Exception) {}
        }
        activity.findViewById<ImageButton>(R.id.ib_menu)!!.setOnClickListener {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://privacy.example/privacy_policy.html")))
            } catch (ignored: Exception) {}
        }
    }

    /**
     * Shows the overlay if it is hidden and jumps the pager to the chosen page.
     */
    internal fun openNextScreen(item: Int) {
        if (nextScreen.visibility != View.VISIBLE) nextScreen.visibility = View.VISIBLE
        pagerView.setCurrentItem(item)
    }

    /**
     * Returns true when the overlay was open and has now been closed, so the caller should not
     * handle back itself.
     */
    fun back(): Boolean {
        return if (nextScreen.visibility == View.VISIBLE) {
            adapter.updatePosition(pagerView.currentItem)
            nextScreen.visibility = View.GONE
            // nextInt(5) equals 2 about one time in five, so back-dismissals request an ad less
            // often than taps do.
            if (Random.nextInt(5) == 2)
                StartAppAd.onBackPressed(activity)
            true
        } else false
    }

    fun destroy() {
        isAppRunning = false
    }

    internal fun install(appPackageName: String) {
        try {
            // The clipboard receives this app's package name, not the installed target's, and only
            // after the market intent has started.
            activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=$appPackageName")))
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("package", activity.packageName))
        } catch (ignored: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    /**
     * Returns true only if an apply was recorded after the last rating click, the prompt count is
     * at most 3, and more than an hour has passed since the last prompt. For example, a prompt 90
     * minutes ago gives 5,400,000 ms, which exceeds 3,600,000, so the result is true.
     */
    private fun readLocalSettings(): Boolean {
        // Without an apply time (default 0), no prompt is ever due.
        val applyTime = pref.getLong(KEY_APPLY_TIME, 0L).also { if (it == 0L) return false }
        val rateTime = pref.getLong(KEY_RATE_TIME, 0L)
        // Counts 0 through 3 pass, so at most four automatic prompts can follow one apply before
        // the count blocks them.
        return if (applyTime > rateTime && pref.getInt(KEY_RATE_COUNT, 0) <= 3) {
            val showTime = pref.getLong(KEY_RATE_SHOW_TIME, 0L)
            val interval = System.currentTimeMillis() - showTime
            interval > 60L * 60L * 1000L
        } else
            false
    }

    internal var isAppRunning = false
    private var canShowPopup = false
    /**
     * The prompt shows at most once per create, because markRatingPref clears the flag before
     * asking.
     */
    fun loaded() {
        if (canShowPopup) {
            markRatingPref()
        }
    }
    private fun markRatingPref() {
        canShowPopup = false
        // Saves the show time and increments the count before the dialog appears, so a dismissed
        // prompt still counts.
        pref.edit().putLong(KEY_RATE_SHOW_TIME, System.currentTimeMillis())
            .putInt(KEY_RATE_COUNT, pref.getInt(KEY_RATE_COUNT, 0) + 1)
            .apply()
        askRating()
    }
    /**
     * Only the positive button records KEY_RATE_TIME, which makes applyTime > rateTime false until
     * the next apply.
     */
    private fun askRating() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.alert_dialog_title_rate)
            .setMessage(R.string.alert_dialog_message_rate)
            .setPositiveButton(R.string.alert_dialog_yes_rate) { _, _ ->
                pref.edit().putLong(KEY_RATE_TIME, System.currentTimeMillis()).apply()
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=${activity.packageName}")))
                } catch (ex: Exception) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
                }
            }
            .setNegativeButton(R.string.alert_dialog_no_rate, null)
            .create()
            .show()
    }

    companion object {
        const val KEY_APPLY_TIME = "Pref_key_apply_time"
        const val KEY_RATE_TIME = "Pref_key_rate_time"
        const val KEY_RATE_SHOW_TIME = "Pref_key_dialog_show_time"
        const val KEY_RATE_COUNT = "Pref_key_rate_count"
        /**
         * Starts empty, so onApplyTap reports an error until other code assigns a package.
         */
        internal var SETTING_PACKAGE: String? = ""
        internal var SETTING_COMPONENT = ""
    }
}
