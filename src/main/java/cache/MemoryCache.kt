/*
 * Process-wide key-value map; get returns null both for absent keys and for stored nulls.
 */
package cache

object MemoryCache {
    private val values = HashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        values[key] = value
    }

    fun get(key: String) = values[key]
}
