// Stand-in for the analytics service's event (not rebuilt here): it gathers extras.
package com.bralerix.plugin.track

class TrackSpec {
    val extras = LinkedHashMap<String, String?>()
    fun putExtra(key: String, value: String?) = apply { extras[key] = value }
}
