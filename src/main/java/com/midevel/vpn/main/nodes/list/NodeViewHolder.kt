/*
 * Holds the views of one server row inflated from layout_server_node_view and passes taps on that
 * row to the adapter's click listener. The adapter sets adapter and item while binding, so a tap
 * always reports the node last bound to this holder.
 */
package com.midevel.vpn.main.nodes.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midevel.vpn.client.VpnNode
import com.midevel.vpn.safe.proxy.fast.secure.R

class NodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.textView)

    val subtitleTextView: TextView = itemView.findViewById(R.id.subtitleTextView)
    val freeStatusView: ImageView = itemView.findViewById(R.id.freeStatusView)
    val imageView: ImageView = itemView.findViewById(R.id.image)
    /**
     * Two drawables; for free nodes the adapter picks one by the current time modulo this size.
     */
    var signalSourceList = intArrayOf(R.drawable.ic_signal_one, R.drawable.ic_signal_two)
    var adapter: NodesListAdapter? = null
    /**
     * lateinit, so a tap before the first bind would throw when the click handler reads it.
     */
    lateinit var item: VpnNode

    init {
        itemView.setOnClickListener {
            // If the adapter or its listener is null, the tap does nothing.
            adapter?.onClickNodeItemListener?.onClickNodeItem(item)
        }
    }


    companion object {
        @JvmStatic
        fun createViewHolder(parent: ViewGroup): NodeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_server_node_view, parent, false)
            return NodeViewHolder(view)
        }
    }
}
