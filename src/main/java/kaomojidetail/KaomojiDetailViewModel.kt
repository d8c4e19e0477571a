/*
 * Loads one kaomoji resource over HTTP, tracks whether it is locked, unlocked or stored, and saves
 * it to app storage. loadData and downloadResource run fetch on a plain thread and post their
 * results to LiveData. Unlocks are kept in a private preference file keyed by resource key, and a
 * stored file takes priority over the lock state. atSource and atAdKey set the labels that
 * reportAction logs and trackInfo returns.
 */
package kaomojidetail

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ikeyboard.theme.lovely_teddy.R
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

data class KaomojiResource(val title: String, val content: List<String>, val kbGroupKey: String, val locked: Boolean, val unlock: Int?)

/** [downloadState]: 1 locked, 2 downloading, 3 stored, 4 unlocked. */
class KaomojiDetailViewModel(app: Application) : AndroidViewModel(app) {
    val isLoading = MutableLiveData<Boolean>()
    val isError = MutableLiveData<Boolean>()
    val kaomojiItem = MutableLiveData<KaomojiResource?>()
    val unlockStatus = MutableLiveData<Int?>()
    val downloadState = MutableLiveData<Int>()
    val progress = MutableLiveData<Int>()
    val permitted = MutableLiveData<Boolean>()
    /**
     * Mode 0 is MODE_PRIVATE; a key maps to true once its resource is unlocked.
     */
    private val unlocked = app.getSharedPreferences("kaomoji_unlocked", 0)
    private var source = ""
    private var adKey = ""
    /**
     * Set by loadData; unlock and reportAction use it.
     */
    private var resKey: String? = null

    fun atSource(source: String) {
        this.source = source
    }

    fun atAdKey(type: Int) {
        adKey = "detail_$type"
        // The ad stand-in sets no limits.
        permitted.value = true
    }

    fun loadData(key: String?, type: Int) {
        resKey = key
        // Clears any earlier error so that a retry shows only the spinner.
        isError.value = false
        isLoading.value = true
        thread {
            // Any fetch or parse failure becomes null; the empty lambda means loading reports no
            // progress.
            val item = runCatching { parse(fetch(key) {}) }.getOrNull()
            isLoading.postValue(false)
            if (item == null) isError.postValue(true) else {
                kaomojiItem.postValue(item)
                // E.g. a locked item with no preference and no file gives 1, an unlocked one gives
                // 4, and a saved file gives 3 even when the item is locked.
                downloadState.postValue(if (stored(key).exists()) 3 else if (item.locked && !unlocked.getBoolean(key, false)) 1 else 4)
            }
        }
    }

    fun toAdUnlock(activity: Activity, type: Int) {
        // Posts the item's unlock value, which is null when the item has none or has not loaded.
        unlockStatus.value = kaomojiItem.value?.unlock
    }

    fun unlockByAd(from: String) = unlock("ad_$from")

    fun unlockByShare() = unlock("share")

    private fun unlock(route: String) {
        // apply writes the preference in the background; the key is the last loaded resKey.
        unlocked.edit().putBoolean(resKey, true).apply()
        reportAction("unlock_$route")
        // This uses setValue, so the caller must be on the main thread.
        downloadState.value = 4
    }

    fun downloadResource(key: String?, type: Int) {
        downloadState.value = 2
        progress.value = 0
        thread {
            // Creates the kaomoji folder if needed and writes the fetched bytes, posting each
            // percent; a failure posts 4, the unlocked state.
            val done = runCatching { stored(key).apply { parentFile!!.mkdirs() }.writeBytes(fetch(key) { progress.postValue(it) }) }
            downloadState.postValue(if (done.isSuccess) 3 else 4)
        }
    }

    fun shareImg(activity: Activity) {
        val item = kaomojiItem.value ?: return
        // E.g. title T with items a and b gives "T\na\nb".
        val text = (listOf(item.title) + item.content).joinToString("\n")
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), item.title))
    }

    fun reportAction(action: String) = Log.d("Kaomoji", "$action key=$resKey ad=$adKey source=$source")

    fun trackInfo() = bundleOf("source" to source, "ad_key" to adKey, "res_key" to resKey)

    /**
     * Each resource is stored at files/kaomoji/<key>.json.
     */
    private fun stored(key: String?) = File(getApplication<Application>().filesDir, "kaomoji/$key.json")

    private fun fetch(key: String?, onPercent: (Int) -> Unit): ByteArray {
        // The URL is content_base_url followed by "kaomoji/<key>".
        val connection = URL(getApplication<Application>().getString(R.string.content_base_url) + "kaomoji/$key").openConnection()
        val out = ByteArrayOutputStream()
        connection.getInputStream().use {
            val buffer = ByteArray(256)
            while (true) {
                val read = it.read(buffer)
                // End of stream returns every byte read so far.
                if (read < 0) return out.toByteArray()
                out.write(buffer, 0, read)
                // The percent compares the bytes read so far with contentLength, e.g. 512 of 1024
                // gives 50.
                onPercent(out.size() * 100 / connection.contentLength)
            }
        }
    }

    private fun parse(bytes: ByteArray) = JSONObject(String(bytes)).run {
        val items = getJSONArray("content")
        // title and content are required and throw if missing; kbGroupKey and locked fall back to
        // defaults, and unlock falls back to null.
        KaomojiResource(getString("title"), List(items.length()) { items.getString(it) }, optString("kbGroupKey"),
            optBoolean("locked"), if (has("unlock")) getInt("unlock") else null)
    }
}
