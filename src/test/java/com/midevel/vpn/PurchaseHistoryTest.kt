/*
 * Drives MainActivity through its lifecycle with a preset purchase history to check verification
 * of past purchases. The pay manager's already-bought listener is wrapped before start, so the
 * test sees the result while still passing it on. An unverified history leaves the activity as it
 * is. A verified result given to the other listener must trigger a new sign-in and a recreated
 * activity.
 */
package com.midevel.vpn

import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.Purchase
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.billingpay.VPNPayManager
import com.midevel.vpn.billingpay.VpnVipFetcher
import com.midevel.vpn.billingpay.data.VerifyPurchaseInfo
import com.midevel.vpn.main.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

class PurchaseHistoryTest : AppTest() {
    /** Past purchases are sent for verification; unpaid changes nothing, a verified one signs in again and recreates. */
    @Test
    fun historyIsVerifiedAndAVerifiedOneRecreates() {
        // One past purchase of the monthly product with token pt-1 and signature sig-1; the verify
        // request must carry both plus the account token.
        BillingClientImpl.setPurchaseHistoryForTest(listOf(Purchase("""{"productId":"midevel_vip_month","purchaseToken":"pt-1"}""", "sig-1")))
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val main = controller.get()
        val pay = VPNPayManager.sInstance
        val user = pay.mUserValidateAlreadyBuyListener
        var hasBuy: Boolean? = null
        // Wrapped after create and before start, forwarding every result to the original listener.
        pay.mUserValidateAlreadyBuyListener = VpnVipFetcher.ValidateAlreadyBuyListener { list, buy -> hasBuy = buy; user.onAlreadyBuyGoodsDataResult(list, buy) }
        controller.start().postCreate(null).resume().visible()
        waitFor("verified") { hasBuy != null }
        val verify = waitForRequest("POST /pay_in_app/purchase/verify")
        assertTrue(verify.contains("\"signature\":\"sig-1\"") && verify.contains("pt-1") && verify.contains(VpnAccount.token))
        assertFalse(hasBuy!!)
        pump()
        // An unverified purchase causes no recreation, so the controller still holds the same
        // activity.
        assertSame(main, controller.get())

        val from = serverLog().size
        // Calls the other listener directly with one verify_ok item, as a successful verification
        // would.
        pay.mValidateAlreadyBuyListener.onAlreadyBuyGoodsDataResult(arrayListOf(VerifyPurchaseInfo().apply { verifyStatus = "verify_ok" }), true)
        waitForRequest("POST /vpn_account/openlogin", from)
        waitFor("recreated") { controller.get() !== main }
    }
}
