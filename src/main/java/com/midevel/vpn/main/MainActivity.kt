/*
 * Runs the app's main screen: it binds to the shadowsocks background service through a
 * ShadowsocksConnection, shows the service state in the connect fragment, the location icon and an
 * animated background color, and turns the user's connect action into calls on Core. Every service
 * callback that reports a state goes through changeState. changeState also stores the state that
 * toggle later reads to choose between stopping, asking for VPN permission and starting. Login,
 * purchase and onResume checks can call recreate so the theme matches VIP status, and the
 * checkAndChangeTheme flag stops one instance from recreating itself repeatedly. The connection is
 * bound in onCreate and released in onDestroy.
 */
package com.midevel.vpn.main

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceDataStore

import com.midevel.vpn.account.LoginListener
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.billingpay.BuyVpnActivity
import com.midevel.vpn.billingpay.VPNPayManager
import com.midevel.vpn.billingpay.VpnVipFetcher
import com.midevel.vpn.billingpay.data.VerifyPurchaseInfo
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.client.VpnNode
import com.midevel.vpn.main.connect.ConnectViewFragment
import com.midevel.vpn.main.nodes.ServerNodesActivity
import com.midevel.vpn.main.rate.RateDialog
import com.midevel.vpn.main.rate.RateAnimationRunnable
import com.midevel.vpn.main.settings.AboutActivity
import com.midevel.vpn.report.VpnReport
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.share.ShareHelper
import com.midevel.vpn.util.DisplayUtil
import com.midevel.vpn.xlui.theme.BaseThemeActivity
import com.crashlytics.android.Crashlytics
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.preference.OnPreferenceDataStoreChangeListener
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.xl.basic.coreutils.android.AndroidUtil
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.xlui.widget.toast.XLToast

class MainActivity : BaseThemeActivity(), ShadowsocksConnection.Callback,
        OnPreferenceDataStoreChangeListener, NavigationView.OnNavigationItemSelectedListener,
        ConnectViewFragment.OnFragmentInteractionListener, LoginListener {

    companion object {
        /**
         * Request code for the VpnService.prepare permission screen; onActivityResult matches on
         * it.
         */
        private const val REQUEST_CONNECT = 1
        /**
         * Static hook called with every state passed to changeState; because it lives in the
         * companion, it is not tied to any one activity instance.
         */
        var stateListener: ((BaseService.State) -> Unit)? = null
    }

    /**
     * Looked up lazily; this one layout anchors every snackbar and is also the view whose
     * background color changeState animates.
     */
    val snackbar: CoordinatorLayout by lazy { findViewById<CoordinatorLayout>(R.id.snackbar) }
    private val customTabsIntent by lazy {
        CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(this, R.color.color_primary))
                .build()
    }
    internal lateinit var drawer: DrawerLayout
    lateinit var navigation: NavigationView
    private var connectViewFragment: ConnectViewFragment? = null
    private var loadingView: View? = null
    var navLocation: ImageView? = null
    /**
     * Both colors are read from the theme in onCreate; 0 means the attribute did not resolve, and
     * then changeState leaves the background alone.
     */
    var connectStartColor: Int = 0
    var connectEndColor: Int = 0

    /**
     * Updates the fragment, shows any error, stores the state and notifies stateListener. Example:
     * Connected loads the current profile's icon into navLocation and fades the background from
     * connectStartColor to connectEndColor over 2600 ms; Stopped resets it to connectStartColor.
     * Connecting, Stopping and Idle leave the color unchanged but still reset the icon.
     */
    fun changeState(state: BaseService.State, msg: String? = null, animate: Boolean = false) {
        connectViewFragment?.changeState(state)
        // A non-null msg is shown as a long snackbar through the vpn_error format string.
        msg?.let { snackbar().setText(getString(R.string.vpn_error, it)).show() }
        this.state = state
        stateListener?.invoke(state)
        if (state == BaseService.State.Connected) {
            DisplayUtil.displayImage(navLocation, Core.currentProfile?.first?.iconUrl
                    ?: "", R.drawable.ic_location, R.drawable.ic_location)
        } else {
            navLocation?.setImageResource(R.drawable.ic_location)
        }
        if (state == BaseService.State.Connected) {
            if (snackbar != null && connectStartColor != 0 && connectEndColor != 0) {
                // The "backgroundColor" property makes the animator call setBackgroundColor;
                // ArgbEvaluator blends each color channel instead of interpolating the packed int.
                ObjectAnimator.ofInt(snackbar, "backgroundColor", connectStartColor, connectEndColor).apply {
                    duration = 2600
                    setEvaluator(ArgbEvaluator())
                    start()
                }
            }
        } else if (state == BaseService.State.Stopped) {
            if (connectStartColor != 0) {
                snackbar?.setBackgroundColor(connectStartColor)
            }
        }
    }

    // service
    var state = BaseService.State.Idle
    /**
     * Shared by the service connection and the serviceMode reconnect post; onDestroy clears all
     * its pending messages.
     */
    val handler = Handler()
    /**
     * Set before a theme recreate so the same instance does not recreate again; it is reset to
     * false in onCreate and before the purchase-driven recreate.
     */
    var checkAndChangeTheme = false
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) =
            changeState(state, msg, true)

    /**
     * Only reports with profile id 0 reach the fragment; reports for other profile ids are
     * dropped.
     */
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        if (profileId == 0L) {
            connectViewFragment?.updateTraffic(stats.txRate, stats.rxRate, stats.txTotal, stats.rxTotal)
        }
    }

    override fun trafficPersisted(profileId: Long) {}
    /**
     * The service reports its state as an ordinal into BaseService.State; if the binder died
     * before the call returned, Idle is shown instead.
     */
    override fun onServiceConnected(service: IShadowsocksService) = changeState(try {
        BaseService.State.values()[service.state]
    } catch (_: DeadObjectException) {
        BaseService.State.Idle
    })

    override fun onServiceDisconnected() = changeState(BaseService.State.Idle)
    /**
     * Rebinds from scratch so callbacks resume after the service process dies.
     */
    override fun onBinderDied() {
        connection.disconnect(this)
        connection.connect(this, this)
    }

    val connection = ShadowsocksConnection(handler, true)

    /**
     * Ctrl+G works as a keyboard shortcut for the connect toggle.
     */
    override fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_G && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
            toggle()
            return true
        }
        return super.onKeyShortcut(keyCode, event)
    }

    /**
     * If no activity can open the link, the URL is shown in a snackbar instead of crashing.
     */
    fun launchUrl(uriStr: String) {
        try {
            customTabsIntent.launchUrl(this, Uri.parse(uriStr))
        } catch (e: ActivityNotFoundException) {
            snackbar(uriStr).show()
        }
    }

    /**
     * Lifts the snackbar by the anchor's measured height; before the first layout that height is
     * 0, so there is no shift.
     */
    fun snackbar(text: CharSequence = "") = Snackbar.make(snackbar, text, Snackbar.LENGTH_LONG).apply {
        view.translationY = view.translationY - snackbar.measuredHeight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_main)
        // Reads the primary color and the connected background color from the current theme, with
        // 0 as the default when unresolved; recycle must follow.
        obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary, R.attr.custom_attr_connectedBackgroundColor)).run {
            connectStartColor = getColor(getIndex(0), 0)
            connectEndColor = getColor(getIndex(1), 0)
            recycle()
        }
        findViewById<View>(R.id.nav_menu).setOnClickListener {
            drawer.openDrawer(GravityCompat.START)
            AppMainReport.sidebarShow()
        }

        navLocation = findViewById<ImageView>(R.id.nav_location)
        navLocation?.setOnClickListener { ServerNodesActivity.startServerNodesActivity(this) }

        checkAndChangeTheme = false
        drawer = findViewById(R.id.drawer)
        navigation = findViewById(R.id.navigation)
        navigation.itemIconTintList = null
        navigation.setNavigationItemSelectedListener(this)
        // The fragment may be absent, so every later call on it is null-safe and silently skipped.
        connectViewFragment = supportFragmentManager.findFragmentById(R.id.fragment) as ConnectViewFragment?
        if (savedInstanceState == null) {
            drawer.closeDrawers()
        }
        loadingView = findViewById(R.id.loading_view)
        // Shows Idle until the binding just below delivers the real state through
        // onServiceConnected.
        changeState(BaseService.State.Idle)
        connection.connect(this, this)
        DataStore.publicStore.registerChangeListener(this)
        // Set on a shared singleton and replaced on each onCreate. The isDestroyed check drops
        // results that arrive after this instance is gone. A found purchase for a non-VIP user
        // triggers login and a recreate on the UI thread.
        VPNPayManager.sInstance.mUserValidateAlreadyBuyListener = object : VpnVipFetcher.ValidateAlreadyBuyListener {
            override fun onAlreadyBuyGoodsDataResult(vpnProductDataList: ArrayList<VerifyPurchaseInfo>?, alreadyBuy: Boolean) {
                if (isDestroyed) {
                    return
                }
                if (!VpnAccount.isVip() && alreadyBuy) {
                    XLThreadPool.executeOnUiThread {
                        VpnClient.clientOpenLogin()
                        checkAndChangeTheme = false
                        recreate()
                    }
                }
            }

        }
        AppMainReport.homePageCreate()
        VpnAccount.setLoginListener(this)
        reportPushClick(intent)
    }

    /**
     * Launch intents and intents redelivered to an existing instance both go through the same
     * push-click report.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        reportPushClick(intent)
    }

    /**
     * Reports only intents whose action is the push action.
     */
    fun reportPushClick(intent: Intent?) {
        if (intent != null && "vpn_app_push_action" == intent.action) {
            val event = HubbleEventBuilder.build("midevel_permanent_tips", "permanent_tips_click")
            event.addString("clickid", "content")
            VpnReport.reportEventToAll(event)
        }
    }

    override fun onStart() {
        super.onStart()
        // The bandwidth timeout is 500 while the activity is started and is set back to 0 in
        // onStop.
        connection.bandwidthTimeout = 500
    }

    /**
     * Each resume makes sure the client is online, commits purchases or recreates for the theme,
     * and hides the loader if a login exists or is in progress.
     */
    override fun onResume() {
        super.onResume()
        tryClientOnline()
        purchasesCommitAndShowGuide()
        hideLoadView()
    }

    override fun onStop() {
        connection.bandwidthTimeout = 0
        super.onStop()
    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is closed.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every item is reported as handled; unlike the others, upgradeVip leaves the drawer open.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.rateUs -> {
                RateDialog(this).run {
                    show()
                }
                // The rate animation runs on its own plain thread alongside the dialog.
                Thread(RateAnimationRunnable()).start()
                AppMainReport.rateDialogShow()
                AppMainReport.sidebarClick("rate_us")
                drawer.closeDrawers()
            }
            R.id.about -> {
                AboutActivity.startAboutActivity(this)
                drawer.closeDrawers()
                AppMainReport.sidebarClick("about")
            }
            R.id.policy -> {
                launchUrl("https://docs.example/vpn-privacy-policy.html")
                drawer.closeDrawers()
                AppMainReport.sidebarClick("policy")
            }
            R.id.shareApp -> {
                ShareHelper.shareApp(this)
                drawer.closeDrawers()
                AppMainReport.sidebarClick("share")
            }
            R.id.upgradeVip -> {
                BuyVpnActivity.startSelf(this, "leftframe_upgrade")
                AppMainReport.sidebarClick("upgrade")
            }
        }
        return true
    }

    /**
     * The loading view stays visible until an account is logged in or trying to log in; the login
     * callbacks call this again.
     */
    fun hideLoadView() {
        if (VpnAccount.isLogined() || VpnAccount.isTryLogin()) {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * A serviceMode change rebinds the connection; posting to the handler runs the rebind after
     * this listener returns.
     */
    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String?) {
        when (key) {
            "serviceMode" -> handler.post {
                connection.disconnect(this)
                connection.connect(this, this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DataStore.publicStore.unregisterChangeListener(this)
        connection.disconnect(this)
        // Asks the backup service to back up the app's data again.
        BackupManager(this).dataChanged()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * After the permission screen, RESULT_OK starts the service; any other result shows a snackbar
     * and logs the returned intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CONNECT -> {
                if (resultCode == Activity.RESULT_OK) {
                    Core.startService()
                } else {
                    snackbar().setText(R.string.vpn_permission_denied).show()
                    Crashlytics.log(Log.ERROR, "ShadowsocksMainActivity", "Failed to start VpnService from onActivityResult: $data")
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Example: if the state can stop, it stops. In "vpn" mode with permission missing, it asks for
     * permission. With permission and Stopped, it starts the current profile if one exists,
     * otherwise the first usable node. With permission and any other state, such as Idle, it goes
     * through onActivityResult to start. Other modes start directly.
     */
    fun toggle() {
        tryClientOnline()
        if (state.canStop) Core.stopService() else if (DataStore.serviceMode == "vpn") {
            val prepareIntent = VpnService.prepare(this)
            if (prepareIntent != null) startActivityForResult(prepareIntent, REQUEST_CONNECT)
            else if (state == BaseService.State.Stopped) {
                if (Core.currentProfile != null && Core.currentProfile?.first != null) {
                    Core.startService()
                    return
                }
                // find first node for connect
                var node: VpnNode? = VpnClient.findFirstNodeForUse()
                node?.let {
                    // Switching profile may change what the service reports, so canStop is checked
                    // again to choose reload or start; if no node is found, nothing happens.
                    Core.switchProfile(it.toProfile(it.mProfile).id)
                    if (state.canStop) {
                        Core.reloadService()
                    } else
                        Core.startService()
                }
            } else onActivityResult(REQUEST_CONNECT, RESULT_OK, null)
        } else Core.startService()
    }

    fun tryClientOnline() {
        if (!VpnClient.isOnline) {
            VpnClient.online()
        }
    }

    /**
     * Runs only when logged in. Example: a VIP on a non-VIP theme sets the flag and recreates. The
     * new instance clears the flag in onCreate, and because the theme now matches, it does not
     * recreate a second time. The reverse case works the same way.
     */
    fun purchasesCommitAndShowGuide() {
        if (VpnAccount.isLogined()) {
            VPNPayManager.sInstance.commitHistoryPurchasesToServer(null)
            FirstOpenGuideActivity.checkAndStartFirstOpenGuideActivity(this)
            if (VpnAccount.isLogined() && VpnAccount.isVip() && !isVipTheme() && !checkAndChangeTheme) {
                checkAndChangeTheme = true
                recreate()
            }
            if (VpnAccount.isLogined() && !VpnAccount.isVip() && isVipTheme() && !checkAndChangeTheme) {
                checkAndChangeTheme = true
                recreate()
            }
            connectViewFragment?.loadTrySku()
        }
    }

    /**
     * Without a login, the connect button only tries to bring the client online and does not
     * toggle the connection.
     */
    override fun onToggleConnect() {
        if (!VpnAccount.isLogined()) {
            tryClientOnline()
        } else {
            toggle()
        }
    }

    /**
     * Work is moved to the UI thread and skipped when the activity is finishing or destroyed,
     * since the listener can outlive it.
     */
    override fun onLoginSuccess() {
        if (AndroidUtil.isActivityFinishingOrDestroyed(this@MainActivity)) {
            return
        }
        runOnUiThread {
            purchasesCommitAndShowGuide()
            if (VpnAccount.isIpLimited()) {
                XLToast.showToast(XLApplicationBase.get().applicationContext, R.string.ip_limit_error)
            }
            hideLoadView()
        }
    }

    /**
     * The login failed, so the loading view is hidden only if an account is still logged in or
     * trying to log in.
     */
    override fun onLoginError() {
        if (AndroidUtil.isActivityFinishingOrDestroyed(this@MainActivity)) {
            return
        }
        runOnUiThread {
            hideLoadView()
        }
    }
}
