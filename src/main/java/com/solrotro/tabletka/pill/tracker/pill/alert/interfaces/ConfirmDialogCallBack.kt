/*
 * Confirmation-dialog callback with a cancel path and a capitalised Okay path.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.interfaces

interface ConfirmDialogCallBack {
    fun cancel()
    fun Okay()
}
