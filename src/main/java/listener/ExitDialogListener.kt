/*
 * The exit callback for ExitDialog, which closes the given activity.
 */
package listener

import android.app.Activity

class ExitDialogListener(private val activity: Activity) {
    fun onExit() = activity.finish()
}
