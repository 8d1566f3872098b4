/*
 * Extension helpers on Activity used by the loader and the header: one reports network
 * connectivity and the other reports whether a package is installed. Both turn any exception into
 * false.
 */
@file:JvmName("HttpUtilsKt")

package com.daldeto.theme

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

fun Activity.isOnline(): Boolean {
    try {
        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Below API 23 the older activeNetworkInfo is checked; from API 23 on, only cellular,
        // Wi-Fi or ethernet transports count as online.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val networkInfo = connMgr.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        } else {
            val capabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true
            }
        }
    } catch (e: Exception) {
    }
    return false
}

fun Activity.isInstalled(pName: String): Boolean {
    return try {
        // A missing package throws here, which yields false.
        packageManager.getPackageInfo(pName, PackageManager.GET_META_DATA)
        true
    } catch (e: Exception) {
        false
    }
}
