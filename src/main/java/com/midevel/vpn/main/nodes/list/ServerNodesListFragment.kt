/*
 * Shows one tab of server nodes. Tab index 0 lists VpnClient.vipVpnNodes, and any other index
 * lists freeVpnNodes; the index and tab id arrive through newInstance arguments. A tap on a free
 * node, or any tap by a VIP account, is reported and, if the network is up, passed to the host
 * through onConnectNode. Any other tap is reported and opens the purchase screen. The host must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.midevel.vpn.main.nodes.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.billingpay.BuyVpnActivity
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.client.VpnNode
import com.midevel.vpn.report.VpnReport
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.report.analytics.StatEvent
import com.xl.basic.xlui.widget.toast.XLToast

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
class ServerNodesListFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: NodesListAdapter
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Read from "INDEX" in onViewCreated; 0 selects the VIP list.
     */
    private var pageIndex = 0
    private var tryView: View? = null
    /**
     * Sent as "tabid" with every click event.
     */
    private var tabId: String = ""

    companion object {
        @JvmStatic
        fun newInstance(index: Int, tabId: String): ServerNodesListFragment {
            val fragment = ServerNodesListFragment()
            val bundle = Bundle()
            // These keys must match the ones read back in onViewCreated.
            bundle.putInt("INDEX", index)
            bundle.putString("TABID", tabId)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Fails the attach when the host cannot receive node connections.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_server_nodes_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a click arriving after detach calls nothing.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = NodesListAdapter()
        recyclerView.adapter = adapter
        // Missing arguments default to tab 0 and an empty tab id.
        pageIndex = arguments?.getInt("INDEX") ?: 0
        tabId = arguments?.getString("TABID") ?: ""
        // Purchase entrance; this code shows it only on tab 0 for non-VIP accounts.
        tryView = view.findViewById(R.id.vip_top_buy_entrance)
        tryView?.setOnClickListener {
            // Logs clickid "try_fastest_server" before opening the purchase screen with source
            // "server_location_try_fastest".
            val event: StatEvent = HubbleEventBuilder.build("midevel_server_location", "server_location_click")
            event.addString("tabid", tabId)
            event.addString("clickid", "try_fastest_server")
            event.addString("isVip", if (VpnAccount.isVip()) "1" else "0")
            VpnReport.reportEventToAll(event)
            BuyVpnActivity.startSelf(context, "server_location_try_fastest")
        }

        // 第一个默认为VIP 其他节点（除）
        if (pageIndex == 0) {
            adapter.updateNodes(VpnClient.vipVpnNodes)
            if (!VpnAccount.isVip()) {
                tryView?.visibility = View.VISIBLE
            } else {
                tryView?.visibility = View.GONE
            }
        } else {
            // On the free tabs tryView's visibility is never set, so it keeps the state the layout
            // gives it.
            adapter.updateNodes(VpnClient.freeVpnNodes)
        }
        // updateNodes has already notified, so this call only repeats the redraw.
        adapter?.notifyDataSetChanged()

        // Holders read this listener through their adapter reference at tap time, so rows bound
        // before this assignment still reach it.
        adapter.onClickNodeItemListener = object : OnClickNodeItemListener {
            override fun onClickNodeItem(node: VpnNode) {
                // Free nodes are open to every account, VIP nodes only to VIP accounts; both
                // branches log the same event with clickid "node".
                if (node.isFree || VpnAccount.isVip()) {
                    val event: StatEvent = HubbleEventBuilder.build("midevel_server_location", "server_location_click")
                    event.addString("tabid", tabId)
                    event.addString("clickid", "node")
                    event.addString("isVip", if (VpnAccount.isVip()) "1" else "0")
                    VpnReport.reportEventToAll(event)
                    // With no network, a toast is shown and no connection is requested.
                    if (!NetworkHelper.isNetworkAvailable(context)) {
                        XLToast.showToast(context,
                                R.string.network_retry_tips)
                    } else {
                        listener?.onConnectNode(node)
                    }
                    //刷新UI
                    adapter.notifyDataSetChanged()
                } else {
                    // Non-VIP tap on a VIP node: log the click, then open the purchase screen with
                    // source "server_location_node".
                    val event: StatEvent = HubbleEventBuilder.build("midevel_server_location", "server_location_click")
                    event.addString("tabid", tabId)
                    event.addString("clickid", "node")
                    event.addString("isVip", if (VpnAccount.isVip()) "1" else "0")
                    VpnReport.reportEventToAll(event)
                    //否则跳转
                    BuyVpnActivity.startSelf(activity, "server_location_node")
                }
            }

        }
    }


    /**
     * Implemented by the host activity; it receives the tapped node only after the access and
     * network checks pass.
     */
    interface OnFragmentInteractionListener {
        fun onConnectNode(node: VpnNode)
    }
}
