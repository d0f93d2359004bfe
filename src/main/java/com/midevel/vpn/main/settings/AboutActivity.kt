/*
 * Shows the about screen, picks the logo from the VIP status and opens a diagnostic dialog when
 * the logo is double tapped. onCreate feeds the logo's touch events to a GestureDetector, so only
 * a double tap calls showAppInfoDialog. That method gathers device and build identifiers into one
 * text with CRLF line breaks, reading the AF_PRE_INSTALL_NAME manifest entry and the Wi-Fi MAC
 * along the way. It shows the text in an AlertDialog whose Copy button puts the same text on the
 * clipboard. startAboutActivity is the static entry point for opening this screen from a Context.
 */
package com.midevel.vpn.main.settings

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.xlui.theme.BaseThemeActivity
import com.xl.basic.appcustom.AppPackageInfo
import com.xl.basic.coreutils.android.Preferences
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool

class AboutActivity : BaseThemeActivity() {

    companion object {
        @JvmStatic
        fun startAboutActivity(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_about)
        findViewById<View>(R.id.nav_bar_back).setOnClickListener { onBackPressed() }

        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                showAppInfoDialog()
                return true
            }
        }
        val gestureDetector = GestureDetector(this, gestureListener)
        val logoView = findViewById<ImageView>(R.id.about_logo)
        // The account's VIP status is checked first, and the stored preference is read only when
        // the account says no.
        var isVip = VpnAccount.isVip()
        if (!isVip) {
            // A locally stored VIP flag counts only while no account is logged in
            val appContext = XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext
            // Example: a stored flag of true with no login gives VIP; a stored flag of true while
            // logged in gives false.
            isVip = Preferences(appContext, "basic_main_sp").getBoolean("KEY_IS_VIP", false) && !VpnAccount.isLogined()
        }
        if (isVip) {
            logoView.setImageResource(R.drawable.ic_logo_vip)
        } else {
            logoView.setImageResource(R.drawable.ic_logo_vip)
        }

        // The listener returns true for every event, so the logo consumes all touches and reacts
        // only to the detector's double tap.
        logoView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
    }

    fun showAppInfoDialog() {
        //init af channel
        var afChannel: String? = ""
        // The outer catch covers any other Throwable from reading metadata. afChannel stays empty
        // on failure, or becomes null if the key is absent.
        try {
            var metaData: Bundle? = null
            try {
                metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)?.metaData
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            if (metaData != null) {
                afChannel = metaData.getString("AF_PRE_INSTALL_NAME")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        val appInfoMsg = java.lang.StringBuilder()

        appInfoMsg.append("\r\nHubbleDeviceGUID: ").append(AppPackageInfo.getHubbleDeviceId(this@AboutActivity))

        appInfoMsg.append("\r\nIMEI: ").append(AppPackageInfo.getImei(this@AboutActivity))

        // apply runs on the builder that append returns, so the inner append places the MAC right
        // after the label.
        appInfoMsg.append("\r\nWifiMac: ").apply {
            var mac = ""
            val wifiMgr = getSystemService(Context.WIFI_SERVICE) as WifiManager?
            if (wifiMgr != null) {
                try {
                    // Any exception while reading the connection info is printed, and mac stays
                    // empty; a null info also leaves it empty.
                    val info = wifiMgr.connectionInfo
                    if (info != null) {
                        mac = info.macAddress
                        if (TextUtils.isEmpty(mac)) {
                            mac = ""
                        } else {
                            // Trims every character up to and including the space from both ends.
                            mac = mac.trim { it <= ' ' }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            append(mac)
        }

        appInfoMsg.append("\r\nChannel: ").append(AppPackageInfo.getChannelId())
        // The AFChannel line is added only when the metadata value is neither null nor empty.
        if (!TextUtils.isEmpty(afChannel)){
            appInfoMsg.append("\r\nAFChannel: ").append(afChannel)
        }

        appInfoMsg.append("\r\nProductId: ").append(AppPackageInfo.getProductId())

        val packageName = AppPackageInfo.getPackageName()
        appInfoMsg.append("\r\nPackageName: ").append(packageName)

        val versionCode = 10020

        appInfoMsg.append("\r\nVersionCode: ").append(versionCode).append(" (").append("release").append(")")
        appInfoMsg.append("\r\nCommitId: ").append("fb42909")
                .append("\r\nFlavor: ").append("stable")

        val builder = AlertDialog.Builder(this@AboutActivity)
        builder.setTitle("ApplicationInformation")
        builder.setMessage(appInfoMsg.toString())
        builder.setPositiveButton("  OK  ") { dialog, _ -> dialog.dismiss() }
        // The text and the application context are captured before the dialog closes, and the
        // clipboard write is posted to the UI thread through XLThreadPool.
        builder.setNegativeButton(" Copy ") { dialog, _ ->
            dialog.dismiss()
            val context = applicationContext
            val appInfo = appInfoMsg.toString()
            XLThreadPool.executeOnUiThread {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                clipboard?.setPrimaryClip(ClipData.newPlainText("", appInfo))
            }
        }
        // If creating or showing the dialog throws, the exception is printed and the screen
        // carries on.
        try {
            val alertDialog = builder.create()
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
