/*
 * Displays a fixed list of SecretItem in RecyclerView rows with a title and a subtitle, and
 * reports row taps to an OnClickListener. Each ViewHolder gets the same list as the adapter and
 * looks up the tapped item by its current adapter position. The list and the adapter's contents
 * therefore have to stay in step.
 */
package com.telriro.premiumhelper.ui.settings.secret

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.ui.settings.secret.model.SecretItem

/**
 * This adapter handles creating ViewHolders for each item as well as binding data to
 * to those ViewHolders
 */
class SecretAdapter(
    private val items: List<SecretItem>,
    private val clickListener: OnClickListener
) : RecyclerView.Adapter<SecretAdapter.ViewHolder>() {

    interface OnClickListener {
        fun onItemClick(model: SecretItem)
    }

    /**
     * create a ViewHolder
     */
    class ViewHolder(itemView: View, clickListener: OnClickListener, mList: List<SecretItem>) :
        RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.secret_title)
        private val subtitleView: TextView = itemView.findViewById(R.id.secret_subtitle)

        fun bind(model: SecretItem) {
            titleView.text = model.title
            subtitleView.text = model.subtitle
        }

        init {
            // The listener is set once, when the holder is created, and resolves the item only
            // when the row is tapped. A recycled holder therefore reports the row it currently
            // shows.
            itemView.setOnClickListener{ onItemClicked(clickListener, mList, this, it) }
        }

        companion object {
            private fun onItemClicked(clickListener: OnClickListener, mList: List<SecretItem>, holder: ViewHolder, it: View) {
                clickListener.onItemClick(mList[holder.adapterPosition])
            }
        }

    }

    /**
     * inflate the item layout and create the ViewHolder from that layout
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.secret_list_item, parent, false)
        return ViewHolder(view, clickListener, items)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
