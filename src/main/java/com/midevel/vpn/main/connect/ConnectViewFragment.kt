/*
 * Home-screen fragment that shows the VPN status view, one connect/disconnect button and a
 * free-trial purchase button for logged-in non-VIP users. The button's label also serves as its
 * state. changeState resets it to the connect label for idle, stopped and stopping states, and the
 * status view's animation callbacks switch it to connecting and then to disconnect. Clicks compare
 * the label with those strings and pass the toggle to the host activity, which onAttach requires
 * to implement OnFragmentInteractionListener. The host pushes in state changes and traffic
 * figures, and these are passed on to the status view.
 */
package com.midevel.vpn.main.connect

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.billingpay.VPNPayManager
import com.midevel.vpn.main.AppMainReport
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.android.billingclient.api.SkuDetails
import com.github.shadowsocks.bg.BaseService
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.xlui.widget.toast.XLToast

class ConnectViewFragment : Fragment(), ConnectStatusView.ConnectAnimationListener {

    private var vpnStateView: ConnectStatusView? = null
    private var mConnectButton: View? = null
    private var mConnectButtonTextView: TextView? = null
    private var mTryTextView: TextView? = null
    private var mSkuDetails: SkuDetails? = null

    private var listener: OnFragmentInteractionListener? = null

    /**
     * Throws a RuntimeException if the host does not implement the listener, so the listener is
     * set for as long as the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_connect_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vpnStateView = view.findViewById<ConnectStatusView>(R.id.vpn_connect_view)
        mConnectButtonTextView = view.findViewById<TextView>(R.id.connect_btn_text)
        mConnectButton = view.findViewById(R.id.connect_btn)
        mConnectButton?.setOnClickListener {
            // The label decides the action. With the connect label, the toggle is sent only if the
            // network is available and the IP is not limited. With the disconnect label, the
            // toggle is always sent. While the label reads connecting, neither branch matches, and
            // the button is disabled then anyway.
            if (getString(R.string.main_page_connect) == mConnectButtonTextView?.text) {
                AppMainReport.homePageClick("connet")

                if (!NetworkHelper.isNetworkAvailable(context)) {
                    XLToast.showToast(context, R.string.network_retry_tips)
                } else if (!VpnAccount.isIpLimited()) {
                    listener?.onToggleConnect()
                }
            } else if (getString(R.string.main_page_disconnect) == mConnectButtonTextView?.text) {
                AppMainReport.homePageClick("disconnet")

                listener?.onToggleConnect()
            }

            // This check runs after both branches, so an IP-limited user sees the limit toast on
            // every click. The toast uses the application context, so it does not depend on this
            // fragment's context.
            if (VpnAccount.isIpLimited()) {
                XLToast.showToast(
                    XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext,
                    R.string.ip_limit_error
                )
                return@setOnClickListener
            }

        }
        mTryTextView = view.findViewById<TextView>(R.id.free_try_btn)
        mTryTextView?.setOnClickListener {
            val context = context
            // The purchase flow starts only once a trial SKU has been loaded and the host is an
            // Activity, but the click is reported either way.
            mSkuDetails?.let {
                if (context is Activity) {
                    VPNPayManager.sInstance.startPurchaseFlow(context, it, "home_try_vipfree")
                }
            }

            AppMainReport.homePageClick("try_vip_free")
        }

        vpnStateView?.setAnimationListener(this)

        // Stays hidden until loadTrySku finds a trial SKU.
        mTryTextView?.setVisibility(View.GONE)
        loadTrySku()
    }

    /**
     * Only logged-in non-VIP users get a trial offer. The SKU result is stored first, and showing
     * the button is posted to the UI thread. It is skipped when the SKU is null or the fragment no
     * longer has a context.
     */
    fun loadTrySku() {
        if (!VpnAccount.isVip() && VpnAccount.isLogined()) {
            VPNPayManager.sInstance.getTrySkuDetailCachedThenServer(object :
                VPNPayManager.CacheTryGoodsInfoListener {
                override fun onFinish(skuDetails: SkuDetails?) {
                    mSkuDetails = skuDetails
                    XLThreadPool.executeOnUiThread {
                        mSkuDetails?.let {
                            if (context != null) {
                                mTryTextView?.setVisibility(View.VISIBLE)
                                mTryTextView?.startAnimation(
                                    AnimationUtils.loadAnimation(
                                        context,
                                        R.anim.anim_button_breathe
                                    )
                                )
                            }
                        }
                    }
                }
            })
        } else {
            mTryTextView?.setVisibility(View.GONE)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onToggleConnect()
    }

    /**
     * Hides the trial button if the user has become VIP since it was shown; it is never shown
     * again here.
     */
    override fun onResume() {
        super.onResume()
        if (VpnAccount.isVip()) {
            mTryTextView?.setVisibility(View.GONE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Idle, Stopped and Stopping all reset the button to the connect label and unselected. Other
     * states only reach the status view, and the disconnect label is set only by onAnimationEnd.
     */
    fun changeState(state: BaseService.State) {
        vpnStateView?.changeState(state)
        if (state == BaseService.State.Idle) {
            mConnectButtonTextView?.setText(getString(R.string.main_page_connect))
            mConnectButton?.setSelected(false)
        } else if (state == BaseService.State.Stopped) {
            mConnectButtonTextView?.setText(getString(R.string.main_page_connect))
            mConnectButton?.setSelected(false)
        } else if (state == BaseService.State.Stopping) {
            mConnectButtonTextView?.setText(getString(R.string.main_page_connect))
            mConnectButton?.setSelected(false)
        }
    }

    fun updateTraffic(txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) {
        vpnStateView?.updateTraffic(txRate, rxRate, txTotal, rxTotal)
    }

    /**
     * Skips the update once the fragment is no longer added or has no context, since getString
     * needs an attached context.
     */
    override fun onAnimationEnd() {
        if (!isAdded || isDetached || context == null) {
            return
        }

        mConnectButton?.isEnabled = true
        mConnectButton?.isSelected = true
        mConnectButtonTextView?.setText(getString(R.string.main_page_disconnect))
    }

    /**
     * Disabling the button for the length of the animation blocks repeated toggles while
     * connecting.
     */
    override fun onAnimationStart() {
        if (!isAdded || isDetached || context == null) {
            return
        }

        mConnectButton?.isEnabled = false
        mConnectButton?.isSelected = false
        mConnectButtonTextView?.setText(getString(R.string.main_page_connecting))
    }
}
