/*
 * A Robolectric test of sign-in against the test server. The logged request bodies are matched as
 * plain JSON, and the fetched nodes are compared with the stored profiles. A forced ip_forbidden
 * result is then fed back into onLoginSuccess to check the toast.
 */
package com.midevel.vpn

import android.widget.TextView
import com.github.shadowsocks.database.PrivateDatabase
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.safe.proxy.fast.secure.R
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTest() {
    /** Sign-in keeps the token, nodes become profiles and are pinged; ip_forbidden shows the IP-limit toast. */
    @Test
    fun signInFetchesStoresAndPingsNodes() {
        val main = signedInMain().get()
        assertTrue(waitForRequest("POST /vpn_account/openlogin").contains(VpnClient.deviceId))
        assertTrue(VpnAccount.token.isNotEmpty())
        assertTrue(waitForRequest("POST /bridge/list").contains("\"token\":\"${VpnAccount.token}\""))
        val nodes = VpnClient.vpnNodes!!
        assertEquals(5, nodes.size)
        // The two sides are compared as sets, so order is ignored; each node's port must match a
        // profile's remotePort.
        assertEquals(nodes.map { "${it.name} ${it.port} ${it.password}" }.toSet(),
                PrivateDatabase.profileDao.list().map { "${it.name} ${it.remotePort} ${it.password}" }.toSet())
        waitFor("all pinged") { nodes.all { it.pingTime >= 0 } }
        assertTrue(serverLog().any { it.startsWith("GET /ping") })
        assertNull(ShadowToast.getLatestToast())

        // The limit result is set directly rather than coming from the server, and onLoginSuccess
        // is then called by hand.
        VpnAccount.setLimitIp(JSONObject("""{"result":"ip_forbidden"}"""))
        main.onLoginSuccess()
        pump()
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.xlui_toast_text)
        assertEquals(main.getString(R.string.ip_limit_error), toast.text.toString())
    }
}
