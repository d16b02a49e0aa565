/*
 * Holds compile-time constants shared across the app: ad unit identifiers paired with the string
 * keys that name them, preference file and key names, enable and disable status strings, a
 * language flag, and the setting that selects which ad network is used.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.utils

object CommonConstants {

    const val FB_BANNER ="FB_BANNER"
    const val FB_BANNER_ID ="IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID"
    const val FB_INTERSTITIAL ="FB_INTERSTITIAL"
    const val FB_INTERSTITIAL_ID ="IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID"
    const val GOOGLE_BANNER ="GOOGLE_BANNER"
    const val GOOGLE_BANNER_ID ="ca-app-pub-XXXXXXXXXXXXXXXX/YOUR_BANNER_ID"
    const val GOOGLE_INTERSTITIAL ="GOOGLE_INTERSTITIAL"
    const val GOOGLE_INTERSTITIAL_ID ="ca-app-pub-XXXXXXXXXXXXXXXX/YOUR_INTERSTITIAL_ID"

    const val PREFERENCE_NAME ="pill_reminder_preferences"
    const val SPLASH_SCREEN_COUNT ="splash_screen_count"
    const val STATUS_ENABLE_DISABLE ="STATUS_ENABLE_DISABLE"
    const val ENABLE_DISABLE ="Enable"
    const val ENABLE ="Enable"
    const val DISABLE ="Disable"
    const val GOOGLE_ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~YOUR_APP_ID"
    /**
     * As a const val this false is inlined wherever it is read, so changing it takes a rebuild.
     */
    const val CHANGE_LANGUAGE_FROM_APP =false
    const val AD_TYPE_FB_GOOGLE ="AD_TYPE_FB_GOOGLE"
    const val AD_GOOGLE ="google"
    const val AD_FACEBOOK ="facebook"
    /**
     * Aliases AD_GOOGLE, so its value is "google" and it matches AD_GOOGLE, not AD_FACEBOOK.
     */
    const val AD_TYPE_FACEBOOK_GOOGLE = AD_GOOGLE
}
