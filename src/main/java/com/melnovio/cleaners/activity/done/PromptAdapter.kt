/*
 * Binds PromptItem values to item_prompt rows and sets each row's icon, title and description from
 * the item's resource ids. Row clicks go to one listener. The listener is read when the click
 * happens, so setting it after rows are bound still works, and addClickListener replaces any
 * earlier listener.
 */
package com.melnovio.cleaners.activity.done

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.prompt.PromptItem
import com.melnovio.cleaners.R

class PromptAdapter :
    ListAdapter<PromptItem, PromptAdapter.ViewHolder>(DiffUtil) {

    var clickListener: ((PromptItem) -> Unit)? = null

    fun addClickListener(clickListener: (PromptItem) -> Unit) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_prompt, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The class is inner so that the click handler can reach the adapter's clickListener.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgIcon: ImageView = view.findViewById(R.id.imgIcon)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvDesc: TextView = view.findViewById(R.id.tvDesc)

        fun bind(prompt: PromptItem) {
            imgIcon.setImageDrawable(ContextCompat.getDrawable(imgIcon.context, prompt.iconRes))
            tvTitle.text = tvTitle.context.getString(prompt.titleRes)
            tvDesc.text = tvDesc.context.getString(prompt.descRes)

            itemView.setOnClickListener {
                clickListener?.invoke(prompt)
            }
        }
    }

    /**
     * Items match by equals, and a matched pair is always reported as unchanged. So after
     * submitList, only rows whose item has no equal in the old list get bound again.
     */
    private object DiffUtil : androidx.recyclerview.widget.DiffUtil.ItemCallback<PromptItem>() {
        override fun areItemsTheSame(oldItem: PromptItem, newItem: PromptItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: PromptItem, newItem: PromptItem): Boolean {
            return true
        }

    }
}
