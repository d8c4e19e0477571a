/*
 * Runs a reward countdown for the partner page and stops it with the lifecycle. start records the
 * request and the time. tick replaces the ticker using remainingMillis. onPause and onDestroy
 * cancel the ticker but leave running true, so onResume starts a fresh ticker.
 */
package com.bralerix.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import databinding.ActivityPartnerWebPageBinding

class AppluckTimeManager(val binding: ActivityPartnerWebPageBinding) : DefaultLifecycleObserver {
    var request = 0
    /**
     * E.g. rewardTime 3 gives 3000.
     */
    var remainingMillis = 0L
    var running = false
    val countDownFinished = MutableLiveData<Boolean>()
    val rewardResult get() = countDownFinished
    private var exitPending = false
    private var ticker: CountDownTicker? = null

    /** [rewardTime] is in seconds; does nothing while counting or without a reward time. */
    fun start(request: Int, rewardTime: Int) {
        // A second start while counting is ignored, keeping the first request.
        if (running || rewardTime <= 0) return
        this.request = request
        remainingMillis = rewardTime * 1000L
        running = true
        tick()
    }

    private fun tick() {
        // Cancelling first keeps only one ticker alive.
        ticker?.cancel()
        ticker = CountDownTicker(remainingMillis, this, 1000).apply { start() }
    }

    fun shouldShowExit() = running && !exitPending

    fun setExitPending(pending: Boolean) {
        exitPending = pending
    }

    override fun onResume(owner: LifecycleOwner) {
        if (running) tick()
    }

    override fun onPause(owner: LifecycleOwner) {
        ticker?.cancel()
    }

    override fun onDestroy(owner: LifecycleOwner) = onPause(owner)
}
