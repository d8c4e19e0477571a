// Stand-in for the ad service (an outside ad SDK, not rebuilt here): calls are logged, no ad is shown.
package ads

import android.app.Activity
import android.util.Log
import android.view.ViewGroup

/**
 * Each ad object below inherits these calls; both container overloads drop the container and log
 * as show(activity).
 */
open class Ad(private val name: String) {
    fun load(activity: Activity) = Log.d("Ads", "load $name")
    fun show(activity: Activity) = Log.d("Ads", "show $name")
    fun show(container: ViewGroup, activity: Activity) = show(activity)
}

sealed class DetailAd(name: String) : Ad(name) {
    object Kaomoji : DetailAd("detail_kaomoji")
    object TextArt : DetailAd("detail_text_art")
    object Quote : DetailAd("detail_quote")
}

object ExitAd { object Detail : Ad("exit_detail") }
object PageAd { object Detail : Ad("page_detail") }
object TryoutAd { object Detail : Ad("tryout_detail") }
object UnlockAd { object Detail : Ad("unlock_detail") }
object NativeAd {
    object Detail : Ad("native_detail") {
        fun showAd(container: ViewGroup, activity: Activity) = show(activity)
    }
}
object AppExitAd : Ad("app_exit")
object ThemeUnlock : Ad("theme_unlock")
object ThemeUnlockInter : Ad("theme_unlock_inter")
object TrialKeyboard : Ad("trial_keyboard")
object KeyboardResult : Ad("keyboard_result")
