/*
 * A thin front for the detail page's unlock and download reporting, delegating to the
 * activity-scoped KaomojiDetailViewModel.
 */
package kaomojidetail

import ads.UnlockAd
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class KaomojiDetailHelper(private val activity: ComponentActivity) {
    /**
     * It is lazy, so the lookup happens on first use, and it comes from the activity's store, so
     * it is the same instance the activity gets.
     */
    private val viewModel by lazy { ViewModelProvider(activity)[KaomojiDetailViewModel::class.java] }

    /**
     * Route 0 shows UnlockAd.Detail; any other route shares the item.
     */
    fun startUnlock(route: Int) = if (route == 0) UnlockAd.Detail.show(activity) else viewModel.shareImg(activity)

    fun cancelDownload() = viewModel.reportAction("download_cancel")

    /**
     * E.g. 40 logs "download_40".
     */
    fun progress(percent: Int) = viewModel.reportAction("download_$percent")

    fun successDownload() = viewModel.reportAction("download_success")
}
