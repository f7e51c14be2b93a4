/*
 * Wraps a view binding in a RecyclerView holder and routes clicks to the item click listener of a
 * BaseBindingAdapter. The click handlers read the adapter and item fields when the click happens,
 * so setAdapter and setItem must run before then. Each setter returns the holder so the calls can
 * be chained.
 */
package welderex.hub

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingViewHolder<T, VB : ViewBinding>(
    val binding: VB
) : RecyclerView.ViewHolder(binding.root) {
    private var adapter: BaseBindingAdapter<T, VB>? = null
    private var item: T? = null

    fun setDebouncedClickListeners(
        vararg views: View
    ): BindingViewHolder<T, VB> {
        for (view in views) {
            view.onSingleClick(300L) {
                // bindingAdapterPosition is NO_POSITION once the holder is detached or its item
                // has been removed, so such clicks are dropped.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    setDebouncedClickListeners@ run { adapter?.getItemClickListener()?.onItemClick(view, pos, item!!) }
                }
            }
        }
        return this
    }

    fun setAdapter(adapter: BaseBindingAdapter<T, VB>): BindingViewHolder<T, VB> {
        this.adapter = adapter
        return this
    }

    fun setItem(item: T): BindingViewHolder<T, VB> {
        this.item = item
        return this
    }

    fun attachItemClick(): BindingViewHolder<T, VB> {
        itemView.setOnClickListener {
            val pos = bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                adapter?.getItemClickListener()?.onItemClick(it, pos, item!!)
            }
        }
        return this
    }
}
