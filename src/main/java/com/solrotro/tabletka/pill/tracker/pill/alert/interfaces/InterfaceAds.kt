/*
 * Single-method interface; each implementer decides what closeAds does.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.interfaces

interface InterfaceAds {
    fun closeAds()
}
