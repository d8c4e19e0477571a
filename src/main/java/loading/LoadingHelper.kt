/*
 * Hides the view tagged "loading" in an activity's window and does nothing when no such view
 * exists.
 */
package loading

import android.app.Activity
import android.view.View

object LoadingHelper {
    fun hide(activity: Activity) {
        activity.window.decorView.findViewWithTag<View>("loading")?.visibility = View.GONE
    }
}
