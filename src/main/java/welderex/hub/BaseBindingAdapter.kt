/*
 * Generic RecyclerView adapter in which a subclass supplies a ViewBinding inflate function and
 * bindItem. onCreateViewHolder inflates a binding per holder. onBindViewHolder lets the subclass
 * fill the views, then gives the holder this adapter and the item before attaching click handling.
 * Click listeners are stored here and exposed through getters.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.welderex.log.api.WelderexLogApi
import java.util.ArrayList

abstract class BaseBindingAdapter<T, VB : ViewBinding>(data: List<T>?, private val inflate: ((LayoutInflater, ViewGroup?, Boolean) -> VB)) : RecyclerView.Adapter<BindingViewHolder<T, VB>>() {
    abstract fun bindItem(bindingHolder: BindingViewHolder<T, VB>, item: T)

    val logTag: String by lazy { this::class.java.simpleName }
    
    private var data: List<T>? = data

    private var context: Context? = null

    private var itemClickListener: OnItemClickListener<T>? = null
    private var itemLongClickListener: OnItemLongClickListener<T>? = null

    fun getData(): List<T>? = data
    
    @SuppressLint("NotifyDataSetChanged")
    open fun setData(list: List<T>?) {
        // A null list becomes an empty ArrayList, and the whole list is refreshed rather than
        // diffed.
        data = list ?: ArrayList<T>()
        notifyDataSetChanged()
    }

    fun removeItem(i: Int) {
        // Errors such as an out-of-range index or a list that rejects removal are logged instead
        // of thrown, and notifyItemRemoved is then skipped.
        runCatching {
            val d1 = data
            if(d1 is MutableList) { d1.removeAt(i) } else if(d1 is ArrayList) { d1.removeAt(i) } else { throw IllegalArgumentException("${logTag}->remove(${i}) failed data=${data}") }
            notifyItemRemoved(i)
        }.exceptionOrNull()?.let { WelderexLogApi.exception(logTag, it) }
    }

    /**
     * Null data yields zero rows, so RecyclerView requests no positions to bind while data is
     * null.
     */
    override fun getItemCount(): Int = data?.size ?: 0
    
    override fun onBindViewHolder(holder: BindingViewHolder<T, VB>, position: Int) {
        // bindItem runs first, so subclass binding finishes before the holder receives its adapter
        // and item.
        bindItem(holder, data!![position])
        holder.setAdapter(this)
        holder.setItem(data!![position])
        holder.attachItemClick()
    }

    fun getItemLongClickListener() = itemLongClickListener
    fun getItemClickListener() = itemClickListener

    fun setItemLongClickListener(f: OnItemLongClickListener<T>?) {
        this.itemLongClickListener = f
    }

    fun setItemClickListener(e: OnItemClickListener<T>?) {
        this.itemClickListener = e
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<T, VB> {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        // attachToParent is false because RecyclerView adds the item view to the parent itself.
        val viewBinding = inflate(inflater, parent, false)
        return BindingViewHolder<T, VB>(viewBinding)
    }

    interface OnItemClickListener<T> {
        fun onItemClick(itemView: View?, i: Int, listItem: T)
    }

    interface OnItemLongClickListener<T> {
        fun onItemLongClick(itemView: View?, i: Int, listItem: T)
    }
}
