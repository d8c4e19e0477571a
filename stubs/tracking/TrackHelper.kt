// Stand-in for the analytics service (not rebuilt here): copies track values to an event.
package track

import com.bralerix.plugin.track.TrackSpec

object TrackHelper {
    fun applyTrack(spec: TrackSpec, track: Map<String, String>?) = track?.forEach { (key, value) -> spec.putExtra(key, value) }
}
