/*
 * Runs the countdown on the manager's timer text. Each tick stores the remaining milliseconds in
 * the manager and shows whole seconds. Finishing hides the timer, shows the finish layout, and
 * marks the manager done and no longer running.
 */
package com.bralerix.ui

import android.os.CountDownTimer
import android.view.View
import com.ikeyboard.theme.lovely_teddy.R
import utils.ViewUtils

class CountDownTicker(
    time: Long,
    private val appluckManager: AppluckTimeManager,
    period: Long,
) : CountDownTimer(time, period) {

    override fun onTick(millisUntilFinished: Long) {
        val context = appluckManager.binding.tvCountDown.context
        appluckManager.remainingMillis = millisUntilFinished
        // Seconds are truncated, so 4,999 ms left shows as 4.
        appluckManager.binding.tvCountDown.text =
            String.format(context.getString(R.string.appluck_count_down), (millisUntilFinished / 1000).toInt())
        if (appluckManager.binding.tvCountDown.visibility == View.GONE) {
            ViewUtils.visible(appluckManager.binding.tvCountDown)
        }
    }

    override fun onFinish() {
        ViewUtils.gone(appluckManager.binding.tvCountDown)
        ViewUtils.visible(appluckManager.binding.llAppluckFinish)
        appluckManager.countDownFinished.value = true
        appluckManager.remainingMillis = 0
        appluckManager.running = false
    }
}
