/*
 * Returns the process-wide AndroidViewModelFactory for the activity's application, which is
 * created on the first call.
 */
package viewmodel

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

object ViewModelFactories {
    fun of(activity: ComponentActivity): ViewModelProvider.Factory =
        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
}
