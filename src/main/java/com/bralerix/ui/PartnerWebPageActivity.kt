/*
 * Shows a partner page in a WebView while an AppluckTimeManager on the same binding tracks a
 * reward timer started from the launch extras. Navigation is filtered so that store links and
 * pages asking for an external browser leave the WebView. Main-frame load errors swap in a bundled
 * error page, and the title bar follows the page title. Each reward result the manager publishes
 * becomes this activity's result, together with the request code. Back first closes an open exit
 * dialog, then offers the exit dialog when the manager asks for it, then steps back through the
 * web history.
 */
package com.bralerix.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import base.BindingActivity
import databinding.ActivityPartnerWebPageBinding
import dialog.ExitDialog
import listener.DownloadHandler
import listener.ExitDialogListener
import util.ThemeHelper
import utils.ViewUtils

class PartnerWebPageActivity : BindingActivity<ActivityPartnerWebPageBinding>() {

    /**
     * Saved in initViews so that onPostCreate can load it.
     */
    private var url: String? = null
    private var exitDialog: ExitDialog? = null
    /**
     * Built on first use from this activity's binding, so the ticker it drives updates this
     * screen's countdown and finish views.
     */
    private val appluckManager by lazy {
        AppluckTimeManager(binding)
    }

    override fun inflateBinding(): ActivityPartnerWebPageBinding = ActivityPartnerWebPageBinding.inflate(layoutInflater)

    override fun applyTheme() {
        ThemeHelper.apply(this)
    }

    override fun observeRewards() {
        // Every new reward value replaces the activity result, and the manager's request code is
        // sent back alongside it.
        appluckManager.rewardResult.observe(this) {
            Intent().apply {
                putExtra(EXTRA_REQUEST, appluckManager.request)
                putExtra(EXTRA_APPLUCK_REWARD_RESULT, it)
            }.also { setResult(RESULT_OK, it) }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        url = intent?.getStringExtra(EXTRA_URL)
        val title = intent?.getStringExtra(EXTRA_TITLE)
        // A missing intent and a missing extra both give 0 for the request and the reward time.
        val request = intent?.getIntExtra(EXTRA_REQUEST, 0) ?: 0
        val rewardTime = intent?.getIntExtra(EXTRA_APPLUCK_REWARD_TIME, 0) ?: 0
        appluckManager.start(request, rewardTime)

        binding.name.text = title
        binding.ivBack.setOnClickListener { finish() }

        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures trigger the swap. The URL check stops a failure of the
                // error page itself from loading that page again and again.
                if (request?.isForMainFrame == true &&
                    request.url?.toString() != "file:///android_asset/network_error.html") {
                    view?.loadUrl("file:///android_asset/network_error.html")
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                if (ViewUtils.debug) {
                    Log.d("ThemeLog", "shouldOverrideUrlLoading: ${request?.url}")
                }
                // True keeps the WebView from loading the URL itself. False lets it load normally,
                // which is also the result when the request or its URL is null.
                return request?.url?.let { uri ->
                    val url = uri.toString()
                    // If opening the browser throws, the URL still counts as handled, so the
                    // WebView does not load it either.
                    try {
                        // The page asks to be opened in an external browser
                        if (url.contains("lz_open_browser=1")) {
                            openInChrome(this@PartnerWebPageActivity, url)
                            return true
                        }
                    } catch (e: Throwable) {
                        return true
                    }
                    // Store links, whether market: or http(s) Play Store addresses, are handed to
                    // the store instead of loading in the page.
                    if (url.startsWith("market:") ||
                        url.startsWith("https://play.google.com/store/") ||
                        url.startsWith("http://play.google.com/store/")
                    ) {
                        url.openInStore(this@PartnerWebPageActivity)
                        true
                    } else {
                        false
                    }
                } ?: false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.visibility = View.GONE
            }
        }
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar shows only while progress is between 1 and 99, so both 0 and 100 hide
                // it.
                binding.progressBar.visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
                binding.progressBar.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                if (title != null && title.isNotEmpty()) {
                    // Titles that are network URLs are skipped, so the bar keeps the launch title
                    // until a real page title arrives.
                    if (!URLUtil.isNetworkUrl(title)) {
                        binding.name.text = title
                    }
                }
            }
        }
        binding.webView.setDownloadListener(DownloadHandler(this))

        appluckManager.start(request, rewardTime)
        lifecycle.addObserver(appluckManager)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Nothing loads when the URL extra was missing.
        if (url != null)
            binding.webView.loadUrl(url!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The root's views are removed before the WebView is destroyed. Clearing the listener
        // drops the one that was built with this activity.
        binding.root.removeAllViews()
        binding.webView.destroy()
        exitDialog?.listener = null
        exitDialog = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (exitDialog?.dialog?.isShowing == true) {
                    exitDialog?.dismissAllowingStateLoss()
                    return true
                } else if (appluckManager.shouldShowExit()) {
                    showExitDialog()
                    return true
                } else if (binding.webView.canGoBack()) {
                    binding.webView.goBack()
                    return true
                }
            }
        }
        // Reached for any other key, or for Back when none of the three cases applies.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns early if the dialog is already visible. Otherwise it reuses a single dialog
     * instance, creating it with its listener only the first time, and then tells the manager an
     * exit is pending.
     */
    fun showExitDialog() {
        if (exitDialog?.dialog?.isShowing == true) return
        if (exitDialog == null) {
            exitDialog = ExitDialog().apply {
                listener = ExitDialogListener(this@PartnerWebPageActivity)
            }
        }
        exitDialog?.showDialog(supportFragmentManager, "exit")
        appluckManager.setExitPending(true)
    }

    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_REQUEST = "request"
        private const val EXTRA_SOURCE = "key_source"
        private const val EXTRA_APPLUCK_REWARD_TIME = "appluck_reward_time"
        private const val EXTRA_APPLUCK_REWARD_RESULT = "appluck_reward_result"

        /**
         * rewardTime defaults to 0, and the source extra is put as an explicit null String.
         */
        fun createIntent(
            context: Context,
            title: String?,
            url: String?,
            rewardTime: Int = 0,
        ) = Intent(context, PartnerWebPageActivity::class.java).apply {
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_URL, url)
            putExtra(EXTRA_APPLUCK_REWARD_TIME, rewardTime)
            putExtra(EXTRA_SOURCE, null as String?)
        }

        /**
         * Checks for the browser package by looking it up. If found, the view intent is pinned to
         * that package; otherwise any handler may take it. In both cases the activity starts only
         * if the resolved handler is exported, so a URL without an exported handler is dropped
         * without notice.
         */
        private fun openInChrome(activity: PartnerWebPageActivity, url: String) {
            val chromePackage = "com.android.chrome"
            val isChromeInstalled = try {
                activity.packageManager.getPackageInfo(chromePackage, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            if (isChromeInstalled) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.setPackage(chromePackage)
                val activityInfo = intent.resolveActivityInfo(activity.packageManager, 0)
                if (activityInfo?.exported == true) {
                    activity.startActivity(intent)
                }
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                val activityInfo = intent.resolveActivityInfo(activity.packageManager, 0)
                if (activityInfo?.exported == true) {
                    activity.startActivity(intent)
                }
            }
        }

        // Opens a store link, turning market://details links into web links
        private fun String.openInStore(context: Context) {
            Intent(Intent.ACTION_VIEW).also {
                if (startsWith("market://details?id=")) {
                    it.data = Uri.parse(replace("market://details", "https://play.google.com/store/apps/details"))
                } else {
                    it.data = Uri.parse(this)
                }
                // NEW_TASK lets the start work from a non-activity Context.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.also {
                val activityInfo = it.resolveActivityInfo(context.packageManager, 0)
                if (activityInfo?.exported == true) {
                    context.startActivity(it)
                }
            }
        }
    }
}
