/*
 * Converts dp to px, rounding to the nearest pixel: 3 dp at density 2.75 is 8.25, plus 0.5 gives
 * 8.
 */
package utils

import android.content.Context

object DisplayUtils {
    fun dp2px(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
