/*
 * Small shared helpers: string settings in one private SharedPreferences file, OK/cancel and retry
 * dialogs, a connectivity check, permission checks that request whatever is missing, banner
 * placement from stored ad settings, and a uri-to-path lookup. The ad and settings helpers work
 * together: loadBannerAd reads its switch, its network and its unit id through getPref, so
 * whatever writes those keys with setPref decides which banner appears.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ads.BannerAdView
import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.interfaces.CallbackListener
import com.solrotro.tabletka.pill.tracker.pill.alert.interfaces.ConfirmDialogCallBack

object Utils {
    private const val PERMISSION_REQUEST_CODE = 100

    /**
     * Returns value when the key was never stored.
     */
    fun getPref(context: Context, key: String, value: String): String? {
        return context.getSharedPreferences(CommonConstants.PREFERENCE_NAME, Context.MODE_PRIVATE)
            .getString(key, value)
    }

    /**
     * apply writes in the background, so getPref sees the value at once, though it may reach disk
     * later.
     */
    fun setPref(context: Context, key: String, value: String) {
        context.getSharedPreferences(CommonConstants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            .putString(key, value).apply()
    }

    fun confirmationDialog(activity: Activity, callBack: ConfirmDialogCallBack, title: String, message: String) {
        val builder = AlertDialog.Builder(activity).setMessage(message)
        if (title != "") {
            builder.setTitle(title)
        }
        // Each button runs only its own callback.
        builder.setPositiveButton(R.string.ok) { _, _ -> callBack.Okay() }
            .setNegativeButton(R.string.cancel) { _, _ -> callBack.cancel() }
            .show()
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the result is null, which gives false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * isCancelable decides whether back or a tap outside may close the dialog without calling
     * either callback.
     */
    fun openInternetDialog(activity: Activity, callbackListener: CallbackListener, isCancelable: Boolean) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.no_internet)
            .setCancelable(isCancelable)
            .setPositiveButton(R.string.retry) { _, _ -> callbackListener.onRetry() }
            .setNegativeButton(R.string.cancel) { _, _ -> callbackListener.onCancel() }
            .show()
    }

    fun checkCameraPermission(context: Context): Boolean {
        return checkOrRequest(context, Manifest.permission.CAMERA)
    }

    fun checkPermission(context: Context): Boolean {
        // From TIRAMISU on, reading images has its own permission.
        return checkOrRequest(
            context,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Returns true when the permission is already granted; otherwise it starts the request with
     * code 100 and returns false, so the caller learns the outcome later through the activity's
     * permission result. context must be an Activity.
     */
    private fun checkOrRequest(context: Context, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(context as Activity, arrayOf(permission), PERMISSION_REQUEST_CODE)
        return false
    }

    /**
     * The banner goes into the container of the ad network stored under AD_TYPE_FB_GOOGLE; the
     * other container is hidden, and both are hidden while ads are not enabled.
     */
    fun loadBannerAd(llAdView: RelativeLayout, llAdViewFacebook: LinearLayout, context: Context) {
        // Both containers start hidden, so a disabled or unset switch shows nothing.
        llAdView.visibility = View.GONE
        llAdViewFacebook.visibility = View.GONE
        if (getPref(context, CommonConstants.STATUS_ENABLE_DISABLE, "") != CommonConstants.ENABLE) {
            return
        }
        // Any network value other than AD_GOOGLE uses the second container and its own unit key.
        val isGoogle = getPref(context, CommonConstants.AD_TYPE_FB_GOOGLE, "") == CommonConstants.AD_GOOGLE
        val container = if (isGoogle) llAdView else llAdViewFacebook
        val unitKey = if (isGoogle) CommonConstants.GOOGLE_BANNER else CommonConstants.FB_BANNER
        // The container is emptied first so a repeated call doesn't stack banners.
        container.removeAllViews()
        container.addView(BannerAdView(context, getPref(context, unitKey, "")!!))
        container.visibility = View.VISIBLE
    }

    fun getFilePath(context: Context, uri: Uri): String? {
        return UriHelper.getPath(context, uri)
    }
}
