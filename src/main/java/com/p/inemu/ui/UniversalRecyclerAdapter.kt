/*
 * A RecyclerView adapter that hands view creation and binding to two lambdas supplied by the
 * caller, with the item count kept in a mutable field.
 */
package com.p.inemu.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class UniversalRecyclerAdapter(
    var itemsCount: Int,
    val onCreateViewAction: (parent: ViewGroup, viewType: Int) -> View,
    val onBindViewAction: (holder: UniversalViewHolder, position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UniversalViewHolder {
        val createdView = onCreateViewAction(parent, viewType)
        // Every created view is forced to full width and content height, replacing any layout
        // params the lambda set.
        createdView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return UniversalViewHolder(createdView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only UniversalViewHolder instances.
        onBindViewAction(holder as UniversalViewHolder, position)
    }

    override fun getItemCount(): Int = itemsCount

    class UniversalViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
