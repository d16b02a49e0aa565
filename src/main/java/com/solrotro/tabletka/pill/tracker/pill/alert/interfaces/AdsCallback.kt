/*
 * Ad events an implementer handles: loaded, failed, closed, or moving on.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.interfaces

interface AdsCallback {
    fun onLoaded()
    fun adClose()
    fun startNextScreen()
    fun adLoadingFailed()
}
