/*
 * Stand-in for an ad network's banner view (Google or Facebook ads): ads are a service that is
 * not rebuilt here. It only shows a plain bar that names the ad unit it was made for.
 */
package ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class BannerAdView(context: Context, val adUnitId: String) : TextView(context) {
    init {
        text = "Ad: $adUnitId"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }
}
