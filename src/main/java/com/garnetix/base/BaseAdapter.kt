/*
 * Generic RecyclerView adapter. Each row inflates layoutResourceId without attaching it to the
 * parent, and binding passes the row view and the item at that position to the init lambda. items
 * is read on every bind and count, so changing its size without notifying the adapter leaves the
 * two out of step.
 */
package com.garnetix.base

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class BaseAdapter<T>(val layoutResourceId: Int, val items: List<T>, val init: (View, T)-> Unit): RecyclerView.Adapter<BaseAdapter.ViewHolder<in T>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        return ViewHolder(LayoutInflater.from(parent.context).
                inflate(layoutResourceId, parent, false), init)
    }

    override fun onBindViewHolder(holder: ViewHolder<in T>, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder<T>(view: View, val init: (View, T)-> Unit): RecyclerView.ViewHolder(view){
        fun bind(item: T){
            init(itemView, item)
        }
    }
}
