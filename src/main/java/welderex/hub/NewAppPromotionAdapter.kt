/*
 * Shows each promoted app's title in a bare TextView row; a null list shows none. The listener is
 * read when a tap happens, so one set after binding still works, and taps do nothing without one.
 */
package welderex.hub

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo

/**
 * Rows of promoted apps in the navigation pane; a tap reports "open" for an installed app, else "download".
 */
class NewAppPromotionAdapter(private val list: List<AppSpreadingInfo>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ((AppSpreadingInfo?, Any) -> Unit)? = null

    fun setOnItemClickListener(listener: (AppSpreadingInfo?, Any) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = list?.get(position)
        (holder.itemView as TextView).text = info?.title
        holder.itemView.setOnClickListener {
            // Installation is checked on each tap, so the reported action follows an install made
            // while the list is shown.
            listener?.invoke(info, if (AppSpreadUtil.isAppInstalled(info?.pkgname)) "open" else "download")
        }
    }
}
