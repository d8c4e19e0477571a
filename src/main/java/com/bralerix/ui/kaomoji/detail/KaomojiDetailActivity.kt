/*
 * Shows one resource (kaomoji, text art or quote) picked by the intent extras "res_key" and
 * "res_type", and lists its content. Buttons for unlock, download and apply are driven by
 * view-model LiveData. observeViewModel starts the first load with resKey and resType, so
 * initViews must already have read them from the intent. Ad slots are preloaded in onPostCreate
 * and shown on resume, when permitted becomes true, and on destroy. onNewIntent reruns initViews
 * and reloads the data without registering the observers again.
 */
package com.bralerix.ui.kaomoji.detail

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import ads.DetailAd
import ads.ExitAd
import ads.NativeAd
import ads.PageAd
import ads.TryoutAd
import ads.UnlockAd
import base.BindingActivity
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.gyf.immersionbar.ImmersionBar
import com.ikeyboard.theme.lovely_teddy.R
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import databinding.KaomojiDetailBinding
import decoration.GenericSpaceItemDecoration
import extensions.clickWithTrigger
import kaomojidetail.KaomojiAdapter
import kaomojidetail.KaomojiDetailHelper
import kaomojidetail.KaomojiDetailViewModel
import kaomojidetail.KaomojiItem
import keyboard.KeyboardGuide
import navigation.navigationBundle
import tracking.putTrackInfo
import utils.DisplayUtils

class KaomojiDetailActivity : BindingActivity<KaomojiDetailBinding>() {
    private var adapter: KaomojiAdapter? = null
    private val viewModel: KaomojiDetailViewModel by viewModels()
    private val helper = KaomojiDetailHelper(this@KaomojiDetailActivity)
    private var resKey: String? = null
    /**
     * Defaults to 1. It selects the detail ad variant, the list layout and the tryout source code.
     */
    private var resType = 1

    override fun inflateBinding(): KaomojiDetailBinding =
        KaomojiDetailBinding.inflate(layoutInflater)

    override fun setupStatusBar() {
        try {
            ImmersionBar.with(this)
                .transparentStatusBar()
                .navigationBarColor(R.color.status_bar)
                .statusBarDarkFont(true, 0.2f)
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .autoNavigationBarDarkModeEnable(true, 0.2f)
                .autoDarkModeEnable(true)
                .fitsSystemWindows(false)
                .navigationBarEnable(true)
                .init()
        } catch (e: Exception) {
            // do nothing
        }
    }

    override fun observeViewModel() {
        viewModel.isLoading.observe(this) { visible ->
            binding.viewDetailStatus.setLoadingVisible(visible)
            binding.flContentLayout.isInvisible = visible
        }
        viewModel.isError.observe(this) { visible ->
            binding.flContentLayout.isInvisible = true
            binding.viewDetailStatus.setErrorVisible(visible)
        }
        viewModel.kaomojiItem.observe(this) {
            // A null item hides the content, and submitList(null) clears the list.
            binding.flContentLayout.isInvisible = it == null
            binding.tvResTitle.text = it?.title
            adapter?.submitList(it?.content?.map { content -> KaomojiItem(content) })
        }
        viewModel.unlockStatus.observe(this) {
            // Keyboard setup is checked before any unlock path, so an unfinished setup redirects
            // without starting an unlock.
            if (KeyboardGuide.needsSetup(this)) {
                startActivity(SetupKeyboardActivity.newIntent(this, navigationBundle()))
                return@observe
            }
            // Every value except 0, including null, takes the ad path with startUnlock(0). Only 0
            // unlocks by share.
            if (it == null || it != 0) {
                helper.startUnlock(0)
                viewModel.unlockByAd("show")
                return@observe
            }
            helper.startUnlock(1)
            viewModel.unlockByShare()
        }
        viewModel.downloadState.observe(this) { state ->
            binding.apply {
                // All four controls are hidden first so at most one shows: 1 shows unlock, 2 shows
                // progress, 3 shows apply and 4 shows download. Any other value leaves all of them
                // hidden.
                btnApply.isVisible = false
                btnUnlock.isVisible = false
                btnDownload.isVisible = false
                progressBar.root.isVisible = false
                when (state) {
                    2 -> {
                        progressBar.root.isVisible = true
                        helper.cancelDownload()
                    }
                    1 -> btnUnlock.isVisible = true
                    3 -> btnApply.isVisible = true
                    4 -> btnDownload.isVisible = true
                }
            }
        }
        viewModel.progress.observe(this) {
            binding.progressBar.progressDownload.progress = it
            helper.progress(it)
            // successDownload runs on every emission of exactly 100, so a repeated 100 calls it
            // again.
            if (it == 100) helper.successDownload()
        }
        viewModel.permitted.observe(this) {
            if (it) {
                // The ad is shown only when permitted is true. The same variant is then loaded on
                // every emission, so a later show has an ad ready. For example, resType 2 shows
                // and loads TextArt, and unknown types fall back to Kaomoji.
                when (resType) {
                    1 -> DetailAd.Kaomoji
                    2 -> DetailAd.TextArt
                    3 -> DetailAd.Quote
                    else -> DetailAd.Kaomoji
                }.show(this)
            }
            when (resType) {
                1 -> DetailAd.Kaomoji
                2 -> DetailAd.TextArt
                3 -> DetailAd.Quote
                else -> DetailAd.Kaomoji
            }.load(this)
        }
        viewModel.loadData(resKey, resType)
        viewModel.atAdKey(resType)
    }

    override fun initViews() {
        viewModel.atSource("fullscreen")
        resKey = intent?.getStringExtra("res_key")
        // A missing extra or a null intent both give 1.
        resType = intent?.getIntExtra("res_type", 1) ?: 1
        adapter = KaomojiAdapter(resType)
        // Type 1 uses a three-column grid. Every other type uses a single vertical list.
        binding.rvResList.layoutManager = adapter?.let {
            when (it.type) {
                1 -> GridLayoutManager(this, 3)
                else -> LinearLayoutManager(this)
            }
        }
        binding.rvResList.adapter = adapter
        val space = DisplayUtils.dp2px(this, 4f)
        // initViews also runs from onNewIntent. The count check keeps a second decoration from
        // stacking extra spacing.
        if (binding.rvResList.itemDecorationCount == 0) binding.rvResList.addItemDecoration(GenericSpaceItemDecoration(
            Rect(0, space, 0, 0),
            Rect(0, space, 0, space),
            Rect(0, space, 0, 0)))
        binding.imgBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.btnUnlock.clickWithTrigger {
            viewModel.toAdUnlock(this@KaomojiDetailActivity, resType)
        }
        binding.btnApply.clickWithTrigger {
            goToTryout()
        }
        binding.btnDownload.clickWithTrigger {
            viewModel.downloadResource(resKey, resType)
        }
        binding.viewDetailStatus.setRetryListener {
            viewModel.loadData(resKey, resType)
        }
        binding.imgShare.setOnClickListener {
            viewModel.shareImg(this)
        }
    }

    /**
     * Without keyboard setup, it opens setup with the navigation bundle under "extra_bundle" and
     * stops. Otherwise it reports "apply" and opens the tryout keyboard.
     */
    private fun goToTryout() {
        if (KeyboardGuide.needsSetup(this)) {
            val bundle = navigationBundle()
            Intent(this, SetupKeyboardActivity::class.java).apply {
                putExtra("extra_bundle", bundle)
                startActivity(this)
            }
            return
        }
        viewModel.reportAction("apply")
        // tryout source code for each resource type
        TryoutKeyboardActivity.newIntent(this, when (resType) {
            // Maps the type to the tryout source: 1 gives 16, 2 gives 17, 3 gives 18, and anything
            // else gives 15.
            1 -> 16
            2 -> 17
            3 -> 18
            else -> 15
        }, "", null).apply {
            putTrackInfo(viewModel.trackInfo())
            // The group key is null if no item has loaded yet.
            putExtra("extra_kaomoji_group_key", viewModel.kaomojiItem.value?.kbGroupKey)
            startActivity(this)
            // This detail screen closes once the tryout screen has started.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The exit ad is shown after super.onDestroy, using the slot loaded in onPostCreate.
        ExitAd.Detail.show(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, initViews would read the old extras and reload the previous resource.
        setIntent(intent)
        initViews()
        // Only the data is reloaded; the observers from onCreate stay.
        viewModel.loadData(resKey, resType)
        viewModel.atAdKey(resType)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        ExitAd.Detail.load(this)
        PageAd.Detail.load(this)
        UnlockAd.Detail.load(this)
        TryoutAd.Detail.load(this)
    }

    override fun onResume() {
        super.onResume()
        // The native ad is requested again on every resume, not only on first start.
        NativeAd.Detail.showAd(binding.adContainer, this)
    }
}
