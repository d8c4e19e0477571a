/*
 * Attaches a tracking bundle under "extra_track_info" and returns the intent for chaining.
 */
package tracking

import android.content.Intent
import android.os.Bundle

fun Intent.putTrackInfo(info: Bundle): Intent = putExtra("extra_track_info", info)
