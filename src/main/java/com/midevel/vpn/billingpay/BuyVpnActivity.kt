/*
 * Shows a purchase screen built from the Google Play Billing product details that VPNPayManager
 * supplies. On create it records the entry source and reports a page-show event. On the first
 * resume it fetches the products; later resumes rebuild the rows from the cached list. Each
 * product becomes a button that starts the purchase flow and reports the click, and non-VIP users
 * also get a trial row when a trial product exists. While the screen is in the foreground,
 * BillingPayManager.sShowConnectGoogleErrorToast is set to true.
 */
package com.midevel.vpn.billingpay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.billingpay.report.PurchaseReport
import com.midevel.vpn.report.VpnReport
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.android.billingclient.api.SkuDetails
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.report.analytics.HubbleEventBuilder

class BuyVpnActivity : Activity() {

    private var mFrom: String? = null

    private lateinit var mBuyLinearLayout: LinearLayout
    private lateinit var mLoadingView: View
    private var mSkuDetailsList: List<SkuDetails>? = null
    var mIsFirstOnResume = true

    companion object {

        @JvmStatic
        fun startSelf(context: Context, from: String?) {
            val intent = Intent(context, BuyVpnActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an activity, such as an application or service context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("extra_from", from)
            context.startActivity(intent)
        }
    }


    private fun init() {
        mBuyLinearLayout = findViewById(R.id.buy_lin)
        mLoadingView = findViewById(R.id.pb_loading)
        findViewById<View>(R.id.close_btn).setOnClickListener {
            finish()
        }
    }

    private fun loadData() {
        // The spinner is shown only while the billing service is connected; setBuyVpnLinearData
        // hides it again once the rows are built.
        if (VPNPayManager.sInstance.mBillingPayManager.mIsServiceConnected) {
            mLoadingView.visibility = View.VISIBLE
        }
        // The list is stored before the destroyed check, so a later upVipGoodsView can still
        // rebuild from it.
        VPNPayManager.sInstance.getGoodsInfo { skuDetailsList ->
            this@BuyVpnActivity.mSkuDetailsList = skuDetailsList
            if (isDestroyed) {
                return@getGoodsInfo
            }
            upVipGoodsView()

            // This is a second rebuild, posted to the UI thread; the rows do not double because
            // setBuyVpnLinearData clears the layout first.
            XLThreadPool.executeOnUiThread {
                if (isDestroyed) return@executeOnUiThread
                setBuyVpnLinearData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpn_buy)
        setFrom(intent)
        init()
        report()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setFrom(getIntent())
        report()
    }

    override fun onPause() {
        super.onPause()
        // The flag is turned off while paused, so it is true only while this screen is in the
        // foreground.
        BillingPayManager.sShowConnectGoogleErrorToast = false
    }

    override fun onResume() {
        super.onResume()
        BillingPayManager.sShowConnectGoogleErrorToast = true
        // Later resumes, such as returning from the purchase flow, redraw from the cached list
        // without refetching, so a change in VIP state can remove the trial row.
        if (mIsFirstOnResume) {
            loadData()
            mIsFirstOnResume = false
        } else {
            upVipGoodsView()
        }
    }

    private fun report() {
        val builder = HubbleEventBuilder.build("midevel_pay", "pay_select_page_show")
        PurchaseReport.addVipParam(builder)
        builder.addString("from", mFrom)
        VpnReport.reportEventToAll(builder)
        // Entries from the push action also log a permanent-tips click, because setFrom maps that
        // action to "permanent_tips".
        if ("permanent_tips" == mFrom) {
            val buyVpnBuilder =
                HubbleEventBuilder.build("midevel_permanent_tips", "permanent_tips_click")
            buyVpnBuilder.addString("clickid", "try_faster")
            VpnReport.reportEventToAll(buyVpnBuilder)
        }
    }

    private fun setBuyVpnLinearData() {
        mBuyLinearLayout.removeAllViews()
        val skuDetailsList = mSkuDetailsList
        if (skuDetailsList != null) {
            // The trial product is picked from the full list and then skipped in the regular rows
            // by matching productId, so it appears only as the dedicated trial row.
            val trySkuDetail = VPNPayManager.sInstance.getTrySkuDetail(skuDetailsList)
            VpnSkuUtil.sortSku(skuDetailsList)
            var index = 0
            for (skuDetails in skuDetailsList) {
                if (trySkuDetail != null
                    && trySkuDetail.mParsedJson.optString("productId")
                        .equals(skuDetails.mParsedJson.optString("productId"))
                ) {
                    continue
                }
                val itemView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_buy_vpn_item, mBuyLinearLayout, false)
                val buyBtn = itemView.findViewById<TextView>(R.id.buy_btn)
                val title = getString(R.string.vip_goods_title)
                val description = skuDetails.mParsedJson.optString("description")
                // The button text fills the vip_goods_title format with the description (or the
                // title when the description is empty) and then the price.
                buyBtn.text = String.format(
                    title,
                    if (TextUtils.isEmpty(description)) skuDetails.mParsedJson.optString("title") else description,
                    skuDetails.mParsedJson.optString("price")
                )
                mBuyLinearLayout.addView(itemView)
                itemView.setOnClickListener {
                    VPNPayManager.sInstance.startPurchaseFlow(this@BuyVpnActivity, skuDetails, mFrom)
                    PurchaseReport.purchaseClick(
                        mFrom,
                        skuDetails.mParsedJson.optString("productId")
                    )
                }
                // The index advances only for rows that are added, so backgrounds alternate: the
                // first row gets the type-two selector, the second type-one, the third type-two
                // again.
                itemView.background = getDrawable(mBackgroundId[index++ % mBackgroundId.size])
            }

            // The trial row is appended after all the regular rows, and only for users who are not
            // VIP.
            if (!VpnAccount.isVip() && trySkuDetail != null) {
                val itemView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_try_vpn_item, mBuyLinearLayout, false)
                itemView.setOnClickListener {
                    VPNPayManager.sInstance.startPurchaseFlow(this@BuyVpnActivity, trySkuDetail, mFrom)
                    PurchaseReport.purchaseClick(mFrom, trySkuDetail.mParsedJson.optString("productId") + "_Try_VIP_Free")
                }

                mBuyLinearLayout.addView(itemView)
                val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.anim_button_breathe)
                itemView.findViewById<View>(R.id.free_try_btn).startAnimation(animation)
            }
        }
        // The spinner is hidden even when no list has arrived yet.
        mLoadingView.visibility = View.GONE
    }

    private fun setFrom(intent: Intent) {
        mFrom = intent.getStringExtra("extra_from")
        // An explicit extra wins; the push action is mapped to "permanent_tips" only when no extra
        // was given.
        if (TextUtils.isEmpty(mFrom) && "vpn_app_push_action" == intent.action) {
            mFrom = "permanent_tips"
        }
    }

    fun upVipGoodsView() {
        // With a null or empty list nothing changes, so any rows already shown and the spinner's
        // state stay as they are.
        if (mSkuDetailsList == null || mSkuDetailsList!!.isEmpty()) {
            return
        }
        if (VPNPayManager.sInstance.mBillingPayManager.mIsServiceConnected) {
            mLoadingView.visibility = View.VISIBLE
        }
        setBuyVpnLinearData()
    }

    /**
     * The two selectors are indexed modulo the array size in setBuyVpnLinearData.
     */
    private var mBackgroundId = intArrayOf(R.drawable.ic_bg_buy_type_two_selector, R.drawable.ic_bg_buy_type_one_selector)
}
