package com.google.gson.internal

import android.view.View

object g_2 {
    @JvmField
    var b = false

    fun d0(view: View) {
        view.visibility = View.VISIBLE
    }

    fun P(view: View) {
        view.visibility = View.GONE
    }
}
