/*
 * Shows a one-time guide screen that offers a free VIP trial to non-VIP users.
 * checkAndStartFirstOpenGuideActivity opens it at most once, tracked by a stored flag. onCreate
 * wires the buttons, keeps the try and no-thanks buttons hidden and starts loadTrySku. That fetch
 * hides the spinner on the UI thread and reveals the buttons. Clicking try starts a purchase flow
 * only when a trial SKU was found, and every button reports a click event and closes the screen.
 */
package com.midevel.vpn.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.billingpay.BillingPayManager
import com.midevel.vpn.billingpay.VPNPayManager
import com.midevel.vpn.report.VpnReport
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.util.BillingHelper
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.report.analytics.HubbleEventBuilder

open class FirstOpenGuideActivity : Activity(), View.OnClickListener {

  lateinit var mLoadingView: View
  lateinit var mTryView: View
  lateinit var mNoThanksView: View

  /**
   * Set in the goods-info callback. It stays null when no trial SKU exists, which keeps the try
   * button hidden and makes a try click only report and close.
   */
  @JvmField
  var mTrySkuDetails: SkuDetails? = null

  fun loadTrySku() {
    mLoadingView.visibility = View.VISIBLE

    VPNPayManager.sInstance.getGoodsInfo {
      mTrySkuDetails = VPNPayManager.sInstance.getTrySkuDetail(it)
      // View changes are posted to the UI thread from the goods callback; the isDestroyed check
      // skips them if the screen has already closed.
      XLThreadPool.executeOnUiThread {
        if (!isDestroyed && mLoadingView != null && mTryView != null) {
          mLoadingView.visibility = View.GONE
          if (mTrySkuDetails != null && !isDestroyed) {
            mTryView.visibility = View.VISIBLE
            mTryView.startAnimation(AnimationUtils.loadAnimation(
                this@FirstOpenGuideActivity, R.anim.anim_button_breathe))
          }
          // The no-thanks button appears whether or not a trial SKU loaded, so the user always has
          // a way out.
          mNoThanksView.visibility = View.VISIBLE
        }
      }
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.free_try_btn -> {
        val trySkuDetails = mTrySkuDetails
        if (trySkuDetails != null) {
          VPNPayManager.sInstance
              .startPurchaseFlow(this@FirstOpenGuideActivity, trySkuDetails,
                  "first_access_try_vipfree")
        }
        val event = HubbleEventBuilder.build("midevel_startup", "first_access_free_try_click")
        event.addString("clickid", "try_vip_free")
        VpnReport.reportEventToAll(event)
        finish()
      }
      R.id.no_thanks_btn, R.id.close_btn -> {
        val event = HubbleEventBuilder.build("midevel_startup", "first_access_free_try_click")
        event.addString("clickid", "close")
        VpnReport.reportEventToAll(event)
        finish()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.fragment_main_page_new_user_guide)
    mTryView = findViewById(R.id.free_try_btn)
    mTryView.visibility = View.GONE
    mTryView.setOnClickListener(this)
    mNoThanksView = findViewById(R.id.no_thanks_btn)
    mNoThanksView.setOnClickListener(this)
    mNoThanksView.visibility = View.GONE
    val close = findViewById<View>(R.id.close_btn)
    close.setOnClickListener(this)
    mLoadingView = findViewById(R.id.pb_loading)
    loadTrySku()
    val event = HubbleEventBuilder.build("midevel_startup", "first_access_free_try_show")
    VpnReport.reportEventToAll(event)
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    // The billing connection error toast is enabled only while this screen is in front; onResume
    // sets the flag back to true.
    BillingPayManager.sShowConnectGoogleErrorToast = false
  }

  override fun onResume() {
    super.onResume()
    BillingPayManager.sShowConnectGoogleErrorToast = true
    val billingPayManager = VPNPayManager.sInstance.mBillingPayManager
    if (billingPayManager != null) {
      val billingClient = billingPayManager.mBillingClient
      if (billingClient != null) {
        val impl = billingClient as BillingClientImpl
        // Check whether the billing client supports subscriptions
        val feature = "subscriptions"
        // feature is fixed to "subscriptions", so the code is -1 when the client is not ready, 0
        // when subscriptions are supported and -2 otherwise.
        val responseCode = if (!impl.isReady) {
          -1
        } else {
          when (feature) {
            "subscriptions" -> if (impl.mSubscriptionsSupported) 0 else -2
            "subscriptionsUpdate" -> if (impl.mSubscriptionUpdateSupported) 0 else -2
            "inAppItemsOnVr" -> impl.isBillingSupportedOnVr("inapp")
            "subscriptionsOnVr" -> impl.isBillingSupportedOnVr("subs")
            "priceChangeConfirmation" -> if (impl.mIABv8Supported) 0 else -2
            else -> {
              BillingHelper.logWarn("BillingClient", "Unsupported feature: $feature")
              5
            }
          }
        }
        // Only code 0 leaves the loading view as it is. A missing billing manager or client, or
        // any other code, hides it.
        if (responseCode == 0) {
          return
        }
      }
    }
    mLoadingView.visibility = View.GONE
  }

  companion object {
    @JvmStatic
    fun checkAndStartFirstOpenGuideActivity(activity: Activity?) {
      // Runs on an XLThreadPool executor thread, so the preference reads and startActivity happen
      // off the calling thread.
      val runnable = Runnable {
        activity ?: return@Runnable
        if (activity.isDestroyed) {
          return@Runnable
        }
        // VIP users are marked as having seen the guide without being shown it, so they won't see
        // it even if they later lose VIP.
        if (VpnAccount.isVip()) {
          MainPageSpHelper.sInstance.mPreferences.putBoolean("key_first_open_guide", true)
        } else if (!MainPageSpHelper.sInstance.mPreferences.mPreferences.getBoolean("key_first_open_guide", false)) {
          val intent = Intent(activity, FirstOpenGuideActivity::class.java)
          activity.startActivity(intent)
          // The flag is set as soon as the activity is started, so the guide opens only once even
          // if the user closes it right away.
          MainPageSpHelper.sInstance.mPreferences.putBoolean("key_first_open_guide", true)
        }
      }
      XLThreadPool.getExecutorService().execute(runnable)
    }
  }

}
