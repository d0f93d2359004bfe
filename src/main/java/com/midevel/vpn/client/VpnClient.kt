/*
 * Keeps the node list fetched from the server, stores each node as a shadowsocks profile, and
 * sends one ping request per distinct host, writing the returned transfer time into every node on
 * that host. updateVpnNodes posts the device id and token, parses the VIP and free arrays and
 * passes the combined list to onUpdateVpnNodes. Node choice then takes the lowest positive ping
 * from the VIP or the free subset. Traffic updates record a peak speed in shared preferences and
 * schedule heartbeats that report per-profile traffic deltas, throttled to one per 5 seconds under
 * the object lock. reportPerformance sends the stored peak and then clears it.
 */
package com.midevel.vpn.client

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.text.TextUtils
import androidx.core.content.edit
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.report.VpnReport
import com.android.volley.Response
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.utils.printLog
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.misc.CollectionUtil
import com.xl.basic.network.volley.VolleyRequestManager
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.report.analytics.ThunderReport
import com.xl.basic.server.NodePingRequest
import com.xl.basic.server.ServerNetworkClient
import io.reactivex.Observable
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object VpnClient : ServerNetworkClient() {

    /**
     * Only onUpdateVpnNodes assigns this, and the getter hands back an empty list whenever
     * CollectionUtil.isEmpty reports the stored one empty.
     */
    var vpnNodes: List<VpnNode>? = null
        get() = if (CollectionUtil.isEmpty(field)) {
            emptyList()
        } else {
            field
        }
        private set

    val freeVpnNodes: List<VpnNode>
        get() = if (CollectionUtil.isEmpty(vpnNodes)) emptyList() else vpnNodes?.filter { it.isFree } ?: emptyList()

    val vipVpnNodes: List<VpnNode>
        get() = if (CollectionUtil.isEmpty(vpnNodes)) emptyList() else vpnNodes?.filterNot { it.isFree } ?: emptyList()

    /**
     * Starts from the first node and replaces it while the current pick has a negative ping, or
     * when a candidate has a lower positive one. For pings [-1, 80, 40], -1 gives way to 80, which
     * gives way to 40. A pick with ping 0 is kept, since 0 is neither negative nor above a
     * positive time. Returns null for an empty list.
     */
    fun findByPingTime(list: List<VpnNode>): VpnNode? {
        if (list.isNotEmpty()) {
            var ret = list.first()
            for (node in list) {
                if (ret.pingTime < 0 || (node.pingTime > 0 && ret.pingTime > node.pingTime)) {
                    ret = node
                }
            }
            return ret
        }

        return null
    }

    fun findFirstNodeForUse(): VpnNode? {
        // VIP accounts use VIP nodes only when at least one exists; otherwise everyone gets the
        // free subset.
        return if (VpnAccount.isVip() && !vipVpnNodes.isNullOrEmpty()) {
            findByPingTime(vipVpnNodes)
        } else {
            findByPingTime(freeVpnNodes)
        }
    }

    var isUpdate = false
    val isOnline: Boolean
        get() {
            return VpnAccount.isLogined() && hasNodes
        }

    /**
     * Set by the first successful node-list response, even if both arrays were empty; nothing here
     * resets it.
     */
    private var hasNodes = false
    /**
     * Starts at object creation, so the 5000 ms check holds back any heartbeat until 5 s after
     * first use.
     */
    private var lastUpdateTime: Long = System.currentTimeMillis()

    fun onUpdateVpnNodes(vpnNodes: List<VpnNode>) {
        // Profiles are matched to nodes by host:port. A database that cannot be opened aborts the
        // update as IOException, while other SQL errors leave the map empty and every lookup
        // passes null to toProfile.
        var allProfiles = mutableMapOf<String, Profile>()
        try {
            allProfiles = PrivateDatabase.profileDao.list().associateBy { "${it.host}:${it.remotePort}" }.toMutableMap()
        } catch (e: SQLiteCantOpenDatabaseException) {
            throw IOException(e)
        } catch (e: SQLException) {
            printLog(e)
        }

        // Clearing lets every host be probed again on each update. The pings map is not cleared,
        // so earlier results stay readable.
        pingUrls.clear()

        vpnNodes.forEach { node ->
            val key = "${node.server}:${node.port}"
            val profile = node.toProfile(allProfiles[key])
            // An id of 0 means the profile is not yet stored; create returns the new row id, which
            // is kept on the profile.
            if (profile.id == 0L) {
                profile.id = PrivateDatabase.profileDao.create(profile)
            } else {
                PrivateDatabase.profileDao.update(profile)
            }

            val pingUrl = "http://${node.server}/ping"
            // Nodes that share a server but differ in port share one URL, so each host gets a
            // single request.
            if (!pingUrls.contains(pingUrl)) {
                pingUrls.add(pingUrl)
                val pingRequest = NodePingRequest(pingUrl, Response.Listener<JSONObject> { response ->
                    pings[pingUrl] = response
                    val pingTime = response.optLong("transfer_time")
                    // The response arrives later, so it updates whatever list vpnNodes holds at
                    // that moment, normally the one assigned at the end of this method.
                    VpnClient.vpnNodes?.forEach { vpnNode ->
                        if (vpnNode.server == node.server) {
                            vpnNode.pingTime = pingTime
                        }
                    }
                }, Response.ErrorListener {
                    // A failed host is dropped from the set, while any earlier entry in pings is
                    // left in place.
                    pingUrls.remove(pingUrl)
                })

                VolleyRequestManager.getRequestQueue().add(pingRequest)
            }
        }

        this.vpnNodes = vpnNodes
    }

    /**
     * Returns an empty list for a null or empty array and skips entries that are not objects.
     * Missing fields take the opt defaults: empty string, 0, or NaN for connectivity_rate.
     */
    fun parseVpnNodes(ary: JSONArray?, isFree: Boolean): List<VpnNode> {
        if (ary == null || ary.length() == 0) return emptyList()

        val list = mutableListOf<VpnNode>()
        for (i in 0 until ary.length()) {
            val item = ary.optJSONObject(i)
            if (item != null) {
                val vpnNode = VpnNode()
                vpnNode.isFree = isFree
                vpnNode.server = item.optString("server")
                vpnNode.port = item.optInt("port")
                vpnNode.method = item.optString("method")
                vpnNode.password = item.optString("passwd")
                vpnNode.countryCode = item.optString("country_code")
                vpnNode.connectivityRate = item.optDouble("connectivity_rate")
                vpnNode.name = item.optString("name")
                vpnNode.desc = item.optString("desc")
                vpnNode.iconUrl = item.optString("icon_url")
                // Without an icon URL, the lowercased country code is put into a public flag-image
                // path.
                if (TextUtils.isEmpty(vpnNode.iconUrl) && !TextUtils.isEmpty(vpnNode.countryCode)) {
                    vpnNode.iconUrl =
                        "https://raw.githubusercontent.com/hjnilsson/country-flags/master/png100px/${vpnNode.countryCode.lowercase()}.png"
                }
                list.add(vpnNode)
            }
        }

        return list
    }

    fun updateVpnNodes() {
        val params = JSONObject()
        try {
            params.put("device_id", deviceId)
            params.put("token", VpnAccount.token)
        } catch (e: JSONException) {
            // never here
        }

        // VIP nodes come first in the merged list. The error listener does nothing, so a failed
        // request keeps the previous nodes and hasNodes value.
        val nodesRequest = request(API_NODE_LIST, params, Response.Listener<JSONObject> { response ->
            hasNodes = true
            val vip_list = parseVpnNodes(response.optJSONArray("vip_list"), false)
            val free_list = parseVpnNodes(response.optJSONArray("free_list"), true)

            val vpnNodes = mutableListOf<VpnNode>()
            vpnNodes.addAll(vip_list)
            vpnNodes.addAll(free_list)

            onUpdateVpnNodes(vpnNodes)
        }, Response.ErrorListener {
        })

        add(nodesRequest)
    }

    /**
     * Builds the same URL key as onUpdateVpnNodes and returns null until that host's ping has
     * succeeded.
     */
    fun getNodePingInfo(server: String): JSONObject? {
        val pingUrl = "http://$server/ping"
        return pings[pingUrl]
    }

    val deviceId: String
        get() {
            return ThunderReport.getHubbleDeviceId(XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext)
        }

    var pings = mutableMapOf<String, JSONObject>()
    var pingUrls = mutableSetOf<String>()

    private var traffic: TrafficStats? = null
    /**
     * Last cumulative byte total reported for each host:port, used to turn totals into increments.
     */
    private var lastTotal = mutableMapOf<String, Long>()

    /**
     * Sends traffic since the previous heartbeat for the current profile. With a stored 1000 and a
     * new total of 1500, it reports 500 and stores 1500. A key not seen before starts from 0, so
     * its first report carries the whole total. Without a current profile nothing is sent, and the
     * server reply is ignored.
     */
    fun onHeartbeat() {
        val profile = Core.currentProfile?.first

        val key = "${profile?.host}:${profile?.remotePort}"

        val totalTx = traffic?.txTotal ?: 0L
        val totalRx = traffic?.rxTotal ?: 0L
        val total = totalTx + totalRx

        if (profile != null) {
            val lastTotalTraffic = lastTotal[key] ?: 0L
            val increTraffic = total - lastTotalTraffic
            lastTotal[key] = total

            val json = JSONObject()
            fillClientInfo(json)
            try {
                json.put("server", profile.host)
                json.put("port", profile.remotePort)
                json.put("incre_traffic", increTraffic)
            } catch (e: JSONException) {
                // never here
            }

            add(request(API_HEARTBEAT, json, Response.Listener<JSONObject> {
            }, Response.ErrorListener {
            }))
        }
    }

    fun fillClientInfo(json: JSONObject) {
        try {
            json.put("device_id", deviceId)
            json.put("token", VpnAccount.token)
        } catch (e: JSONException) {
            // never here
        }
    }

    fun clientOpenLogin() {
        VpnAccount.openLogin {
            updateVpnNodes()
        }
    }

    fun online() {
        if (VpnAccount.isLogined()) {
            updateVpnNodes()
        } else {
            VpnAccount.openLogin {
                updateVpnNodes()
            }
        }
    }

    /**
     * Shares the object lock with the timer block below. A final heartbeat goes out only if a
     * timed one has fired since the last termination, and clearing isUpdate brings the next delay
     * back to 3 seconds.
     */
    @Synchronized
    fun onTrafficTerminate() {
        if (isUpdate) {
            isUpdate = false
            onHeartbeat()
        }
    }

    /**
     * In-memory speed mark that spares a preferences read on every update; preferences are checked
     * only when the combined rate exceeds it.
     */
    private var saveSpeed = 0L

    @SuppressLint("CheckResult")
    fun onTrafficUpdated(traffic: TrafficStats) {
        this.traffic = traffic
        val total = traffic.rxRate + traffic.txRate
        if (total > saveSpeed) {
            val sp = XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext.getSharedPreferences(
                "basic_main_sp",
                Context.MODE_PRIVATE
            )
            val maxSpeed = sp.getLong("TRAFFIC_MAX_SPEED", 0L);
            // The stored peak only grows. With 5000 stored and a rate of 3000 above a saveSpeed of
            // 2000, preferences stay unchanged and saveSpeed becomes 3000.
            if (total > maxSpeed) {
                sp.edit {
                    putLong("TRAFFIC_MAX_SPEED", total)
                }
            } else {
                saveSpeed = maxSpeed
            }
            saveSpeed = total
        }

        // Heartbeat delay in seconds: longer once reporting has started
        val delay = if (isUpdate) {
            60L
        } else {
            3L
        }

        // Every traffic update schedules its own timer, and the 5000 ms check under the lock lets
        // at most one of them send per 5 seconds. With updates each second after reporting starts,
        // timers fire 60 s later, and only those at least 5 s apart send a heartbeat.
        Observable.timer(Math.max(delay, 0L), TimeUnit.SECONDS).subscribe {
            synchronized(this) {
                val current = System.currentTimeMillis()
                if (current - lastUpdateTime >= 5000) {
                    lastUpdateTime = System.currentTimeMillis()
                    isUpdate = true
                    onHeartbeat()
                }
            }
        }
    }

    /**
     * Clears the stored peak before sending, so each peak is reported once and a zero peak is
     * never sent. isVip is sent as the string "1" or "0".
     */
    fun reportPerformance() {
        val sp = XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext.getSharedPreferences(
            "basic_main_sp",
            Context.MODE_PRIVATE
        )
        val maxSpeed = sp.getLong("TRAFFIC_MAX_SPEED", 0L);
        if (maxSpeed > 0L) {
            sp.edit {
                putLong("TRAFFIC_MAX_SPEED", 0L)
            }

            val event = HubbleEventBuilder.build("midevel_performance", "speed")
            event.add("max_speed", maxSpeed)
            event.addString("isVip", if (VpnAccount.isVip()) "1" else "0")
            VpnReport.reportEventToAll(event)
        }
    }
}
