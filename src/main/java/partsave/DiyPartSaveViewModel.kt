/*
 * Saves a DIY theme to files/diy_themes/<name> on a background thread, posting progress and
 * results to LiveData. It writes background.png, a quarter-size preview.png and theme.json in that
 * order. contentReady is posted after the images, and imagePath, savedTheme and saveResult come
 * last.
 */
package partsave

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bralerix.model.CustomTheme2
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import diyreport.DiyReporter
import org.json.JSONObject
import java.io.File
import kotlin.concurrent.thread

class DiyPartSaveViewModel(app: Application) : AndroidViewModel(app) {
    val contentReady = MutableLiveData<Boolean>()
    val saveResult = MutableLiveData<Boolean>()
    val saveProgress = MutableLiveData<Int>()
    val savedTheme = MutableLiveData<CustomTheme2>()
    val imagePath = MutableLiveData<String?>()

    /** Saves the background as the preview picks it, a preview of it and the theme, in [count] steps. */
    fun makeImages(diy: DiyCompleteTheme, name: String, count: Int) {
        val dir = File(getApplication<Application>().filesDir, "diy_themes/$name")
        thread {
            dir.mkdirs()
            // If type "0" is unlocked, the adjusted image is used, or the plain image when there
            // is none; otherwise the default is used. E.g. "0,1" gives the adjusted image, while
            // "1" or null gives the default.
            val background = if ("0" in diy.unlockedTypes.orEmpty().split(",")) diy.adjustImageBitmap ?: diy.imageBitmap else diy.defaultImageBitmap
            val image = background?.let { File(dir, "background.png").also { file -> write(it, file) } }
            // count must be nonzero; with 3, the posts are 33, 66 and 100.
            saveProgress.postValue(100 / count)
            // Sizes round up: 8×8 gives 2×2, and a width of 10 gives 3.
            background?.let { write(Bitmap.createScaledBitmap(it, (it.width + 3) / 4, (it.height + 3) / 4, true), File(dir, "preview.png")) }
            saveProgress.postValue(200 / count)
            contentReady.postValue(true)
            val theme = (diy.theme ?: CustomTheme2()).copy(name = name, imagePath = image?.path)
            // JSONObject.put with a null imagePath drops the key, so with no background only the
            // name is written.
            File(dir, "theme.json").writeText(JSONObject().put("name", name).put("imagePath", theme.imagePath).toString())
            saveProgress.postValue(300 / count)
            DiyReporter.saveCount++
            imagePath.postValue(theme.imagePath)
            savedTheme.postValue(theme)
            saveResult.postValue(true)
        }
    }

    private fun write(bitmap: Bitmap, file: File) = file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
