/*
 * A click listener that drops repeat clicks within delay ms, storing the last run time in the
 * view's tag.
 */
package extensions

import android.os.SystemClock
import android.view.View

fun <T : View> T.clickWithTrigger(delay: Long = 600, block: (T) -> Unit) = setOnClickListener {
    val now = SystemClock.elapsedRealtime()
    // The tag must be unset or a Long, or the cast throws; with delay 600, clicks at 1000 and 1400
    // run once.
    val last = tag as Long?
    if (last == null || now - last >= delay) {
        tag = now
        block(this)
    }
}
