/*
 * Static view helpers; @JvmField makes debug a plain static field for Java callers.
 */
package utils

import android.view.View

object ViewUtils {
    @JvmField
    var debug = false

    fun visible(view: View) {
        view.visibility = View.VISIBLE
    }

    fun gone(view: View) {
        view.visibility = View.GONE
    }
}
