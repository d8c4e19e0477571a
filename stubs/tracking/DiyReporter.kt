// Stand-in for the analytics service (not rebuilt here): events go to the log.
package diyreport

import android.util.Log
import com.bralerix.plugin.track.TrackSpec

object DiyReporter {
    var saveCount = 0
    fun newTrackSpec() = TrackSpec().putExtra("page", "diy_part_save")
    fun report(spec: TrackSpec, unlockedTypes: Collection<String>, callback: () -> Unit) {
        Log.d("DiyReporter", "${spec.extras} unlocked=$unlockedTypes")
        callback()
    }
}
