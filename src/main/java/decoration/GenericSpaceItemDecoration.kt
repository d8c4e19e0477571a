/*
 * Sets each item's offsets from one of three rects: one for the first item, one for the last item
 * and one for all others.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GenericSpaceItemDecoration(private val first: Rect, private val middle: Rect, private val last: Rect) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) = outRect.set(
        when (parent.getChildAdapterPosition(view)) {
            0 -> first
            state.itemCount - 1 -> last
            else -> middle
        })
}
