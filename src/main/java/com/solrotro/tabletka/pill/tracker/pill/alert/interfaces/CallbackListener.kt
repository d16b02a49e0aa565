/*
 * Three-outcome callback: implementers react to success, cancellation, or a retry.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.interfaces

interface CallbackListener {

    fun onSuccess()

    fun onCancel()

    fun onRetry()
}
