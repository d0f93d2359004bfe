/*
 * Screen that lists server nodes in two tabs, the VIP list first and the free list second, and
 * connects to the node the user picks. It stays bound to the Shadowsocks service through
 * ShadowsocksConnection from onCreate to onDestroy, and only uses the binding to track the current
 * service state. onConnectNode uses that state to choose between reloading a running service and
 * starting one. Tab show events and trial-button clicks are reported as analytics, each with the
 * tab id and a VIP flag. For non-VIP users a trial SKU is fetched, and once it arrives a breathing
 * trial button opens the purchase flow.
 */
package com.midevel.vpn.main.nodes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.billingpay.VPNPayManager
import com.midevel.vpn.client.VpnNode
import com.midevel.vpn.main.nodes.list.ServerNodesListFragment
import com.midevel.vpn.report.VpnReport
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.xlui.theme.BaseThemeActivity
import com.android.billingclient.api.SkuDetails
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.google.android.material.tabs.TabLayout
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.report.analytics.StatEvent

class ServerNodesActivity : BaseThemeActivity(), ShadowsocksConnection.Callback,
    ServerNodesListFragment.OnFragmentInteractionListener {

    private lateinit var pagerAdapter: PagerAdapter
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tryView: View
    private var skuDetails: SkuDetails? = null
    /**
     * Uses the looper of the thread that constructs the activity, which is the main thread; it is
     * handed to the service connection below.
     */
    private val handler = Handler()
    /**
     * Holds Idle until onServiceConnected or stateChanged reports the real state, so a node picked
     * before then is judged against Idle.
     */
    private var state = BaseService.State.Idle
    private val connection = ShadowsocksConnection(handler, true)

    /**
     * Switches the active profile to the node's profile first, so the reload or start that follows
     * uses the chosen node. A service whose state can stop is reloaded in place; otherwise it is
     * started.
     */
    override fun onConnectNode(node: VpnNode) {
        Core.switchProfile(node.toProfile(node.mProfile).id)

        if (state.canStop) {
            Core.reloadService()
        } else {
            Core.startService()
        }
    }

    companion object {
        @JvmStatic
        fun startServerNodesActivity(context: Context) {
            context.startActivity(Intent(context, ServerNodesActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_nodes)

        findViewById<View>(R.id.nav_bar_back).setOnClickListener {
            onBackPressed()
        }

        tryView = findViewById(R.id.try_frame)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Position 0 maps to tab id faster_severs and any other position to free_servers,
                // matching the adapter's page order.
                val pageId = if (position == 0) "faster_severs" else "free_servers"
                val statEvent: StatEvent =
                    HubbleEventBuilder.build("midevel_server_location", "server_location_show")
                statEvent.addString("tabid", pageId)
                statEvent.addString("isVip", if (VpnAccount.isVip()) "1" else "0")
                VpnReport.reportEventToAll(statEvent)
            }
        })

        pagerAdapter = PagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.setCurrentItem(0)

        // The show event for the initial tab is reported here directly rather than through the
        // page listener.
        val statEvent: StatEvent =
            HubbleEventBuilder.build("midevel_server_location", "server_location_show")
        statEvent.addString("tabid", "faster_severs")
        statEvent.addString("isVip", if (VpnAccount.isVip()) "1" else "0")
        VpnReport.reportEventToAll(statEvent)

        // Paired with disconnect in onDestroy; this activity receives the state callbacks.
        connection.connect(this, this)

        if (!VpnAccount.isVip()) {
            // The SKU is stored before the UI update is posted, and the click handler reads the
            // field again at click time, so the purchase uses the latest loaded SKU. A null SKU
            // leaves the trial view as laid out.
            VPNPayManager.sInstance.getTrySkuDetailCachedThenServer(object :
                VPNPayManager.CacheTryGoodsInfoListener {
                override fun onFinish(skuDetails: SkuDetails?) {
                    this@ServerNodesActivity.skuDetails = skuDetails
                    XLThreadPool.executeOnUiThread {
                        this@ServerNodesActivity.skuDetails?.let {
                            tryView.visibility = View.VISIBLE
                            tryView.setOnClickListener {
                                this@ServerNodesActivity.skuDetails?.let {
                                    VPNPayManager.sInstance.startPurchaseFlow(
                                        this@ServerNodesActivity,
                                        it,
                                        "server_location_try_vipfree"
                                    )
                                }

                                // The click is reported under the tab on screen at that moment,
                                // for example faster_severs while page 0 is visible.
                                val pageId =
                                    if (viewPager.currentItem == 0) "faster_severs" else "free_servers"
                                val clickEvent: StatEvent = HubbleEventBuilder.build(
                                    "midevel_server_location",
                                    "server_location_click"
                                )
                                clickEvent.addString("tabid", pageId)
                                clickEvent.addString("clickid", "try_vip_free")
                                clickEvent.addString("isVip", if (VpnAccount.isVip()) "1" else "0")
                                VpnReport.reportEventToAll(clickEvent)
                            }
                            tryView.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this@ServerNodesActivity,
                                    R.anim.anim_button_breathe
                                )
                            )
                        }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        connection.disconnect(this)
    }

    /**
     * Only the state is kept; the profile name and message are ignored.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        this.state = state
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
    }

    override fun onBinderDied() {
    }

    /**
     * The service reports its state as an index into BaseService.State's declaration order, so
     * index n maps to the nth constant. If the binder is already dead, the state falls back to
     * Idle.
     */
    override fun onServiceConnected(service: IShadowsocksService) {
        state = try {
            BaseService.State.values()[service.state]
        } catch (e: DeadObjectException) {
            BaseService.State.Idle
        }
    }

    override fun onServiceDisconnected() {
    }

    override fun trafficPersisted(profileId: Long) {
    }

    /**
     * The page count comes from the titles list, which gives two pages, and getPageTitle indexes
     * the same list for the TabLayout labels.
     */
    class PagerAdapter : FragmentStatePagerAdapter {

        private var titles = listOf<CharSequence>()

        constructor(fm: FragmentManager) : super(fm) {
            // Titles are resolved once, at construction, from the application's configuration
            // context rather than from the activity.
            val context = XLApplicationBase.LAZY_LOAD.sInstance.configurationContext
            titles = listOf(
                context.getString(R.string.server_nodes_title_vip),
                context.getString(R.string.server_nodes_title_free)
            )
        }

        override fun getItem(position: Int): Fragment {
            // Position 0 is the VIP list (tab faster_severs), position 1 the free list (tab free_servers).
            return ServerNodesListFragment.newInstance(position, if (position == 0) "faster_severs" else "free_servers")
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
