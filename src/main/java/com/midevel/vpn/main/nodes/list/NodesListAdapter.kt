/*
 * Backs a RecyclerView of VPN nodes. updateNodes replaces the whole list and redraws it, and each
 * bind fills a NodeViewHolder with a title, selected state, signal icon, optional subtitle and
 * flag image. Each holder keeps a reference back to this adapter, so its click handler reaches
 * whatever onClickNodeItemListener the owner has set at the time of the tap.
 */
package com.midevel.vpn.main.nodes.list

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.midevel.vpn.client.VpnNode
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.util.DisplayUtil
import com.github.shadowsocks.preference.DataStore

/**
 * 1. Node列表adapter
 */
class NodesListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<VpnNode>()
    var onClickNodeItemListener: OnClickNodeItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NodeViewHolder.createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as NodeViewHolder
        viewHolder.adapter = this
        viewHolder.item = items[position]
        // The title falls back in order: the profile name, then the node name, then "countryCode
        // server:port" when both names are empty.
        viewHolder.textView?.text = viewHolder.item.toProfile(viewHolder.item.mProfile).name.let {
            if (TextUtils.isEmpty(it)) {
                viewHolder.item.name
            } else {
                it
            }
        }.let {
            if (TextUtils.isEmpty(it)) {
                viewHolder.item.countryCode + " " + viewHolder.item.server + ":" + viewHolder.item.port
            } else {
                it
            }
        }

        // A row shows as selected when its profile id equals DataStore.profileId, so a rebind
        // after connecting moves the highlight.
        viewHolder?.itemView?.isSelected =
            DataStore.profileId == viewHolder.item.toProfile(viewHolder.item.mProfile).id
        if (!viewHolder.item.isFree) {
            viewHolder.freeStatusView?.setImageResource(R.drawable.ic_signal)
        } else {
            // Pick a signal icon based on the current time
            val index =
                (System.currentTimeMillis() % viewHolder.signalSourceList.size).toInt()
            // With two icons, an even millisecond gives the first icon and an odd one the second,
            // so the icon can change on every rebind.
            viewHolder.freeStatusView?.setImageResource(viewHolder.signalSourceList[index])
        }
        if (!TextUtils.isEmpty(viewHolder.item.getDesc())) {
            viewHolder.subtitleTextView?.visibility = View.VISIBLE
            viewHolder.subtitleTextView?.text = viewHolder.item.getDesc()
        } else {
            viewHolder.subtitleTextView?.visibility = View.GONE
        }

        // ic_flag_usa is passed both as the placeholder and as the fallback image.
        DisplayUtil.displayImage(
            viewHolder.imageView, viewHolder.item.getIconUrl(), R.drawable.ic_flag_usa, R.drawable
                .ic_flag_usa
        )
    }

    fun updateNodes(nodes: List<VpnNode>) {
        this.items.clear()
        this.items.addAll(nodes)
        notifyDataSetChanged()
    }


    override fun getItemCount() = items.size

    /**
     * Item ids are just positions, so they change whenever the list changes.
     */
    override fun getItemId(position: Int) = position.toLong()
}
