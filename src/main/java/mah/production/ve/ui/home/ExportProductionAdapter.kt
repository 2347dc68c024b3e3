/*
 * Feeds a RecyclerView with a list of VideoInfo items, each shown by a ProductionVideoHolder
 * inflated from item_production. Assigning productions replaces the whole backing list and redraws
 * every row.
 */
package mah.production.ve.ui.home

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import mah.production.ve.R
import mah.production.ve.core.VideoInfo

class ExportProductionAdapter : RecyclerView.Adapter<ProductionVideoHolder>() {
    private val productionList = ArrayList<VideoInfo>()

    var productions: List<VideoInfo>
        get() {
            return productionList
        }
        @SuppressLint("NotifyDataSetChanged")
        set(productionVideos) {
            // The elements are copied into productionList rather than keeping the caller's list,
            // so later changes to that list do not reach the adapter until productions is set
            // again.
            productionList.clear()
            productionList.addAll(productionVideos)
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductionVideoHolder {
        return ProductionVideoHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_production, null, false)
        )
    }

    override fun getItemCount(): Int = productions.size

    override fun onBindViewHolder(holder: ProductionVideoHolder, position: Int) {
        holder.render(productions[position])
    }
}
