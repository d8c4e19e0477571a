/*
 * Hand-written view bindings. Each class takes an inflated root, finds its child views by ID once
 * in the constructor and exposes them as fields; getRoot returns that root. The companion inflate
 * methods build the root with no parent. The progress bindings wrap an included view that holds
 * its own child.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.ikeyboard.theme.lovely_teddy.R
import kaomojidetail.DetailStatusView
import keyboard.PreviewKeyboardView

class ActivityPartnerWebPageBinding(private val rootView: LinearLayout) : ViewBinding {
    val name: TextView = rootView.findViewById(R.id.name)
    val ivBack: ImageView = rootView.findViewById(R.id.ivBack)
    val webView: WebView = rootView.findViewById(R.id.webView)
    val progressBar: ProgressBar = rootView.findViewById(R.id.progressBar)
    val tvCountDown: TextView = rootView.findViewById(R.id.tvCountDown)
    val llAppluckFinish: TextView = rootView.findViewById(R.id.llAppluckFinish)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityPartnerWebPageBinding(inflater.inflate(R.layout.activity_partner_web_page, null) as LinearLayout)
    }
}

class KaomojiDetailBinding(private val rootView: LinearLayout) : ViewBinding {
    val imgBack: ImageView = rootView.findViewById(R.id.imgBack)
    val imgShare: ImageView = rootView.findViewById(R.id.imgShare)
    val tvResTitle: TextView = rootView.findViewById(R.id.tvResTitle)
    val flContentLayout: FrameLayout = rootView.findViewById(R.id.flContentLayout)
    val rvResList: RecyclerView = rootView.findViewById(R.id.rvResList)
    val viewDetailStatus: DetailStatusView = rootView.findViewById(R.id.viewDetailStatus)
    val btnUnlock: Button = rootView.findViewById(R.id.btnUnlock)
    val btnDownload: Button = rootView.findViewById(R.id.btnDownload)
    val btnApply: Button = rootView.findViewById(R.id.btnApply)
    /**
     * Wraps the view with ID progressBar, which must contain progressDownload.
     */
    val progressBar = LayoutDownloadProgressBinding(rootView.findViewById(R.id.progressBar))
    val adContainer: FrameLayout = rootView.findViewById(R.id.adContainer)

    override fun getRoot() = rootView

    companion object {
        /**
         * The root of kaomoji_detail must be a LinearLayout, or the cast throws.
         */
        fun inflate(inflater: LayoutInflater) = KaomojiDetailBinding(inflater.inflate(R.layout.kaomoji_detail, null) as LinearLayout)
    }
}

class LayoutDownloadProgressBinding(private val rootView: View) : ViewBinding {
    val progressDownload: ProgressBar = rootView.findViewById(R.id.progressDownload)

    override fun getRoot() = rootView
}

class ActivityDiyPartSaveBinding(private val rootView: FrameLayout) : ViewBinding {
    val ivBack: ImageView = rootView.findViewById(R.id.ivBack)
    /**
     * The save screen draws its theme preview on this view.
     */
    val keyboardView: PreviewKeyboardView = rootView.findViewById(R.id.keyboardView)
    val llBackGroup: LinearLayout = rootView.findViewById(R.id.llBackGroup)
    val btnBack: Button = rootView.findViewById(R.id.btnBack)
    val btnSaveNow: Button = rootView.findViewById(R.id.btnSaveNow)
    val btnAction: Button = rootView.findViewById(R.id.btnAction)
    val adContainer: FrameLayout = rootView.findViewById(R.id.adContainer)
    /**
     * Wraps the included progress view, which must contain tvProgress.
     */
    val progressBar = LayoutSaveProgressBinding(rootView.findViewById(R.id.progressBar))

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityDiyPartSaveBinding(inflater.inflate(R.layout.activity_diy_part_save, null) as FrameLayout)
    }
}

class LayoutSaveProgressBinding(private val rootView: View) : ViewBinding {
    val tvProgress: TextView = rootView.findViewById(R.id.tvProgress)

    override fun getRoot() = rootView
}
