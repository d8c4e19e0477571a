/*
 * Shows kaomoji strings in a RecyclerView through ListAdapter, which diffs each submitted list
 * against the previous one on a background thread.
 */
package kaomojidetail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ikeyboard.theme.lovely_teddy.R

data class KaomojiItem(val content: String)

class KaomojiAdapter(val type: Int) : ListAdapter<KaomojiItem, KaomojiAdapter.Holder>(Diff) {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_kaomoji, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = getItem(position).content
    }

    object Diff : DiffUtil.ItemCallback<KaomojiItem>() {
        /**
         * Items are matched by value, so an edited string shows as a removal plus an insertion,
         * and equal strings count as the same item.
         */
        override fun areItemsTheSame(oldItem: KaomojiItem, newItem: KaomojiItem) = oldItem == newItem
        override fun areContentsTheSame(oldItem: KaomojiItem, newItem: KaomojiItem) = oldItem == newItem
    }
}
