package keyboard

import android.content.ComponentName
import android.content.Context
import android.provider.Settings

object KeyboardGuide {
    /** True while this app's keyboard is not the default input method. */
    fun needsSetup(context: Context): Boolean {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        return ComponentName.unflattenFromString(id ?: "")?.packageName != context.packageName
    }
}
