/*
 * Guides the user to enable and pick this keyboard, then returns to the screen packed in
 * "extra_bundle". onCreate builds two buttons, one for input method settings and one for the
 * picker. onResume runs again whenever the user comes back from either, and it checks
 * KeyboardGuide.needsSetup before leaving.
 */
package com.android.inputmethod.latin.setup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import com.ikeyboard.theme.lovely_teddy.R
import keyboard.KeyboardGuide
import navigation.navigationIntent

class SetupKeyboardActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(button(R.string.setup_enable) { startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)) })
            addView(button(R.string.setup_pick) { getSystemService(InputMethodManager::class.java).showInputMethodPicker() })
        })
    }

    private fun button(text: Int, onClick: () -> Unit) = Button(this).apply {
        setText(text)
        setOnClickListener { onClick() }
    }

    override fun onResume() {
        super.onResume()
        // Stays open while the keyboard is not the default; the next resume checks again.
        if (KeyboardGuide.needsSetup(this)) return
        // navigationIntent rebuilds the saved page's class and extras; without a bundle nothing
        // starts, yet the activity still finishes.
        intent.getBundleExtra("extra_bundle")?.navigationIntent(this)?.let(::startActivity)
        finish()
    }

    companion object {
        fun newIntent(context: Context, bundle: Bundle): Intent = Intent(context, SetupKeyboardActivity::class.java).putExtra("extra_bundle", bundle)
    }
}
