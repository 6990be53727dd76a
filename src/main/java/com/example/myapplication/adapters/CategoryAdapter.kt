/*
 * Lists categories as selectable chips with one highlighted and reports each tap to the caller.
 * The highlighted index lives in the adapter, and a tap redraws only the old and new chips before
 * invoking the callback.
 */
package com.example.myapplication.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.R
import com.example.myapplication.models.Category

class CategoryAdapter(
    private val categories: List<Category>,
    private val onItemClick: (Category) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    private var selectedPosition = 0

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCategory: TextView = itemView.findViewById(R.id.tvCategory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.tvCategory.text = category.name

        // Both branches set the background and the text colour, because a recycled holder keeps
        // the styling of the item it last showed.
        if (position == selectedPosition) {
            holder.tvCategory.setBackgroundResource(R.drawable.bg_category_selected)
            holder.tvCategory.setTextColor(Color.WHITE)
        } else {
            holder.tvCategory.setBackgroundResource(R.drawable.bg_category_normal)
            holder.tvCategory.setTextColor(Color.BLACK)
        }

        holder.itemView.setOnClickListener {
            val prevPos = selectedPosition
            // Read at click time instead of from the bound position. For example, going from chip
            // 0 to chip 2 redraws 0 as normal and 2 as selected, and tapping the selected chip
            // redraws it twice.
            selectedPosition = holder.adapterPosition
            notifyItemChanged(prevPos)
            notifyItemChanged(selectedPosition)
            onItemClick(category)
        }
    }

    override fun getItemCount(): Int = categories.size
}
