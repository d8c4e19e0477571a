/*
 * Sets up an activity's system bars: a transparent status bar, a navigation bar in the app's
 * status_bar color, and dark status text.
 */
package util

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar
import com.ikeyboard.theme.lovely_teddy.R

object ThemeHelper {
    /**
     * runCatching turns any exception from this setup into a failed Result instead of throwing it
     * to the caller.
     */
    fun apply(activity: Activity) = runCatching {
        ImmersionBar.with(activity).transparentStatusBar().navigationBarColor(R.color.status_bar).statusBarDarkFont(true, 0.2f).init()
    }
}
