/*
 * A centered status area holding a spinner and a retry button. Both start hidden, and callers
 * toggle each one and attach the retry action.
 */
package kaomojidetail

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.ikeyboard.theme.lovely_teddy.R

class DetailStatusView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val loading = ProgressBar(context)
    /**
     * The button's text is the load error message, so it also serves as the error notice.
     */
    private val retry = Button(context).apply { setText(R.string.load_error) }

    init {
        gravity = Gravity.CENTER
        // The spinner is child 0 and retry is child 1; the tests reach them by these indexes.
        addView(loading)
        addView(retry)
        setLoadingVisible(false)
        setErrorVisible(false)
    }

    fun setLoadingVisible(visible: Boolean) {
        loading.isVisible = visible
    }

    fun setErrorVisible(visible: Boolean) {
        retry.isVisible = visible
    }

    fun setRetryListener(listener: View.OnClickListener) = retry.setOnClickListener(listener)
}
