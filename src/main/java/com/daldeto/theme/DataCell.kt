/*
 * Holds one catalogue entry as parsed by HttpUtils.
 */
package com.daldeto.theme

data class DataCell(
    val name: String,
    val packageName: String,
    val thumbUrl: String,
    val downloadCounts: Int = 500,
    val launchedTime: Long = 0L
)
