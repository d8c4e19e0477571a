/*
 * Hands WebView downloads to another app by opening the URL with ACTION_VIEW.
 */
package listener

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener

class DownloadHandler(private val activity: Activity) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, disposition: String?, mimetype: String?, length: Long) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starts only when the resolved activity is exported; otherwise the download is dropped
        // without notice.
        if (intent.resolveActivityInfo(activity.packageManager, 0)?.exported == true) {
            activity.startActivity(intent)
        }
    }
}
