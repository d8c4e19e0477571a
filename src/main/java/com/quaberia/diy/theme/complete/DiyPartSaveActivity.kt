/*
 * Shows a saved-state preview of a DIY keyboard theme read from a memory cache and styles it by
 * which parts are unlocked. Save clicks ask the view model to make images, and its LiveData
 * results then either reveal the back buttons through showContent or close the screen through
 * finishDiy. render fills diyTheme, customTheme, unlockedTypes and keyBorderUnlocked, which later
 * clicks and onResume read. finishDiy sends a local ACTION_FINISH_DIY broadcast only after a theme
 * has been saved.
 */
package com.quaberia.diy.theme.complete

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import ads.AppExitAd
import ads.KeyboardResult
import ads.ThemeUnlock
import ads.ThemeUnlockInter
import ads.TrialKeyboard

import base.BindingActivity

import cache.MemoryCache

import colors.ColorUtil

import com.ikeyboard.theme.lovely_teddy.R
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import com.bralerix.model.CustomTheme2
import com.bralerix.plugin.track.TrackSpec

import databinding.ActivityDiyPartSaveBinding

import diyreport.DiyReporter

import loading.LoadingHelper

import partsave.DiyPartSaveViewModel

import track.TrackHelper

import utils.ViewUtils

import viewmodel.ViewModelFactories

class DiyPartSaveActivity : BindingActivity<ActivityDiyPartSaveBinding>() {
    private var diyTheme: DiyCompleteTheme? = null
    private var customTheme: CustomTheme2? = null
    private val viewModel by viewModels<DiyPartSaveViewModel> { ViewModelFactories.of(this) }
    private val trackSpec = TrackSpec()
    /**
     * Holds the unlock codes split from the theme's comma-separated string. render checks "0" for
     * the background, "1" for the key border, and "2" and "3" under the stencil and font flags.
     */
    private val unlockedTypes = HashSet<String>()
    /**
     * Set in render and read in onResume to pick between the key-border style and the default
     * button style.
     */
    private var keyBorderUnlocked = false
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.ivBack, R.id.btnBack -> {
                finishDiy(true)
            }

            R.id.btnSaveNow, R.id.btnAction -> {
                // With no cached theme the click does nothing. Otherwise the progress overlay
                // stays visible until showContent hides it or the activity finishes.
                diyTheme?.let { diyData ->
                    binding.progressBar.root.visibility = View.VISIBLE
                    viewModel.makeImages(diyData, getString(R.string.diy_save_theme_name), 4)
                }
            }
        }
    }

    override fun inflateBinding(): ActivityDiyPartSaveBinding =
        ActivityDiyPartSaveBinding.inflate(layoutInflater)

    override fun setupListeners() {
        binding.ivBack.setOnClickListener(clickListener)
        binding.btnBack.setOnClickListener(clickListener)
        binding.btnSaveNow.setOnClickListener(clickListener)
        binding.btnAction.setOnClickListener(clickListener)

        viewModel.contentReady.observe(this) {
            showContent()
        }

        viewModel.saveResult.observe(this) {
            finishDiy(true)
        }

        viewModel.saveProgress.observe(this) { progress ->
            binding.progressBar.tvProgress.text =
                "${getString(R.string.diy_save_theme_progress_text)} $progress"
        }

        viewModel.savedTheme.observe(this) {
        }

        // A null or empty path closes the screen. Any other path reveals the content.
        viewModel.imagePath.observe(this) { path ->
            if (path.isNullOrEmpty()) {
                finishDiy(true)
            } else {
                showContent()
            }
        }

        // Sends back presses through finishDiy(true), so leaving after a save still notifies
        // listeners of ACTION_FINISH_DIY.
        onBackPressedDispatcher.addCallback {
            finishDiy(true)
        }
    }

    /**
     * The broadcast needs both lock set to true and a non-null savedTheme. For example, pressing
     * back before saving only finishes. Every call here passes true.
     */
    fun finishDiy(lock: Boolean) {
        if (lock && viewModel.savedTheme.value != null) {
            val intent = Intent(ACTION_FINISH_DIY)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
        finish()
    }

    override fun render() {
        // A missing cache entry leaves diyTheme null. All later uses are null-safe, so the preview
        // is then left unstyled.
        diyTheme = MemoryCache.get("key_save_part") as DiyCompleteTheme?

        customTheme = diyTheme?.theme
        TrackHelper.applyTrack(trackSpec, diyTheme?.track)

        // For example, "0,1" adds "0" and "1", which unlocks the background and the key border but
        // not the stencil or font.
        val list = diyTheme?.unlockedTypes?.split(",")
        if (!list.isNullOrEmpty()) {
            unlockedTypes.addAll(list)
        }

        val progressBinding = binding.progressBar
        progressBinding.tvProgress.text = getString(R.string.diy_save_theme_progress_text)
        // The progress overlay starts hidden and is shown only when a save click starts image
        // generation.
        ViewUtils.gone(progressBinding.root)

        if (customTheme != null) {
            _binding?.keyboardView?.let { keyboardView ->
                keyboardView.type = 1
                val unlockBg = unlockedTypes.contains("0")
                keyBorderUnlocked = unlockedTypes.contains("1")
                val unlockStencil = unlockedTypes.contains("2")
                val unlockFont = unlockedTypes.contains("3")
                // An unlocked background prefers the adjusted bitmap and falls back to the raw
                // image. A locked background uses the default bitmap.
                val bitmap = if (unlockBg) {
                    diyTheme?.adjustImageBitmap ?: diyTheme?.imageBitmap
                } else {
                    diyTheme?.defaultImageBitmap
                }
                keyboardView.setKbBackground(bitmap)
                // white labels and icons on the preview keyboard
                val fontColor = ColorUtil.withAlpha(255, Color.WHITE)
                keyboardView.mainLabels.forEach {
                    it.setTextColor(fontColor)
                }

                keyboardView.extraMainLabels.forEach {
                    it.setTextColor(fontColor)
                }

                // Each icon is looked up by its view id in iconResIds and redrawn tinted white, so
                // icons match the labels.
                keyboardView.iconViews.forEach {
                    val icon = ColorUtil.tintedBitmap(
                        keyboardView.resources,
                        keyboardView.iconResIds.get(it.id), fontColor
                    )
                    it.setImageBitmap(icon)
                }

                // An alpha of 102 out of 255 is about 40% opacity, which makes the sub labels
                // fainter than the main ones.
                val secondFontColor = ColorUtil.withAlpha(102, Color.WHITE)
                keyboardView.subLabels.forEach {
                    it.setTextColor(secondFontColor)
                }
                keyboardView.extraSubLabels.forEach {
                    it.setTextColor(secondFontColor)
                }
                keyboardView.mainLabels.forEach {
                    it.typeface = Typeface.DEFAULT
                }
            }
        }

        val spec = DiyReporter.newTrackSpec()
        // Reports the save with the unlock codes, the "ad" unlock source and the current save
        // count as a string.
        spec.putExtra("unlock_list", "ad").putExtra("cnt", DiyReporter.saveCount.toString())
        DiyReporter.report(spec, unlockedTypes) { }
    }

    fun showContent() {
        LoadingHelper.hide(this)
        _binding?.apply {
            ViewUtils.gone(progressBar.root)
            ViewUtils.gone(btnAction)
            llBackGroup.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // A false flag, including before render runs, applies the default button style with
        // customTheme, which may be null.
        if (keyBorderUnlocked) {
            val keyboardView = binding.keyboardView
            customTheme?.let { keyboardView.setKeyBorderStyle(it) }
        } else {
            binding.keyboardView.setDefaultButtonStyle(customTheme)
        }
        // Shows the result ad and preloads the other ad types each time the screen resumes.
        KeyboardResult.show(binding.adContainer, this)
        KeyboardResult.load(this)
        TrialKeyboard.load(this)
        ThemeUnlock.load(this)
        ThemeUnlockInter.load(this)
        AppExitAd.load(this)
    }

    companion object {
        const val ACTION_FINISH_DIY = "action_finish_diy_event"
    }
}
