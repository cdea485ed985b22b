/*
 * Immutable video list entry; isWatched defaults to false when omitted.
 */
package com.example.specterx.ui.screens

data class VideoItem(
    val id: Int,
    val title: String,
    val duration: String,
    val isWatched: Boolean = false
)
