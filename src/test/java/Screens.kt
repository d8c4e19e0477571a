/*
 * Robolectric tests for the partner web page, kaomoji detail, keyboard setup, tryout and DIY save
 * screens, plus a Launch runner that renders one screen to target/screen.png. The tests drive
 * activities through controllers, advance the main looper with idle, poll background work with
 * waitFor and read started intents from the shadow queue. setUp resets the shared view model
 * factory, serves stubs/content on the content URL's port and counts DIY finish broadcasts.
 * setUpKeyboard makes KeyboardGuide's check pass.
 */
import android.app.*
import android.content.*
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.*
import android.webkit.*
import android.widget.*
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.*
import cache.MemoryCache
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.model.CustomTheme2
import com.bralerix.ui.PartnerWebPageActivity
import com.bralerix.ui.kaomoji.detail.KaomojiDetailActivity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.ikeyboard.theme.lovely_teddy.R
import com.quaberia.diy.theme.complete.DiyPartSaveActivity
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import contentserver.serve
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import keyboard.PreviewKeyboardView
import navigation.navigationBundle
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * A getter, so each read returns the current test's application.
 */
val app get() = RuntimeEnvironment.getApplication()

/**
 * Advances the main looper's clock by millis and runs the tasks that come due; the default 0 runs
 * only what is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Polls up to 200 times. Each round runs 700 ms of main-looper time so posted values and timers
 * land, then sleeps 20 ms of real time so background threads can progress. It fails after the last
 * round.
 */
fun waitFor(done: () -> Boolean) {
    repeat(200) {
        idle(700)
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

// Each test has a new Application; the shared view model factory would keep the first.
fun forgetViewModelFactory() = AndroidViewModelFactory::class.java.getDeclaredField("sInstance").run {
    // The field is private and static, so it is made accessible and then set with a null receiver.
    isAccessible = true
    set(null, null)
}

/**
 * Writes "<package>/.Ime" as the default input method; its package matches the app, so
 * KeyboardGuide.needsSetup returns false.
 */
fun setUpKeyboard() = Settings.Secure.putString(app.contentResolver, "default_input_method", "${app.packageName}/.Ime")

/**
 * Takes the next started intent off the queue, or null when none is queued.
 */
fun Activity.started() = shadowOf(this).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Two separate bitmaps, so assertSame can tell which one a screen used.
     */
    private val adjusted = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
    private val default = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
    private var broadcasts = 0

    @Before
    fun setUp() {
        // Runs first so that view models bind to this test's application.
        forgetViewModelFactory()
        // Any error from serve is ignored, so setup carries on.
        runCatching { serve(File("stubs/content"), Uri.parse(app.getString(R.string.content_base_url)).port) }
        // Counts local ACTION_FINISH_DIY broadcasts for the DIY tests.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts++
            }
        }, IntentFilter(DiyPartSaveActivity.ACTION_FINISH_DIY))
    }

    // Partner web page
    private fun openPartner(rewardTime: Int) = Robolectric.buildActivity(PartnerWebPageActivity::class.java,
        PartnerWebPageActivity.createIntent(app, "Partner", "https://a.com/", rewardTime).putExtra("request", 7)).setup()

    private val Activity.web get() = findViewById<WebView>(R.id.webView)

    /**
     * KeyEvent(0, …) is a key-down event.
     */
    private fun Activity.back() = onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(0, KeyEvent.KEYCODE_BACK))

    private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
        if (method.name == "getUrl") Uri.parse(url) else url.endsWith("/")
    } as WebResourceRequest

    @Test
    fun headerShowsTitlesProgressShowsMidLoadBackArrowCloses() = with(openPartner(0).get()) {
        // Drives the WebChromeClient directly: a title equal to the URL keeps the given "Partner",
        // and any other title replaces it.
        val chrome = shadowOf(web).webChromeClient
        chrome.onReceivedTitle(web, "https://a.com/")
        assertEquals("Partner", findViewById<TextView>(R.id.name).text)
        chrome.onReceivedTitle(web, "Page")
        assertEquals("Page", findViewById<TextView>(R.id.name).text)
        // The progress bar is expected to show mid-load and to hide at 100.
        chrome.onProgressChanged(web, 50)
        assertTrue(findViewById<View>(R.id.progressBar).isShown)
        chrome.onProgressChanged(web, 100)
        assertFalse(findViewById<View>(R.id.progressBar).isShown)
        findViewById<View>(R.id.ivBack).performClick()
        assertTrue(isFinishing)
    }

    @Test
    fun linksAndDownloadsGoOutsideOtherLinksLoadInPlaceErrorsShowErrorPage() {
        // Registers an exported activity that views https links, so outside links and downloads
        // resolve to it.
        val chrome = ComponentName("com.android.chrome", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(chrome).exported = true
        shadowOf(app.packageManager).addIntentFilterForActivity(chrome, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        with(openPartner(0).get()) {
            val client = shadowOf(web).webViewClient
            // A link with lz_open_browser=1 is taken over and sent to that browser package.
            assertTrue(client.shouldOverrideUrlLoading(web, request("https://b.com/?lz_open_browser=1")))
            assertEquals("com.android.chrome", started().`package`)
            // A market: link is rewritten to the store's https details page.
            assertTrue(client.shouldOverrideUrlLoading(web, request("market://details?id=app")))
            assertEquals("https://play.google.com/store/apps/details?id=app", started().dataString)
            // Returning false lets a plain link load inside the WebView.
            assertFalse(client.shouldOverrideUrlLoading(web, request("https://b.com/")))
            // An error on a request that is not the main frame leaves the page as it was.
            client.onReceivedError(web, request("https://b.com/a.png"), null)
            assertEquals("https://a.com/", shadowOf(web).lastLoadedUrl)
            // A main-frame error loads the bundled network error page.
            client.onReceivedError(web, request("https://b.com/"), object : WebResourceError() {
                override fun getErrorCode() = 0
                override fun getDescription() = ""
            })
            assertEquals("file:///android_asset/network_error.html", shadowOf(web).lastLoadedUrl)
            // The download goes through DownloadHandler, which starts the view intent because the
            // target activity is exported.
            shadowOf(web).downloadListener.onDownloadStart("https://a.com/f.zip", "", "", "application/zip", 1)
            assertEquals("https://a.com/f.zip", started().dataString)
        }
    }

    @Test
    fun countdownStopsWhilePausedAndEndsWithResult() {
        // Pauses right after setup; after 5 s of looper time the label still reads 2 s, so the
        // countdown stood still.
        val controller = openPartner(3).pause()
        idle(5000)
        assertEquals("Reward in 2 s", controller.get().findViewById<TextView>(R.id.tvCountDown).text)
        // Resuming starts a new ticker, and 3 s more finishes the countdown.
        controller.resume()
        idle(3000)
        assertTrue(controller.get().findViewById<View>(R.id.llAppluckFinish).isShown)
        with(shadowOf(controller.get())) {
            // The result carries back the request extra 7 and a reward flag.
            assertEquals(7, resultIntent.getIntExtra("request", 0))
            assertTrue(resultIntent.getBooleanExtra("appluck_reward_result", false))
        }
    }

    @Test
    fun backWhileCountingAsksOnceThenWalksWebHistoryAndExitCloses() = with(openPartner(30).get()) {
        // Looks the dialog up on each call, since it exists only after it is shown.
        val exitDialog = { (supportFragmentManager.findFragmentByTag("exit") as DialogFragment).dialog as AlertDialog }
        // While counting, the first back asks to exit; idle lets the dialog fragment commit.
        back()
        idle()
        // A second back with an empty history does not call goBack.
        back()
        shadowOf(web).pushEntryToHistory("https://a.com/")
        shadowOf(web).pushEntryToHistory("https://b.com/")
        // With two history entries, back calls goBack once.
        back()
        assertEquals(1, shadowOf(web).goBackInvocations)
        showExitDialog()
        idle()
        // Confirming the exit finishes the activity.
        exitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(isFinishing)
    }

    // Kaomoji detail page

    private fun openKaomoji(key: String, type: Int = 1) = Robolectric.buildActivity(KaomojiDetailActivity::class.java,
        Intent().putExtra("res_key", key).putExtra("res_type", type)).setup()

    private fun Activity.view(id: Int) = findViewById<View>(id)

    @Test
    fun showsItemsInGridSharesThemAndRetryAfterErrorLoadsAgain() = with(openKaomoji("bears").get()) {
        val list = findViewById<RecyclerView>(R.id.rvResList)
        // The "bears" stub has three items; waitFor gives the load thread time to post them.
        waitFor { list.adapter!!.itemCount == 3 }
        assertEquals("Teddy bears", findViewById<TextView>(R.id.tvResTitle).text)
        // The list is expected to be a grid with three columns.
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        view(R.id.imgShare).performClick()
        // The chooser wraps the send intent in EXTRA_INTENT; its text is the title followed by
        // each item, one per line.
        val send = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Teddy bears\nʕ•ᴥ•ʔ\nʕ·ᴥ·ʔ\nʕ≧ᴥ≦ʔ", send.getStringExtra(Intent.EXTRA_TEXT))
        // A key with no stub fails to load; child 1 is the retry button and child 0 the spinner.
        val status = openKaomoji("missing").get().findViewById<ViewGroup>(R.id.viewDetailStatus)
        waitFor { status.getChildAt(1).isVisible }
        // Retry shows the spinner, then the error again.
        status.getChildAt(1).performClick()
        assertTrue(status.getChildAt(0).isVisible)
        waitFor { status.getChildAt(1).isVisible }
    }

    @Test
    fun unlockSetsUpKeyboardFirstThenSharesToUnlock() {
        // A locked resource; the unlock button appears once it loads.
        val page = openKaomoji("morning", 3)
        with(page.get()) {
            waitFor { view(R.id.btnUnlock).isVisible }
            view(R.id.btnUnlock).performClick()
            // Before the keyboard is set up, unlocking sends the user to keyboard setup.
            assertEquals(SetupKeyboardActivity::class.java.name, started().component!!.className)
            setUpKeyboard()
            // Delivering the intent again after setup starts nothing new.
            page.newIntent(page.intent)
            assertNull(started())
            // Runs a single idle round.
            waitFor { true }
            // Now unlocking opens the share chooser, and the unlocked state shows the download
            // button.
            view(R.id.btnUnlock).performClick()
            assertEquals(Intent.ACTION_CHOOSER, started().action)
            assertTrue(view(R.id.btnDownload).isVisible)
        }
    }

    @Test
    fun downloadStoresResourceThenApplyOpensTryout() {
        with(openKaomoji("bears").get()) {
            waitFor { view(R.id.btnDownload).isVisible }
            // Download fetches the stub, stores it and shows the apply button with progress at
            // 100.
            view(R.id.btnDownload).performClick()
            waitFor { view(R.id.btnApply).isVisible }
            assertEquals(100, findViewById<ProgressBar>(R.id.progressDownload).progress)
        }
        // A second page for the same key finds the stored file and goes straight to apply.
        setUpKeyboard()
        with(openKaomoji("bears").get()) {
            waitFor { view(R.id.btnApply).isVisible }
            view(R.id.btnApply).performClick()
            val tryout = started()
            // Apply opens the tryout screen with source 16 and the resource's group key, then
            // closes the page.
            assertEquals(16, tryout.getIntExtra("extra_source", 0))
            assertEquals("bears", tryout.getStringExtra("extra_kaomoji_group_key"))
            assertTrue(isFinishing)
        }
    }

    // Keyboard setup and tryout

    @Test
    fun setupReturnsToKaomojiPageOnceKeyboardIsDefaultAndTryoutFieldTakesFocus() {
        // The setup screen carries a bundle that points back at a kaomoji page.
        val setup = Robolectric.buildActivity(SetupKeyboardActivity::class.java,
            SetupKeyboardActivity.newIntent(app, openKaomoji("bears").get().navigationBundle())).setup()
        // The setup screen stays open while the keyboard is not the default.
        assertFalse(setup.get().isFinishing)
        setUpKeyboard()
        // After setup, a pause and resume runs onResume's check, which reopens the page with its
        // res_key and finishes.
        assertEquals("bears", setup.pause().resume().get().started().getStringExtra("res_key"))
        assertTrue(setup.get().isFinishing)
        val tryout = Robolectric.buildActivity(TryoutKeyboardActivity::class.java, TryoutKeyboardActivity.newIntent(app, 16, "", null))
        // The tryout field is the content's first child and holds focus.
        assertTrue(tryout.setup().get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0).isFocused)
    }

    // DIY save page

    private fun openDiy(unlockedTypes: String): DiyPartSaveActivity {
        // DiyPartSaveActivity reads its theme from MemoryCache under this key, with adjusted as
        // the adjusted image and default as the default one.
        MemoryCache.put("key_save_part", DiyCompleteTheme(CustomTheme2(), null, unlockedTypes, adjusted, null, default))
        return Robolectric.buildActivity(DiyPartSaveActivity::class.java).setup().get()
    }

    private fun background(unlockedTypes: String) = (openDiy(unlockedTypes).findViewById<View>(R.id.keyboardView).background as BitmapDrawable).bitmap

    @Test
    fun previewShowsBackgroundOfUnlockedTypesAndWhiteLabelsBackClosesWithoutBroadcast() {
        // With type "0" unlocked, the preview shows the adjusted image; without it, the default.
        assertSame(adjusted, background("0,1"))
        assertSame(default, background("1"))
        with(openDiy("0")) {
            val keyboard = findViewById<PreviewKeyboardView>(R.id.keyboardView)
            // Main labels are expected to be white, and sub labels to have alpha 102.
            assertEquals(Color.WHITE, keyboard.mainLabels[0].currentTextColor)
            assertEquals(102, Color.alpha(keyboard.subLabels[0].currentTextColor))
            // Back closes the page without sending the finish broadcast.
            onBackPressedDispatcher.onBackPressed()
            waitFor { isFinishing }
            assertEquals(0, broadcasts)
        }
    }

    @Test
    fun saveWritesThemeThenBroadcastsAndCloses() = with(openDiy("0")) {
        // Saving writes the background into the theme's folder and sends the finish broadcast
        // once.
        findViewById<View>(R.id.btnSaveNow).performClick()
        waitFor { isFinishing }
        assertTrue(File(filesDir, "diy_themes/My DIY theme/background.png").exists())
        assertEquals(1, broadcasts)
    }
}

/** The app's start, see README. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    /**
     * Prints the text of each shown TextView, depth first, in brackets.
     */
    private fun show(view: View) {
        if (view is TextView && view.isShown) println("[${view.text}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }

    @Test
    fun launch() {
        // The screen's class name comes from the "screen" system property.
        val intent = Intent().setClassName(app, System.getProperty("screen"))
        // Extras are "key=value" pairs split by ';', and a key ending in ":int" is put as an int,
        // e.g. "res_type:int=3" puts res_type as 3.
        for (extra in System.getProperty("extras", "").split(';').filter { it.isNotEmpty() }) {
            // A limit of 2 keeps any '=' inside the value.
            val (key, value) = extra.split('=', limit = 2)
            if (key.endsWith(":int")) intent.putExtra(key.removeSuffix(":int"), value.toInt()) else intent.putExtra(key, value)
        }
        // A solid 360×240 background, cached so the DIY save screen can open.
        val background = Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF5E35B1.toInt()) }
        MemoryCache.put("key_save_part", DiyCompleteTheme(CustomTheme2(), null, "0,1", background, null, background))
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        // Ten rounds of 300 ms of looper time and 100 ms of real sleep give loads time to finish.
        repeat(10) {
            idle(300)
            Thread.sleep(100)
        }
        val root = activity.window.decorView
        show(root)
        // Native graphics mode draws real pixels into this bitmap, which is then written as a PNG.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
