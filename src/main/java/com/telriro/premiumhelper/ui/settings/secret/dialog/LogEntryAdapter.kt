/*
 * Shows `LogEntry` items in a `RecyclerView` through `ListAdapter` diffing. Each row has a
 * timestamped, optionally tinted title and a details line. Tapping a row toggles its entry in
 * `selectedEntries` and rebinds the row, which shows or hides the details. Because selection is
 * stored by entry value rather than position, it follows an entry when the list is resubmitted.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telriro.premiumhelper.databinding.LogItemLayoutBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class LogEntryAdapter : ListAdapter<LogEntry, LogEntryAdapter.LogEntryViewHolder>(LogEntryDiffCallback()) {

    // Entries whose details are expanded
    private val selectedEntries = mutableSetOf<LogEntry>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogEntryViewHolder {
        val binding = LogItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LogEntryViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: LogEntryViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    private class LogEntryDiffCallback : DiffUtil.ItemCallback<LogEntry>() {

        /**
         * Identity ignores `screenName` and `tintColor`, so a change in just those counts as a
         * content change of the same item under the data-class equality below.
         */
        override fun areItemsTheSame(oldItem: LogEntry, newItem: LogEntry): Boolean {
            return oldItem.timestamp == newItem.timestamp &&
                    oldItem.type == newItem.type &&
                    oldItem.title == newItem.title &&
                    oldItem.details == newItem.details
        }

        override fun areContentsTheSame(oldItem: LogEntry, newItem: LogEntry): Boolean {
            return oldItem == newItem
        }
    }

    inner class LogEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = LogItemLayoutBinding.bind(itemView)

        init {
            itemView.setOnClickListener {
                // Entries are matched by data-class equality, so two identical entries expand and
                // collapse together.
                val entry = getItem(bindingAdapterPosition)
                if (selectedEntries.contains(entry)) {
                    selectedEntries.remove(entry)
                } else {
                    selectedEntries.add(entry)
                }
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        fun bind(entry: LogEntry) {
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val timeStr = sdf.format(Date(entry.timestamp))
            val title = "[$timeStr] ${entry.title}"

            // A tinted entry gets a span over the whole title; an untinted one gets plain white
            // text.
            entry.tintColor?.let { tintColor ->

                val spannableString = SpannableStringBuilder(title).apply {
                    setSpan(ForegroundColorSpan(tintColor), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                binding.textView1.text = spannableString
            } ?: run {
                binding.textView1.text = title
                binding.textView1.setTextColor(0xFFFFFFFF.toInt())
            }
            // Empty parts are dropped before joining. Screen `Main` with details `x=1` gives
            // `[Screen: Main] x=1`; a null screen with empty details gives an empty string.
            val fullDetails =
                listOf(entry.screenName?.let { "[Screen: $it]" } ?: "", entry.details).filter { it.isNotEmpty() }.joinToString(" ")
            binding.textView.text = fullDetails
            // Visibility is set on every bind, so a recycled row never keeps another entry's
            // expanded state.
            if (selectedEntries.contains(entry)) {
                binding.textView.visibility = View.VISIBLE
            } else {
                binding.textView.visibility = View.GONE
            }
        }
    }
}
