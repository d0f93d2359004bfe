/*
 * Tests billing rules that need no store: VpnSkuUtil's period parsing and sort, VPNPayManager's
 * trial choice, and VpnVipFetcher's handling of server answers. The fetcher's add is overridden so
 * each request is queued instead of sent. answer takes the next queued request and feeds it
 * responses through its listener, so one request can receive several answers in a row. Callbacks
 * append to a results list, so expected lists read in answer order.
 */
package com.midevel.vpn

import com.android.billingclient.api.SkuDetails
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.midevel.vpn.billingpay.VPNPayManager
import com.midevel.vpn.billingpay.VpnSkuUtil
import com.midevel.vpn.billingpay.VpnVipFetcher
import com.xl.basic.network.thunderserver.request.RequestLike
import com.xl.basic.server.CryptoJsonRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

class PayRulesTest : AppTest() {
    /**
     * SkuDetails built from JSON holding only product id, subscription period and free-trial
     * period.
     */
    private fun sku(id: String, period: String, trial: String = "") =
            SkuDetails(JSONObject().put("productId", id).put("subscriptionPeriod", period).put("freeTrialPeriod", trial).toString())

    private val sent = LinkedBlockingQueue<CryptoJsonRequest>()
    private val fetcher = object : VpnVipFetcher() {
        override fun add(requestLike: RequestLike) = sent.put(requestLike as CryptoJsonRequest)
    }

    /**
     * Waits up to 10 seconds for the next queued request and fails if none arrives.
     */
    private fun answer(vararg json: String) = sent.poll(10, SECONDS)!!.also { r -> json.forEach { r.mListener.onResponse(JSONObject(it)) } }

    /** Periods count in days (unparseable: 0) and sort shortest first, ties kept in order. */
    @Test
    fun periodsSortShortestFirst() {
        // Only single-unit periods in weeks, months or years parse, as 7, 30 and 360 days.
        // Combined forms, days, a missing P and null all give 0.
        assertEquals(listOf(7, 30, 360, 0, 0, 0, 0),
                listOf("P1W", "P1M", "P1Y", "P1Y2M", "P3D", "1M", null).map { VpnSkuUtil.convertDurationToDay(it) })
        val list = mutableListOf(sku("y", "P1Y"), sku("m12", "P12M"), sku("w", "P1W"), sku("x", "bad"), sku("m", "P1M"))
        VpnSkuUtil.sortSku(list)
        // x (0 days) sorts first. P1Y and P12M both count 360 days, so y stays ahead of m12 as in
        // the input.
        assertEquals(listOf("x", "w", "m", "y", "m12"), list.map { it.sku })
    }

    /** The trial product is the shortest-period one with a trial, kept once found; none found keeps nothing. */
    @Test
    fun trialProduct() {
        val pay = VPNPayManager()
        assertNull(pay.getTrySkuDetail(listOf(sku("y", "P1Y"))))
        // Both y and m have trials, and m (P1M) wins as the shorter; w has no trial.
        assertEquals("m", pay.getTrySkuDetail(listOf(sku("y", "P1Y", "P7D"), sku("m", "P1M", "P3D"), sku("w", "P1W")))?.sku)
        // A later list whose only trial product is w still returns m, because the first found is
        // kept.
        assertEquals("m", pay.getTrySkuDetail(listOf(sku("w", "P1W", "P3D")))?.sku)
    }

    /** Goods answers: ret nonzero or an error give no list, ret 0 a list (empty without data). */
    @Test
    fun goodsAnswers() {
        val results = mutableListOf<List<String>?>()
        fetcher.queryGoodsFromServer("pkg") { results += it?.map { g -> g.mSku } }
        // Three responses and then an error on one request give four results in order. ret 3 gives
        // null, ret 0 without data gives an empty list, ret 0 with items gives [a, b], and the
        // error gives null.
        answer("""{"ret":3,"data":{"items":[{"sku":"a"}]}}""", """{"ret":0}""",
                """{"ret":0,"data":{"items":[{"sku":"a"},{"sku":"b"}]}}""").mErrorListener.onErrorResponse(VolleyError())
        assertEquals(listOf(null, listOf(), listOf("a", "b"), null), results)
    }

    /** Verify answers: one verify_ok means bought; ret nonzero or without data gives no list; HTTP 403 signs in again. */
    @Test
    fun verifyAnswers() {
        val results = mutableListOf<String>()
        fetcher.commitForVerify(listOf(), "pkg") { list, hasBuy -> results += "${list?.map { it.verifyStatus }} $hasBuy" }
        val ok = """"data":{"items":[{"verify_status":"verify_failed"},{"verify_status":"verify_ok"},{}]}}"""
        // ret 1 and ret 0 without data both give no list. ret 0 with items gives the list with
        // hasBuy true because one item is verify_ok; the item without a status shows as empty.
        val request = answer("""{"ret":1,$ok""", """{"ret":0}""", """{"ret":0,$ok""")
        val from = serverLog().size
        // An HTTP 403 reports null false and then triggers a fresh openlogin request, looked for
        // from this log index on.
        request.mErrorListener.onErrorResponse(VolleyError(NetworkResponse(403, ByteArray(0), mapOf(), false)))
        assertEquals(listOf("null false", "null false", "[verify_failed, verify_ok, ] true", "null false"), results)
        waitForRequest("POST /vpn_account/openlogin", from)
    }
}
