/*
 * Opens a screen with one focused text field and the soft keyboard forced visible, so the keyboard
 * can be tried out.
 */
package com.bralerix.ui.tryout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
import android.widget.EditText
import com.ikeyboard.theme.lovely_teddy.R

class TryoutKeyboardActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val field = EditText(this).apply { setHint(R.string.tryout_hint) }
        setContentView(field)
        field.requestFocus()
    }

    companion object {
        /**
         * The extras are put last, so any of their keys, such as "extra_source", override the
         * values set here; null extras add nothing.
         */
        fun newIntent(context: Context, source: Int, themeKey: String, extras: Bundle?): Intent =
            Intent(context, TryoutKeyboardActivity::class.java).putExtra("extra_source", source)
                .putExtra("extra_theme_key", themeKey).putExtras(extras ?: Bundle())
    }
}
