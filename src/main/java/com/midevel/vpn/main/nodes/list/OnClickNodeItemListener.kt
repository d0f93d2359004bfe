/*
 * Callback the adapter invokes with the bound node when a row is tapped.
 */
package com.midevel.vpn.main.nodes.list

import com.midevel.vpn.client.VpnNode

interface OnClickNodeItemListener{
    /**
     * 点击Node事件
     */
    fun onClickNodeItem(node:VpnNode)
}
