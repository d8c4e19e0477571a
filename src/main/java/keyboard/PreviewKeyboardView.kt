/*
 * Draws a static three-row keyboard preview and keeps every label and icon in lists so callers can
 * restyle them. init builds the rows from key and icon, and row puts each key into keys.
 * setKeyBorderStyle and setDefaultButtonStyle repaint all keys with a rounded fill.
 * setKbBackground sets the backdrop of the whole preview.
 */
package keyboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralerix.model.CustomTheme2
import com.ikeyboard.theme.lovely_teddy.R

class PreviewKeyboardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var type = 0
    /**
     * Holds the 19 letter labels from the first two rows.
     */
    val mainLabels = ArrayList<TextView>()
    /**
     * Holds the three wide text keys "?123", "space" and ".".
     */
    val extraMainLabels = ArrayList<TextView>()
    /**
     * The digit labels above the top row.
     */
    val subLabels = ArrayList<TextView>()
    /**
     * The symbol labels above the second row.
     */
    val extraSubLabels = ArrayList<TextView>()
    val iconViews = ArrayList<ImageView>()
    /**
     * Maps each icon's generated view ID to its drawable resource.
     */
    val iconResIds = SparseIntArray()
    private val keys = ArrayList<View>()

    init {
        orientation = VERTICAL
        row("qwertyuiop".zip("1234567890") { main, sub -> key("$main", mainLabels, "$sub", subLabels) })
        row("asdfghjkl".zip("@#&*-+()/") { main, sub -> key("$main", mainLabels, "$sub", extraSubLabels) })
        // The bottom row is shift, three text keys, delete and enter, six keys in all.
        row(listOf(icon(R.drawable.ic_key_shift)) + listOf("?123", "space", ".").map { key(it, extraMainLabels) } +
            icon(R.drawable.ic_key_delete) + icon(R.drawable.ic_key_enter))
    }

    private fun key(main: String, mains: MutableList<TextView>, sub: String? = null, subs: MutableList<TextView>? = null) =
        LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            // The sub label is added first so that it sits above the main label.
            if (subs != null) addView(label(sub, 9f, subs))
            addView(label(main, 16f, mains))
        }

    private fun label(text: String?, size: Float, into: MutableList<TextView>) = TextView(context).apply {
        this.text = text
        textSize = size
        into.add(this)
    }

    private fun icon(resId: Int) = ImageView(context).apply {
        id = generateViewId()
        setImageResource(resId)
        iconResIds.put(id, resId)
        iconViews.add(this)
    }

    private fun row(rowKeys: List<View>) = addView(LinearLayout(context).apply {
        keys += rowKeys
        // Each key gets an equal share of the width through weight 1, a height of 40 dp and
        // margins of 3 and 4 px.
        rowKeys.forEach { addView(it, LayoutParams(0, (40 * resources.displayMetrics.density).toInt(), 1f).apply { setMargins(3, 4, 3, 4) }) }
    })

    fun setKbBackground(bitmap: Bitmap?) {
        // Null clears the background.
        background = bitmap?.let { BitmapDrawable(resources, it) }
    }

    fun setKeyBorderStyle(theme: CustomTheme2) = styleKeys(theme.keyColor, theme.keyBorderColor)

    /**
     * Draws no border; a null theme uses CustomTheme2's default key color.
     */
    fun setDefaultButtonStyle(theme: CustomTheme2?) = styleKeys((theme ?: CustomTheme2()).keyColor, null)

    private fun styleKeys(fill: Int, border: Int?) = keys.forEach {
        it.background = GradientDrawable().apply {
            setColor(fill)
            cornerRadius = 12f
            if (border != null) setStroke(3, border)
        }
    }
}
